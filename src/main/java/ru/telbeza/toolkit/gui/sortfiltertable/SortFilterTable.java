package ru.telbeza.toolkit.gui.sortfiltertable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

/**
 * A {@link SortTable} over a table model, with a {@link FilterTable} row under its column header
 * where a filter pattern can be typed for each column. Both scroll together.
 */
public class SortFilterTable extends JPanel {

    private final FilterAndSortModel filterSortModel_;

    private final SortTable sortTable_;

    private final FilterTable filterTable_;

    public SortFilterTable(TableModel model) {
        super(new BorderLayout());
        filterSortModel_ = new FilterAndSortModel(model);
        sortTable_ = new SortTable(filterSortModel_);
        // Sharing the column model keeps the filter cells under their columns through resizing and
        // moving.
        filterTable_ = new FilterTable(filterSortModel_, sortTable_.getColumnModel());

        JPanel columnHeader = new JPanel(new BorderLayout());
        // The header on top and the filter row under it, both in the scroll pane's column header,
        // so they scroll sideways with the rows.
        columnHeader.add(sortTable_.getTableHeader(), BorderLayout.NORTH);
        columnHeader.add(filterTable_, BorderLayout.CENTER);
        // Must be set before the table is added to a displayable scroll pane, because
        // configureEnclosingScrollPane reads it then.
        sortTable_.setColumnHeaderView(columnHeader);

        add(new JScrollPane(sortTable_), BorderLayout.CENTER);
    }

    public SortTable getSortTable() {
        return sortTable_;
    }

    public FilterTable getFilterTable() {
        return filterTable_;
    }

    public FilterAndSortModel getFilterSortModel() {
        return filterSortModel_;
    }
}
