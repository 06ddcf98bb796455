/*
 * Builds a command that gives every selected link of the flow chart this builder's type. Both
 * building and the applicability check read the selection from the flow chart controller. The
 * command changes the type of each link that differs, then sends only those links to the "DATA"
 * data service in one update.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.data.Link;

/**
 * Build command changing the type of the links selected in the flow chart to the type of this
 * builder (one of the Link *_LINK_KEY values).
 */
public class UpdateLinkCommandBuilder extends CommandBuilder {

    /**
     * While this is null, isApplicableTo is false for every selection.
     */
    private String linkType_;

    public UpdateLinkCommandBuilder() {
    }

    /**
     * @param linkType type given to the selected links
     */
    public void setLinkType(String linkType) {
        linkType_ = linkType;
    }

    public String getLinkType() {
        return linkType_;
    }

    public CommandI buildCommand(ContextI context) {
        // A missing flow chart or an empty selection builds no command.
        List<Link> links = getSelectedLinks(context);
        if (links == null || links.isEmpty()) {
            return null;
        }
        DataServiceI dataService = (DataServiceI) context.getInput(ServiceManager.class).get("DATA");
        // The command works on a copy of the list, so later selection changes do not alter it.
        return new UpdateLinkCommand(new ArrayList<Link>(links), linkType_, dataService);
    }

    /**
     * Applicable when links are selected and at least one has another type.
     */
    public boolean isApplicableTo(ContextI context) {
        // For example, with type "X", links of types X and Y make the builder applicable, while
        // links that are all X, or no links, do not.
        List<Link> links = getSelectedLinks(context);
        if (links == null) {
            return false;
        }
        for (Link link : links) {
            if (linkType_ != null && !linkType_.equals(link.getType())) {
                return true;
            }
        }
        return false;
    }

    public KeyStroke getKeyStroke() {
        return null;
    }

    private static List<Link> getSelectedLinks(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return null;
        }
        FlowComponent flowComponent = accessor.getFlowComponent();
        if (flowComponent == null) {
            return null;
        }
        // The controller is assumed to be a FlowChartController.
        return ((FlowChartController) flowComponent.getController()).getSelectedLinks();
    }

    /**
     * Update link type command class
     */
    private static class UpdateLinkCommand implements CommandI {
        private List<Link> links_;
        private String type_;
        private DataServiceI dataService_;

        public UpdateLinkCommand(List<Link> links, String type, DataServiceI dataService) {
            links_ = links;
            type_ = type;
            dataService_ = dataService;
        }

        public Status execute() {
            // Links that already have the type are neither touched nor sent.
            List<Link> changed = new ArrayList<Link>();
            for (Link link : links_) {
                if (!type_.equals(link.getType())) {
                    link.setType(type_);
                    changed.add(link);
                }
            }
            // The service call is skipped when no link changed. If it fails, an error status is
            // returned, yet the types already set on the links stay set.
            if (!changed.isEmpty() && !dataService_.update(changed)) {
                return Status.fromError("Cannot update the link type to: " + type_);
            }
            return Status.fromSuccess();
        }

        public Object[] getInput() {
            return new Object[] {links_, type_};
        }

        public Object getOutput() {
            return null;
        }

        public boolean isUndoable() {
            // The previous types are not kept, so the command cannot be undone.
            return false;
        }

        public Status undo() {
            return null;
        }
    }
}
