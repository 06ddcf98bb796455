package ru.telbeza.core.foundation.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Observable;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.GraphicalComponentI;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.view.View;

/**
 * View tied to an AWT component created lazily through createSource() from the parent container.
 */
public abstract class GUIComponent extends View implements GraphicalComponentI
{
    //*************************************************************************
    // Fields
    //*************************************************************************
    private static final Logger LOGGER = Logger.getLogger(GUIComponent.class);

    private Container parent_;

    //*************************************************************************
    // Constructeurs
    //*************************************************************************
    /**
     * Constructeur par défaut. le modèle associé est null.
     * @param parent - container parent
     * @param doInit - indicateur d'initialisation
     */
    public GUIComponent( Container parent, boolean doInit )
    {
        // No component and no model; getGUI() creates the component on first use.
        super( null, null );

        setParentGUI( parent );
        if( doInit )
        {
            // init() runs during construction, before any subclass field initializers, so
            // overrides must not rely on them.
            init();
        }
    }

    /**
     * Constructeur avec le modèle associé.
     * @param parent - container parent
     * @param comp - component subordonné
     * @param model - modèle à associer
     * @param doInit - indicateur d'initialisation
     */
    public GUIComponent( Container parent, Component comp, ModelI model, boolean doInit )
    {
        super( comp, model );
        setParentGUI( parent );
        if( doInit )
        {
            init();
        }
    }

    public GUIComponent( String name, GComponent parent, Object content, ModelI model, boolean doInit )
    {
        // This form does not set the parent container, so getParentGUI() stays null unless set
        // later.
        super( name, parent, content, model );
        if( doInit )
        {
            init();
        }
    }

    //*************************************************************************
    // Observer pattern
    //*************************************************************************
    /**
     * Basic observer implementation. 
     * @param observable observed object
     */
    public void update( Observable observable, Object obj )
    {
        // Any notification, whatever its argument, only triggers a full view refresh.
        updateView();
    }


    //*************************************************************************
    // GRAPHICAL COMPONENT CONCRETE
    // Getters and Setters
    //*************************************************************************
    public Container getParentGUI()
    {
        return parent_;
    }

    public void setParentGUI( Container parent )
    {
        parent_ = parent;
    }

    public final Component getGUI()
    {
        // Creates the component once; a createSource() returning null causes a new attempt on
        // every call and a null result.
        if( getSource() == null )
        {
            setSource( createSource( getParentGUI() ) );
        }
        return (Component)getSource();
    }


    public void activate()
    {
        // Assumes the controller is a Controller; another ControllerI implementation causes a
        // ClassCastException.
        initView();

        ((Controller)getController()).activate();
        isInitialized( true );
    }

    //*************************************************************************
    // Methods
    //*************************************************************************
    public void showView()
    {
        Component component = getGUI();
        // Refreshes content before making the component visible.
        updateView();
        if( component != null && !component.isVisible() )
        {
            component.setVisible( true );
        }
    }

    public void hideView()
    {
        Component component = getGUI();
        if( component != null && component.isVisible() )
        {
            component.setVisible( false );
        }
    }

    public final void setVisible( boolean state )
    {
        if( state )
        {
            // The view's own start or stop runs before the controller is switched.
            start();
        }
        else
        {
            stop();
        }
        ControllerI ctrl = getController();
        if( ctrl != null )
        {
            if( state )
            {
                // Guarded by the controller's state so activate() and passivate() are not
                // requested twice.
                if( !isActive() )
                {
                    ctrl.activate();
                }
            }
            else if( isActive() )
            {
                ctrl.passivate();
            }
        }

        if( state )
        {
            showView();
        }
        else
        {
            hideView();
        }
    }

    /**
     * Tells if the view is still active, as reported by its controller.
     * @return true if the view has not been closed yet.
     */
    private boolean isActive()
    {
        // Throws NullPointerException when there is no controller; callers check for one first.
        return !getController().isActivable();
    }

    /**
     * Returns the parent container of the component c.
     * @param c a component
     * @return its parent container if any, null otherwise
     */
    public static Container getParentContainer( Component c )
    {
        if( c == null )
        {
            return null;
        }
        // Climbs the hierarchy until a Dialog or Frame; returns null when neither is an ancestor.
        while( c != null && !(c instanceof Dialog) && !(c instanceof Frame) )
        {
            c = c.getParent();
        }
        return (Container)c;
    }
    
    public boolean initSource()
    {
        if( getSource() == null )
        {
            setSource( createSource( getParentGUI() ) );
        }
        return true;
    }

    /**
     * Permet d'initialiser les boutons et autre composants dans un contexte particulier (e.g interface créés \
     * à partir de GUI builder).
     */
    protected void updatePropertiesFromComponent()
    {
    }

    /**
     * Permet d'attacher des outils complémentaires aux composants dans un contexte particulier (e.g
     * de greffer un tooltip sur un bouton).
     */
    protected void updateComponentFromProperties()
    {
    }

    /**
     * Permet d'initialiser les différentes vues dans un contexte particulier (e.g initialisation
     * des TableModel pour un tableau de données).
     */
    protected void updateView()
    {
    }

    protected boolean updateModel()
    {
        return true;
    }

    protected void registerData()
    {

    }

    public void dispose()
    {
        // Hides and passivates first so actions are unsubscribed before the model and listeners
        // are removed.
        setVisible( false );
        detachModel();

        if( getController() != null )
        {
            ((Controller)getController()).removeAll(); 
            LOGGER.debug("Remove all : Class = " + getClass().getSimpleName());
        }
        GComponent parent = getParent();
        if( parent != null )
        {
            // Removes this component from its parent's registered sub components last.
            parent.unregisterSubComponent( this );
        }
    }

    /**
     * Permet de connecter les composants entre eux dans un contexte particulier (e.g
     * d'establir la liaison entre un tableau et un controleur).
     */
    protected void connectComponents()
    {
    }

    /**
     * Permet d'initialiser les sous composants (descendance) de certains objets dans un
     * contexte particulier (e.g initialisation des colonnes dans un tableau).
     */
    protected void registerSubComponents()
    {
    }
}
