package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Properties;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.wizard.Wizard;
import ru.telbeza.core.foundation.component.wizard.WizardCtrl;
import ru.telbeza.core.foundation.component.wizard.WizardDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.view.View;

/**
 * Wizard of creation of new ascii file formats.
 */
public class AsciiColumnedFormatWizard extends Wizard
{
  /**
   * The path is only stored and returned here; nothing in this class reads the file.
   */
  private String filePath_;
  /**
   * The three step components are created in createSubComponent, so they are null until then and
   * setModel checks step1_ before touching any of them.
   */
  private OptionsToIgnoreLinesInFile step1_;
  private DetermineColumns step2_;
  private DefinitionColumns step3_;

  /**  
  * Signal sent when the user validates the format creation wizard.
  * The signal is return under the form of 'PropertiesSelectionSignalEvent' event.
  */
   public static final String FORMAT_CREATION_ITEM = "FORMAT_CREATION_ITEM";

  
  /**
   * Constructor
   * 
   * @param filePath : file name whose one wants to determine the format in order to read it.
   * @param parent : parent container of the dialog box. 
   */
  public AsciiColumnedFormatWizard(String filePath, Container parent)
  {
    super(parent);
    filePath_ = filePath;
  }


  

  /**
   * update graphic view to reflect state of current model object
   */
  @Override
public void updateView()
  {
    // The steps are refreshed after the base view, and the dialog is packed last so its size fits
    // the refreshed step contents.
    super.updateView();
    step3_.updateView();
    step2_.updateView();
    step1_.updateView();
    
    ((WizardDialog)getGUI()).pack();
  }
 

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.component.wizard.Wizard#createModel()
   */
  @SuppressWarnings("synthetic-access") 
  @Override
  protected ModelI createModel()
  {
    // No model is made here; start() creates an empty AsciiColumnedFormatConfig when none has been
    // set.
    return null; 
  }
  

protected ConfigI createDefaultContext()
  {
    return null;
  }



  @Override
protected ControllerI createDefaultController()
  {
    // An inner controller is used so that it can reach the step fields and the wizard model
    // through the outer instance.
    return new AsciiColumnedFormatWizardCtrl();
  }
  

  @Override
protected String createConfigPath()
  {
    return null;
  }
  
  
  
  /**
   * build graphic component, i.e. widgets 
   */
  @Override
protected void createSubComponent()
  {
    // The source is cast to Container because each step component is built with it as its parent.
    Container parent =(Container) getSource();
    //Components step 1
    step1_ = new OptionsToIgnoreLinesInFile(parent,getModel());
    addComponent(step1_);
    // Only the first step is made visible here.
    step1_.setVisible(true);
    
    // Step 2 components 
    step2_ = new DetermineColumns(parent,getModel());
    addComponent(step2_);
        
    //Step 3 components 
    step3_ = new DefinitionColumns(parent,getModel());
    addComponent(step3_);
    
  }

 
  /**
   * sets the model on the wizard and on each of its step components
   */
  @Override
public void setModel(ModelI model)
  {
    super.setModel(model);
    // setModel can be called before createSubComponent has run, when the step fields are still
    // null.
    if (null != step1_)
    {
      step1_.setModel(model);
      step2_.setModel(model);
      step3_.setModel(model);
    } 
  }
  
  
  //File path getter
  public String getFilePath()
  {
    return filePath_;
  }
   
  //File path setter
  public void setFilePath(String filepath)
  {
    this.filePath_ = filepath;
  }
   
  
  public class AsciiColumnedFormatWizardCtrl extends WizardCtrl
  {
    @Override
	public void doFinish(ActionEvent e)
    {
      // The base finish runs first, so the config is only read and sent if canFinish() then holds.
      super.doFinish(e);
      // IF All step have been done correctly, a properties signal is return to listeners
      if (canFinish())
      {
        // The model is cast to AsciiColumnedFormatConfig; any other model type makes this throw
        // ClassCastException.
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)((View)getView()).getModel();
        // Properties created to send result
        Properties p = new Properties(); 
        // The config is stored under the signal name itself, so listeners read it back with
        // FORMAT_CREATION_ITEM as the key.
        p.put(FORMAT_CREATION_ITEM,config);
        String signal = FORMAT_CREATION_ITEM;
        if (null != p)
          send(signal, p);
     }
    }
    
        
    @SuppressWarnings("synthetic-access")
	@Override
	public boolean start()
    {
      super.start();
      // The cast succeeds on null, so configFormat is simply null when no model has been set yet.
      AsciiColumnedFormatConfig configFormat = (AsciiColumnedFormatConfig)AsciiColumnedFormatWizard.this.getModel();
      
      if (null == AsciiColumnedFormatWizard.this.getModel())
      {
         // A fresh config is put on the view, and every step is then given that same instance so
         // all steps edit one shared object.
         configFormat = new AsciiColumnedFormatConfig(null);
        getView().setModel(configFormat);
      }
      
      // Setting model for each sub wizard components
      step1_.setModel(configFormat);
      step2_.setModel(configFormat);
      step3_.setModel(configFormat);
      return true;
    }

  }

  
 
  /**
   * Allows classes implementing the PropertiesSelectionSignalListener interface to be
   * notified when the user validates the created file format
   */
  @SuppressWarnings("synthetic-access")
  public Connection connectFormatCreationListener(PropertiesSelectionSignalListener listener)
  {
    // The connection is attached to this wizard's controller; listeners get a
    // PropertiesSelectionSignalEvent through propertiesSelected when FORMAT_CREATION_ITEM is sent.
    Controller ctrl = (Controller)getController();
    return ctrl.addConnection(listener, "propertiesSelected",FORMAT_CREATION_ITEM, PropertiesSelectionSignalEvent.class);
  }

}
