/*
 * Shows a Project in a list by its project name, and keeps the default text for any other value or
 * for a project without a name.
 */
package ru.telbeza.core.component.projectmanagereditor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ru.telbeza.core.foundation.project.Project;

/**
 * Shows a project of the site list by its name.
 */
public class ProjectListCellRenderer extends DefaultListCellRenderer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// A null name leaves super's toString text in place instead of blanking the cell.
		if (value instanceof Project && ((Project) value).getProjectName() != null) {
			setText(((Project) value).getProjectName());
		}
		return this;
	}
}
