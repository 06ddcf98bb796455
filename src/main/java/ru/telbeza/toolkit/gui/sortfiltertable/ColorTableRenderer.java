package ru.telbeza.toolkit.gui.sortfiltertable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer giving the unselected even and odd rows their own background colours, so that
 * the rows are easy to follow.
 */
public class ColorTableRenderer extends DefaultTableCellRenderer {

    private Color colorEvenRows_ = Color.WHITE;

    private Color colorOddRows_ = new Color(235, 240, 250);

    public void setColorEvenRows(Color color) {
        colorEvenRows_ = color;
    }

    public void setColorOddRows(Color color) {
        colorOddRows_ = color;
    }

    public Color getColorEvenRows() {
        return colorEvenRows_;
    }

    public Color getColorOddRows() {
        return colorOddRows_;
    }

    /**
     * Renders the cell, an unselected cell on the background colour of its row.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            // Selected cells keep the selection colours set by the superclass. Here row is the
            // view row, so the stripes follow the shown order and not the model order.
            c.setBackground((row % 2 == 0) ? colorEvenRows_ : colorOddRows_);
        }
        return c;
    }

    /**
     * Renders the cell with the table's own colours, without the row colours.
     */
    public Component getTableCellRendererComponentNoColor(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setBackground(null);
        setForeground(null);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
