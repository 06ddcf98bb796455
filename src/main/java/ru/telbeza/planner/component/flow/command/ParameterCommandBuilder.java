/*
 * Offers a command that opens a parameter window for each node selected in the current flow chart
 * project. The builder and its applicability check both follow the same chain: the GDContext
 * input, then its FlowChartAccessorI, then the ProjectModel, then a non-empty selection list. When
 * that chain holds, buildCommand wraps the selection, project model and context in an
 * AsproCommand. On execution, that command opens each node's window, or brings an already open one
 * forward.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Frame;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.parameter.view.ParameterView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class ParameterCommandBuilder extends CommandBuilder
{
  private static final Logger LOGGER = Logger.getLogger(ParameterCommandBuilder.class);

  public ParameterCommandBuilder()
  {
    init();
  }

  private void init()
  {
    setLabel(Translator.translate("PARAMETER_VIEWER"));
  }

  @Override
  public CommandI buildCommand (ContextI context)
  {
    // A missing accessor or project model yields null rather than an exception, so callers must
    // expect no command.
    GDContext ctx = context.getInput(GDContext.class);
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
    // A null or empty selection also yields null, matching isApplicableTo returning false for the
    // same case.
    if (selections != null && selections.size() >= 1)
    {
      // The command keeps the selection list it is given, so it iterates whatever that list holds
      // at execute time.
      return new AsproCommand(selections, model, ctx);
    }
    return null;
  }

  @Override
  public KeyStroke getKeyStroke()
  {
    // Null means no keyboard shortcut is bound to this command.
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
    if (selections != null && selections.size() >= 1)
    {
      return (ctx instanceof GDContext);
    }
    return false;
  }

  /**
   * Non-undoable command whose fields are fixed at construction and read only by execute and
   * getInput.
   */
  private static class AsproCommand implements CommandI
  {
    private List<Node> selection_;
    private ProjectModel projectModel_;
    private GDContext context_;

    public AsproCommand(List<Node> selection, ProjectModel projectModel, GDContext context)
    {
      selection_ = selection;
      projectModel_ = projectModel;
      context_ = context;
    }

    @Override
    public Status execute()
    {
      // Windows are looked up by the node id, so node 42 maps to the key "PARAMETER_PANEL_42".
      for (Node node : selection_)
      {
        // If a window for this node is already open, it is brought to the front and the next
        // nodes of the selection are still opened.
        Mask mask = MaskManager.instance().getLastMask("PARAMETER_PANEL_" + node.getId());
        if (mask != null)
        {
          ((JFrame) mask.getRootComponent()).toFront();
          ((JFrame) mask.getRootComponent()).setExtendedState(Frame.NORMAL);
          // The cursor is reset here only for an open window; the normal path leaves it
          // unchanged.
          MaskManager.instance().setDefaultCursor();
          LOGGER.info("Parameter window already opened.");
          continue;
        }
        // A new model and view are built only for nodes with no open window.
        ParameterModel model = ModelFactory.createParameterModel(context_, node);
        ParameterView parameterComponent = new ParameterView(context_, projectModel_, model);
        parameterComponent.setVisible(true);
      }
      // Success is returned whether windows were opened, refocused, or the selection was empty.
      return Status.fromSuccess();
    }

    @Override
    public Object[] getInput()
    {
      // Inputs are returned in constructor order: selection, project model, context.
      return new Object[] {selection_,
                           projectModel_, context_};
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
      // Since isUndoable is false, undo does nothing and returns no status.
      return null;
    }
  }
}
