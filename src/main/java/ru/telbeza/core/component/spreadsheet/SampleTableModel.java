/*
 * Shows a Sample as a table whose columns are the fields of the sample's data structure and whose
 * rows are its points. Geometric-key fields are read from the sample's geometry; every other field
 * maps to a buffer found by subtracting the geometric-key count from the column index. Key columns
 * are read-only when the geometry is regular; other cells are editable when changeEditionTable has
 * turned editing on. Row and column insertion or deletion, renaming and listeners are accepted but
 * do nothing.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.HashMap;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

public class SampleTableModel implements DynamicTableModelI
{
    private Sample sample_;
    private boolean isTableEditable_ = false;

    /**
     * Maps each primitive type to its wrapper class so JTable gets a boxed column class.
     */
    private static final HashMap boxingClasses_ = new HashMap();

    static // We add primitives and associate boxing classes.
    {
        boxingClasses_.put(boolean.class, Boolean.class);
        boxingClasses_.put(byte.class, Byte.class);
        boxingClasses_.put(short.class, Short.class);
        boxingClasses_.put(int.class, Integer.class);
        boxingClasses_.put(long.class, Long.class);
        boxingClasses_.put(float.class, Float.class);
        boxingClasses_.put(double.class, Double.class);
    }

    public SampleTableModel(Sample sample)
    {
        sample_ = sample;
    }

    public int getColumnCount()
    {
        return sample_.getDataStructure().getNbFields();
    }

    public int getRowCount()
    {
        return (int) sample_.getNbPoints();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        AttributeDesc field = sample_.getDataStructure().getField(columnIndex);
        // Keys of a regular geometry are never editable, whatever the edit flag.
        if (field.isGeometricKey() && sample_.getGeometry().isRegular())
        {
            return false;
        }
        return isTableEditable_;

    }

    public Class getColumnClass(int columnIndex)
    {
        Class primitiveType = sample_.getDataStructure().getField(columnIndex)
                .getType();
        // A type not found in the map gives null.
        return GetBoxingClass(primitiveType);
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        AttributeDesc field = sample_.getDataStructure().getField(columnIndex);
        if (field.isGeometricKey())
        {
            // The key is read by column and row and widened to long.
            return (long) sample_.getGeometry().getKey(columnIndex, rowIndex);
        }
        int nbKeys = sample_.getDataStructure().getGeometricKeyCount();
        // E.g. with 2 geometric keys, column 3 reads buffer 1.
        BufferI buf = sample_.getBuffer(columnIndex - nbKeys);

        return BufferServices.getDataAsObject(buf, rowIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        AttributeDesc field = sample_.getDataStructure().getField(columnIndex);
        if (field.isGeometricKey() && !sample_.getGeometry().isRegular())
        {
            // The new key value must be an Integer; it is cast and unboxed before being stored.
            sample_.getGeometry()
                    .setKey(columnIndex, rowIndex, ((Integer) aValue)
                            .intValue());
        }
        else
        {
        	int nbKeys = sample_.getDataStructure().getGeometricKeyCount();
	        BufferI buf = sample_.getBuffer(columnIndex - nbKeys);
	        BufferServices.setDataAsObject(buf, rowIndex, aValue);
        }
    }

    public String getColumnName(int columnIndex)
    {
        return sample_.getDataStructure().getField(columnIndex).getName();
    }

    /**
     * This implementation does nothing.
     */
    public void addTableModelListener(TableModelListener arg)
    {
    }

    /**
     * This implementation does nothing.
     */
    public void removeTableModelListener(TableModelListener arg)
    {
    }

    public void changeEditionTable(boolean arg)
    {
        isTableEditable_ = arg;
    }

    public boolean isReadOnlyColumn(int columnIndex)
    {
        AttributeDesc field = sample_.getDataStructure().getField(columnIndex);
        if (field.isGeometricKey())
        {
            // A key column is read-only exactly when the geometry is regular.
            return sample_.getGeometry().isRegular();
        }
        int nbKeys = sample_.getDataStructure().getGeometricKeyCount();
        BufferI buf = sample_.getBuffer(columnIndex - nbKeys);
        return buf.isReadOnly();
    }

    public void insertRowsAt(int row, int nb)
    {
    }

    /**
     * No columns are added; 0 is returned.
     */
    public int insertColumnsAt(int column, int nb, Class type)
    {
        return 0;
    }

    public void deleteRowsAt(int[] index)
    {
    }

    public void deleteColumnsAt(int[] index)
    {
    }

    private static Class GetBoxingClass(Class primitiveClass)
    {
        return (Class) boxingClasses_.get(primitiveClass);
    }

    public void changeColumnName(int column, String newColumnName)
    {
    }
 
    public boolean isOneColumnReadOnly()
    {
    	// Always reports no read-only column.
    	return false;
    }    
}
