/*
 * Wraps another property table model so that a table always shows at least one row. When the
 * wrapped model is empty, getRowCount reports 1, and every row index at or past the wrapped count
 * is treated as a placeholder: it has no property type, cannot be edited, reads as null and
 * ignores writes. Row insertion is shifted to land after the given row. Every other call is
 * forwarded to whichever model changeModel last set.
 */
package ru.telbeza.core.foundation.component.propertyTable;

import java.io.IOException;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class PropertyTableModelWrapper
                             implements PropertyTableModelI {

    static int ADD_BUTTON = 0;
    static int REMOVE_BUTTON = 1;
    
    /**
     * The delegate that every call is forwarded to. changeModel can replace it, so each method
     * reads it afresh instead of caching counts.
     */
    private PropertyTableModelI tableModel_;
    
    public PropertyTableModelWrapper(PropertyTableModelI tableModel) {
        this.tableModel_ = tableModel;
    }
    
    public PropertyType getPropertyType(int row,
                                        int column) {
        
        // An index at or past the delegate's count is the placeholder row. For example, with an
        // empty delegate getRowCount is 1 and the delegate count is 0, so row 0 gets
        // PropertyTypes.NONE.
        return row >= tableModel_.getRowCount()
               ? PropertyTypes.NONE
               : tableModel_.getPropertyType(row, column);
    }

    public void setReader(ReaderI reader) {
        
    }

    public void setWriter(WriterI writer) {
        
    }

    public ReaderI getReader() throws IOException {
        return null;
    }

    public WriterI getWriter() throws IOException {
        return null;
    }

    public void insertRowAt(int row) {
        // A non-empty delegate gets the new row after the given one: row 2 of 5 becomes an insert
        // at 3. With an empty delegate, row 0 stays 0, so the placeholder turns into a real first
        // row.
        if ( tableModel_.getRowCount() > 0 ) {
            row++;
        }
        tableModel_.insertRowAt(row);
    }

    public void removeRowAt(int row) {
        tableModel_.removeRowAt(row);
    }

    public int getColumnCount() {
        return tableModel_.getColumnCount();
    }

    public int getRowCount() {
        int rowCount = tableModel_.getRowCount();
        // Reports one row for an empty delegate so the table never collapses to nothing. The other
        // accessors guard that extra index.
        if ( rowCount == 0 ) {
            rowCount = 1;
        }
        return rowCount;
    }

    public boolean isCellEditable(int rowIndex,
                                  int columnIndex) {
        
        return rowIndex >= tableModel_.getRowCount()
               ? false
               : tableModel_.isCellEditable(rowIndex, columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return tableModel_.getColumnClass(columnIndex);
    }

    public Object getValueAt(int rowIndex,
                             int columnIndex) {
        
        return rowIndex >= tableModel_.getRowCount()
               ? null
               : tableModel_.getValueAt(rowIndex, columnIndex);
    }

    public void setValueAt(Object aValue,
                           int rowIndex,
                           int columnIndex) {
        
        // Writes to the placeholder row are dropped silently.
        if ( rowIndex < tableModel_.getRowCount() ) {
            tableModel_.setValueAt(aValue, rowIndex, columnIndex);
        }
    }

    public String getColumnName(int columnIndex) {
        return tableModel_.getColumnName(columnIndex);
    }

    public void addTableModelListener(TableModelListener l) {
        tableModel_.addTableModelListener(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        tableModel_.removeTableModelListener(l);
    }

    public boolean canRemoveRow ( int rowIndex ) {
        // The placeholder cannot be removed, so the delegate is asked only when it really has
        // rows.
        return tableModel_.getRowCount() == 0
               ? false
               : tableModel_.canRemoveRow(rowIndex);
    }

    public boolean canAddRow () {
        return tableModel_.canAddRow();
    }

    /**
     * Listeners registered earlier stay on the old model; they are not moved to the new one.
     */
    protected void changeModel(PropertyTableModelI model) {
        this.tableModel_ = model;
    }
}
