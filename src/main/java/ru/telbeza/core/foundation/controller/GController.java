package ru.telbeza.core.foundation.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.view.ViewI;

/**
 * This class implements the <LI>GoF-Observer pattern.</LI>
 * This class is the base class for all classes which want to implement a MV
 * (Model/Viewpoint) pattern architecture. All controller are implementing
 * observer links to view object or data model. On this way: - update
 * propagation to observer objects is supported - "alive" and "dead" visual
 * components are supported (extinction)
 *  
 */
public abstract class GController extends Observable implements ControllerI
{ 
    //*************************************************************************
    // Constants
    //*************************************************************************
    static int version_ = 0; 
    
    //*************************************************************************
    // Fields
    //*************************************************************************
    private static final Logger LOGGER = Logger.getLogger(GController.class);
    
    // Attributes 
    private String ctrl_key_;
    /**
     * View shown by activate(true) and hidden by passivate(true); may be null, in which case
     * activation still succeeds without touching any view.
     */
    private ViewI viewi_; 
    private boolean is_activ_;
    /**
     * Guards init() so initActions() runs at most once, even across repeated start() calls after
     * passivate.
     */
    private boolean is_initialized_; //: true once init() has run, false otherwise
    
    // Control Manager members
    private ArrayList<ActionI> targetactions_; 
    //*************************************************************************
    // Constructors & Init
    //*************************************************************************
    public GController(String name)
    {
        // Both constructors ignore the name argument; the key stays null until setKey() is called.
        super(); 
        initialize(null);
    }

    public GController(String name, ViewI view)
    {        
        super(); 
        // Must run before setView() so the action list exists and the activation flags are reset
        // to false.
        initialize(null);
        setView(view);
    }

    /**
     * Called once from init(), typically to register actions through addTargetAction(); actions
     * added here are subscribed by start().
     */
    protected abstract void initActions(); 
    
    /**
     * Returns the live list, not a copy, so changes through it affect what start() and stop()
     * subscribe.
     */
    protected List<ActionI> getTargetActions()
    {
        return targetactions_;
    }

    /**
     * The flag is set only after initActions() returns, so an exception there leaves the
     * controller uninitialized and the next start() retries it.
     */
    public void init()
    {
        if( !is_initialized_ )
        {
            initActions();
            is_initialized_ = true;
        }
    }

    /**
     * A null key is replaced by a generated one, such as "com.x.MyCtrl_3", so the stored key is
     * never null after this call.
     */
    public void setKey(String key)
    {
        if (key == null)
        {
            key = buildKey();
        }
        ctrl_key_ = key;
    }


    public void setView(ViewI view)
    {
        viewi_ = view;
    }

    public ViewI getView()
    {
        return viewi_;
    }

    //*************************************************************************
    // Basic Control Management
    //*************************************************************************
    /**
     * This method must be called to launch the controller with its default settings.
     *
     */
    public boolean activate()
    {
        // Activating by default does not show the view; only activate(true) calls showView().
        return activate(false);
    }

    /**
     * This method must be called to stop and clean the controller.
     *
     */
    public boolean passivate()
    {
        // Unlike activate(), the no-argument form hides the view.
        return passivate(true);
    }

    /**
     * This method must be called to launch the controller.
     *
     * @param showView show the controller view associeted
     */
    public boolean activate(boolean showView)
    {

        boolean ret = false;

        // Returns false without side effects when already active, so a second activate() never
        // subscribes the actions twice.
        if ( isActiv() )
        {
            return ret;
        }

        if ( !isActivable() )
        {
            return ret;
        }
        // start() subscribes every target action as a listener on its source; isActiv(true)
        // follows so that isActivable() reports false from here on.
        start();
        isActiv( true );

        ViewI view = getView();
        if ( view != null && showView )
        {
            view.showView();
        }
        // Empty here; subclasses override it to refresh enablement after activation.
        checkAllEnable();
        
        ret = true;

        return ret;
    }


    /**
     * This method must be called to stop and clean the controller.
     *
     * @param hideView close the controller view associated
     */
    public boolean passivate(boolean hideView)
    {

        boolean ret = false;

        // Returns false when not active, so stop() never unsubscribes actions that were never
        // subscribed.
        if ( !isActiv() )
        {
            return ret;
        }
        // Unsubscribes every action before the flag is cleared and the view hidden.
        stop();
        isActiv( false );

        ViewI view = getView();
        if ( view != null && hideView )
        {
            view.hideView();
        }
        
        // Re-evaluates each action's check method and sets its source component enabled or
        // disabled accordingly.
        checkEnable();
        
        ret = true;

        return ret;
    }

    
    /**
     * Checks the actions enability, and handle it.
     *
     */
    public void checkEnable()
    {
        checkTargetActions();
    }


    /**
     * This function must be called to identify the controller which owned the model or make link to observed objects.
     *
     * @param observer Observable object for the controller
     */
    public void connect(Observer observer)
    {
        // Observers added here receive every SignalEvent passed to notify().
        addObserver(observer);
    }

    /**
     * Empty here; signals are not dispatched by this class.
     */
    public void send(String signalName, Object content)
    {
    }

    /**
     * Notifies the observers with the given signal.
     *
     * @param signal signal to send
     */
    public void notify(SignalEvent signal) 
    {
        // setChanged() is required, otherwise Observable.notifyObservers() delivers nothing.
        setChanged();
        notifyObservers(signal);
    }

    /**
     *  This method tells if the controller can be activated.
     *
     * @return <code>true</code> if the controller is not active yet, false otherwise
     */
    public boolean isActivable()
    {
        // Subclasses may narrow this; activate() refuses whenever it returns false.
        return !isActiv();
    }

    public final boolean isInitialized()
    {
        return is_initialized_;
    }

    public final void isInitialized( boolean status )
    {
        is_initialized_ = status;
    }

    public void checkAllEnable() 
    {
    }
    
    //*************************************************************************
    // Getters & Setters
    //*************************************************************************
    public boolean isActiv()
    {
        return is_activ_;
    }

    public void isActiv( boolean state )
    {
        is_activ_ = state;
    }

    public String getKey()
    {
        return ctrl_key_;
    }
    //*************************************************************************
    // Query Management
    //*************************************************************************
    public void update(Observable o, Object arg)
    {
        // Only logs; subclasses override to react to observed models.
        LOGGER.debug( "controller notifie" );
    }
   
    //*************************************************************************
    // Control Manager of Targets
    //*************************************************************************
    /**
     * This method adds a new action for controlling.
     * @param action the action to be added to the controller
     */
    public void addTargetAction(ActionI action)
    {
        // Duplicates and nulls are accepted; null entries are skipped when the list is walked.
        targetactions_.add(action);
    }

    /**
     * This method removes all actions from the controller.
     */
    public void removeTargetActions()
    {
        targetactions_.clear();
    }

    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method
     * @param source the object produced the action
     * @param actionClass the class of action event
     */
    public void addTargetAction(ControllerI ctrl, String methodName, Object source, Class actionClass)
    {
        // No check method and not modal, so isActivable() on this action always returns true.
        GenericAction action = new GenericAction(ctrl, methodName, null, source, actionClass, false);
        addTargetAction(action);
    }

    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method, must be public
     * @param source the object produced the action
     * @param actionClass the class of action event
     * @param listenerMethodName the listener method to react to
     */
    public void addTargetAction(ControllerI ctrl, String methodName, Object source, Class actionClass, String listenerMethodName)
    {
        GenericAction action = new GenericAction(ctrl, methodName, source, actionClass, listenerMethodName);
        addTargetAction(action);
    }


    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method, must be public
     * @param source the object produced the action
     * @param actionClass the class of action event
     * @param listenerClass the event listener class
     */
    public void addTargetAction(ControllerI ctrl, String methodName, Object source, Class actionClass, Class listenerClass)
    {
        GenericAction action = new GenericAction(ctrl, methodName, null, source, actionClass, listenerClass, false);
        addTargetAction(action);
    }

    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method
     * @param source  the object produced the action
     * @param actionClass the class of action event
     * @param listenerClass the event listener class
     * @param listenerMethodName the listener method to react to
     */
    public void addTargetAction(ControllerI ctrl, String methodName, Object source, Class actionClass, Class listenerClass, String listenerMethodName)
    {
        GenericAction action = new GenericAction(ctrl, methodName, null, source, actionClass, listenerClass, listenerMethodName, false);
        addTargetAction(action);
    }

    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method
     * @param checkName the name of the activation check method
     * @param source the object produced the action
     * @param actionClass action class
     * @param listenerClass the event listener class
     * @param listenerMethodName the listener method to react to
     * @param selection_control the modal flag of the action
     */
    public void addTargetAction(ControllerI ctrl, String methodName, String checkName,
    Object source, Class actionClass, Class listenerClass,
    String listenerMethodName, boolean selection_control)
    {
        GenericAction action = new GenericAction(ctrl, methodName, checkName, source, actionClass, listenerClass, listenerMethodName, selection_control);
        addTargetAction(action);
    }

    /**
     * This method adds a new action for controlling, reacting to ActionEvent.
     * @param ctrl the controller that contains the method for handling the action
     */
    public void addTargetAction(ControllerI ctrl, String methodName, String checkName,
    Object source, boolean selection_control)
    {
        // Fixed to ActionEvent, so the handler must accept a java.awt.event.ActionEvent and the
        // source must have addActionListener().
        GenericAction action = new GenericAction(ctrl, methodName, checkName, source, java.awt.event.ActionEvent.class, selection_control);
        addTargetAction(action);
    }

    /**
     * This method adds a new action for controlling.
     * @param ctrl the controller that contains the method for handling the action
     * @param methodName the name of the handling method
     * @param checkName the name of the activation check method
     * @param source the object produced the action
     * @param actionClass action class
     * @param selection_control the modal flag of the action
     */
    public void addTargetAction(ControllerI ctrl, String methodName, String checkName, Object source, Class actionClass, boolean selection_control)
    {
        GenericAction action = new GenericAction(ctrl, methodName, checkName, source, actionClass, selection_control);
        addTargetAction(action);
    }

    public void addTargetAction(ControllerI ctrl, String method, Object source)
    {
        // Same as the ActionEvent form above with no check method and not modal.
        GenericAction action = new GenericAction(ctrl, method, null, source, java.awt.event.ActionEvent.class, false);
        addTargetAction(action);
    }    
    
    
    public boolean start()
    {
        // Lazily runs initActions() the first time the controller is started.
        if( !isInitialized() )
        {
            init();
        }
        enableTargetActions( true );

        return true;
    }

    public boolean stop()
    {
        enableTargetActions( false );

        return true;
    }

    //*************************************************************************
    // Private Methods
    //*************************************************************************
    protected String buildKey()
    {
        // Example: the first call on class a.B returns "a.B_0" and the next "a.B_1"; the counter
        // is static and shared by all controllers and is not synchronized.
        String key = getClass().getName() + '_' + version_;
        version_++;
        return key;
    }

    /**
     * The key argument is ignored; the key is always reset to null here.
     */
    protected void initialize(String key)
    {
        is_activ_ = false;
        is_initialized_ = false;
        ctrl_key_ = null;
        targetactions_ = null; 
        // Each call discards any previously added actions.
        targetactions_ = new ArrayList<ActionI>();
    }

    /**
     * Checks the action activability, and handle it.
     *
     */
    private void checkTargetActions()
    {
        ListIterator it = null;
        boolean state;

        if( targetactions_ != null ) 
        {
            it = targetactions_.listIterator();
            while ( (it != null) && it.hasNext() )
            {
                ActionI action = (ActionI)it.next();
                if (action != null)
                {
                    // Actions without a check method report true and are enabled.
                    state = action.isActivable();
                    action.setEnabled( state );
                }
            }
        }
    }

    protected void enableTargetActions( boolean state )
    {
        ListIterator it = null;

        if( targetactions_ != null )
        {
            it = targetactions_.listIterator();
            while( (it != null) && it.hasNext() )
            {
                ActionI action = (ActionI)it.next();
                if( action != null )
                {
                    // Adding the listener proxy to its source on true, removing it on false;
                    // calling subscribe twice registers the same proxy twice.
                    if ( state )
                    {
                        action.subscribe();
                    }
                    else
                    {
                        action.unsuscribe();
                    }
                }
            }
        }
    }

    protected void registerData()
    {
    }
}
