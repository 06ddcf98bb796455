/*
 * Presents the board model's register list as a three-column table for one profile. Each row is
 * one register: columns 0 and 1 show its name and description, and column 2 shows the model's
 * value for that profile and register. Row count and cell values are read from the model on every
 * call, so the table follows the model's current list. Only column 2 takes edits, and these are
 * handed to the view rather than stored here. The row and column insert, delete and rename methods
 * and the listener methods do nothing.
 */
package ru.telbeza.planner.component.production.view;

import java.util.List;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

public class ProfileRegisterTableModel  implements DynamicTableModelI {
    /**
     * The length of this array sets getColumnCount, and indexes 0 to 2 line up with the branches
     * in getValueAt and setValueAt.
     */
    private String[] columnNames = {"Name ", "Description", "Value"};
    protected Profil _profile;
    private ProductionBoardModel _model = null;
    private ProfileRegisterView _view = null;

    
    public ProfileRegisterTableModel( ProductionBoardModel model, Profil profile, ProfileRegisterView
                                      view) {
        _view =  view;
        _model = model;
        _profile = profile;
        
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#getRowCount()
     */
    public int getRowCount() {
        // A null model or a null register list both give an empty table, so no row index is ever
        // requested in that case.
        if (_model == null)
            return 0;
        List<Register> registers = _model.getAsproRegisters();
        return (registers != null) ? registers.size() : 0;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#getColumnCount()
     */
    public int getColumnCount() {

        return columnNames.length;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#getColumnName(int)
     */
    public String getColumnName(int cindex) {
        
        return columnNames[cindex];
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#getValueAt(int, int)
     */
    public Object getValueAt(int rindex, int cindex) {
        // Any column index other than 0, 1 or 2 falls through and yields this empty string.
        String value = "";
        if (cindex == 0) {
            Register register = getRegister(rindex);
            value = register.getName();
        } 
        else
        if (cindex == 1) {
            Register register = getRegister(rindex);
            value = register.getDescription();
        } 
        else
            if (cindex == 2) {
                Register register = getRegister(rindex);
                // The value depends on both the profile and the row's register. An absent value
                // shows as an empty string rather than null.
                GValue val = _model.getTableValue(_profile, register);
                value = (val == null) ? "" : val.getValue();
            }

        return value;
    }

    /**
     * The list is fetched again on every call, so rindex must be below the current getRowCount.
     * For example, with 3 registers, row 3 throws IndexOutOfBoundsException.
     */
    private Register getRegister(int rindex) {
        List registers = _model.getAsproRegisters();
        return (Register)registers.get(rindex);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int rindex, int cindex) {
        // Only the value column is written. The new value goes to the view with the same row and
        // column, and the model is not changed here. Writes to other columns are silently dropped.
        if ( cindex == 2) {
            _view.setData(value, rindex, cindex);
        }

    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rindex, int cindex) {
        // This matches setValueAt: only the value column accepts edits.
        return (cindex == 2);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#insertRowsAt(int, int)
     */
    public void insertRowsAt(int row, int count) {
        

    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#insertColumnsAt(int, int, java.lang.Class)
     */
    public int insertColumnsAt(int column, int count, Class type) {
        return 0;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#deleteRowsAt(int[])
     */
    public void deleteRowsAt(int[] rows) {
        

    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#deleteColumnsAt(int[])
     */
    public void deleteColumnsAt(int[] columns) throws DataAccessException {
        
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#isReadOnlyColumn(int)
     */
    public boolean isReadOnlyColumn(int column) {
        return false;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#changeColumnName(int, java.lang.String)
     */
    public void changeColumnName(int column, String name) {
        

    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int columnIndex) {
        // Every column reports String, which matches getValueAt, since it always returns a String.
        return String.class;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#addTableModelListener(javax.swing.event.TableModelListener)
     */
    public void addTableModelListener(TableModelListener l) {
        
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#removeTableModelListener(javax.swing.event.TableModelListener)
     */
    public void removeTableModelListener(TableModelListener l) {
        
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#isOneColumnReadOnly()
     */
    public boolean isOneColumnReadOnly() {
        return false;
    }
}
