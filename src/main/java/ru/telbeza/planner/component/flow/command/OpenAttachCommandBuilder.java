/*
 * Offers a command that opens the file attached to a single selected box node, using the
 * application's default open command for that file. isApplicableTo accepts only a selection of
 * exactly one node of type "box" whose "attached file" property is non-empty. It also stores the
 * GDContext that the command later uses, so it must run on this builder before a built command
 * executes. buildCommand wraps the selected node and the project model in an OpenAttachCommand.
 * Its execute resolves the file under the parent node's project path, checks that it exists, and
 * reports failures both in a dialog and as an error Status.
 */
package ru.telbeza.planner.component.flow.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.production.controller.DefaultOpenCommand;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.utils.Translator;

public class OpenAttachCommandBuilder extends CommandBuilder {
    private static final Logger LOGGER = Logger
            .getLogger(OpenAttachCommandBuilder.class);
    /**
     * Assigned on each isApplicableTo call and read by OpenAttachCommand.execute for the path
     * manager and the default open command, so a built command uses whatever context was stored
     * most recently.
     */
    private GDContext context_;

    /**
     * The Constructor.
     *
     * @param flowChartController
     *            the FlowChartController
     */
    public OpenAttachCommandBuilder(final FlowChartController flowChartController) {
        // The controller argument is not kept; construction only sets the translated label and
        // description.
        init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicableTo(final ContextI context) {

        // Retrieve the accessor
        context_ = context.getInput(GDContext.class);
        FlowChartAccessorI accessor = context_
                .getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return false;
        }
        // Retrieve the model
        ProjectModel model = accessor.getProjectModel();

        if (model == null) {
            return false;
        }

        List<Node> selections = model.getSelections();
        if (selections == null || selections.size() == 0)
            return false;

        // With exactly one selection the loop runs once and inspects that node alone; a box whose
        // attached file value is the empty string counts as having no attachment.
        if (selections.size() == 1) {
            Node node = null;
            for (int i = 0; i < selections.size(); i++) {
                node = selections.get(0);
                if (node.getType().equals("box")) {
                    // Retrieve the property
                    Property pr = accessor.getProjectModel().getProperty(node,
                            "attached file");
                    if (!(pr.getValue().equals(""))) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    @Override
    public CommandI buildCommand(final ContextI context) {
        // Retrieve the accessor
        FlowChartAccessorI accessor = context
                .getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return null;
        }
        // Retrieve the model
        ProjectModel model = accessor.getProjectModel();

        if (model == null) {
            return null;
        }

        List<Node> selections = model.getSelections();
        // Multi-selections are rejected here, and the first node is taken as the one whose
        // attachment is opened.
        if (selections == null || selections.size() > 1)
            return null;
        Node node = selections.get(0);

        return new OpenAttachCommand(model, node);

    }

    /**
     * Init the command labels.
     */
    private void init() {
        setLabel(Translator.translate("OPEN_ATTACHED_FILE"));
        setDescription(Translator
                .translate("OPENS_THE_ATTACHED_FILE_WITH_DEFAULT_COMMAND_FOR_THIS_KIND_ELEMENT"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        return null;
    }

    private class OpenAttachCommand implements CommandI {
        private ProjectModel model_;
        private Node node_;

        /**
         * The Constructor.
         *
         * @param model
         *            the model of the project
         * @param node
         *            the node holding the attached file
         */
        public OpenAttachCommand(final ProjectModel model, final Node node) {
            model_ = model;
            node_ = node;
        }

        /** {@inheritDoc} */
        @Override
        public Status execute() {
            // The attachment name is resolved against the project path of the box's parent node,
            // not of the box itself.
            int parent_id = node_.getParentId();
            Node parentNode = model_.getNode(parent_id);

            String name = model_.getPropertyValue(node_, "attached file");

            // Create the entire path to select
            String projectPath = context_.getPathManager().getProjectPath(
                    parentNode);
            // For example, a project path of proj/a and an attached file report.pdf give
            // proj/a/report.pdf where the separator character is '/'.
            String pathAttachFile = new StringBuilder().append(projectPath)
                    .append(File.separatorChar).append(name).toString();

            List<String> pathLists = new ArrayList<String>();
            File fileAttach = new File(pathAttachFile);
            pathLists.add(pathAttachFile);
            // The existence check runs before delegating, so a missing file is shown in a dialog
            // and logged, while a failure inside the default open command only shows a dialog and
            // returns an error Status.
            if (fileAttach.exists()) {

                Status s = DefaultOpenCommand.defaultOpenCommand(context_,
                        pathLists);

                if (s.hasFailed()) {
                    JOptionPane.showMessageDialog(null, "Failed to open "
                            + pathAttachFile, "Open Attach File",
                            JOptionPane.ERROR_MESSAGE);
                    return Status
                            .fromError("Probleme to open file " + pathAttachFile);
                } else {
                    return Status.fromSuccess();
                }
            } else {
                JOptionPane.showMessageDialog(null, "The file "
                        + pathAttachFile + " doesn't exist", "Open Attach File",
                        JOptionPane.ERROR_MESSAGE);
                LOGGER.error("The file " + pathAttachFile + "doesn't exist");
                return Status.fromError("The file " + pathAttachFile
                        + "doesn't exist");
            }

        }

        /** {@inheritDoc} */
        public boolean isUndoable() {
            // The command is declared non-undoable, and undo returns null instead of a Status.
            return false;
        }

        /** {@inheritDoc} */
        public Status undo() {
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public Object[] getInput() {
            // Returns null instead of the model and node the command holds.
            return null;
        }

        @Override
        public Object getOutput() {
            return null;
        }

    }

}
