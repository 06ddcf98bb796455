/*
 * Chooses a renderer for each cell, given its row, its column and the table's original renderer.
 */
package ru.telbeza.core.foundation.component.datatable;

import javax.swing.table.TableCellRenderer;

public interface TableCellRendererProvider {

	TableCellRenderer getCellRenderer(int rowIndex, int columnIndex, TableCellRenderer origRenderer);
	
}
