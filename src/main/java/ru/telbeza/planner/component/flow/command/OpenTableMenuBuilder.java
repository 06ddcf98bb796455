/*
 * Builds a submenu with one entry per table associated with the selected file node, each entry
 * opening that table through an AsproCommand. getCommandBuilders returns null unless the project
 * data, the flow chart accessor, its model and a selected node of type "file" are all available.
 * It matches the table IDs associated with the file against the tables of the file's parent
 * process, whose IDs come from each table's "id_oracle" property. Each match gets an anonymous,
 * always-applicable CommandBuilder labelled with the table name. No keyboard shortcuts are
 * provided.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

public class OpenTableMenuBuilder extends MultiCommandMenuItemBuilder {

    /** {@inheritDoc} */
    @Override
    public CommandBuilder[] getCommandBuilders(final ContextI context) {
        DataModelManager dataModelManager = context
                .getInput(DataModelManager.class);

        final ProjectData pdata = (ProjectData) dataModelManager
                .getDataModel("PROJECT");
        if (pdata == null) {
            return null;
        }

        // Retrieve the accessor
        FlowChartAccessorI accessor = context
                .getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return null;
        }

        // Retrieve the model
        final ProjectModel model = accessor.getProjectModel();

        if (model == null) {
            return null;
        }

        Node selectedNode = model.getSelectedNode();

        if (selectedNode == null || !(selectedNode.getType().equals("file")))
            return null;

        List<Integer> associatedTableIDs = pdata
                .getIdentTableAssociationsForFile(selectedNode, false);

        Node parentNode = pdata.getParent(selectedNode);
        List<Node> elementTables = pdata
                .getTablesProfileInProcess(parentNode, true);
        // Sorting by the nodes' natural order fixes the menu order and decides which table is kept
        // when several share an ID, since only the first one seen gets an entry.
        Collections.sort(elementTables);
        List<CommandBuilder> cmdBuilders = new ArrayList<>();

        // Id of the tables already present in the menu
        Set<Integer> tableIDsAlreadyPresent = new HashSet<>();

        for (final Node tab : elementTables) {
            Property prIdentDatabase;
            String nameTab = tab.getName();
            prIdentDatabase = pdata.getProperty(tab, "id_oracle");

            // The property must hold a decimal integer; otherwise Integer.valueOf throws
            // NumberFormatException and the whole method fails instead of returning entries.
            String ident_database = prIdentDatabase.getValue();
            Integer tableID = Integer.valueOf(ident_database);

            // Example: sorted tables A (id 5), B (id 5) and C (id 7) with associations [5] yield a
            // single entry labelled A; B is skipped as a duplicate ID and C is not associated.
            if (associatedTableIDs.contains(tableID)
                    && !tableIDsAlreadyPresent.contains(tableID)) {
                tableIDsAlreadyPresent.add(tableID);
                CommandBuilder tableCmdB = new CommandBuilder() {

                    /** @ {@inheritDoc} */
                    @Override
                    public boolean isApplicableTo(final ContextI context) {
                        return true;
                    }

                    /** @ {@inheritDoc} */
                    @Override
                    public CommandI buildCommand(final ContextI context) {
                        // Each built command targets only the table captured by this loop
                        // iteration, paired with the model and the GDContext found in the context
                        // at build time.
                        List<Node> selections = new ArrayList<>(0);
                        selections.add(tab);

                        return new AsproCommand(selections, model,
                                context.getInput(GDContext.class));
                    }

                    /** @ {@inheritDoc} */
                    @Override
                    public KeyStroke getKeyStroke() {
                        return null;
                    }
                };
                tableCmdB.setLabel(nameTab);
                cmdBuilders.add(tableCmdB);
            }

        }
        return cmdBuilders
                .toArray(new CommandBuilder[cmdBuilders.size()]);
    }

    /** @ {@inheritDoc} */
    @Override
    public Map<KeyStroke, Action> getKeyActionMap(final ContextI context) {
        // A fresh empty map is returned, so this submenu registers no key bindings.
        return new HashMap<KeyStroke, Action>();
    }
}
