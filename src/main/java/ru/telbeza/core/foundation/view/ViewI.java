package ru.telbeza.core.foundation.view;

import ru.telbeza.core.foundation.common.ServiceI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * The type parameter device is the type returned by getSource and accepted by setSource.
 */
public interface ViewI<device> extends ServiceI {
	
    /**
	 * This method perform View initialization to its
	 * initial state.
	 */
	public void init();
	
	/**
     * This method updates the View.
     */
    public void update();
    
    /**
     * Makes the view's device invisible. This has no effect on the model or initialization.
     */
    public void hideView();
    
    public void showView();

	/**
	 * @return true if the view is initialised
	 */	
	public boolean isInitialized();

	/** 
	 * sets the initialized status
	 */
	public void isInitialized(boolean isInitialized_);
	
	/**
	 * this method is performed when the source_ used
	 * by  the viewable is instanciated 
	 * @return true if the source is initialized
	 */
	public boolean initSource();
		
	/**
	 * @return the source to operate into the device 
	 * used by the view we should not give any paramater type
	 * cause the source is defined following the Factory method
	 * pattern meaning the sub classe should feed the source type
	 */
	public device getSource();
	
	/** 
	 * 
	 * sets the source using the ViewI source type
	 */
	public void setSource(device source_);
		
	/**
	 * May return null when no model has been set or created yet.
	 */
	public ModelI getModel();
	
	public void setModel(ModelI model_);
		
	
	/** 
	 * initializes the device attributes from the model data
	 * into the proper state of view
	 */
		    
    public void initDeviceFromData();
    
    /**
     * Copies the current model data into the device, typically after a model change.
     */
    public void updateDeviceFromData();
    
    /**
     * Copies the device state back into the model, the reverse of updateDeviceFromData.
     */
    public void updateDataFromDevice();
    
    public void addController(ControllerI ctrl_ );
	

}
