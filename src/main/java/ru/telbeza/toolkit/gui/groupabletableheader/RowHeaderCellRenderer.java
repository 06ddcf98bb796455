package ru.telbeza.toolkit.gui.groupabletableheader;

import javax.swing.JTable;

/**
 * Renders the labels of a table's row header like the table's column headers; the selected rows
 * take the table's selection colours. It is the spreadsheet's row header renderer.
 */
public class RowHeaderCellRenderer extends ru.telbeza.core.component.spreadsheet.RowHeaderCellRenderer {

    public RowHeaderCellRenderer(JTable table) {
        super(table);
    }
}
