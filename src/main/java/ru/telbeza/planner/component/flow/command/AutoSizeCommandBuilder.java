/*
 * Builds and runs a command that, after a yes/no confirmation, sets every eligible node under the
 * flow chart's container node to a fixed size of 120 by 30. The new size is stored both in the
 * project model and through the data service. The builder reads the flow component, the project
 * model and the "DATA" service from the context, and the command keeps these three as fields.
 * isApplicableTo checks only the accessor and the flow component, while buildCommand also needs
 * the model. The flow chart display is refreshed after the loop, and the command cannot be undone.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.utils.Translator;

/**
 * 
 * Constructs commands related to resizing of flow chart objects to a default size.
 * 
 *
 */
public class AutoSizeCommandBuilder extends CommandBuilder
{
  //**************************************************
  //    private static members   
  //**************************************************
  
  private static final Logger LOGGER = Logger.getLogger(UpdateLinkCommandBuilder.class);
  
  //**************************************************
  //      public code
  //**************************************************


  //--------------------------------------------------
  //    Command Builder Interface Implementation   
  //--------------------------------------------------
  
  /**
   * @see ru.telbeza.core.foundation.command.CommandBuilderI#buildCommand(ru.telbeza.core.foundation.command.ContextI)
   */
  @Override
  public CommandI buildCommand(ContextI context)
  {
    // Getting data.
    FlowChartAccessorI accessor = 
      context.getInput(FlowChartAccessorI.class);
    
    // Without an accessor no inputs can be read, so the method returns null at once.
    if (accessor == null)
    {
      return null;
    }
    
	FlowComponent flowComponent = 
      accessor.getFlowComponent();
	
	ProjectModel model = 
	 accessor.getProjectModel();

	// The "DATA" service is looked up before the component and model checks, so the lookup runs
	// even when the method then returns null.
	DataServiceI dataService = 
		(DataServiceI) context.getInput(ServiceManager.class).get("DATA");
    
    // Checking.
    if (flowComponent == null)
    {
      return null;
    }
    
    // isApplicableTo does not test the model, so a context can pass that check and still get null
    // here.
    if(model == null)
    {
      return null;
    }
    
    // Creating command.
    return new AutoSizeCommand(flowComponent, model, dataService);
    
  }

  //--------------------------------------------------
  //    Command Builder Interface Implementation   
  //--------------------------------------------------

  /**
   * @see ru.telbeza.core.foundation.command.CommandBuilderI#getKeyStroke()
   */
  @Override
  public KeyStroke getKeyStroke()
  {
    // No keyboard shortcut is bound to this command.
    return null;
  }

   /**
   * @see ru.telbeza.core.foundation.command.CommandBuilderI#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
   */
  @Override
  public boolean isApplicableTo(ContextI context)
  {
	  
    // Getting data.
    FlowChartAccessorI accessor = 
      context.getInput(FlowChartAccessorI.class);
    
    //Checking.
    if (accessor == null)
    {
      return false;
    }
    
    FlowComponent flowComponent = 
      accessor.getFlowComponent();
    
    if (flowComponent == null)
    {
      return false;
    }
    
    // Reached when both the accessor and the flow component exist; the project model is not
    // checked.
    return true;
    
  }
  
  
  //**************************************************
  //    Inner Classes
  //**************************************************
  
  /**
   * 
   * Command for resizing of flow chart objects to a default size.
   *
   */
  private class AutoSizeCommand implements CommandI
  {
    //**************************************************
    //      Constructors
    //**************************************************
    
    /**
     * 
     * @param flowComponent
     * @param model
     * @param dataService
     */
    public AutoSizeCommand(FlowComponent flowComponent, ProjectModel model, DataServiceI dataService)
    {
      // The references are stored without checks; buildCommand has already rejected a null
      // component or model.
      flowComponent_ = flowComponent;
      model_ = model;
      dataService_ = dataService;
    }
    
    //**************************************************
    //      Interface Implementation
    //**************************************************
    
    //--------------------------------------------------
    //      Command Interface Implementation
    //--------------------------------------------------
    
    /**
     * @see ru.telbeza.core.foundation.command.CommandI#execute()
     */
	  @Override
	  public Status execute()
	  {
		  // executing
		try
		{
			// The dialog is parented to the flow component's GUI and asks the translated
			// "AUTOSIZE" text followed by "?".
			int reply = JOptionPane.showConfirmDialog(flowComponent_.getParentGUI(), 
			          Translator.translate("AUTOSIZE") + "?", 
			          Translator.translate("CONFIRMATION"), 
			          JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the dialog, returns success and changes
			// nothing.
			if(reply != JOptionPane.YES_OPTION)
			{
				return Status.fromSuccess();
			}
			
			// Only the nodes the model lists as kids of the controller's container node are
			// touched.
			FlowChartController controller = (FlowChartController) flowComponent_.getController();
			Node container = controller.getContainerNode();
			
			List nodes = model_.getKidNodes(container);
			
			for(int i = 0; i < nodes.size(); i++)
			{
				Node element = (Node) nodes.get(i);
				// Nodes of type "table", "box" or "special" keep their size; every other type,
				// whatever its content, gets 120 by 30.
				if(!element.getType().equals("table") &&
						!element.getType().equals("box") &&
						!element.getType().equals("special"))
				{
					// The model is updated first with the fixed strings "120" and "30".
					model_.setPropertyValue(element, "width", String.valueOf(120));
					model_.setPropertyValue(element, "height", String.valueOf(30));
					
					Property p1 = model_.getProperty(element, "width");
					Property p2 = model_.getProperty(element, "height");

					// The same values are set on the Property objects taken from the model, which
					// are then passed to the data service.
					p1.setValue(String.valueOf(120));
					p2.setValue(String.valueOf(30));

					// Two updates per node; a failure partway, thrown or told by a false result,
					// leaves earlier nodes saved and later ones unchanged.
					if (!dataService_.update(p1) || !dataService_.update(p2))
					{
						throw new Exception("Cannot store the new sizes");
					}
				}
			}
			// The refresh happens only after all nodes are handled; an exception skips it.
			flowComponent_.getFlowChartComponent().update();
		    return Status.fromSuccess();
		}
	    catch (Exception exception)
	    {
	      // Any failure is printed and reported, though the nodes resized before it stay saved.
	      exception.printStackTrace();
	      return Status.fromException(exception);
	    }
	  }
    
    
    /**
     * @see ru.telbeza.core.foundation.command.CommandI#getInput()
     */
    @Override
    public Object[] getInput()
    {
        // Getting data.
    	return new Object[] { flowComponent_, model_ };
    }

    /**
     * @see ru.telbeza.core.foundation.command.CommandI#getOutput()
     */
    @Override
    public Object getOutput()
    {
      // The command produces no output object.
      return null;
    }

    /**
     * @see ru.telbeza.core.foundation.command.CommandI#isUndoable()
     */
    @Override
    public boolean isUndoable()
    {
      // The command is not undoable, and undo returns null rather than a Status.
      return false;
    }

    /**
     * @see ru.telbeza.core.foundation.command.CommandI#undo()
     */
    @Override
    public Status undo()
    {
       return null;
    }
    
    
    //**************************************************
    //      Private members
    //**************************************************
    
    private FlowComponent flowComponent_;
    /**
     * The three fields are set once in the constructor and are only read afterwards.
     */
    private ProjectModel model_;
    private DataServiceI dataService_;
  }

 
  
  
}
