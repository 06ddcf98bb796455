package ru.telbeza.planner.component.flow.command;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Build command for starting creation of new link between nodes: the selected node is kept in
 * the project model as the start of the link, which {@link EndLinkCommandBuilder} ends.
 */
public class StartLinkCommandBuilder extends CommandBuilder {

    /**
     * Class constructor
     */
    public StartLinkCommandBuilder() {
    }

    /**
     * Build initialized by input values command
     * @param context where to search all needed input values
     * @return initialized by input values command, or null without selected node
     */
    public CommandI buildCommand(ContextI context) {
        Node selectedElement = getSelectedElement(context);
        // The selection is read again here, so this can still return null after isApplicableTo
        // returned true if the selection changed in between.
        if (selectedElement == null) {
            return null;
        }
        // The accessor and its project model are not null here, because getSelectedElement
        // returned a node only when both exist.
        ProjectModel model = context.getInput(FlowChartAccessorI.class).getProjectModel();
        return new StartLinkCommand(model, selectedElement);
    }

    /**
     * Checks if builder is applicable to current context: a node is selected in the flow chart.
     * @param context where to search all needed input values
     * @return True if applicable, false if not
     */
    public boolean isApplicableTo(ContextI context) {
        return getSelectedElement(context) != null;
    }

    /**
     * @return the node selected in the flow chart of the context, or null without a flow chart,
     *         a project model or a selected node
     */
    private static Node getSelectedElement(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null || accessor.getProjectModel() == null) {
            return null;
        }
        FlowComponent flowComponent = accessor.getFlowComponent();
        if (flowComponent == null) {
            return null;
        }
        // The controller of the flow component must be a FlowChartController; any other type
        // throws ClassCastException.
        return ((FlowChartController) flowComponent.getController()).getSelectedElement();
    }

    /**
     * Returns key stroke associated with command builder
     * @return null, no key stroke
     */
    public KeyStroke getKeyStroke() {
        return null;
    }

    /**
     * Start link command class
     */
    private static class StartLinkCommand implements CommandI {
        private ProjectModel model_;
        private Node start_;

        public StartLinkCommand(ProjectModel model, Node start) {
            model_ = model;
            start_ = start;
        }

        public Status execute() {
            model_.setStartLink(start_);
            return Status.fromSuccess();
        }

        public Object[] getInput() {
            return new Object[] {model_, start_};
        }

        public Object getOutput() {
            return null;
        }

        public boolean isUndoable() {
            return false;
        }

        public Status undo() {
            return null;
        }
    }
}
