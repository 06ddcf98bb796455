/*
 * Builds and runs a command that resizes each node under the flow chart's container node to a size
 * measured by the controller. After a yes/no confirmation, each size gets extra room that depends
 * on the node's type, and the width and height are stored both in the project model and through
 * the data service. The builder reads the flow component, the project model and the "DATA" service
 * from the context, and the command keeps these three as fields. isApplicableTo checks only the
 * accessor and the flow component, while buildCommand also needs the model. The flow chart display
 * is refreshed after the loop, and the command cannot be undone.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Dimension;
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
 * Constructs commands related to automatic resizing of flow chart objects to actual size.
 * 
 *
 */
public class ActualSizeCommandBuilder extends CommandBuilder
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
    
    // Without an accessor none of the three inputs can be read, so the method returns null before
    // any other lookup.
    if (accessor == null)
    {
      return null;
    }
    
	FlowComponent flowComponent = 
      accessor.getFlowComponent();
	
	ProjectModel model = 
	 accessor.getProjectModel();

	// The service is looked up under the key "DATA" before the component and model checks below,
	// so this lookup runs even when one of them is null and null is then returned.
	DataServiceI dataService = 
		(DataServiceI) context.getInput(ServiceManager.class).get("DATA");
    
    // Checking.
    if (flowComponent == null)
    {
      return null;
    }
    
    // isApplicableTo does not test the model, so a context can pass that check and still get null
    // from this method.
    if(model == null)
    {
      return null;
    }
    
    // Creating command.
    return new ActualSizeCommand(flowComponent, model, dataService);
    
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
    
    // Reached when both the accessor and the flow component exist; a missing project model is not
    // considered here.
    return true;
    
  }
  
  
  //**************************************************
  //    Inner Classes
  //**************************************************
  
  /**
   * 
   * Command for automatic resizing of flow chart objects to actual size.
   *
   */
  private class ActualSizeCommand implements CommandI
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
    public ActualSizeCommand(FlowComponent flowComponent, ProjectModel model, DataServiceI dataService)
    {
      // The references are stored as given, with no null checks; buildCommand has already rejected
      // a null component or model.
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
			// The dialog is parented to the flow component's GUI, and its question is the
			// translated "ACTUALSIZE" text followed by "?".
			int reply = JOptionPane.showConfirmDialog(flowComponent_.getParentGUI(), 
			          Translator.translate("ACTUALSIZE") + "?", 
			          Translator.translate("CONFIRMATION"), 
			          JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the dialog, returns success without
			// touching any node.
			if(reply != JOptionPane.YES_OPTION)
			{
				return Status.fromSuccess();
			}
			
			// Only the nodes the model lists as kids of the controller's container node are
			// resized.
			FlowChartController controller = (FlowChartController) flowComponent_.getController();
			Node container = controller.getContainerNode();
			
			List nodes = model_.getKidNodes(container);
			
			for(int i = 0; i < nodes.size(); i++)
			{
				// The list is raw, so each element is cast to Node.
				Node element = (Node) nodes.get(i);
				// Nodes of type "table", "box" or "special" keep their size; every other type is
				// resized, and a type not matched below keeps the measured size with no padding.
				if(!element.getType().equals("table") &&
						!element.getType().equals("box") &&
						!element.getType().equals("special"))
				{
					String comments = model_.getPropertyValue(element,"comments");
					// The controller measures the node together with its "comments" value, and the
					// type branches then add padding. For example, a balloon measured at 100x20
					// becomes 150x28, and a parameter measured at 100x20 becomes 150x14, because
					// its height is set rather than added.
					Dimension d = controller.getActualSizeForNode(element,comments);
				      if(element.getType().equals("balloon"))
				      {
				    	  d.height += 8;
				    	  d.width += 50;
				      }
				      else if(element.getType().equals("file"))
				      {
				    	  d.width += 40;
				    	  d.height += 5;
				      }
				      else if(element.getType().equals("process"))
				      {
				    	  d.width += 50;
				    	  d.height += 5;
				      }		
				      else if(element.getType().equals("parameter"))
				      {
				    	  d.height = 14;
				    	  d.width += 50;
				      }		     

					// The sizes are cut to int and stored as decimal strings in the model first.
					model_.setPropertyValue(element, "width", String.valueOf((int)d.getWidth()));
					model_.setPropertyValue(element, "height", String.valueOf((int)d.getHeight()));

					Property p1 = model_.getProperty(element, "width");
					Property p2 = model_.getProperty(element, "height");

					// The same strings are set on the Property objects taken from the model,
					// because these objects are what the data service is given.
					p1.setValue(String.valueOf((int)d.getWidth()));
					p2.setValue(String.valueOf((int)d.getHeight()));

					// Each node costs two separate updates; a failure in one, thrown or told by a
					// false result, leaves earlier nodes already saved and later ones untouched.
					if (!dataService_.update(p1) || !dataService_.update(p2))
					{
						throw new Exception("Cannot store the new sizes");
					}
				}
			}
			// The display is refreshed only after every node has been handled; an exception skips
			// this refresh.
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
