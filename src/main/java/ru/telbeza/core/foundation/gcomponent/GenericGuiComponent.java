package ru.telbeza.core.foundation.gcomponent;

import java.awt.Container;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.view.GuiView;
import ru.telbeza.core.foundation.view.ViewI;

/**
 * A GenericGuiComponent is a GuiComponent with some additional features: it implements
 * the ControllerI interface. This way it is possible to avoid the use of a class
 * that implements the ControllerI interface.
 *
 */
public abstract class GenericGuiComponent extends GuiComponent implements ControllerI
{
    /**
     * Guards initSource so the device is filled from data only once.
     */
    private boolean deviceIsInitialized_ = false;

    /**
     * The main constructor.
     *
     * @param name the name of the new object
     * @param parent the parent component
     */
    public GenericGuiComponent(String name, GComponent parent)
    {
        super(name, parent);
    }

    public GenericGuiComponent(String name, JComponent d)
    {
        super(name, (GComponent) null);
    }

    protected ViewI createView(ViewI parent)
    {
        return new GuiView<Container>(null, this);
    }

    protected ControllerI createController()
    {
        return this;
    }

    protected boolean deviceIsInitialized()
    {
        return deviceIsInitialized_;
    }

    protected void deviceIsInitialized(boolean deviceIsInitialized)
    {
        this.deviceIsInitialized_ = deviceIsInitialized;
    }

    @Override
    public boolean start()
    {
        // Ensures the view and the source exist before the source is read below.
        if (!deviceIsInitialized()) {
            //the device initialization is necessary to set the field value
            init();
            deviceIsInitialized(true);
        }

        Container device = getSource();

        if (device != null) {
            //we update the device using the gcomponent's parameters
            updateDeviceFromData();
            //show the gui on the screen
            device.setVisible(true);
        }

        // Always returns true, whatever super.start reports.
        super.start();

        return true;
    }

    @Override
    public boolean stop()
    {
        Container device = getSource();

        // Stops first and hides the container afterwards; the source is fetched before stopping.
        super.stop();

        if (device != null) {
            device.setVisible(false);
        }

        return true;
    }

    public void addController(ControllerI ctrl)
    {
        // do nothing
    }

    @Override
    public void init()
    {
        super.init();

        if(getView() == null){
            initView();
        }
        // The source is created lazily, only when the view has none yet.
        if(getView().getSource() == null){
            getView().setSource(createSource());
        }

        // Setting the flag before initSource prevents a re-entrant init from initialising twice.
        if (!deviceIsInitialized()) {
            deviceIsInitialized(true);

            initSource();
        }
    }

    protected abstract Container createSource();

    protected abstract ModelI createModel();

    public Container getSource()
    {
        return (Container)getView().getSource();
    }
    
    public ModelI getModel()
    {
      // Creates the model on first access.
      if (getView().getModel() == null) {
        setModel(createModel());
      }
      return getView().getModel();
    }

    /**
     * Initializes the graphical component from its data
     * @return true
     */

    public boolean initSource()
    {
        if (getView() == null) {
            initView();
        }

        initDeviceFromData();

        return true;
    }

    public void initDeviceFromData()
    {
    	//nothing to do here
    }

    public void updateDataFromDevice()
    {
    	//nothing to do here
    }

    public void updateDeviceFromData()
    {
    	//nothing to do here
    }

    public void showView()
    {
    	//nothing to do here
    }

    public void hideView()
    {
    	//nothing to do here
    }

    public void checkEnable()
    {
    	//nothing to do here
    }

    public void update()
    {
    	//nothing to do here
    }

    /**
     * As its own controller this component is never activable, so activation and passivation both
     * report false.
     */
    public boolean isActivable()
    {
        return false;
    }

    public boolean activate()
    {
        return false;
    }

    public boolean passivate()
    {
        return false;
    }

    public void connectModel(ModelI model)
    {
        setModel(model);
        if(model instanceof GComponent) {
            ((GComponent) model).connectComponent(this);
        }
    }

    public void setModel(ModelI model)
    {
        if (getView() == null){
            initView();
        }
        getView().setModel(model);
    }    
}
