/*
 * Renders each table header cell as a one-item JList holding the value's text, empty for null,
 * with the table header cell border. The same instance is returned for every column and remembers
 * the last column index it drew.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ParameterHeaderRenderer extends JList implements TableCellRenderer {
	private ParameterHeaderSortButton sorter = null;
	/**
	 * Stays -1 until the first header cell is rendered.
	 */
	private int column = -1;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,	boolean hasFocus, int row, int columnIndex) {
		column = columnIndex;
		String doubleheader = (value == null ? "" : value.toString());
		
		Vector<String> headers = new Vector<String> ();
		headers.add(doubleheader);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setListData(headers);
		
		return this;
       }
	
	public ParameterHeaderSortButton getSortButton() {
		return sorter;}
	
	public int getColumn(){
		return column;
	}
}
