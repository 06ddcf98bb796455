/*
 * Gives access to cell data and column classes, to styling at cell, row, column and table level,
 * and to separate background colours for odd and even rows.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Color;

public interface RenderableI
{
    public Object getDataValueAt(int row, int column);

    public Style getCellStyle(int row, int column);

    public void setCellStyle(Style cellStyle, int row, int column);

    public void setRowStyle(Style rowStyle, int row);

    public void setColumnStyle(Style columnStyle, int column);

    public void setTableStyle(TableStyle tableStyle);

    public Class<?> getDataColumnClass(int columnIndex);

    public void setOddRowBGColor(Color color);

    public Color getOddRowBGColor();

    public void setEvenRowBGColor(Color color);

    public Color getEvenRowBGColor();
}
