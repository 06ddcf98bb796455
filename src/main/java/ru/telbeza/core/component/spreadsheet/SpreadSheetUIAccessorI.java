package ru.telbeza.core.component.spreadsheet;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;

/**
 * Accessor for spreadSheet gui containing table (view).
 */
public interface SpreadSheetUIAccessorI
{
    /** Signal : selection was changed in SpreadSheet. */
    public final static String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
    /** Signal : column was inserted in SpreadSheet. */
    public final static String INSERT_COLUMN_SIGNAL = "INSERT_COLUMN_SIGNAL";   
     /** Signal : column was removed from SpreadSheet. */ 
    public final static String REMOVE_COLUMN_SIGNAL = "REMOVE_COLUMN_SIGNAL";    
    /** Signal : data was modified in ItemTable. */
    public final static String MODIFIED_DATA_SIGNAL = "MODIFIED_DATA_SIGNAL";    
    /** Signal : model was changed - columns were removed or added. */
    public final static String MODEL_CHANGED_SIGNAL = "MODEL_CHANGED_SIGNAL"; 
    
    /**
     * Signal carrying the list of TableColumnProperties that were just removed from the column
     * model, sent after the hide/reveal dialog is confirmed.
     */
    public static final String HIDE_COLUMN_SIGNAL = "HIDE_COLUMN_SIGNAL";
    
    /**
     * Signal carrying the list of TableColumnProperties that were just put back into the column
     * model, sent after the hide/reveal dialog is confirmed.
     */
    public static final String REVEAL_COLUMN_SIGNAL = "REVEAL_COLUMN_SIGNAL";
    
    // Mouse listeners
    public static final String TABLE_MOUSE_RELEASED_SIGNAL = "TABLE_MOUSE_RELEASED_SIGNAL";
    /**
     * Mouse press signals for the table body and its column header; the mouse connect methods
     * return one Connection per source, so callers get an array.
     */
    public static final String TABLE_MOUSE_PRESSED_SIGNAL = "TABLE_MOUSE_PRESSED_SIGNAL";
    public static final String TABLE_HEADER_MOUSE_RELEASED_SIGNAL = "TABLE_HEADER_MOUSE_RELEASED_SIGNAL";
    public static final String TABLE_HEADER_MOUSE_PRESSED_SIGNAL = "TABLE_HEADER_MOUSE_PRESSED_SIGNAL";
    
    /** Signal of row header mouse released. */
    public static final String ROW_HEADER_MOUSE_RELEASED_SIGNAL = "ROW_HEADER_MOUSE_RELEASED_SIGNAL";
    
    /** Signal of row header mouse pressed. */
    public static final String ROW_HEADER_MOUSE_PRESSED_SIGNAL = "ROW_HEADER_MOUSE_PRESSED_SIGNAL";

    /**
     * Gets all selected row indices in model.
     * @return
     *      Model indices of rows that are currently selected, sorted
     * in ascending order. If table has no selected rows, then
     * <tt>SpreadSheetCtrl.NO_SELECTED_ROWS</tt> constant is returned. 
     */
    public int[] getSelectedRows();
    
    /**
     * Gets all selected row indices in view.
     * @return
     *      View indices of rows that are currently selected, sorted
     * in ascending order. If table has no selected rows, then
     * <tt>SpreadSheetCtrl.NO_SELECTED_ROWS</tt> constant is returned. 
     */
    public int[] getSelectedRowsView();
    
    /**
     * Gets all selected column indices in view.
     * @return
     *      View indices of columns that are currently selected, sorted
     * in ascending order. If table has no selected columns, then
     * <tt>SpreadSheetCtrl.NO_SELECTED_COLUMNS</tt> constant is returned. 
     */
    public int[] getSelectedColumns();
    
    /**
     * Sets selected rows.
     * @param rows
     *      Array with indices of rows in model
     */
    public void setSelectedRows(int[] rows);
    
    /**
     * Sets selected columns.
     * @param columns
     *      Array with indices of columns in model
     */
    public void setSelectedColumns(int[] columns); 
    
    
    /**
     * Gets the cell that is currently selected in the table.
     */
    public GaiaCell getSelectedCell();
    

    /**
     * Selects the given cell in the table.
     */
    public void setSelectedCell(GaiaCell cell);

    /**
     * Adds listener for change selection event.
     * @param listener Listener for change selection event.
     */
    public Connection connectChangeSelectionListerner(SignalListener listener);   
    
    /**
     * Adds listener for insert column event.
     * @param listener Listener for insert column event.
     */
    public Connection connectInsertColumnsListerner(SignalListener listener);
    
    /**
     * Adds listener for remove column event.
     * @param listener Listener for remove column event.
     */
    public Connection connectRemoveColumnsListerner(SignalListener listener);
    
    /**
     * Adds listener for data change.
     * @param listener Listener for data change.
     */
    public Connection connectModifiedDataListener(SignalListener listener);
    
    /**
     * Adds listener for model change.
     */  
    public Connection connectModelChangedListener(SignalListener listener);
    
    /**
     * Adds a connection that is invoked when revealing a column than was hidden.
     * @param listener listener to add
     * @return connection object which has been added
     */
    public Connection connectRevealColumnsListerner(SignalListener listener);
    
    /**
     * Adds a connection that is invoked when hiding a column than was revealed.
     * @param listener listener to add
     * @return connection object which has been added
     */
    public Connection connectHideColumnsListerner(SignalListener listener);
    
    
    /**
     * Add listener for mouse release event.
     * @param listener
     *     Listener for mouse release event.
     * @return Connection objects, passed to mouse listener.
     */
    public Connection[] connectSpreadSheetMouseReleasedListener(SignalListener listener);    
    
    /**
     * Adds listener for mouse press event.
     * @param listener
     *     Listener for mouse press event.
     * @return Connection objects, passed to mouse listener.
     */
    public Connection[] connectSpreadSheetMousePressedListener(SignalListener listener);    
        
    /**
     * Gets popup menu, which is shown when user clicks on column
     * header of table.
     * @return 
     *     Popup menu, which is shown when user clicks on column
     * header of table.
     */
    public CustomJPopupMenu getColumnHeaderPopup();
    
    /**
     * Gets popup menu, which is shown when user clicks on one of
     * table rows.
     * @return 
     *     Popup menu, which is shown when user clicks on one of
     * table rows.
     */
    public CustomJPopupMenu getRowHeaderPopup();

    /**
     * Returns boolean flag which indicates if applied selection 
     * is whole rows.
     */
    public boolean isSelectedWholeRows();
    
    /**
     * Counterpart of isSelectedWholeRows: whether the applied selection covers whole columns.
     */
    public boolean isSelectedWholeColumns();

    /**
     * Gets default null value for column 
     * with specified column class. 
     * @param columnClass
     *      Class of column
     * @return 
     *      Default null value
     */
    public Object getNullValue(Class<?> columnClass);

    /**
     * Gets the manager of processing plugins attached to this spreadsheet.
     */
    public SpreadSheetProcessingPluginManager getProcessingPluginManager();
    
    /**
     * Adds key binding.
     * 
     * @see #getInputMap()               
     * @see #getActionMap()  
     */
    public void addKeyBinding(KeyStroke keys, Object key, Action action);

    /**
     * Gets the renderable form of the spreadsheet view.
     */
    public RenderableI getRenderable();
    
    /**
     * sets column visible or hidden
     * @param visible true - column is visible
     * @param column column number in Model
     */
    void setVisibleColumn(boolean visible, int column);

    /**
     * Gets view column index.
     * 
     * @param column
     *      The column in model.
     * @return 
     *      View index of column.
     * @throws IllegalArgumentException if <code>column</code> is not present.
     */
    public int getViewIndex(TableColumn column);
    
    /**
     * Moves column from view index to model index.
     * 
     * @param fromViewIndex view index of column to be moved.
     * @param toModelIndex model index of column.
     * @throws ArrayIndexOutOfBoundsException if <code>fromViewIndex</code> or <code>toModelIndex</code> are out of range.
     */
    public void moveColumn(int fromViewIndex, int toModelIndex);

    /**
     * Converts view column index to model index.
     * @param viewIndex view column index.
     * @return model index.
     * @throws IndexOutOfBoundsException if <code>viewIndex</code> is out of range.
     */
    public int convertColumnIndexToModelIndex(int viewIndex);

    /**
     * Removes connection from listeners.
     * @param con Connection to remove.
     */
    public void removeConnection(Connection con);
    
    /**
     * Table display settings read back from the view, in the JTable auto-resize and grid-line
     * terms.
     */
    public int getAutoResizeMode();

    public boolean isShowHorizontalLines();              

    public boolean isShowVerticalLines();         
    
    
    /**
     * Gets the builder of the table's menu.
     */
    public MenuBuilder getTableMenuBuilder();
    
    
    /**
     * Input and action maps used by addKeyBinding; replacing them drops bindings added earlier.
     */
    public InputMap getInputMap();
    
    public ActionMap getActionMap();
    
    public void setInputMap(int condition, InputMap map);
    
    public void setActionMap(ActionMap map);
}
