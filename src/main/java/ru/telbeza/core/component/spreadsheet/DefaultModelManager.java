package ru.telbeza.core.component.spreadsheet;

/**
 * Default implements of ModelManagerI.
 * 
 * 
 */
public class DefaultModelManager implements ModelManagerI
{

    /**
     * Only one spreadsheet model is kept at a time.
     */
    private SpreadSheetTableModel currentTableModel_;

    public DefaultModelManager()
    {
    }

    /**
     * Return the spreadsheet table model. We create a new table model if the
     * table model is different with last table model
     * 
     * @param dm The new TableModel.
     * @return The spreadsheet table model.
     */

    public SpreadSheetTableModel getSpreadSheetTableModel(DynamicTableModelI dm)
    {
        DynamicTableModelI dm2 = null;

        if (currentTableModel_ != null)
        {
            dm2 = currentTableModel_.getDataModel();
        }
        // A new spreadsheet model is created whenever the data model is not equal to the current
        // one, replacing it; dm must not be null.
        if (dm.equals(dm2) == false)
        {
            currentTableModel_ = new SpreadSheetTableModel(dm,
                    new RowHeaderListModel());
        }

        return currentTableModel_;
    }

    /**
     * Forgets the current spreadsheet table model.
     * 
     * @param dm The table model to remove (ignored).
     */
    public void removeSpreadSheetTableModel(DynamicTableModelI dm)
    {
        currentTableModel_ = null;
    }
}
