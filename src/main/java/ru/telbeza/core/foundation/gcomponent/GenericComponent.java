/*
 * Adds a view and a controller to a component and drives them through its lifecycle. The view is
 * created once, getting the parent's view when the parent is also a GenericComponent. The
 * controller is created afterwards and is handed that view if it is a GController. Starting
 * refreshes the component from its properties and the interaction context, then activates the
 * controller and starts the view. Stopping saves the properties first, then passivates the
 * controller and stops the view.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.Observable;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GController;
import ru.telbeza.core.foundation.model.GModel;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.view.ViewI;

/**
 * A GenericComponent is a GComponent with some additional features: it implements
 *  an MVC architecture
 *
 */
public abstract class GenericComponent extends GComponent
{
    private ViewI view_;
    private ControllerI controller_;

    /**
     * The main constructor.
     * 
     * @param name the name of the new object
     * @param parent the parent component
     */
    public GenericComponent(String name, GComponent parent)
    {
        super(name, parent);
    }

    public void initView()
    {
        // The guard keeps the first view across repeated calls. If createView returns null, init
        // is skipped and a later call tries again.
        if(view_ == null) {
            ViewI vparent = null;
            if (getParent() != null && (getParent() instanceof GenericComponent)) {
                vparent = ((GenericComponent)getParent()).getView();
            }

            view_ = createView(vparent);

            if (view_ != null) {
                view_.init();
            }
        }
    }

    public void initController()
    {
        if (controller_ == null) {
            controller_ = createController();

            if(controller_ instanceof GController) {
                ((GController)controller_).setView(view_);
            }
        }
    }

    protected abstract ViewI createView(ViewI parent);

    protected abstract ControllerI createController();

    protected abstract void updateInteractionContext();

    public ViewI getView()
    {
        return view_;
    }

    public ControllerI getController()
    {
        return controller_;
    }

    public void connectModel(ModelI model)
    {
        // Builds the view on demand, so a model can be connected before init has run.
        if (view_ == null) {
            initView();
        }

        view_.setModel(model);

        if(model instanceof GModel) {
            ((GModel) model).connectComponent(this);
        }
    }

    /**
     * Update a GBeanI with the contextual properties of this object
     * @param gbean the GBeanI to update
     */
    public void updateGbeanFromContextualProperties(GBeanI gbean)
    {
        super.updateGBeanFromContextualProperties(gbean);
    }

    protected void registerSubComponents()
    {
        // The view comes first because initController passes the existing view to a GController;
        // reversing the order would hand it null.
        initView();
        initController();
    }

    @Override
    protected void registerData()
    {
        //nothing to do here
    }

    @Override
    protected void connectComponents()
    {
        //nothing to do here
    }

    public void update(Observable o, Object arg1)
    {
        super.update(o, arg1);

        // Observer notifications refresh the interaction context before updateComponent handles
        // the change.
        updateInteractionContext();
        updateComponent(o, arg1);
    }

    @Override
    public void init()
    {
        if (!isInitialized()) {
            super.init();
        }
    }

    @Override
    public boolean start()
    {
        // An already started component returns true without repeating the work. A false from the
        // base start is returned before the controller or view are touched.
        if (isStarted()){
            return true;
        }

        if (!super.start()) {
            return false;
        }

        updateComponentFromProperties();
        updateInteractionContext();

        if (getController() != null) {
            getController().activate();
        }

        if (getView() != null) {
            getView().start();
        }


        return true;
    }

    @Override
    public boolean stop()
    {
        if(!isStarted()){
            return true;
        }

        // Properties are saved while the component is still started, before the base stop runs.
        updatePropertiesFromComponent();

        if (!super.stop()) {
            return false;
        }
        if (getController() != null) {
            getController().passivate();
        }

        if (getView() != null) {
            getView().stop();
        }

        return true;
    }
}
