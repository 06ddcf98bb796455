package ru.telbeza.core.foundation.view;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Base class for components that manage a particular device.
 * The view holds a source (the device it manages) and a model
 * it observes; model changes trigger updateView().
*/

public abstract class View extends GComponent
    implements ViewI,Observer {

    private List<ControllerI> controllers_;
    
    public abstract void hideView();
    public abstract void showView();
    
    private Object source_;

    private ModelI model_;

    /**
     * setModel(null) picks the more specific ModelI overload, so the model is just cleared. The
     * Object overload would instead wrap null in a new Model.
     */
    public  View() {
       super("",null);
       this.setModel(null);
    }

    public  View(Object source_) {
        super("",null);
        this.setSource(source_);
        this.setModel(null);
    }

    public View(Object source_,ModelI m_) {
        super("",null);
        // A null source keeps the one createContext() may have built (and registered) above.
        if(source_ != null)
            this.setSource(source_);
        this.setModel(m_);
    }

    public  View(String _name,GComponent parent,Object source_,ModelI m_) {
        super(_name,parent);
        this.setSource(source_);
        this.setModel(m_);
    }
    
    /**
     * initView runs only while the view is not flagged as initialized. The flag is set afterwards,
     * so an exception in initView lets a later init() try again.
     */
    public void init()
    {
        if(!this.isInitialized())
        {   
            this.initView();
            this.isInitialized(true);
        }
    }
    
    public void update()
    {
        //Default updating behavior
        this.updateView();
    }
   
    public void update(Observable o, Object arg)
    {
        //Default updating behavior
        this.updateView();
    }

    
    protected abstract void updateView();

    /**
     * @return the model used by this view
     */
    protected abstract ModelI createModel();
    
    /**
     * The controllers are stored in inverse add order,
     * so the last added one comes first.
     */
    public final void addController(ControllerI ctrl_)  
    {
        if(this.controllers_==null)
        {
            this.controllers_ = new ArrayList<ControllerI>();
        }
        this.controllers_.add(0,ctrl_);
    }
    
    /**
     * The first call with no controllers creates the default one, links it and adds it, so later
     * calls return that instance. If the default is null, it is asked for again on every call.
     */
    public ControllerI getController()
    {
        ControllerI ctrl = null;
        if(this.controllers_ != null&&this.controllers_.size()>0)
        {
            ctrl = this.controllers_.get(0);
            
        }
        else 
        {
            ctrl = createDefaultController();
            if(ctrl != null)
            {
                if( ctrl instanceof Controller)
                {
                    ((Controller)ctrl).setView(this);
                }
                this.addController(ctrl);
            }

        }
        return ctrl;
    }
    
    /**
     * @return the controller used when none has been added
     */
    abstract protected ControllerI createDefaultController();

    /**
     * @param o_ 
     * the object the device is created from
     * 
     * @return the swing component managed by the view
     */
    abstract protected Component createSource(Object o_);

    /**
     * the method where sub component are created and added
     * To the view
     */
    abstract protected void createSubComponent();
    

    /**
     * @return the source
     */
    public final Object getSource() {
        return source_;
    }

    /**
     * @param source_
     *            the source_ to set
     */
    public void setSource(Object source_) {
        this.source_ = source_;
    }

    /**
     * @return the model_
     */
    public final ModelI getModel() {
        return model_;
    }

    /**
     * @param m_
     *            the model to set
     */
    public void setModel(ModelI m_) {
        this.model_ = m_;
        // The previous model is not detached here. Call detachModel() before replacing a model to
        // stop its updates.
        if(m_ != null && m_ instanceof Model)
        {
            ((Model) this.model_).addObserver(this);
        }
    }
    
    /**
     * An object that is not a Model, null included, is wrapped in a new Model. A Model seen
     * statically as Object is routed here and cast.
     */
    public void setModel(Object object)
    {
        if(object instanceof Model)
        {
            this.setModel((ModelI)object);
        }
        else
        {
            Model model = new Model(object);
            this.setModel(model);
        }
    }
    
    /**
     * Stops observing the model but keeps the reference, so getModel() still returns it.
     */
    public void detachModel()
    {
        ModelI model = this.getModel();
        if(model != null && model instanceof Model)
        {
            ((Model)model).deleteObserver(this);
        }
    }
   
    public boolean initSource() {
        // do nothing 
        return true;
    }
    /**
     * Initializes the model, the source, the default controller
     * and the sub components, then fills the device
     * via initDeviceFromData()
     */
    protected void initView() {
       // The model comes first so that later steps can use it. The device is filled last, once the
       // sub components exist.
       this.initModel();
       this.initSource();
       this.initDefaultController();
       this.initSubComponent();
       this.initDeviceFromData();
    }

    
    /**
     * The controller created here is linked to this view and added to the list, so
     * getController() returns it.
     */
    private final void initDefaultController() {
        if(!(this.controllers_ != null&&this.controllers_.size()>0))
        {
            ControllerI ctrl = createDefaultController();
            if(ctrl != null && ctrl instanceof Controller)
            {
                ((Controller)ctrl).setView(this);
            }
            if(ctrl != null)
            {
                this.addController(ctrl);
            }
        }
    }
    
    /**
     * A model that is already set is kept, and createModel is not called.
     */
    private final void initModel()
    {
        ModelI model = null;
        if(this.getModel() == null)
        {
            model = this.createModel();
            this.setModel(model);
        }
    }
    private final void initSubComponent()
    {
        this.createSubComponent();
    }

    
    public void initDeviceFromData()
    {
        // do nothing here
    }

    public void updateDataFromDevice()
    {
        // do nothing here
    }

    public void updateDeviceFromData()
    {
        // do nothing here
    }
}
