package ru.telbeza.core.foundation.view;

import java.util.Observable;
import java.util.Observer;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Base class for objects that manage a particular device.
 * Subclasses implement createSource to create the device
 * and createModel to create the model used by the view.
 * The device is created lazily when first requested,
 * the view observes its model and refreshes the device
 * whenever the model changes.
*/

public abstract class GView<device>
    implements ViewI<device>,Observer {

    /**
     * Stays null until setSource is called or getSource or init creates it.
     */
    private device device_;

    private boolean          isInitialized_ = false;

    private ModelI model_;
    
    private GComponent component_;

    /**
     * A model passed here or through setModel is not observed by this view. Only a model created
     * in init() gets this view as an observer.
     */
    public GView(ModelI model_, GComponent component_) {
        this.model_ = model_;
        this.component_ = component_; 
        
    }

    /**
     * The model and component stay null. init() will then create the model, and no device is
     * created because one is already set.
     */
    public GView(device device_) {
        super();
        this.setSource(device_);
    }

    /*
     * Returns the managed device, creating it via createSource
     * from the component when it is not set yet.
     */
    public device getSource() {
        // If createSource returns null, creation is attempted again on every call.
        if (device_ == null) {
            device_ = createSource(component_);
        }
        return device_;
    }

    /*
     * The device is what links the model and the view,
     * for example a Swing JButton.
     */
    public void setSource(device device_) {
        this.device_ = device_;
    }

    /*
     * The model instance contains the information used to fill the device.
     */
    public ModelI getModel() {
        return model_;
    }

    public void setModel(ModelI model_) {
        this.model_ = model_;
    }

    public GComponent getComponent()
    {
        return this.component_;
    }

    public void setComponent(GComponent compo)
    {
        this.component_ = compo;
    }

    /**
     * Always returns true. The device is filled from the model only after init() has created what
     * is missing.
     */
    public boolean start() {
        init();
        updateDeviceFromData();
        return true;
    }

    /**
     * Creates the model and the device when they are missing
     * and initializes the device once via initSource().
     */
    public void init() {
        if (model_ == null) {
            model_ = this.createModel();
            if(model_ instanceof Model)
                ((Model)model_).addObserver(this);
        }
        if (device_ == null) {
            device_ = this.createSource(component_);
        }
        // The flag takes whatever initSource returns. A false result makes the next init() call it
        // again.
        if (!isInitialized_) {
            isInitialized_ = this.initSource();
        }
    }

    public boolean isInitialized() {
        return isInitialized_;
    }

    /**
     * Setting the flag back to false makes the next init() run initSource again.
     */
    public void isInitialized(boolean isInitialized_) {
        this.isInitialized_ = isInitialized_;
    }

    public boolean initSource() {
        this.initDeviceFromData();
        return true;
    }

    protected abstract device createSource(Object properties_);

    /**
     * @return the model used by this view
     */
    protected abstract ModelI createModel();

    public boolean stop() {
        return true;
    }
    
    /**
     * Does nothing here. Model changes arrive through update(Observable, Object), which refreshes
     * the device whatever the argument.
     */
    public void update()
    {
    }

    /*
     * Observer interface: refreshes the device when the model changes.
     */
    public void update(Observable arg0, Object arg1) {
        this.updateDeviceFromData();
    }

    public void hideView()
    {
    }

    public void showView()
    {
    }

    public void addController(ControllerI ctrl_ )
    {
    }
}
