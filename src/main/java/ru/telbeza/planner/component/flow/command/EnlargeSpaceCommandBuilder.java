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
 * Builds command that enlarges the space between nodes in flow chart
 */
public class EnlargeSpaceCommandBuilder extends CommandBuilder {
    private static final Logger LOGGER = Logger.getLogger(EnlargeSpaceCommandBuilder.class);



    /**
     * Class constructor
     */
    public EnlargeSpaceCommandBuilder() {
    }

    /**
     * Build initialized by input values command
     * @param context where to search all needed input values
     * @return initialized by input values command
     */
    public CommandI buildCommand(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return null;
        }
        FlowComponent flowComponent = accessor.getFlowComponent();
        ProjectModel model = accessor.getProjectModel();
        DataServiceI dataService = (DataServiceI) context.getInput(ServiceManager.class).get("DATA");

        if (flowComponent == null) {
            return null;
        }

        return (model == null)?null:new EnlargeSpaceCommand(flowComponent, model, dataService);
    }

    /**
     * Checks if builder is applicable to current context
     * @param context where to search all needed input values
     *
     * @return True if applicable, false if not
     */
    public boolean isApplicableTo(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return false;
        }
        FlowComponent flowComponent = accessor.getFlowComponent();
        if (flowComponent == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns key stroke associated with command builder
     * @return key stroke associated with command builder
     */
    public KeyStroke getKeyStroke() {
        return null;
    }


    /**
     * Enlarge space command class
     */
    private class EnlargeSpaceCommand implements CommandI {
        private FlowComponent flowComponent_;
        private ProjectModel model_;
        private DataServiceI dataService_;
        
        public EnlargeSpaceCommand(FlowComponent flowComponent, ProjectModel model, DataServiceI dataService) {
            flowComponent_ = flowComponent;
            model_ = model;
            dataService_ = dataService;
        }

    public Status execute() {
    	try {
		    int confirm = JOptionPane.showConfirmDialog(flowComponent_.getParentGUI(), Translator.translate("ENLARGE_SPACE") + "?", 
		    		Translator.translate("CONFIRMATION") ,JOptionPane.YES_NO_OPTION);
		    
		    // Any answer other than Yes, including closing the dialog, leaves the chart unchanged
		    // and still reports success.
		    if (confirm != JOptionPane.YES_OPTION) {
		        return Status.fromSuccess();
		    }
		       
		    // Every coordinate is multiplied by this factor, measured from the origin; for example
		    // x = 120 becomes 180, and x = 7 becomes 10 because the product is truncated to an
		    // int.
		    double coef = 1.5;
		    FlowChartController controller = (FlowChartController) flowComponent_.getController();
		    Node node = controller.getContainerNode();
		    // Only direct kid nodes of the current container node are scaled.
		    List nodes = model_.getKidNodes(node);
		    
		    for (int i=0; i<nodes.size(); i++) {
		    	
		    	Node tempNode = (Node)nodes.get(i);
		    	// Nodes of type "table" or "special" keep their position and size.
		    	if (tempNode.getType().equals("table") || tempNode.getType().equals("special")) continue;

	    		Property p1 = model_.getProperty(tempNode, "x");
	    		Property p2 = model_.getProperty(tempNode, "y");
	    		
	    		// Coordinates are stored as integer strings; a missing property or a non-integer
	    		// value throws, and the catch below ends the whole loop.
	    		double x = (double)Integer.parseInt(p1.getValue())*coef;
	    		double y = (double)Integer.parseInt(p2.getValue())*coef;
	    		p1.setValue(String.valueOf((int)x));
	    		p2.setValue(String.valueOf((int)y));
		    
		        // Each property is saved as soon as it is scaled, so a failure midway, thrown or
		        // told by a false result, leaves the earlier nodes enlarged and stored while the
		        // rest stay unchanged.
		        if (!dataService_.update(p1) || !dataService_.update(p2)) {
		        	throw new Exception("Cannot store the new places");
		        }
	    		
		        // Only "box" nodes also grow in width and height, with the same factor and
		        // truncation, so their contents keep the enlarged spacing.
		        if (tempNode.getType().equals("box")) {
    	    		Property p11 = model_.getProperty(tempNode, "width");
    	    		Property p22 = model_.getProperty(tempNode, "height");
    	    		double w = (double)Integer.parseInt(p11.getValue())*coef;
    	    		double h = (double)Integer.parseInt(p22.getValue())*coef;
    	    		p11.setValue(String.valueOf((int)w));
    	    		p22.setValue(String.valueOf((int)h));
    			    
    		        if (!dataService_.update(p11) || !dataService_.update(p22)) {
    		        	throw new Exception("Cannot store the new sizes");
    		        }
		        }
		    }
	    	
		   // The chart is redrawn once, after all properties are updated.
		   flowComponent_.getFlowChartComponent().update();
		    
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return Status.fromException(e);
		    }
		    
 	return Status.fromSuccess();   
    }
        

    /**
     * Returns input values of command
     * @return input values of command
     */
    public Object[] getInput() {
        return new Object[] {flowComponent_, model_};
    }

    /**
     * Returns output of command or null
     * @return output of command or null
     */
    public Object getOutput() {
        return null;
    }

    /**
     * Checks if command is undoable
     * @return False cause this command is not undoable
     */
    public boolean isUndoable() {
        return false;
    }

    /**
     * If command is undoable, returns it to state when it was just executed
     *
     * @return null
     */
    public Status undo() {
    	return null;
    	}

}
}
