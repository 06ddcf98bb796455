package ru.telbeza.toolkit.gui.sortfiltertable;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table over a {@link FilterAndSortModel}: a click on a column header sorts the rows on that
 * column, ascending, and a new click on the same column reverses the order. A popup click on the
 * header is passed to the {@link HeaderPopupListener}, if any.
 */
public class SortTable extends JTable {

    private final FilterAndSortModel filterSortModel_;

    private TableCellRenderer renderer_;

    private HeaderPopupListener popupListener_;

    /** Shown as the column header of the enclosing scroll pane in place of the table header. */
    private JComponent columnHeaderView_;

    public SortTable(FilterAndSortModel model) {
        super(model);
        filterSortModel_ = model;
        // The header is created by the JTable constructor, so the listener can only be added after
        // super.
        getTableHeader().addMouseListener(new HeaderMouseListener());
    }

    public FilterAndSortModel getFilterSortModel() {
        return filterSortModel_;
    }

    /**
     * Sets the renderer of every cell whose column has no renderer of its own, whatever the
     * class of its values.
     */
    public void setRenderer(TableCellRenderer renderer) {
        renderer_ = renderer;
        // Repaints so that cells already shown use the new renderer.
        repaint();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // A renderer set on the column still wins. Otherwise renderer_ replaces the default
        // renderer chosen by value class.
        if (renderer_ != null && getColumnModel().getColumn(column).getCellRenderer() == null) {
            return renderer_;
        }
        return super.getCellRenderer(row, column);
    }

    public void setHeaderBackgroundColor(Color color) {
        getTableHeader().setBackground(color);
    }

    public void setPopupListener(HeaderPopupListener listener) {
        popupListener_ = listener;
    }

    /**
     * Sets the component shown above the rows in the enclosing scroll pane, in place of the
     * table header alone.
     */
    void setColumnHeaderView(JComponent view) {
        columnHeaderView_ = view;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        // Without a view, the usual behaviour puts the table header alone in the scroll pane.
        if (columnHeaderView_ == null) {
            super.configureEnclosingScrollPane();
            return;
        }
        // The table header stays inside the column header view, where it is placed.
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scrollPane != null) {
            scrollPane.setColumnHeaderView(columnHeaderView_);
        }
    }

    private class HeaderMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger comes on the press on some platforms and on the release on others,
            // so both events are checked.
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Popup clicks and other buttons do not sort.
            if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger()) {
                return;
            }
            JTableHeader header = getTableHeader();
            // A click that ends a column resize does not sort.
            if (header.getResizingColumn() != null) {
                return;
            }
            int viewColumn = header.columnAtPoint(e.getPoint());
            // -1 when the click falls past the last column.
            if (viewColumn < 0) {
                return;
            }
            // The sort column is kept as a model index, so it stays right when columns are moved.
            int column = convertColumnIndexToModel(viewColumn);
            // Ascending unless this column is already sorted ascending. Clicking column 2 three
            // times gives ascending, then descending, then ascending.
            boolean ascending = (filterSortModel_.getSortColumn() != column) || !filterSortModel_.isSortAscending();
            filterSortModel_.sortColumn(column, ascending);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (popupListener_ == null || !e.isPopupTrigger()) {
                return;
            }
            int viewColumn = getTableHeader().columnAtPoint(e.getPoint());
            if (viewColumn >= 0) {
                // e.getComponent() is the header that was clicked.
                popupListener_.maybeShowPopup(e.getComponent(), e, convertColumnIndexToModel(viewColumn));
            }
        }
    }
}
