/*
 * Supplies the Style to use for the cell at a given row and column.
 */
package ru.telbeza.core.component.spreadsheet;

public interface CellTextFormatterI
{
    Style getCellStyle(int row, int column);
}
