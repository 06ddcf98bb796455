/*
 * Paints register-table cells with a light tint in model column 1 and white elsewhere, and uses
 * blue text on rows whose column 0 value equals the view's current user. An exception while
 * colouring is logged, and the renderer is returned anyway.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.aspro.views.AsproTableView;

public class TableRenderer extends DefaultTableCellRenderer {

	private final static Logger LOGGER = Logger.getLogger(TableRenderer.class);
	
	private Color firstRegColor = new Color(231, 252, 255);

	private AbstractTableModel _model = null;
	private AsproTableView _view;

	public TableRenderer(AsproTableView view, AbstractTableModel model) {
		_model = model;
		_view = view;
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setEnabled(table == null || table.isEnabled());

		int indexColModel = table.convertColumnIndexToModel(column);

		try {
			if (indexColModel == 1)
				setBackground(firstRegColor);
			else
				setBackground(Color.WHITE);

			// rows locked by the current user are shown in blue
			String lockName = (String)_model.getValueAt(row, 0);
			if (lockName != null && lockName.equals(_view.getUser()))
				setForeground(Color.blue);
			else
				setForeground(Color.black);
			
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		} catch (Exception ex) {
			LOGGER.error("Renderer execption", ex);
		}
		
		return this;
	}



	public Color getFirstRegColor() {
		return firstRegColor;
	}

	public void setFirstRegColor(Color firstRegColor) {
		this.firstRegColor = firstRegColor;
	}

}
