/*
 * Builds one check-box command builder per table of the selected file's folder. Each builder is
 * checked when the file already uses that table. Its command adds the table association when the
 * item is checked and deletes it when unchecked. Every call rebuilds the builders from the project
 * data, and the editable state is computed once for all of them.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Submenu with one check box per table of the folder of the selected file: a checked table is
 * used by the file (associated to it). Checking or unchecking an item adds or deletes the
 * association.
 */
public class UseTableMenuBuilder extends MultiCheckBoxMenuItemBuilder {

	@Override
	public TableCommandBuilder[] getCommandBuilders(ContextI context) {
		DataModelManager dataModelManager = context.getInput(DataModelManager.class);
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		// Returns null when the data model manager, the accessor or the project model is missing,
		// and likewise below when no file node is selected or the folder has no table list.
		if (dataModelManager == null || accessor == null || accessor.getProjectModel() == null) {
			return null;
		}
		final ProjectData pdata = (ProjectData) dataModelManager.getDataModel("PROJECT");
		ProjectModel model = accessor.getProjectModel();
		final Node file = model.getSelectedNode();
		if (pdata == null || file == null || !Node.FILE_TYPE_PROP.equals(file.getType())) {
			return null;
		}
		List<Node> tables = pdata.getTablesProfileInProcess(pdata.getParent(file), true);
		if (tables == null) {
			return null;
		}
		// The list is copied before sorting, so the list returned by pdata keeps its order, and
		// the items appear in Node order.
		tables = new ArrayList<Node>(tables);
		Collections.sort(tables);
		// The check state is matched by table name against the names associated with the file.
		List<String> used = pdata.getAssociatedTableNameForFile(file);
		// Computed once, so every item is enabled or disabled together according to the state at
		// build time.
		final boolean editable = isEditable(context);

		List<TableCommandBuilder> builders = new ArrayList<TableCommandBuilder>();
		for (final Node table : tables) {
			TableCommandBuilder builder = new TableCommandBuilder() {
				@Override
				public boolean isApplicableTo(ContextI ctx) {
					return editable;
				}

				@Override
				public CommandI buildCommand(ContextI ctx) {
					// The check state is read when the command is built. For example, a builder
					// whose state is true builds a command that adds the association.
					return new UseTableCommand(pdata, table.getName(), file, isSelected());
				}

				@Override
				public KeyStroke getKeyStroke() {
					return null;
				}
			};
			builder.setLabel(table.getName());
			// A table the file already uses starts checked.
			builder.setSelected(used.contains(table.getName()));
			builders.add(builder);
		}
		return builders.toArray(new TableCommandBuilder[builders.size()]);
	}

	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		return new HashMap<KeyStroke, Action>();
	}

	private static boolean isEditable(ContextI context) {
		GDContext ctx = context.getInput(GDContext.class);
		// With no GDContext in the context, the tables count as editable.
		return ctx == null || ctx.isProjectEditable();
	}

	/**
	 * Adds (use) or deletes (no more use) the association between a table and a file.
	 */
	private static class UseTableCommand implements CommandI {
		private ProjectData pdata_;
		private String table_;
		private Node file_;
		private boolean use_;

		UseTableCommand(ProjectData pdata, String table, Node file, boolean use) {
			pdata_ = pdata;
			table_ = table;
			file_ = file;
			use_ = use;
		}

		@Override
		public Status execute() {
			// The association is added when the table is used and deleted otherwise. Success is
			// returned in both cases.
			if (use_) {
				pdata_.addAssociation(table_, file_);
			} else {
				pdata_.deleteAssociation(table_, file_);
			}
			return Status.fromSuccess();
		}

		@Override
		public Object[] getInput() {
			return new Object[] {table_, file_};
		}

		@Override
		public Object getOutput() {
			return null;
		}

		@Override
		public boolean isUndoable() {
			return false;
		}

		@Override
		public Status undo() {
			return null;
		}
	}
}
