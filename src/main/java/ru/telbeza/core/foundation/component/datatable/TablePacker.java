/*
 * Sizes JTable columns by a shared autopack preference. In fit-container mode (the default when no
 * preference is bound) the table auto-resizes all columns, and measuring happens only when forced.
 * Otherwise each column is set to its widest cell plus the column margin, plus an equal share of
 * any unused parent width.
 */
package ru.telbeza.core.foundation.component.datatable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.property.BindingI;

public class TablePacker {
	/**
	 * Shared by all tables and null until setAutopackPref is called.
	 */
	private static BindingI<DataTableAutopack> AUTOPACK_PREFERENCE;
	
	public enum DataTableAutopack {
		@UserFriendlyName("Fit Content") FitContent,
		@UserFriendlyName("Fit Container") FitContainer
	}
	
	public static void setAutopackPref(BindingI<DataTableAutopack> binding) {
		AUTOPACK_PREFERENCE = binding;
	}
	
	public static void packAll(final JTable table, final boolean force) {
		//Fit to the container by default when no preference is bound
		boolean fitContainer = AUTOPACK_PREFERENCE==null? true : AUTOPACK_PREFERENCE.getValue().equals(DataTableAutopack.FitContainer);
		table.setAutoResizeMode(fitContainer? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
		if (!fitContainer || force) {
			final TableColumnModel colModel = table.getColumnModel();
			final TableModel model = table.getModel();
			final int margin = colModel.getColumnMargin();
			final int colCount = colModel.getColumnCount();
			final int rowCount = table.getModel().getRowCount();
			int[] neededWidths = new int[colCount];
			int totalNeededWidth = 0;
			for (int i = 0; i < colCount; i++) {
				// Only cell widths are measured, with the renderer taken for row 0 of each column;
				// header widths are not considered.
				final TableCellRenderer renderer = table.getCellRenderer(0, i);
				int maxWidth = 0;
				for (int j = 0; j < rowCount; j++) {
					final Object value = model.getValueAt(j, i);
					final Component cell = renderer.getTableCellRendererComponent(
						table, value, false, false, j, i);
					final int width = cell.getPreferredSize().width;
					maxWidth = Math.max(maxWidth, width);
				}
				// With no rows a column needs only the margin.
				final int neededWidth = maxWidth+margin;
				neededWidths[i] = neededWidth;
				totalNeededWidth += neededWidth;
			}
			// The table must already have a parent, whose width is the space to fill.
			final int availableDisplaySpace = table.getParent().getWidth(); 
			// For example, a parent of 600 with needs of 100 and 200 gives each of the 2 columns
			// 150 extra. Content wider than the parent gives 0 extra, and the remainder of the
			// integer division is dropped.
			final int extra = colCount == 0 ? 0 : Math.max(0, (availableDisplaySpace-totalNeededWidth)/colCount);
			for (int i = 0; i < colCount; i++) {
				final TableColumn column = colModel.getColumn(i);
				column.setPreferredWidth(neededWidths[i] + extra);
			}
		}
	}
}
