/*
 * Hands out a SpreadSheetTableModel for a DynamicTableModelI and lets a caller drop that
 * association.
 */
package ru.telbeza.core.component.spreadsheet;

public interface ModelManagerI
{
    public SpreadSheetTableModel getSpreadSheetTableModel(
            DynamicTableModelI dynamicTableModel);

    public void removeSpreadSheetTableModel(DynamicTableModelI dm);
}
