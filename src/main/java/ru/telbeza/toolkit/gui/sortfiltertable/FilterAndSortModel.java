package ru.telbeza.toolkit.gui.sortfiltertable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import ru.telbeza.toolkit.text.StringUtil;

/**
 * Table model showing the rows of another model that pass the column filters, in the order of
 * the sorted column.
 * <p>
 * A filter is a text pattern on one column: a row passes when the text of its value in that
 * column matches the pattern, '*' standing for any text and '?' for any character, the case
 * being ignored (for example "err*" keeps "Err_Exec" and "error"). An empty filter keeps every
 * row. A row is shown when it passes the filters of all columns.
 * <p>
 * Sorting compares the values of the sorted column: numbers by value, other comparable values of
 * the same class by their natural order, the rest by their text, the case being ignored; empty values come first. Rows
 * with equal values keep the order of the model. {@link #getFilteredValue_()} maps each shown
 * row to its row in the model.
 */
public class FilterAndSortModel extends AbstractTableModel implements TableModelListener {

    private final TableModel model_;

    /** Filter pattern of each column; null for none. */
    private final List<String> filters_ = new ArrayList<String>();

    /** Model rows shown, in the shown order. */
    private Vector<Integer> filteredValue_ = new Vector<Integer>();

    private int sortColumn_ = -1;

    private boolean ascending_ = true;

    public FilterAndSortModel(TableModel model) {
        model_ = model;
        // Each change of the model filters and sorts the rows again, so the shown rows follow the
        // model.
        model_.addTableModelListener(this);
        update();
    }

    /**
     * @return the model whose rows are filtered and sorted
     */
    public TableModel getModel() {
        return model_;
    }

    /**
     * @return for each shown row, the index of its row in the model
     */
    public Vector<Integer> getFilteredValue_() {
        return filteredValue_;
    }

    /**
     * Sorts the rows on a column.
     *
     * @param column the model index of the column; negative for the model order
     * @param ascending true for the ascending order
     */
    public void sortColumn(int column, boolean ascending) {
        sortColumn_ = column;
        ascending_ = ascending;
        update();
        fireTableDataChanged();
    }

    /**
     * @return the model index of the sorted column, -1 when none
     */
    public int getSortColumn() {
        return sortColumn_;
    }

    public boolean isSortAscending() {
        return ascending_;
    }

    /**
     * @return the filter pattern of the column, null when none
     */
    public String getFilter(int column) {
        // Columns past the list have no filter, because the list only grows when a filter is set.
        return (column < filters_.size()) ? filters_.get(column) : null;
    }

    /**
     * Sets the filter pattern of a column and filters the rows again.
     *
     * @param filter the pattern; null or empty for no filter
     */
    public void setFilter(int column, String filter) {
        // Pads with nulls so that the list index is the column index. For example, setting column
        // 3 on an empty list adds four nulls and then sets the last one.
        while (filters_.size() <= column) {
            filters_.add(null);
        }
        // Empty text is stored as null, so getFilter returns null for a column without a filter.
        filters_.set(column, (filter == null || filter.isEmpty()) ? null : filter);
        update();
        fireTableDataChanged();
    }

    /**
     * Removes the filters of all columns.
     */
    public void clearFilters() {
        filters_.clear();
        update();
        fireTableDataChanged();
    }

    /**
     * The model has changed: filters and sorts its rows again.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // The rows are rebuilt before listeners are told, because they read getRowCount and
        // getValueAt through filteredValue_. A HEADER_ROW event means the columns changed, and the
        // structure event lets the tables rebuild them. Any change, even of one cell, filters and
        // sorts every row again.
        update();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    private void update() {
        // Patterns are compiled once per update, not once per row.
        List<Pattern> patterns = new ArrayList<Pattern>();
        for (String filter : filters_) {
            patterns.add((filter == null) ? null : toPattern(filter));
        }
        Vector<Integer> rows = new Vector<Integer>();
        int rowCount = model_.getRowCount();
        int columnCount = model_.getColumnCount();
        for (int row = 0; row < rowCount; row++) {
            boolean pass = true;
            // Filters past the model's column count are ignored. The loop stops at the first
            // column that fails.
            for (int col = 0; pass && col < patterns.size() && col < columnCount; col++) {
                Pattern p = patterns.get(col);
                if (p != null) {
                    Object value = model_.getValueAt(row, col);
                    // A null value is matched as empty text, so "*" keeps it but "a*" drops it.
                    // matches() needs the whole text, so "err" alone does not keep "error".
                    pass = p.matcher((value == null) ? "" : value.toString()).matches();
                }
            }
            if (pass) {
                rows.add(row);
            }
        }
        // A sort column out of range leaves the filtered rows in model order.
        if (sortColumn_ >= 0 && sortColumn_ < columnCount) {
            final int col = sortColumn_;
            Comparator<Integer> comparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer r1, Integer r2) {
                    return compareValues(model_.getValueAt(r1, col), model_.getValueAt(r2, col));
                }
            };
            // Collections.sort is stable, so rows with equal values keep the model order in both
            // directions. Descending puts null values last.
            Collections.sort(rows, ascending_ ? comparator : Collections.reverseOrder(comparator));
        }
        // The vector is replaced, not changed in place. A vector returned earlier by
        // getFilteredValue_() keeps the old rows.
        filteredValue_ = rows;
    }

    /**
     * @return the pattern of a filter: '*' any text, '?' any character, the rest as written
     */
    static Pattern toPattern(String filter) {
        // DOTALL lets '.' in the produced pattern match line breaks, so multi-line values can
        // still match.
        return Pattern.compile(StringUtil.wildcardToRegex(filter), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            // Null comes before any value, and two nulls are equal.
            return (v1 == null) ? ((v2 == null) ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            // Numbers of different classes compare by value. For example, Integer 2 and Double 1.5
            // give a positive result.
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        }
        // Strings go to the case-ignoring comparison. compareTo is only called between two values
        // of the same class, so it never gets a foreign type.
        if (!(v1 instanceof String) && v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return ((Comparable) v1).compareTo(v2);
        }
        // Mixed classes compare by text. For example, 10 against "9" compares "10" with "9", and
        // "10" comes first.
        return v1.toString().compareToIgnoreCase(v2.toString());
    }

    @Override
    public int getRowCount() {
        return filteredValue_.size();
    }

    @Override
    public int getColumnCount() {
        return model_.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model_.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model_.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // row is a shown row, mapped here to its row in the model.
        return model_.getValueAt(filteredValue_.get(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model_.isCellEditable(filteredValue_.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model_.setValueAt(value, filteredValue_.get(row), column);
    }
}
