/*
 * Builds a menu command that opens a table view for one planner node chosen in the current
 * selection. buildCommand pulls the selection's URIs from the context. The command's execute reads
 * the shared GDContext from the parent context and the ProjectModel from its own context. It turns
 * the first URI into a node ID through the "planner" protocol's encoder, then either raises a
 * window already open for that node or creates the model, view and controller for a new one.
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
import ru.telbeza.planner.component.aspro.controllers.AsproTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanProtocol;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanURIEncoder;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class AsproTableCommandBuilder extends CommandBuilder {
    /**
     * Formal input signature asked of the context: a single SelectionI, whose multiple selection
     * supplies the URIs.
     */
    private static Class[] formalParam = { SelectionI.class };

    public AsproTableCommandBuilder() {
        init();
    }

    /**
     * Offered in every context; the checks on selection and models happen only when the command
     * runs.
     */
    public boolean isApplicableTo(ContextI context) {
        return true;
    }

    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        URI[] uris = null;
        // With no selection available the command is still built with null URIs, and execute then
        // reports failure.
        if (actualParameters != null)
            uris = (URI[]) ((SelectionI)actualParameters[0]).getMultipleSelection().toArray(new URI[0]);
        return new AsproTableCommand(uris, context);
    }

    private void init() {
        setLabel(Translator.translate("ASPRO_TABLE"));
        setImage(ImageIconService.get(ClassLoader.getSystemResource("images/spreadsheet.png")).getImage());
        setDescription(Translator.translate("LAUNCH_THE_ASPROTABLE_VIEWER_WHICH_CAN_VIEW"));
        setCommandClass(Translator.translate("PRODUCTION_TOOLS"));
    }

    /**
     * No keyboard shortcut is bound to this command.
     */
    public KeyStroke getKeyStroke() {
        return null;
    }

    private static class AsproTableCommand implements CommandI {
        private URI[] uris_;
        private ContextI ctx_;
        public AsproTableCommand(URI[] uris, ContextI ctx) {
            uris_ = uris;
            ctx_ = ctx;
        }

        public Status execute() {
            // ctx_ must be a CascadedContext; the GDContext is read from its parent, while the
            // ProjectModel is read from ctx_ itself.
            ContextI parentCtx = ((CascadedContext)ctx_).getParentContext();
            GDContext gdContext = parentCtx.getInput(GDContext.class);
            if (gdContext == null)
                return Status.DEFAULT_FAILURE;

            ProjectModel pmodel = ctx_.getInput(ProjectModel.class);
            if (pmodel == null)
                return Status.DEFAULT_FAILURE;

            BeanProtocol p = (BeanProtocol)IOBuilder.instance().getProtocol("planner");
            BeanURIEncoder encoder = (BeanURIEncoder)p.getUriEncoder();
            if (uris_ == null || uris_.length == 0)
                return Status.DEFAULT_FAILURE;
            // Only the first selected URI is used, and its data ID must parse as an int: "42"
            // selects project node 42, while a non-numeric ID throws NumberFormatException.
            String strID = encoder.getDataID(uris_[0]);
            Node node = pmodel.getNode(Integer.parseInt(strID));
            if (node == null)
                return Status.DEFAULT_FAILURE;

            // Windows are registered under one key per node ID. A second request for the same node
            // raises and un-minimizes the open frame and returns the failure status without
            // creating another view.
            Mask mask = MaskManager.instance().getLastMask("ASPRO_TABLE_PANEL_" + node.getId());
            if (mask != null) {
                ((JFrame)mask.getRootComponent()).toFront();
                ((JFrame)mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
                MaskManager.instance().setDefaultCursor();
                return Status.DEFAULT_FAILURE;
            }

            AsproModel model = ModelFactory.createAsproModel(gdContext, node);
            model.setNode(node);

            // The view gets no parent component; the controller is given the model's node so both
            // work on the same node.
            AsproTableView tableComponent = new AsproTableView(gdContext, null, pmodel, model);
            ((AsproTableController)tableComponent.getController()).setNode(model.getNode());

            tableComponent.setVisible(true);
            return Status.DEFAULT_SUCCESS;
        }

        public boolean isUndoable() {
            return false;
        }

        public Status undo() {
            return null;
        }

        public Object[] getInput() {
            return null;
        }

        public Object getOutput() {
            return null;
        }
    }

}
