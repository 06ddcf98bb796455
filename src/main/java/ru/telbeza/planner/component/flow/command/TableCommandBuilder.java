package ru.telbeza.planner.component.flow.command;

import ru.telbeza.core.foundation.command.CommandBuilder;

/**
 * Command builder of a check box menu item: it keeps the check state of its item
 * (see {@link MultiCheckBoxMenuItemBuilder}).
 */
public abstract class TableCommandBuilder extends CommandBuilder {

	/**
	 * The check state is held by the builder, not by the menu item, and starts unchecked.
	 */
	private boolean selected_;

	public boolean isSelected() {
		return selected_;
	}

	public void setSelected(boolean selected) {
		selected_ = selected;
	}
}
