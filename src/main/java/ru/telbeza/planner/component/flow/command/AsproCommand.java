/*
 * Opens a table window for each selected node, or brings that node's window to the front if one is
 * already open. For each node, the last mask MaskManager holds under the key "ASPRO_TABLE_PANEL_"
 * plus the node id decides which path is taken. When no mask exists, an AsproModel is created from
 * the context and the node, and an AsproTableView is built around it and shown. The command
 * returns success when the loop ends, gives no output and cannot be undone.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.AsproTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public class AsproCommand implements CommandI
{
	private static final Logger LOGGER = Logger.getLogger(AsproCommand.class);
	
	/**
	 * The caller's list is kept by reference, so any change to it before execute changes which
	 * nodes are opened.
	 */
	private List<Node> selection_;
    
	private ProjectModel projectModel_;
    private GDContext context_;
	
    public AsproCommand(List<Node> selection,
                        ProjectModel projectModel, GDContext context)
    {
    	selection_ = selection;
        projectModel_ = projectModel;
        context_ = context;
    }
 
	@Override
	public Status execute() 
	{
		// With an empty selection the loop does nothing and success is still returned.
		for (Node node : selection_) 
		{
			// test if mask already exists
	        Mask mask = MaskManager.instance().getLastMask("ASPRO_TABLE_PANEL_" + node.getId());
	        // An already open window for a node is brought to the front instead of opening a
	        // second one, and the loop goes on with the next selected node.
	        if(mask != null)
	        { 
	          ((JFrame) mask.getRootComponent()).toFront();
	          ((JFrame) mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
	          // The cursor is reset to default before this node is skipped, because no new view is
	          // built for it.
	          MaskManager.instance().setDefaultCursor();
	          LOGGER.debug("Aspro table already opened.");
	          continue;
	        }
	        
			// The factory builds the model from the context and the node, and the node is then set
			// on it explicitly.
			AsproModel model = ModelFactory.createAsproModel(context_, node);
	        model.setNode(node);
	        // The view's controller is given the model's node, so the model and the controller
	        // both refer to the same node.
	        AsproTableView tableComponent = 
	          new AsproTableView(context_, null, projectModel_, model);
	        ((AsproTableController)tableComponent.getController()).setNode(model.getNode()); 
	        tableComponent.setVisible(true);
		}
		// Exceptions thrown while building a view are not caught here and reach the caller.
		return Status.fromSuccess();
	}
	
	@Override
	  public Object[] getInput()
	  {
	    return new Object[] { selection_, projectModel_, context_ };
	  }

	@Override
	public Object getOutput() 
	{
		return null;
	}

	@Override
	public boolean isUndoable() 
	{
		return false;
	}

	@Override
	public Status undo() 
	{
		return null;
	}	
}
