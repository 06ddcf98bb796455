/*
 * Exposes one SpreadSheet's Swing table to other code through the SpreadSheetUIAccessorI
 * interface: it reads and sets selections, registers listeners for named controller signals, hides
 * and reveals columns, and reaches key bindings, popups and table display flags. The only state is
 * the SpreadSheet passed to the constructor, and each method looks up its GUI, model or controller
 * again on each call. Selection setters keep the JTable, the row-header JList and the status-bar
 * labels in step, so each setter ends by calling updateStatusBarInfos. Row and column indices go
 * both ways between view order and model order, so each method notes which kind it takes or
 * returns.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;

public class SpreadSheetAccessor implements SpreadSheetUIAccessorI {

    private SpreadSheet spreadSheet_ = null;


    public SpreadSheetAccessor(final SpreadSheet spreadSheet) {
        super();
        spreadSheet_ = spreadSheet;
    }

    /**
     * Returns the selected rows in model order: the JTable's view indices are converted one by one
     * in the array JTable returned, keeping selection order. An empty selection gives an empty
     * array.
     */
    public int[] getSelectedRows() {
        int[] selRows = null;
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        SpreadSheetTableModel model = spreadSheet_.getTableModel();
        selRows = gui.getTable().getSelectedRows();
        for (int i = 0; i < selRows.length; ++i) {
            selRows[i] = model.convertRowIndexToModel(selRows[i]);
        }
        return selRows;
    }

    /**
     * Same selection as getSelectedRows, but as raw view indices with no conversion.
     */
    public int[] getSelectedRowsView() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        spreadSheet_.getTableModel();
        return gui.getTable().getSelectedRows();
    }

    /**
     * Converts each selected view column to its model index with JTable.convertColumnIndexToModel,
     * so a column dragged from view position 0 to 3 still reports its model index.
     */
    public int[] getSelectedColumns() {
        int[] selCol = null;
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        selCol = table.getSelectedColumns();
        for (int i = 0; i < selCol.length; ++i) {
            selCol[i] = table.convertColumnIndexToModel(selCol[i]);
        }
        return selCol;
    }

    /**
     * Replaces the selection with the given view rows, each selected across all columns. A null
     * array only clears the selection and refreshes the status bar.
     */
    public void setSelectedRows(int[] rows) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();

        JTable table = gui.getTable();
        table.clearSelection();
        // The header is repainted so header cells drawn as selected lose that look once the
        // selection is cleared.
        table.getTableHeader().repaint();
        JList rowHeader = gui.getRowHeader();
        rowHeader.clearSelection();
        if (rows != null) {
            // The row header receives every index as given, while the table only receives indices
            // below its row count.
            rowHeader.setSelectedIndices(rows);
            int rowCount = table.getRowCount();
            for (int i = 0; i < rows.length; ++i) {
                if (rows[i] < rowCount) {
                    if (i == 0) {
                        // The first in-range row resets both row and column intervals so the row
                        // is selected edge to edge. Later rows are added to that selection.
                        table.setRowSelectionInterval(rows[i], rows[i]);
                        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                    } else {
                        table.addRowSelectionInterval(rows[i], rows[i]);
                    }
                }
            }
            if (rows.length > 0) {
                Rectangle cellRect = table.getCellRect(rows[0], -1, true);
                // Scrolling to the first row happens only for fewer than 10 rows: a 3-row
                // selection scrolls to rows[0], a 12-row selection leaves the viewport where it
                // is.
                if ((cellRect != null) && (rows.length < 10)) {
                    table.scrollRectToVisible(cellRect);
                }
            }
        }
        updateStatusBarInfos();
    }

    /**
     * Selects the given model columns, converted to view positions, and clears the row header.
     * cols must be non-empty, because cols[0] is read after the loop to scroll to that column.
     */
    public void setSelectedColumns(int[] cols) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();

        gui.getRowHeader().clearSelection();
        JTable table = gui.getTable();

        for (int i = 0; i < cols.length; ++i) {
            int col = table.convertColumnIndexToView(cols[i]);
            if (i == 0) {
                // setColumnSelectionInterval replaces any earlier column selection. The row
                // selection is left as it was.
                table.setColumnSelectionInterval(col, col);
            } else {
                table.addColumnSelectionInterval(col, col);
            }
        }
        Rectangle cellRect = table.getCellRect(-1, table.convertColumnIndexToView(cols[0]), true);
        if (cellRect != null) {
            table.scrollRectToVisible(cellRect);
        }
        updateStatusBarInfos();
    }

    /**
     * Returns the lead selected cell as a displayed row of the table model (the row its getters and
     * setters take, and setSelectedCell selects) and a model column, or null when no row or column
     * is selected (index -1).
     */
    public GaiaCell getSelectedCell() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        int row = gui.getTable().getSelectedRow();
        int col = gui.getTable().getSelectedColumn();

        return (row >= 0 && col >= 0) ? new GaiaCell(row, table.convertColumnIndexToModel(col), (RenderableI) spreadSheet_.getModel()) : null;
    }

    /**
     * Selects a single cell and drops any earlier selection (changeSelection with toggle and
     * extend both false). The cell's row and column go to the JTable unconverted, so they act as
     * view indices here. The row header is then set to the table's selected rows.
     */
    public void setSelectedCell(final GaiaCell cell) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();

        JTable table = gui.getTable();

        table.changeSelection(cell.getRow(), cell.getColumn(), false, false);
        JList rowHeader = gui.getRowHeader();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; ++i) {
            if (i == 0) {
                rowHeader.setSelectionInterval(rows[i], rows[i]);
            } else {
                rowHeader.addSelectionInterval(rows[i], rows[i]);
            }
        }
        table.getTableHeader().repaint();
        rowHeader.repaint();
        updateStatusBarInfos();
    }

    /**
     * Registers the listener's signalPerformed method for the named controller signal. The
     * returned Connection is what removeConnection takes to undo it. The connect methods below
     * follow the same pattern with other signal names.
     */
    public Connection connectChangeSelectionListerner(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "CHANGE_SELECTION_SIGNAL", SignalEvent.class);
    }

    public Connection connectInsertColumnsListerner(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "INSERT_COLUMN_SIGNAL", SignalEvent.class);
    }

    public Connection connectRemoveColumnsListerner(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "REMOVE_COLUMN_SIGNAL", SignalEvent.class);
    }

    @Override
    public Connection connectModifiedDataListener(SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "MODIFIED_DATA_SIGNAL", SignalEvent.class);
    }

    @Override
    public Connection connectModelChangedListener(SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "MODEL_CHANGED_SIGNAL", SignalEvent.class);
    }

    @Override
    public Connection connectRevealColumnsListerner(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "REVEAL_COLUMN_SIGNAL", SignalEvent.class);
    }

    @Override
    public Connection connectHideColumnsListerner(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return controller.addConnection(listener, "signalPerformed", "HIDE_COLUMN_SIGNAL", SignalEvent.class);
    }

    /**
     * Registers one listener for three signals, one for each area (column header, table body, row
     * header), and returns all three connections. Each one must be removed separately.
     */
    public Connection[] connectSpreadSheetMouseReleasedListener(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return new Connection[]{controller.addConnection(listener, "signalPerformed", "TABLE_HEADER_MOUSE_RELEASED_SIGNAL", SignalEvent.class),
            controller.addConnection(listener, "signalPerformed", "TABLE_MOUSE_RELEASED_SIGNAL", SignalEvent.class),
            controller.addConnection(listener, "signalPerformed", "ROW_HEADER_MOUSE_RELEASED_SIGNAL", SignalEvent.class)
        };
    }

    public Connection[] connectSpreadSheetMousePressedListener(final SignalListener listener) {
        SpreadSheetCtrl controller = (SpreadSheetCtrl) spreadSheet_.getController();
        return new Connection[]{controller.addConnection(listener, "signalPerformed", "TABLE_HEADER_MOUSE_PRESSED_SIGNAL", SignalEvent.class),
            controller.addConnection(listener, "signalPerformed", "TABLE_MOUSE_PRESSED_SIGNAL", SignalEvent.class),
            controller.addConnection(listener, "signalPerformed", "ROW_HEADER_MOUSE_PRESSED_SIGNAL", SignalEvent.class)
        };
    }

    public final CustomJPopupMenu getColumnHeaderPopup() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        return gui.getSpreadSheetColumnHeaderPopup();
    }

    public final CustomJPopupMenu getRowHeaderPopup() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        return gui.getSpreadSheetRowHeaderPopup();
    }

    public final MenuBuilder getTableMenuBuilder() {
        return spreadSheet_.getTableMenuBuilder();
    }

    /**
     * Reads the table's selection-mode flags, not the current selection: true when rows can be
     * selected and columns cannot.
     */
    public boolean isSelectedWholeRows() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed();
    }

    public boolean isSelectedWholeColumns() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return !table.getRowSelectionAllowed() && table.getColumnSelectionAllowed();
    }

    public Object getNullValue(final Class<?> classe) {
        return spreadSheet_.getConfig().getNullValue(classe);
    }

    /**
     * Binds in the table's default InputMap, which is the WHEN_FOCUSED map, so the binding only
     * fires while the table itself has focus.
     */
    public void addKeyBinding(final KeyStroke keyStroke, final Object actionMapKey, Action action) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        table.getInputMap().put(keyStroke, actionMapKey);
        table.getActionMap().put(actionMapKey, action);
    }

    public RenderableI getRenderable() {
        return spreadSheet_.getTableModel();
    }

    /**
     * Rewrites the four status labels from the table model's size and the JTable's selection. For
     * example, 3 selected rows and 2 selected columns in a 100 x 8 sheet show "100 x 8", "3 x 2"
     * and 6 cells.
     */
    protected void updateStatusBarInfos() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();

        JTable table = gui.getTable();

        int nbRows = spreadSheet_.getTableModel().getRowCount();
        int nbCols = spreadSheet_.getTableModel().getColumnCount();
        int nbSelRows = table.getSelectedRowCount();
        int nbSelCols = table.getSelectedColumnCount();
        int nbSelCell = nbSelRows * nbSelCols;

        gui.getRowColCountLbl().setText(Integer.toString(nbRows) + " x " + Integer.toString(nbCols));
        gui.getSelectedRowColCountLbl().setText(Integer.toString(nbSelRows) + " x " + Integer.toString(nbSelCols));
        gui.getSelectedCellCountLbl().setText(Integer.toString(nbSelCell));

        String col = "";
        String row = "";
        String colType = "";
        // With no selected cell, the position label reads " :  : " with every part empty.
        if (nbSelCell > 0) {
            int indexRow = table.getSelectedRow();
            int indexCol = table.getSelectedColumn();

            // indexCol is a view index compared with the model's column count. The column name
            // comes from the table's view.
            if (indexCol < nbCols) {
                col = table.getColumnName(indexCol).trim();
                if (spreadSheet_.getTableModel().getDataModel() instanceof BufferSetTableModel) {
                    colType = ((BufferSetTableModel) spreadSheet_.getTableModel().getDataModel()).getColumnType(indexCol);
                }
                // A blank header falls back to the 1-based view position: view column 4 is shown
                // as "5". The row is shown 1-based in the same way.
                if (col == null || col.length() <= 0) {
                    col = Integer.toString(indexCol + 1);
                }
            }
            row = Integer.toString(indexRow + 1);
        }
        gui.getSelectedRowColumnLbl().setText(row + " : " + col + " : " + colType);

    }

    public SpreadSheetProcessingPluginManager getProcessingPluginManager() {
        return spreadSheet_.getProcessingPluginManager();
    }

    public void setVisibleColumn(final boolean visible, final int columnIndex) {
        SpreadSheetTableModel model = (SpreadSheetTableModel) spreadSheet_.getModel();
        setVisibilityColumn(visible, model.getTableColumnPropertiesAt(columnIndex));
    }

    /**
     * Hiding removes the TableColumn from the JTable's column model after storing its current view
     * position. Revealing appends it and moves it back to that stored position. Either way, a
     * single-element list goes out as HIDE_COLUMN_SIGNAL or REVEAL_COLUMN_SIGNAL.
     */
    protected void setVisibilityColumn(final boolean visible, final TableColumnProperties columnProperties) {
        columnProperties.setVisible(visible);

        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();

        SpreadSheetCtrl ctrl = (SpreadSheetCtrl) spreadSheet_.getController();
        TableColumnModel columnModel = gui.getTable().getColumnModel();
        List<TableColumnProperties> list;
        if (!visible) {
            // The position must be read before removeColumn, because afterwards the identifier is
            // no longer in the column model.
            int pos = columnModel.getColumnIndex(columnProperties.getTableColumn().getIdentifier());
            columnProperties.setPositionInColumnModel(pos);
            columnModel.removeColumn(columnProperties.getTableColumn());
            list = new ArrayList<TableColumnProperties>(1);
            list.add(columnProperties);
            ctrl.send("HIDE_COLUMN_SIGNAL", list);
        } else {
            columnModel.addColumn(columnProperties.getTableColumn());
            int position = columnModel.getColumnCount() - 1;
            int newPosition = columnProperties.getPositionInColumnModel();
            // Example: a column hidden at position 2, revealed among 5 visible columns, is
            // appended at position 5 and moved to 2. If the stored position is not below the last
            // index, the column stays at the end.
            if (newPosition < position) {
                columnModel.moveColumn(position, newPosition);
            }
            list = new ArrayList<TableColumnProperties>(1);
            list.add(columnProperties);
            ctrl.send("REVEAL_COLUMN_SIGNAL", list);
        }
    }

    /**
     * Looks the identifier up in the spreadsheet model's column model.
     * TableColumnModel.getColumnIndex throws IllegalArgumentException when no column has that
     * identifier, which includes a hidden column.
     */
    public int getViewIndex(TableColumn column) {
        SpreadSheetTableModel model = (SpreadSheetTableModel) spreadSheet_.getModel();
        return model.getColumnModel().getColumnIndex(column.getIdentifier());
    }

    @Override
    public void moveColumn(int fromIndex, int toIndex) {
        ((SpreadSheetTableModel) spreadSheet_.getModel()).getColumnModel().moveColumn(
                fromIndex,
                toIndex);
    }

    @Override
    public int convertColumnIndexToModelIndex(int columnIndex) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.convertColumnIndexToModel(columnIndex);
    }

    @Override
    public void removeConnection(Connection connection) {
        ((Controller) spreadSheet_.getController()).removeConnection(connection);
    }

    public int getAutoResizeMode() {
        return ((SpreadSheetPanel) spreadSheet_.getGUI()).getTable().getAutoResizeMode();
    }

    public ActionMap getActionMap() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.getActionMap();
    }

    public InputMap getInputMap() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.getInputMap();
    }

    public void setActionMap(ActionMap actionMap) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        table.setActionMap(actionMap);
    }

    /**
     * condition is one of JComponent's WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT or
     * WHEN_IN_FOCUSED_WINDOW constants, as JComponent.setInputMap requires.
     */
    public void setInputMap(int condition, InputMap inputMap) {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        table.setInputMap(condition, inputMap);
    }

    public boolean isShowHorizontalLines() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.getShowHorizontalLines();
    }

    public boolean isShowVerticalLines() {
        SpreadSheetPanel gui = (SpreadSheetPanel) spreadSheet_.getGUI();
        JTable table = gui.getTable();
        return table.getShowVerticalLines();
    }
}
