package ru.telbeza.core.component.spreadsheet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.spreadsheet.standardtoolbar.SelectedDataObject;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.TransferableSelectedDataObject;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;

/**
 * Copy and paste (and drag and drop) of the cells of the spreadsheet table. The selected cells
 * are exported as a {@link TransferableSelectedDataObject}; the imported block, either such an
 * object or tab/newline separated text, is written from the selected (or drop) cell.
 */
public class GaiaCellTransferHandler extends TransferHandler {
    private static final Logger LOGGER = Logger.getLogger(GaiaCellTransferHandler.class);

    public GaiaCellTransferHandler() {
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copy is offered, so a drag never removes the source cells.
        return COPY;
    }

    /**
     * Rows are view indexes and columns model indexes, as the table model expects.
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        // The handler must be on a JTable whose model is a SpreadSheetTableModel.
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        // With nothing selected, null means nothing is exported.
        if (rows.length == 0 || cols.length == 0) {
            return null;
        }
        for (int i = 0; i < cols.length; i++) {
            cols[i] = table.convertColumnIndexToModel(cols[i]);
        }
        return new TransferableSelectedDataObject((SpreadSheetTableModel) table.getModel(), rows, cols);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // This checks only the component and the flavours; bounds and conversion are checked in
        // importData.
        return support.getComponent() instanceof JTable
                && (support.isDataFlavorSupported(TransferableSelectedDataObject.selectedDataFlavor_)
                        || support.isDataFlavorSupported(DataFlavor.stringFlavor));
    }

    /**
     * The block is refused when nothing is selected, when it would go past the last row or column,
     * or when one of its values cannot be converted to the class of its target column.
     */
    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        JTable table = (JTable) support.getComponent();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) table.getModel();
        int row;
        int viewCol;
        if (support.isDrop()) {
            JTable.DropLocation location = (JTable.DropLocation) support.getDropLocation();
            row = location.getRow();
            viewCol = location.getColumn();
        } else {
            row = table.getSelectedRow();
            viewCol = table.getSelectedColumn();
        }
        // A drop outside any cell, or no selection, gives -1.
        if (row < 0 || viewCol < 0) {
            return false;
        }
        // The following columns are taken in model order from here, as col + j.
        int col = table.convertColumnIndexToModel(viewCol);
        try {
            SelectedDataObject dataObject;
            Transferable transferable = support.getTransferable();
            if (support.isDataFlavorSupported(TransferableSelectedDataObject.selectedDataFlavor_)) {
                dataObject = (SelectedDataObject) transferable.getTransferData(TransferableSelectedDataObject.selectedDataFlavor_);
            } else {
                dataObject = new SelectedDataObject();
                Status status = dataObject.importDataFromString((String) transferable.getTransferData(DataFlavor.stringFlavor),
                        tableModel, new int[] { col });
                // A failed text parse is logged and nothing is written.
                if (status.hasFailed()) {
                    LOGGER.error(status.getShortMsg());
                    return false;
                }
            }
            int nbRows = dataObject.getNbRows();
            int nbCols = dataObject.getNbCols();
            // The whole block must fit, or nothing is written. For example, 3 rows at row 8 of a
            // 10-row table need 8 + 3 = 11 rows and are refused.
            if (col + nbCols > tableModel.getColumnCount() || row + nbRows > tableModel.getRowCount()) {
                return false;
            }
            // Every value is converted before any write, so one failed conversion leaves the table
            // untouched.
            Object[][] values = new Object[nbRows][nbCols];
            for (int j = 0; j < nbCols; j++) {
                Class<?> columnClass = tableModel.getDataColumnClass(col + j);
                for (int i = 0; i < nbRows; i++) {
                    values[i][j] = convert(dataObject.getValueAt(i, j), columnClass);
                    // Null from convert for a non-null value means failure; a null value is
                    // written as null.
                    if (values[i][j] == null && dataObject.getValueAt(i, j) != null) {
                        return false;
                    }
                }
            }
            for (int i = 0; i < nbRows; i++) {
                for (int j = 0; j < nbCols; j++) {
                    tableModel.setValueAtWithoutFire(values[i][j], row + i, col + j);
                }
            }
            // One table event covers the whole block, after every cell is set.
            tableModel.fireTableDataChanged();
            return true;
        } catch (UnsupportedFlavorException e) {
            LOGGER.error("Cannot paste this type of data", e);
        } catch (IOException e) {
            LOGGER.error("Cannot paste the data", e);
        }
        return false;
    }

    /**
     * @return the value itself when it already has the column class, else its text decoded for the
     *         column class, or null when that fails
     */
    private Object convert(Object value, Class<?> columnClass) {
        // A null value, or one already of the column class, is used as is.
        if (value == null || columnClass.isInstance(value)) {
            return value;
        }
        if (columnClass == String.class) {
            return value.toString();
        }
        try {
            // Any exception from the codec lookup or the decode gives null, which importData
            // treats as failure.
            return TypeManager.getInstance().getTypeCodec(columnClass).decode(value.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
