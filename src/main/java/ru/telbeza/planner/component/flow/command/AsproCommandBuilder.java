/*
 * Offers the table-viewer command for the nodes currently selected in a flow chart and labels it
 * with the translated "TABLE_VIEWER" text. buildCommand and isApplicableTo walk the same chain:
 * the GDContext from the given context, the flow chart accessor read from that GDContext, the
 * project model, and a non-empty selection. A missing link gives null or false. buildCommand
 * passes the selection, the model and the GDContext to a new AsproCommand.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class AsproCommandBuilder extends CommandBuilder
{
	private static final Logger LOGGER = Logger.getLogger(AsproCommandBuilder.class);
	
	public AsproCommandBuilder()
	{
		init();
	}
	
	private void init()
	{
	    setLabel(Translator.translate("TABLE_VIEWER"));
	}
	
	@Override
	public CommandI buildCommand(ContextI context)
	{
		GDContext ctx = context.getInput(GDContext.class);
		
	    // The accessor is read from the GDContext, not from the outer context that the other
	    // builders use.
	    FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
  	    if (accessor == null)
  	    {
  	    	return null; 
  	    }
		     	    
  	    ProjectModel model = accessor.getProjectModel();
  	    if (model == null)
  	    {
  	    	return null;
  	    }
  	    
  	    List<Node> selections = model.getSelections(); 
  	    
  	    // At least one selected node is required; otherwise no command is built.
  	    if(selections == null || selections.size() < 1)
  	    	return null;
  	    
  	    return new AsproCommand(selections, model, ctx);
	}
	
	@Override
	public KeyStroke getKeyStroke()  
	{
	    // No keyboard shortcut is bound to this command.
	    return null;
	}
	
	@Override
	public boolean isApplicableTo(ContextI context)
	{	    
		GDContext ctx = context.getInput(GDContext.class);
		
	    FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
  	    if (accessor == null)
  	    {
  	    	return false; 
  	    }
		     	    
  	    ProjectModel model = accessor.getProjectModel();
  	    if (model == null)
  	    {
  	    	return false;
  	    }
  	    
  	    List<Node> selections = model.getSelections(); 
  	    
  	    if(selections == null || selections.size() < 1)
  	    	return false;
  	    	
  	  // ctx has already been used above, so it is non-null here and the test gives true whenever
  	  // the selection checks have passed.
  	  return ctx instanceof GDContext;
	}
}
