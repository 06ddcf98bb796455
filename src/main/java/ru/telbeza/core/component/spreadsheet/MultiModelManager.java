/*
 * Caches one SpreadSheetTableModel per dynamic data model, so repeated requests for the same data
 * reuse the same spreadsheet model and its row header.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.HashMap;

/**
 * Manager of SpreadSheetTableModel.
 * 
 * 
 */
public class MultiModelManager implements ModelManagerI
{
    private HashMap<DynamicTableModelI, SpreadSheetTableModel> modelMgr_ = new HashMap<DynamicTableModelI, SpreadSheetTableModel>();
    private TableStyle tableStyle_;

    public MultiModelManager(TableStyle aTableStyle)
    {
        tableStyle_ = aTableStyle;
    }

    private void putModel(DynamicTableModelI key, SpreadSheetTableModel value)
    {
        modelMgr_.put(key, value);
    }

    public SpreadSheetTableModel getSpreadSheetTableModel(DynamicTableModelI dm)
    {
        // Lookup uses the data model's equals and hashCode; on a miss a new model is built, stored
        // and given the shared table style.
        SpreadSheetTableModel tableModel = modelMgr_.get(dm);

        if (tableModel == null)
        {
            tableModel = new SpreadSheetTableModel(dm,
                    new RowHeaderListModel());
            this.putModel(dm, tableModel);
            tableModel.setTableStyle(tableStyle_);
        }

        return tableModel;
    }

    public void removeSpreadSheetTableModel(DynamicTableModelI dm)
    {
        // Removing an entry only forgets it; the next request for that data model builds a fresh
        // spreadsheet model.
        modelMgr_.remove(dm);
    }
}
