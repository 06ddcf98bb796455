/*
 * Builds a "Production tools" command that opens the parameter table window for the first selected
 * tree node. buildCommand takes the SelectionI input, turns its multiple selection into URIs and
 * wraps them in AsproTableCommand. execute gets GDContext from the parent context and ProjectModel
 * from the command context, then decodes the first URI with the "planner" protocol's encoder into
 * a numeric node id. It looks up that node and either raises its open window or creates a new
 * ParameterView.
 */
package ru.telbeza.planner.component.tree;

import java.net.URI;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.parameter.view.ParameterView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanProtocol;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanURIEncoder;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class ParameterTableCommandBuilder extends CommandBuilder {

  /** Formal parameters needed to run the command. */
  private static Class[] formalParam = { SelectionI.class };

  /**
   * Build the tree command with standard informations on command.
   */
  public ParameterTableCommandBuilder() {
    init();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isApplicableTo(ContextI context) {
    // Always applicable; missing inputs are caught later in execute.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public CommandI buildCommand(ContextI context) {
    // Without a SelectionI input, uris stays null, and the command reports failure when
    // run.
    Object[] actualParameters = context.getInput(formalParam);
    URI[] uris = null;
    if (actualParameters != null) {
      // The selection is expected to hold URIs; toArray with an empty URI array gives a correctly
      // typed result.
      uris = (URI[]) ((SelectionI) actualParameters[0]).getMultipleSelection().toArray(new URI[0]);
    }
    return new AsproTableCommand(uris, context);
  }

  private void init() {
    setLabel(Translator.translate("PARAMETER_TABLE"));
    setImage(ImageIconService.get(ClassLoader.getSystemResource("images/spreadsheet.png")).getImage());
    setDescription(Translator.translate("LAUNCH_THE_PARAMETER_TABLE_VIEWER_WHICH_CAN_VIEW_ASPRO_COMMON_IN_A_TABLE"));
    setCommandClass("Production tools");
  }

  /**
   * {@inheritDoc}
   */
  public KeyStroke getKeyStroke() {
    // No keyboard shortcut is bound to this command.
    return null;
  }

  /**
   * Non-undoable command that shows the parameter table for a selected node; it has no input and
   * no output.
   */
  private static class AsproTableCommand implements CommandI {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    /** The URIs of the selected tree nodes. */
    private URI[] uris_;

    /** The command context. */
    private ContextI ctx_;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Construct the parameter table command for a given context.
     * 
     * @param uris The tree selected node uri
     * @param ctx The command context.
     */
    public AsproTableCommand(URI[] uris, ContextI ctx) {
      uris_ = uris;
      ctx_ = ctx;
    }

    // -----------------------------------------------------------------------
    // Command interface implementation.
    // -----------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Status execute() {

      // Get GD context
      ContextI parentCtx = ((CascadedContext) ctx_).getParentContext();
      // ctx_ must be a CascadedContext, because GDContext is looked up in its parent while
      // ProjectModel is looked up in ctx_ itself.
      GDContext gdContext = parentCtx.getInput(GDContext.class);
      if (gdContext == null) return Status.DEFAULT_FAILURE;

      // Get project model
      ProjectModel pmodel = ctx_.getInput(ProjectModel.class);
      if (pmodel == null) return Status.DEFAULT_FAILURE;

      // Get protocol
      BeanProtocol protocol = (BeanProtocol) IOBuilder.instance().getProtocol("planner");

      BeanURIEncoder encoder = (BeanURIEncoder) protocol.getUriEncoder();
      // Only the first URI is used, so for a selection of [u1, u2] the table opens for u1.
      if (uris_ == null || uris_.length == 0) return Status.DEFAULT_FAILURE;
      String strID = encoder.getDataID(uris_[0]);
      // The encoded data id must be numeric, or Integer.parseInt throws.
      Node node = pmodel.getNode(Integer.parseInt(strID));
      if (node == null) return Status.DEFAULT_FAILURE;

      // Windows are keyed by node id, so node 42 maps to "PARAMETER_PANEL_42". An existing window
      // is brought to the front and restored, and DEFAULT_FAILURE is returned instead of opening a
      // second one.
      Mask mask = MaskManager.instance().getLastMask("PARAMETER_PANEL_" + node.getId());
      if (mask != null) {
        ((JFrame) mask.getRootComponent()).toFront();
        ((JFrame) mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
        MaskManager.instance().setDefaultCursor();
        return Status.DEFAULT_FAILURE;
      } else {
        // Create model of Parameter component
        ParameterModel model = ModelFactory.createParameterModel(gdContext, node);

        // Create a Parameter component
        ParameterView parameterComponent = new ParameterView(gdContext, pmodel, model);
        parameterComponent.setVisible(true);
      }
      return Status.DEFAULT_SUCCESS;

    }

    /**
     * {@inheritDoc}
     */
    public boolean isUndoable() {
      return false;
    }

    /**
     * {@inheritDoc}
     */
    public Status undo() {
      // Returns null because isUndoable reports false.
      return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object[] getInput() {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object getOutput() {
      return null;
    }

  }

}
