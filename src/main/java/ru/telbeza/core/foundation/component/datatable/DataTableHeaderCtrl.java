/*
 * Wires a DataTable's JTable header for sorting, per-column filtering and configuration. The
 * constructor installs a comparator chooser that sorts only on clicks in the upper half of the
 * header. It also puts one shared header renderer on the columns, adds a mouse listener to the
 * header, and adds action listeners to the panel's columns, filters, clear-sorting and font-color
 * buttons. A click in the upper half either opens the panel popup (right button) or follows up a
 * sort click; a click in the lower half opens a filter popup under that column. Each handler ends
 * by calling notifyContextHasChanged on the table, and dispose removes the listeners the
 * constructor added.
 */
package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.impl.gui.SortingState;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.utils.Translator;

/**
 * Header class which configure JTable for showing a filtration,
 * sorting and column configuration
 *
 * @param <E> row object type
 */
public class DataTableHeaderCtrl<E> extends Observable {

    private static final int MAX_POPUP_DIM = 320;
    /**
     * Lower bound on the filter popup width in pixels; a column narrower than this still gets a
     * popup this wide.
     */
    private static final int MIN_POPUP_WIDTH = 260;
    private DataTable<E> dataTable_;
    /**
     * Created in the constructor before the header renderer, which receives it as an argument.
     */
    private TableComparatorChooser<E> comparatorChooser_;
    private FilterControlBuilder<E> builder_;
    private TableHeaderRenderer<E> headerRenderer_;
    /**
     * Closes the panel popup first, then opens the column configuration popup for this event and
     * reports the context change.
     */
    ActionListener columnsButtonListener_ = new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            dataTable_.getGUI().hidePopup();
            dataTable_.displayConfigPopup(e);

            dataTable_.notifyContextHasChanged();
        }
    };

    public ActionListener getColumnButtonListener()
    {
        return columnsButtonListener_;
    }

    /**
     * Empties the per-column matcher map, which drops every column filter, then calls updateView
     * so the filtered rows are evaluated again against the emptied map.
     */
    ActionListener clearFiltersButtonListener_ = new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            dataTable_.getMatcher().getMatcherMap().clear();
            dataTable_.getGUI().hidePopup();
            dataTable_.updateView();

            dataTable_.notifyContextHasChanged();
        }
    };

    public ActionListener getClearFiltersButtonListener()
    {
        return clearFiltersButtonListener_;
    }
    /**
     * Opens a configuration dialog seeded with the model's current font and color preferences,
     * sized to 500 by 500 after pack. The answer is read once setVisible returns; a null answer
     * leaves the preferences and the context untouched.
     */
    ActionListener fontColorDefinitionListener_ = new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            dataTable_.getGUI().hidePopup();
            ConfigDialogs.ConfigDialog<FontColorPreferences> dialog =
                    new ConfigDialogs.ConfigDialog<FontColorPreferences>(
                    dataTable_.getGUI().getTopLevelAncestor(),
                    Translator.translate("TABLE_CONFIGURATION"),
                    dataTable_.getModel().getFontColorPreferences(),
                    false);

            JDialog jdlg = (JDialog) dialog.getGUI();
            jdlg.pack();
            jdlg.setSize(new Dimension(500, 500));
            dialog.setVisible(true);

            FontColorPreferences f = dialog.getAnswer();
            if (f != null) {
                dataTable_.updateFontColorPreferences(f);

                dataTable_.notifyContextHasChanged();
            }
        }
    };

    public ActionListener getFontColorDefinitionButtonListener()
    {
        return fontColorDefinitionListener_;
    }
    /**
     * Restores the table's default sort order, closes the panel popup and reports the change.
     */
    ActionListener clearSortedColumnsButtonListener_ = new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            dataTable_.resetToDefaultSorting();
            dataTable_.getGUI().hidePopup();

            dataTable_.notifyContextHasChanged();
        }
    };

    public ActionListener getClearSortedColumnsButtonListener()
    {
        return clearSortedColumnsButtonListener_;
    }
    /**
     * Only a column move counts as a context change; selection, add, remove and margin events are
     * ignored.
     */
    TableColumnModelListener movedColumnListener_ = new TableColumnModelListener() {

        public void columnSelectionChanged(ListSelectionEvent e)
        {
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
        }

        public void columnMoved(TableColumnModelEvent e)
        {
            dataTable_.notifyContextHasChanged();
        }

        public void columnMarginChanged(ChangeEvent e)
        {
        }

        public void columnAdded(TableColumnModelEvent e)
        {
        }
    };
    /**
     * Splits header clicks by vertical position: the upper half is for sorting and the panel
     * popup, and the lower half opens a filter popup for the clicked column. The last filter popup
     * is kept in popup_ so that the next click closes it first.
     */
    private MouseListener headerListener_ = new MouseAdapter() {

        private JidePopup popup_;

        @Override
        public void
                mouseClicked(MouseEvent e)
        {
            if (popup_ != null) {
                popup_.hidePopup();
                popup_ = null;
            }
            JTable table = dataTable_.getGUI().table_;

            if (isMouseInTopHalf(e)) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    DataTablePanel gui = dataTable_.getGUI();
                    Point p = e.getLocationOnScreen();
                    gui.showPopup(p.x, p.y);
                } else if (e.getButton() == MouseEvent.BUTTON1 &&
                        e.getClickCount() == 1) {
                    // The comparator chooser handles the sorting for this click; this branch only
                    // checks the clicked column's sort state afterwards.
                    Point mousePosition = e.getPoint();
                    JTableHeader tHeader = table.getTableHeader();
                    if (e.getSource() != tHeader) {
                        return;
                    }
                    int columnIndex = tHeader.columnAtPoint(mousePosition);
                    if (columnIndex < 0) {
                        return;
                    }
                    // Encodes the column's state as read from the chooser: its position in the
                    // sort chain times two, plus one, plus one more if reversed. An unsorted
                    // column has index -1, so 1 + (-1)*2 + 0 = -1. The first sort column gives 1,
                    // or 2 when reversed; the second gives 3 or 4.
                    int netClicks = 1 +
                            comparatorChooser_.getColumnComparatorIndex(columnIndex) * 2 +
                            (comparatorChooser_.isColumnReverse(columnIndex) ? 1 : 0);
                    // The default sort column is never reset here. When
                    // getDefaultColumnComparatorIndex returns -1 (undefined), no column index can
                    // match.
                    if (columnIndex == (dataTable_.getModel().getTableFormat().getDefaultColumnComparatorIndex())) {
                        netClicks = 0;
                    }
                    // A value of -1 means the clicked column is unsorted at this point, so the
                    // table falls back to its default sorting.
                    if (netClicks == -1) {
                        //update default sorting
                        dataTable_.resetToDefaultSorting();
                    }

                    dataTable_.notifyContextHasChanged();
                }
            } else {
                JTableHeader tHeader = table.getTableHeader();
                if (e.getSource() == tHeader) {
                    Point mousePosition = e.getPoint();
                    int columnIndex = tHeader.columnAtPoint(mousePosition);
                    if (columnIndex < 0) {
                        return;
                    }
                    TableColumn col = table.getColumnModel().getColumn(columnIndex);
                    // The header value is cast to String and used as the key into the matcher map,
                    // so the builder gets this column's current filter, or null if it has none.
                    String propertyName = (String) col.getHeaderValue();
                    popup_ = JidePopupFactory.getSharedInstance().createPopup();
                    builder_.buildFilterControl(popup_, col, dataTable_.getModel().getFilterList(), dataTable_.getMatcher().getMatcherMap().get(propertyName));
                    popup_.setOwner(tHeader);
                    // The popup's screen position is the header origin moved right by the widths
                    // of every column left of the clicked one, at half the header height. For
                    // example, two columns 100 and 150 wide before it put x at origin plus 250.
                    Point headerOrigin = tHeader.getLocationOnScreen();
                    int x = headerOrigin.x;
                    int y = headerOrigin.y + tHeader.getHeight() / 2;
                    for (int i = 0; i < columnIndex; ++i) {
                        x += table.getColumnModel().getColumn(i).getWidth();
                    }
                    int colWidth = col.getWidth();
                    Dimension dim = popup_.getPreferredSize();
                    // Width follows the column but never drops below MIN_POPUP_WIDTH: a 200 pixel
                    // column gets a 260 pixel popup, while a 300 pixel column keeps 300. The
                    // preferred height is kept.
                    dim.setSize(colWidth, dim.height);
                    if (dim.width < MIN_POPUP_WIDTH) {
                        dim.setSize(MIN_POPUP_WIDTH, dim.height);
                    }

                    popup_.setPreferredSize(dim);
                    popup_.showPopup(x - 1, y - 2, tHeader);
                }
            }
        }
    };

    /**
     * dataTable_ must be assigned before the header renderer is built, because the renderer's
     * arguments are read through dataTable_. The chooser is built from the parameter, since the
     * field is still null at that point.
     */
    public DataTableHeaderCtrl(DataTable<E> dataTable)
    {
        DataTablePanel gui = dataTable.getGUI();
        JTable table = gui.table_;

        comparatorChooser_ = new DataTableComparatorChooser<E>(table,
                dataTable.getModel());

        dataTable_ = dataTable;

        headerRenderer_ = new TableHeaderRenderer<E>(
                comparatorChooser_,
                dataTable_.getMatcher().getMatcherMap(),
                dataTable_.getModel().getFontColorPreferences());

        JTableHeader tableHeader = table.getTableHeader();
        TableColumnModel columnModel = tableHeader.getColumnModel();
        // Every column present at this point gets the same renderer instance.
        for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
            columnModel.getColumn(i).setHeaderRenderer(headerRenderer_);
        }

        builder_ = new FilterControlBuilder<E>(dataTable);
        // The builder exists before the mouse listener is registered, because the lower-half click
        // handler uses it.
        tableHeader.addMouseListener(headerListener_);

        gui.columnsButton_.addActionListener(columnsButtonListener_);
        gui.filtersButton_.addActionListener(this.getClearFiltersButtonListener());
        gui.clearSortedColumnsButton_.addActionListener(this.getClearSortedColumnsButtonListener());
        gui.fontColorButton_.addActionListener(this.getFontColorDefinitionButtonListener());
        table.getColumnModel().addColumnModelListener(movedColumnListener_);
        
    }

    TableHeaderRenderer<E> getTableHeaderRenderer()
    {
        return headerRenderer_;
    }

    /**
     * True only when the click lies strictly above the header's middle. With a 24 pixel header, y
     * = 11 gives 22 < 24 (top half); y = 12 gives 24, which is not less, so it counts as the
     * bottom half.
     */
    private boolean isMouseInTopHalf(MouseEvent e)
    {
        int height = dataTable_.getGUI().table_.getTableHeader().getHeight();
        int y = e.getY();
        return 2 * y < height;
    }

    TableComparatorChooser<E> getTableComparatorChooser()
    {
        return comparatorChooser_;
    }

    /**
     * Removes the header mouse listener and the four button listeners the constructor added, then
     * disposes the comparator chooser.
     */
    void dispose()
    {
        DataTablePanel gui = dataTable_.getGUI();
        gui.table_.getTableHeader().removeMouseListener(headerListener_);
        gui.columnsButton_.removeActionListener(columnsButtonListener_);
        gui.filtersButton_.removeActionListener(this.getClearFiltersButtonListener());
        gui.clearSortedColumnsButton_.removeActionListener(this.getClearSortedColumnsButtonListener());
        gui.fontColorButton_.removeActionListener(this.getFontColorDefinitionButtonListener());
        comparatorChooser_.dispose();
    }

    /**
     * Multi-column comparator chooser over the model's sorted list that ignores clicks outside the
     * upper half of the header, leaving the lower half for filter popups.
     */
    private class DataTableComparatorChooser<T> extends TableComparatorChooser<T> {


        DataTableHeaderCtrl.GaiaSortingState sortingState;

        public DataTableComparatorChooser(JTable table, DataTableModel<T> model)
        {
            super(table, model.getSortedList(), TableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD, model.getTableFormat());
        }

        @Override
        protected boolean
                isSortingMouseEvent(MouseEvent e)
        {
            return super.isSortingMouseEvent(e) && isMouseInTopHalf(e);
        }

        protected DataTableHeaderCtrl.GaiaSortingState getSortingState()
        {
            return sortingState;
        }

        /**
         * Hands the base chooser a GaiaSortingState in place of its default sorting state.
         */
        @Override
        protected DataTableHeaderCtrl.GaiaSortingState
                createSortingState()
        {
            return new GaiaSortingState(this);
        }
    }

    /**
     * Sorting state which fires sorting changes on the calling (event) thread: the sorted list is
     * filled on the event thread, so a re-sort from another thread would race with it.
     */
    public class GaiaSortingState extends SortingState {


        public GaiaSortingState(AbstractTableComparatorChooser tableComparatorChooser)
        {
            super(tableComparatorChooser);
        }
    }
}
