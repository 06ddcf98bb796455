/*
 * A Swing TableModel that can also insert and delete rows and columns, rename a column and report
 * read-only columns; BufferSetTableModel implements it over a set of buffers.
 */
package ru.telbeza.core.component.spreadsheet;

import javax.swing.table.TableModel;

import ru.telbeza.core.business.common.data.DataAccessException;

public interface DynamicTableModelI extends TableModel
{
    public void insertRowsAt(int row, int nb);

    public int insertColumnsAt(int column, int nb, Class type);

    //The parameter must be sort

    public void deleteRowsAt(int[] index);

    /**
     * Removing columns can fail with a DataAccessException from the data layer.
     */
    public void deleteColumnsAt(int[] index) throws DataAccessException;

    public boolean isReadOnlyColumn(int column);
    
    public void changeColumnName(int column, String newColumnName);
    
    public boolean isOneColumnReadOnly();
}
