/*
 * Builds a command that sets one named property to one value on every node selected in the flow
 * chart's project model. The builder gets its name and value from the constructor or from the
 * setters. It is applicable only when a name is set and the selection is not empty, and
 * buildCommand repeats that check. The command calls ProjectModel.updateProperty once per node.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Build command giving a property of the selected nodes a value, through
 * {@link ProjectModel#updateProperty(Node, String, String)}.
 */
public class UpdatePropertyCommandBuilder extends CommandBuilder {

    /**
     * Without a property name the builder is never applicable. The value may stay null and is
     * passed on unchanged.
     */
    private String propertyName_;
    private String value_;

    public UpdatePropertyCommandBuilder() {
    }

    public UpdatePropertyCommandBuilder(String propertyName, String value) {
        propertyName_ = propertyName;
        value_ = value;
    }

    public void setPropertyName(String propertyName) {
        propertyName_ = propertyName;
    }

    public void setValue(String value) {
        value_ = value;
    }

    public CommandI buildCommand(ContextI context) {
        ProjectModel model = getModel(context);
        // buildCommand repeats the applicability check, so it returns null instead of a command
        // for an empty selection.
        if (model == null || !isApplicableTo(context)) {
            return null;
        }
        // The selection is copied, so the command keeps the nodes selected at build time.
        return new UpdatePropertyCommand(model, new ArrayList<Node>(model.getSelections()), propertyName_, value_);
    }

    public boolean isApplicableTo(ContextI context) {
        ProjectModel model = getModel(context);
        // The property name is tested first, so a builder without a name never asks the model for
        // its selection.
        return propertyName_ != null && model != null && model.getSelections() != null
                && !model.getSelections().isEmpty();
    }

    public KeyStroke getKeyStroke() {
        return null;
    }

    private static ProjectModel getModel(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        return (accessor == null) ? null : accessor.getProjectModel();
    }

    private static class UpdatePropertyCommand implements CommandI {
        private ProjectModel model_;
        private List<Node> nodes_;
        private String name_;
        private String value_;

        public UpdatePropertyCommand(ProjectModel model, List<Node> nodes, String name, String value) {
            model_ = model;
            nodes_ = nodes;
            name_ = name;
            value_ = value;
        }

        public Status execute() {
            for (Node node : nodes_) {
                // Nodes are updated in selection order, and success is reported whatever each
                // update does.
                model_.updateProperty(node, name_, value_);
            }
            return Status.fromSuccess();
        }

        public Object[] getInput() {
            return new Object[] {model_, nodes_, name_, value_};
        }

        public Object getOutput() {
            return null;
        }

        public boolean isUndoable() {
            // The old values are not kept, so the command cannot be undone.
            return false;
        }

        public Status undo() {
            return null;
        }
    }
}
