/*
 * Gathers table options through chained with and without calls, each returning the same builder.
 * build creates a DataTable, adjusts its JTable from the auto-resize, column-ordering,
 * column-resizing and multiple-selection options, then sets the format and the source list. By
 * default every option is allowed and the JTable keeps its own auto-resize mode.
 */
package ru.telbeza.core.foundation.component.datatable;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The builder class allows to build data table object as well as
 * configure basic functionality options.
 *
 * @param <E> The type of item
 */
public class DataTableBuilder <E> {

    public DataTableBuilder <E> withoutManualFilteringAndHeaderPopupMenu() {
        return withManualFilteringAndHeaderPopupMenu(false);
    }

    public DataTableBuilder <E> withoutManualSorting() {
        return withManualSorting(false);
    }

    public DataTableBuilder <E> withoutColumnOrderingAllowed() {
        withColumnOrderingAllowed(false);
        return this;
    }

    public DataTableBuilder <E> withoutColumnResizing() {
        withColumnResizing(false);
        return this;
    }

    public DataTableBuilder <E> withoutMultipleSelection() {
        withMultipleSelection(false);
        return this;
    }

    /**
     * See definition of JTable AUTO_RESIZE modes
     * @param autoResizeMode one of the JTable AUTO_RESIZE modes
     * @return this builder
     */
    public DataTableBuilder <E> withAutoResizeMode(int autoResizeMode) {
        // Stored as an Integer so null can mean the JTable's own mode is kept.
        autoResizeMode_ = autoResizeMode;
        return this;
    }

    /*
     * SETTERS
     */

    public DataTableBuilder <E> withManualFilteringAndHeaderPopupMenu(boolean withManualFilteringAndHeaderPopupMenu) {
        withManualFilteringAndHeaderPopupMenu_ = withManualFilteringAndHeaderPopupMenu;
        return this;
    }

    public DataTableBuilder <E> withManualSorting(boolean withManualSorting) {
        withManualSorting_ = withManualSorting;
        return this;
    }

    public DataTableBuilder <E> withColumnOrderingAllowed(boolean withColumnOrderingAllowed) {
        withColumnOrderingAllowed_ = withColumnOrderingAllowed;
        return this;
    }

    public DataTableBuilder <E> withColumnResizing(boolean withColumnResizing) {
        withColumnResizing_ = withColumnResizing;
        return this;
    }

    public DataTableBuilder <E> withMultipleSelection(boolean withMultipleSelection) {
        withMultipleSelection_ = withMultipleSelection;
        return this;
    }

    public DataTableBuilder <E> withUniqueValues(boolean withUniqueValues) {
        withUniqueValues_ = withUniqueValues;
        return this;
    }

    /**
     * Sets external cell renderer provider.
     *
     * @param tableCellRendererProvider the cell renderer provider
     * @return this builder
     */
    public DataTableBuilder <E> withCellRendererProvider(TableCellRendererProvider tableCellRendererProvider) {
        tableCellRendererProvider_ = tableCellRendererProvider;
        return this;
    }

    public DataTable <E> build(DataTableFormatI<E> tableFormat, List<E> tableElements) {
        // The JTable options are set on the new table before the format is applied, and the format
        // is set before the elements are handed to the model.
        DataTable <E> dataTable = new DataTable<E>();

        JTable jTable = dataTable.getJTable();

        if (autoResizeMode_ != null) jTable.setAutoResizeMode(autoResizeMode_);
        if (!withColumnOrderingAllowed_) {
            jTable.getTableHeader().setReorderingAllowed(false);
        }
        if (!withColumnResizing_) {
            jTable.getTableHeader().setResizingAllowed(false);
        }
        if (!withMultipleSelection_) {
            // Without multiple selection the JTable is switched to SINGLE_SELECTION, allowing one
            // row at a time.
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        dataTable.setTableFormat(tableFormat);
        dataTable.getModel().setSourceList(tableElements);
        return dataTable;
    }

    /**
     * Defaults: every feature is on except unique values, and no cell renderer provider is set.
     */
    private boolean withManualSorting_= true;
    private boolean withManualFilteringAndHeaderPopupMenu_ = true;
    /**
     * Null means withAutoResizeMode was never called, so build leaves the JTable's resize mode
     * untouched.
     */
    private Integer autoResizeMode_ = null;
    private boolean withColumnOrderingAllowed_ = true;
    private boolean withColumnResizing_ = true;
    private boolean withMultipleSelection_ = true;
    private boolean withUniqueValues_ = false;
    private TableCellRendererProvider tableCellRendererProvider_ = null;
}
