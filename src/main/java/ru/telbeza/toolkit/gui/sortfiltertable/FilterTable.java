package ru.telbeza.toolkit.gui.sortfiltertable;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * One-row table holding the filter pattern of each column of a {@link FilterAndSortModel}: the
 * text set in a cell becomes the filter of its column (see {@link FilterAndSortModel} for the
 * patterns). It shares its columns with the table it filters, so that both keep the same
 * widths and order.
 */
public class FilterTable extends JTable {

    private final FilterAndSortModel filterSortModel_;

    public FilterTable(FilterAndSortModel filterSortModel, TableColumnModel columnModel) {
        // The filter model listens to the sorted model, so the filter row follows changes of its
        // columns.
        super(new FiltersModel(filterSortModel), columnModel);
        filterSortModel_ = filterSortModel;
        // The columns belong to the filtered table, which creates them.
        setAutoCreateColumnsFromModel(false);
    }

    /**
     * @return the model that this table filters
     */
    public FilterAndSortModel getFilterSortModel() {
        return filterSortModel_;
    }

    /**
     * Empties the filters of all columns, dropping the filter being typed if any.
     *
     * @throws FilterException when the filters cannot be cleared
     */
    public void clearFilters() throws FilterException {
        // Cancelled rather than stopped. Stopping would commit the typed text through setValueAt
        // and set a filter again after the clear.
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        // The filter row is then repainted by hand, because the data change fired by the model is
        // ignored by FiltersModel.
        filterSortModel_.clearFilters();
        ((FiltersModel) getModel()).fireTableRowsUpdated(0, 0);
    }

    /**
     * The model of the filter row: one row, a String cell for each column of the filtered
     * model.
     */
    private static class FiltersModel extends AbstractTableModel implements TableModelListener {

        private final FilterAndSortModel filterSortModel_;

        FiltersModel(FilterAndSortModel filterSortModel) {
            filterSortModel_ = filterSortModel;
            filterSortModel_.addTableModelListener(this);
        }

        @Override
        public int getRowCount() {
            // Always one row. getValueAt and setValueAt ignore the row they are given.
            return 1;
        }

        @Override
        public int getColumnCount() {
            return filterSortModel_.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return filterSortModel_.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // String makes the table use its text editor, so a typed filter reaches setValueAt as
            // text.
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return filterSortModel_.getFilter(column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // setFilter filters the rows again. Empty text removes the filter, so the cell then
            // reads null and shows empty.
            filterSortModel_.setFilter(column, (value == null) ? null : value.toString());
            fireTableCellUpdated(row, column);
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Only column changes matter here. Data changes of the sorted model leave the filters
            // as they are.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            }
        }
    }
}
