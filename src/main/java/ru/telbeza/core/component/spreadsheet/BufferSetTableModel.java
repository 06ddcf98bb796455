package ru.telbeza.core.component.spreadsheet;

import java.util.Arrays;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;

/**
 * This table model is linked to a set of buffers.
 * 
 */
public class BufferSetTableModel implements DynamicTableModelI
{
    private BufferSet bufferSet_;
    private boolean isTableEditable_ = false;
    private boolean atLeastColumnReadOnly_ =false;
    private boolean computedReadOnly_ =false;

    /**
     * Class constructor.
     * 
     * @param bufferSet Initial set of buffers .
     */
    public BufferSetTableModel(BufferSet bufferSet)
    {
        bufferSet_ = bufferSet;
    }

    /**
     * Returns the number of columns for the spreadsheet.
     * 
     * @returns The number of columns for the spreadsheet.
     */
    public int getColumnCount()
    {
        return bufferSet_.size();
    }

    /**
     * Returns the number of rows for the spreadsheet.
     * 
     * @returns The number of rows for the spreadsheet.
     */
    public int getRowCount()
    {
    	// With no buffers there are no rows; otherwise the first buffer's size gives the row count
    	// for all columns, cast down from a long.
    	if (bufferSet_.size()==0)
    		return 0;
        BufferI buf = bufferSet_.getBuffer(0);
        return (int)buf.getSize();
    }

    /**
     * Indicates that this spreadsheet allows editing cell.
     * 
     * @param rowIndex The row of the edited cell.
     * @param columnIndex The column of the edited cell.
     * @return <code>true</code> if the cell is editable and <code>false</code>
     *         otherwise.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // A cell is editable only when the whole table is editable and its column's buffer is not
        // read only.
        if (isTableEditable_)
        {
        	return !isReadOnlyColumn(columnIndex);
        }
        return isTableEditable_;

    }

    /**
     * Returns the class representing the type of the given column.
     * 
     * @param columnIndex The number of the column.
     * @return The class representing the type of the given column.
     */
    public Class getColumnClass(int columnIndex)
    {
        Class primitiveType = bufferSet_.getBuffer(columnIndex).getType();
        return BufferServices.getBoxingClass(primitiveType);
    }

    /**
     * Gets the value stored at the position (rowIndex, columnIndex).
     * 
     * @param rowIndex The row number of the value.
     * @param columnIndex The column number of the value.
     * @return The value stored at the given position.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
    	BufferI buf = bufferSet_.getBuffer(columnIndex);

        return BufferServices.getDataAsObject(buf, rowIndex);
    }
    
    /**
     * Access to the original type stored value.
     * 
     * @param columnIndex the column number.
     * @return aBuffer cell type.
     */
    public BufferI getBufferAt(int columnIndex)
    {
        return bufferSet_.getBuffer(columnIndex);
    }

    /**
     * Set the value for the given position.
     * 
     * @param aValue The new data.
     * @param rowIndex The row number of the value.
     * @param columnIndex The column number of the value.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        BufferI buf = bufferSet_.getBuffer(columnIndex);
        // Writes to read-only buffers are silently ignored.
        if (!buf.isReadOnly())
        {
            BufferServices.setDataAsObject(buf, rowIndex, aValue);
        }
    }

    /**
     * Gets the name of the column.
     * We are using here the buffer nameAttribute.
     * 
     * @param columnIndex The column number.
     * @return The name of the buffer colulm.
     */
    public String getColumnName(int columnIndex)
    {
        return bufferSet_.getBuffer(columnIndex).getName();
    }
    
    /**
     * Gets the attribute type of the buffer column.
     * @param columnIndex The column number.
     * @return The attribute type of the buffer.
     */
    public String getColumnType(int columnIndex)
    {
        return bufferSet_.getBuffer(columnIndex).getAttributeType();
    }    

    /**
     * Null implementation.
     * 
     * @param arg Null.
     */
    public void addTableModelListener(TableModelListener arg)
    {
    }

    /**
     * Null implementation.
     * 
     * @param arg Null.
     */
    public void removeTableModelListener(TableModelListener arg)
    {
    }

    public final void changeEditionTable(boolean arg)
    {
        isTableEditable_ = arg;
    }

    public void insertRowsAt(int row, int nb)
    {
        bufferSet_.insertBlankChunkAt(row, nb);
    }

    /**
     * The column argument is not used; new columns are always appended at the end. Returns the
     * index of the first added column.
     */
    public int insertColumnsAt(int column, int nb, Class type)
    {

        int size = this.getRowCount();

        for (int i = 0; i < nb; i++)
        {
            Buffer buf = new Buffer(type, size);
            buf.setName("Added column "+ (i + 1));
            bufferSet_.addBuffer(buf);            
        }

        return bufferSet_.size() - nb;
    }

    /**
     * Names new columns from the attribute type and their 1-based position, e.g. type "X" with 3
     * existing columns gives "X4", "X5".
     */
    public int insertColumnsAt(int column, int nb, Class type, String xpsType)
    {

        int size = this.getRowCount();
        int colCount = this.getColumnCount();

        for (int i = 0; i < nb; i++)
        {
        	Buffer buf = new Buffer(type, size);
        	buf.setAttributeType(xpsType);
        	buf.setName(xpsType + (colCount + i + 1));
            bufferSet_.addBuffer(buf);
        }

        return bufferSet_.size() - nb;
    }
    
    /**
     * Indexes must be sorted ascending to be seen as contiguous; a contiguous run such as {4,5,6}
     * is removed as one chunk.
     */
    public void deleteRowsAt(int[] index)
    {
        boolean discontinued = false;
        for (int i = 1; i < index.length; i++)
        {
            if (index[i - 1] + 1 != index[i])
            {
                discontinued = true;
                break;
            }
        }

        if (discontinued == false)
        {
            bufferSet_.removeDataChunkAt(index[0], index.length);
        }
        else
        {
            // Removes from the highest index down so that earlier removals do not shift the rows
            // still to delete.
            Arrays.sort(index);
            int count = index.length;
            for (int i = count - 1; i >= 0; i--)
            {
                bufferSet_.removeDataAt(index[i]);
            }
        }
    }

    /**
     * Removes the columns at the given ascending indexes, from the highest index down.
     */
    public void deleteColumnsAt(int[] index) throws DataAccessException
    {
        for (int i = index.length - 1; i >= 0; i--)
        {
            bufferSet_.removeBuffer(index[i]);
        }
    }

    public boolean isReadOnlyColumn(int column)
    {
        BufferI buf = bufferSet_.getBuffer(column);
        return buf.isReadOnly();

    }

    public void changeColumnName(int column, String newColumnName)
    {
        BufferI buf = bufferSet_.getBuffer(column);
        buf.setName(newColumnName);
    }

    /**
     * The result is cached after the first computation and never recomputed, so later read-only
     * changes or added columns are not reflected.
     */
    public boolean isOneColumnReadOnly()
    {
    	return computedReadOnly_  ? atLeastColumnReadOnly_ : computeOneColumnReadOnly();
    }
    
    private boolean computeOneColumnReadOnly()
    {
    	final int nbCol= bufferSet_.size();
        computedReadOnly_ = true;
        
        for (int i=0; i<nbCol; i++)
        {
            BufferI buf = bufferSet_.getBuffer(i);
            if (buf.isReadOnly())
            {
                atLeastColumnReadOnly_ = true;
                return true;
            }
        }
    	atLeastColumnReadOnly_ = false;
    	return false;
    }
   
}
