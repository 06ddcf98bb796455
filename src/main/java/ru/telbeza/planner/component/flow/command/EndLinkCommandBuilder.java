package ru.telbeza.planner.component.flow.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;

/**
 * Build command for ending creation of new link between nodes
 */
public class EndLinkCommandBuilder extends CommandBuilder {

    private static final Logger LOGGER = Logger.getLogger(UpdateLinkCommandBuilder.class);
    private static Map<String, List<String>> FAMILY_LINKS_TYPE = new HashMap<>();
    private String linkType_;
 

    /**
     * Class constructor
     */
    public EndLinkCommandBuilder() {        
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
        // The service manager is cast and queried without a null check, so a context without a
        // ServiceManager input makes this line throw rather than return null.
        DataServiceI dataService = (DataServiceI) context.getInput(ServiceManager.class).get("DATA");
        //Selected element is node or null
        if (flowComponent == null) {
            return null;
        }

		FlowChartController controller = (FlowChartController) flowComponent.getController();
		
        // The selection is cast to Node, so building this command assumes the selected element is
        // a node; any other element type makes the cast throw.
        Node selectedElement = controller.getSelectedElement();
        
        if (selectedElement == null) {
        	return null;
        }
        
        // Returns null when the project model is missing, so a command is built only when the
        // accessor, the flow component, the selected node and the model are all present.
        return (model == null)?null:new EndLinkCommand(flowComponent, model, dataService);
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
        // The list only has to be non-null; an empty selection of links still passes, and
        // applicability really depends on a pending start node in the model.
        java.util.List<Link> links = ((FlowChartController) flowComponent.getController()).getSelectedLinks();
        if (links != null) {
            ProjectModel model = accessor.getProjectModel();
            if (model == null) {
                return false;
        }        
        	 Node startLink = model.getStartLink();
       
        	 if (startLink == null) {
                 return false;
             }
              
        	return true;
        }
        return false;
    }
    
    /**
     * Returns key stroke associated with command builder
     * @return key stroke associated with command builder
     */
    public KeyStroke getKeyStroke() {
    	return null;
    }

    /**
     * End link build command class
     */
    private class EndLinkCommand implements CommandI {
        private FlowComponent flowComponent_;
        private ProjectModel model_;
        private DataServiceI dataService_;
        
        public EndLinkCommand(FlowComponent flowComponent, ProjectModel model, DataServiceI dataService) {
            flowComponent_ = flowComponent;
            model_ = model;
            dataService_ = dataService;
        }
        
    public Status execute() {
        
        FlowChartController controller = (FlowChartController) flowComponent_.getController();
        
        Node selectedElement = controller.getSelectedElement();
        
    	Node startLink = model_.getStartLink();
        
        // Links are inserted only when the start node and the selected node have different parent
        // ids; two nodes under the same parent get no link. The comparison uses != on the values
        // returned by getParentId.
        if (startLink.getParentId()!=selectedElement.getParentId()) {
            
        	Link link = new Link();
            link.setType("submit_next");
            link.setToId(selectedElement.getId());        
            link.setFromId(startLink.getId());        
            // Two otherwise identical links are stored, one under each parent, so the connection
            // exists in the start node's container and in the selected node's container.
            link.setParentId(startLink.getParentId());
            dataService_.insert(link);
        
        	Link link1 = new Link();
            link1.setType("submit_next");
            link1.setToId(selectedElement.getId());        
            link1.setFromId(startLink.getId());        
            link1.setParentId(selectedElement.getParentId());
            dataService_.insert(link1);

        }
        	
        // The pending start node is always cleared, whether or not links were inserted, so the
        // next link begins from scratch.
        model_.setStartLink(null);
        
        boolean status = true;
        
        // The status flag is always true, so this command always reports success.
        return (status == true)?Status.fromSuccess():Status.fromError("Cannot update the link type to: " + this);
        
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
	 * @return null because this command is not undoable.
	 */
	public Status undo() {
            return null;
        }
        
}
}
