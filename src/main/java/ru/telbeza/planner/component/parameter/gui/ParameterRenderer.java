/*
 * Renders each cell with a white background and a blue or black text colour, depending on whether
 * the lock owner in column 0 of the given model matches this JVM's user name.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Cell renderer of the parameter table: the rows locked by the current user (column 0 holds the
 * lock owner) are shown in blue.
 */
public class ParameterRenderer extends DefaultTableCellRenderer {

	private final static Logger LOGGER = Logger.getLogger(ParameterRenderer.class);

	private AbstractTableModel _model = null;

	public ParameterRenderer(AbstractTableModel model) {
		_model = model;
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// A null table is treated as enabled.
		setEnabled(table == null || table.isEnabled());
		try {
			setBackground(Color.WHITE);
			// Reads the model passed to the constructor, using the row index as given.
			Object lockName = _model.getValueAt(row, 0);
			if (lockName != null && lockName.equals(System.getProperty("user.name")))
				setForeground(Color.blue);
			else
				setForeground(Color.black);
			// The colours are set before the call to super. In DefaultTableCellRenderer,
			// setForeground and setBackground also record the unselected colours, so the blue and
			// white apply to unselected rows, while selected rows take the table's selection
			// colours.
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		} catch (Exception ex) {
			// On any exception the error is logged and the component is still returned, possibly
			// keeping the text of the previous cell.
			LOGGER.error("Renderer exception", ex);
		}
		return this;
	}
}
