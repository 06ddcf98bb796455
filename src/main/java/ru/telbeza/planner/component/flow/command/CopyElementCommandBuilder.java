/*
 * Offers a copy command for the selected flow chart nodes, bound to Ctrl+C and labelled with
 * translated text and a "copy.png" icon. buildCommand and isApplicableTo run the same checks in
 * the same order: the accessor, its project model, a non-empty selection, and a project name taken
 * from the GDContext. So isApplicableTo is true exactly when buildCommand would return a command.
 * The command copies the selection list when it is built and later passes that copy, with the
 * project name, to the model's copyElement. It gives no output and cannot be undone.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * 
 * Command builder for copying elements.
 * 
 *
 */
public class CopyElementCommandBuilder extends CommandBuilder
{
  //**************************************************
  //      Constructors
  //**************************************************

  public CopyElementCommandBuilder()
  {
    // The label, icon and description are set once, when the builder is constructed.
    init();
  }

 
  //**************************************************
  //      CommandBuilder Interface Implementation
  //**************************************************
  
  /**
   * @see ru.telbeza.core.foundation.command.CommandBuilderI#buildCommand(ru.telbeza.core.foundation.command.ContextI)
   */
  @Override
  public CommandI buildCommand(ContextI context)
  {
    // Getting data.
    FlowChartAccessorI accessor = 
      context.getInput(FlowChartAccessorI.class);
  
    // Checking.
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
    // At least one node must be selected.
    if (selections == null || selections.size() < 1)
    {
      return null;
    }
    
    String currentProjectName = null;
    
	GDContext ctx = context.getInput(GDContext.class);
	// instanceof is false for null, so a context without a GDContext leaves the name null and no
	// command is built.
	if (ctx instanceof GDContext)
	{
		currentProjectName = ctx.getProject();
	}
	    
    // A copy needs a current project name; without one the method returns null.
    if(currentProjectName == null)
    	return null;
    
    // Creating command.
    return new CopyElementCommand(model, selections, currentProjectName);
  }

  /**
   * @see ru.telbeza.core.foundation.command.CommandBuilderI#getKeyStroke()
   */
  @Override
  public KeyStroke getKeyStroke()
  {
    // Ctrl+C, using the extended CTRL_DOWN_MASK modifier.
    return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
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
  
    // Checking.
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
    if (selections == null || selections.size() < 1)
    {
      return false;
    }
    
    String currentProjectName = null;
    
	GDContext ctx = context.getInput(GDContext.class);
	if (ctx instanceof GDContext)
	{
		currentProjectName = ctx.getProject();
	}
	    
    if(currentProjectName == null)
    	return false;
    
    // Every check matches buildCommand, so true here means a command can be built.
    return true;
  }
 
  
  //**************************************************
  //      Private code
  //**************************************************
  
  /** 
   * Initializes internals.
   */
  private void init()
  {
    setLabel(Translator.translate("COPY"));
    // The icon is loaded from ImageIconService, and its Image is passed on.
    setImage(ImageIconService.getGaiaIcon("copy.png").getImage());
    setDescription(Translator.translate("COPY_SELECTION"));
  }
  
  
  /**
   * Static nested class, so the command keeps no reference to the builder.
   */
  private static class CopyElementCommand implements CommandI
  {
    /**
     * Constructor for Command implementation.
     * @param model 
     * @param selection 
     * @param projectName 
     */
    public CopyElementCommand(ProjectModel model, List<Node> selection, String projectName)
    {
       projectModel_ = model;
       // The list is copied when the command is built, so later changes to the model's selection
       // do not change what is copied; the Node objects themselves are shared.
       sel_= new ArrayList<Node>(selection);
       projectName_ = projectName;
    }
    /**
     * @see ru.telbeza.core.foundation.command.CommandI#execute()
     */
    @Override
    public Status execute()
    {
    	// Success is returned as soon as copyElement returns; any exception it throws reaches the
    	// caller.
    	projectModel_.copyElement(sel_, projectName_);	
    	return Status.fromSuccess();
    }
    /**
     * @see ru.telbeza.core.foundation.command.CommandI#getInput()
     */
    @Override
    public Object[] getInput()
    {
      // The copied list is returned, not the model's selection list.
      return new Object[] { projectModel_, sel_, projectName_ };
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
      // The command is not undoable, and undo returns null.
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

    /**
     * All three fields are set in the constructor and are only read afterwards.
     */
    private ProjectModel projectModel_;
    private List<Node> sel_;
    private String projectName_;
  }
}
