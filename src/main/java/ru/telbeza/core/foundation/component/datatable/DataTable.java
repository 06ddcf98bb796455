/*
 * Wraps a Swing JTable in a panel and binds it to a DataTableModel, whose table, selection and
 * filter adapters decide what is shown, and to a DataTableHeaderCtrl that holds the sort chooser
 * and header renderer. setTableFormat hands a format to the model and then rebuilds everything
 * that depends on it: adapters, header controller, cell renderers, the hidden default sort column,
 * sorting, and property matchers rebuilt from their saved strings. Settings round-trip through
 * GBean trees: getGBean saves visible columns, filters, font and color preferences and the default
 * sort, and loadGBean restores them in that order. Moving a column notifies Observable observers
 * with CONTEXT_CHANGED_SIGNAL, and dispose detaches listeners, model and panel and leaves gui_
 * null.
 */
package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.utils.Translator;

/**
 * A Table class builds a frame that displays the content of a list in columns.
 * <p/>
 * The format of the table (columns names and comparators among others) is determined by the <code>DataTableFormatI</code>
 * interface.
 * <p/>
 * The table is filterable by setting an external <code>Matcher</code>.
 * <p/>
 *
 * @param <E> the type of a class representing one row in the list to display.
 */
public class DataTable<E> extends Observable {
    /**
     * Keys of the GBean trees written by getGBean and read by loadGBean; changing a value means
     * settings saved under the old key are no longer found.
     */
    public static String VISIBLE_COLUMNS_PROP = "Visible columns";
    public static String DEFINED_FILTERS_PROP = "Defined filters";
    public static String PROPERTY_NAME_PROP = "PropertyName";
    public static String MATCHER_STR_PROP = "MatcherString";
    public static String VALUE_PROP = "Value";
    public static String VALUE_TYPE_PROP = "ValueType";
    public static String FONT_COLOR_PROP = "Font color prefs";
    public static String SORTED_COLUMNS_PROP = "Sorted Columns";
    public static String INDEX_SORTED_COL_PROP = "IndexSort";
    public static String COMP_INDEX_PROP = "CompIndex";
    public static String REVERSE_ORDER_PROP = "IsReverseOrder";
    /**
     * Passed as the notifyObservers argument by notifyContextHasChanged, so observers can compare
     * the argument with this constant.
     */
    public static String CONTEXT_CHANGED_SIGNAL = "CONTEXT_CHANGED_SIGNAL";
    private static final Logger LOG = Logger.getLogger(DataTable.class);
    private static final String SPEC_SEPARATOR = "@";
    /**
     * Private keys for the column-order list that buildVisibleColumnGbean writes and
     * loadVisibleColumnGbean reads.
     */
    private static String COLUMN_INDICES_PROP = "Column Indices";
    private static String COLUMN_NAME_PROP = "Column Name";
    private static String VIEW_INDEX_PROP = "View Index";
    private static String MODEL_INDEX_PROP = "Model Index";

    /**
     * Default constructor
     */
    public DataTable() {
        // Order matters: updateForNewFormat needs gui_ and model_ and creates headerCtrl_, and
        // updateFontColorPreferences uses headerCtrl_, so it must come after.
        gui_ = new DataTablePanel();
        model_ = new DataTableModel<E>();
        updateForNewFormat();
        updateFontColorPreferences(model_.getFontColorPreferences());

        // Kept in a field so loadVisibleColumnGbean can detach it while restoring column order,
        // and dispose can remove it.
        myTableColumnModelListener_ = new MyTableColumnModelListener();
        gui_.table_.getColumnModel().addColumnModelListener(myTableColumnModelListener_);
        gui_.table_.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Ctrl+A selects every row of the JTable.
                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_A) {
                    selectAll();
                }
            }
        });

        // Each time the model reports that its source list changed, the column widths are repacked
        // for the new content.
        model_.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg == DataTableModel.SOURCE_LIST_CHANGED_SIGNAL) {
                    TablePacker.packAll(gui_.table_, false);
                }
            }
        });
        // Kept in a final field so dispose can remove this listener from the table.
        ctrlATableKeyListener_ = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_A) {
                    selectAll();
                }
            }
        };
        gui_.table_.addKeyListener(ctrlATableKeyListener_);
    }

    /**
     * Callers that change a format's config must call this again for the view to follow, as
     * displayConfigPopup and loadVisibleColumnGbean do.
     */
    public void setTableFormat(DataTableFormatI<E> tableFormat) {
        model_.setTableFormat(tableFormat);
        updateForNewFormat();
    }

    /**
     * @return the model of the table.
     */
    public DataTableModel<E> getModel() {
        return model_;
    }

    /**
     * Allows to access the swing content of the table and to modify
     * only what is needed. Do not forget to refresh
     * the columns and the rows.
     *
     * @return the Swing GUI DataTablePanel of the object.
     */
    public DataTablePanel getGUI() {
        return gui_;
    }

    /**
     * @return the matcher of the table.
     */
    DataTableMatcher<E> getMatcher() {
        // matcher_ is created with the table and never replaced; its matcher map holds the
        // per-property filters that getGBean saves and loadGBean rebuilds.
        return matcher_;
    }

    /**
     * selects all the rows.
     */
    public void selectAll() {
        gui_.table_.selectAll();
    }

    /**
     * Clears the whole selection.
     */
    public void clearSelection() {
        gui_.table_.clearSelection();
    }

    /**
     * The DataTable allows to enter an external matcher that can be updated independently of the table's content
     * property filters.
     */
    public void setExternalMatcher(Matcher<E> matcher) {
        // This method itself does not call updateView.
        getMatcher().setExternalMatcher(matcher);
    }

    /**
     * Allows to modify the comparators of each column.
     *
     * @return the <code>DataTableHeaderCtrl</code> instance (with the sorting mechanism for example).
     */
    public DataTableHeaderCtrl<E> getHeaderController() {
        return headerCtrl_;
    }

    /**
     * Adds an observer that is notified when the context of the table changes.
     */
    public void connectContextChanged(Observer observer) {
        // Observers receive CONTEXT_CHANGED_SIGNAL when a column is moved to a different index.
        addObserver(observer);
    }

    // //////////////////////////////////////////////////////////////
    // / Private methods
    // //////////////////////////////////////////////////////////////
    // update table model and columns
    private void updateForNewFormat() {
        // With JTable's default auto-creation of columns, setModel rebuilds the column model, so
        // renderers and hidden columns are set only after it, while view and model indexes still
        // match.
        gui_.table_.setModel(model_.getTableAdapter());
        gui_.table_.setSelectionModel(model_.getSelectionAdapter());

        // Must come before the sort steps below, which go through the new headerCtrl_.
        initHeader();
        DataTableFormatI<E> format = model_.getTableFormat();

        format.getColumnCount();
        // -1 means no default sort; the name then stays null and no header value equals it, so no
        // column is removed.
        int sortedIndex = format.getDefaultColumnComparatorIndex();
        String defaultSortedColumnName = (sortedIndex != -1) ? format.getColumnName(sortedIndex) : null;
        boolean isVisible = format.isDefaultSortedColumnVisible();
        // Walks from the last column to the first so removing column i does not shift the indexes
        // still to be visited.
        for (int i = format.getColumnCount() - 1; i >= 0; i--) {
            ValueFormatter<E> formatter = format.provideValueFormatter(format.getColumnName(i));
            // Only columns with a value formatter get a DataTableCellRenderer; the rest keep the
            // JTable default renderer.
            if (formatter != null) {
                Class colClass = format.getColumnClass(i);
                gui_.table_.getColumnModel().getColumn(i).setCellRenderer(
                        new DataTableCellRenderer<E>(colClass, formatter));
            }
            // remove the default comparator column if it is not visible
            if (gui_.table_.getColumnModel().getColumn(i).getHeaderValue().equals(defaultSortedColumnName)
                    && !isVisible) {
                gui_.table_.getColumnModel().removeColumn(gui_.table_.getColumnModel().getColumn(i));
            }
        }
        // apply the sort preference if any
        if (sortedIndex != -1) {
            headerCtrl_.getTableComparatorChooser().appendComparator(sortedIndex, 0,
                    format.isDefaultColumnComparatorReverse());
        } else {
            headerCtrl_.getTableComparatorChooser().clearComparator();
        }

        // Update filters
        for (Iterator<Map.Entry<String, PropertyMatcherI>> it = getMatcher().getMatcherMap().entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, PropertyMatcherI> entry = it.next();
            String property = entry.getKey();
            PropertyMatcherI oldMatcher = entry.getValue();
            PropertyMatcherI newMatcher = format.providePropertyMatcher(property);
            if (newMatcher == null) {
                LOG.error("Cannot create the PropertyMatcherI for the property: " + property);
                it.remove();
                continue;
            }
            newMatcher.setMatcherInfo(oldMatcher.getMatcherString(), oldMatcher.getValueAsString(),
                    oldMatcher.getValueType());
            entry.setValue(newMatcher);
        }

        // Pack the columns
        TablePacker.packAll(getGUI().table_, true);
    }

    /**
     * Will override any sorted column done by user. If no default comparator is set all sorting are cleared.
     */
    public void resetToDefaultSorting() {
        // Unlike loadGBean, this always clears first, so a format with no default sort leaves the
        // table unsorted.
        DataTableFormatI<E> format = model_.getTableFormat();
        boolean reverse = format.isDefaultColumnComparatorReverse();
        int sortedIndex = format.getDefaultColumnComparatorIndex();
        TableComparatorChooser<E> tableComparatorChooser = headerCtrl_.getTableComparatorChooser();
        tableComparatorChooser.clearComparator();
        if (sortedIndex != -1) {
            tableComparatorChooser.appendComparator(sortedIndex, 0, reverse);
        }
    }

    /**
     * Disposes the previous header controller and creates a new one.
     */
    private void initHeader() {
        // The previous controller is disposed before it is replaced; the new one is given this
        // table.
        if (headerCtrl_ != null) {
            headerCtrl_.dispose();
        }
        headerCtrl_ = new DataTableHeaderCtrl<E>(this);
    }

    /**
     * Opens the column configuration dialog on the current config; a null result, such as a
     * cancel, changes nothing, otherwise the config is stored and the whole format is reapplied.
     */
    void displayConfigPopup(ActionEvent e) {
        DataTableFormatI<E> format = model_.getTableFormat();
        ConfigI currentConf = format.getConfig();

        String columnsConfig = Translator.translate("COLUMNS_CONFIG");
        ConfigI newConf = ConfigDialogs.askCustomConfig(gui_.getTopLevelAncestor(), columnsConfig, currentConf);
        if (newConf != null) {
            format.setConfig(newConf);
            setTableFormat(format);
        }
    }

    public List<E> getSelection() {
        // Selected view rows are used directly as indexes into the model's filter list, e.g. rows
        // {0, 3} give filter list items 0 and 3 in that order; an empty selection gives an empty
        // list.
        int[] rows = gui_.table_.getSelectedRows();
        List<E> selection = new ArrayList<E>(rows.length);
        List<E> flist = model_.getFilterList();
        for (int row : rows) {
            selection.add(flist.get(row));
        }
        return selection;
    }

    public void setSelection(List<E> selection) {
        // Copied so matched items can be removed: each entry selects at most one row, so an item
        // given once selects only its first match in the filter list, and one given twice can
        // select two.
        List<E> toSelect = new ArrayList<E>(selection);
        List<E> flist = model_.getFilterList();
        ListSelectionModel selectionAdapter = model_.getSelectionAdapter();
        // Adjusting mode groups the clear and all additions so listeners see one final selection
        // change.
        selectionAdapter.setValueIsAdjusting(true);
        selectionAdapter.clearSelection();
        int size = flist.size();
        for (int i = 0; i < size; i++) {
            E item = flist.get(i);
            int j = toSelect.indexOf(item);
            if (j >= 0) {
                selectionAdapter.addSelectionInterval(i, i);
                toSelect.remove(j);
            }
        }
        selectionAdapter.setValueIsAdjusting(false);
    }

    /**
     * Return GBeans of the current table sorting.
     *
     * @return List of GBeanI objects which will configure sorting
     */
    public List<GBeanI> getSortingColumnsGBeans() {
        // One GBean per sorted column, in the chooser's sort order.
        return buildSortedColumnGBean(headerCtrl_.getTableComparatorChooser().getSortingColumns());
    }

    /**
     * Set GBeans of sorting which will be applied to the table
     *
     * @param sortingColumnGBeans incoming gbeans
     */
    public void setSortingColumnGBeans(List<GBeanI> sortingColumnGBeans) {
        // A null or empty list leaves the current sorting unchanged.
        loadSortedColumnGBean(sortingColumnGBeans);
    }

    protected JTable getJTable() {
        // Goes through gui_, which is null after dispose.
        return getGUI().table_;
    }

    protected TableRowHeader<E> getRowHeader() {
        return rowHeader_;
    }

    public void setDragEnabled(boolean dragEnabled) {
        getGUI().table_.setDragEnabled(dragEnabled);
    }

    /**
     * Update the view.
     */
    public void updateView() {
        // Setting the matcher again makes the filter list evaluate its rows against the current
        // matcher map and external matcher.
        getModel().getFilterList().setMatcher(getMatcher());
        getGUI().repaint();
    }

    // ////////////////////////////////////////////////////////
    // / SETTINGS and CONTEXT
    // ////////////////////////////////////////////////////////

    void updateFontColorPreferences(FontColorPreferences f) {
        // The same preferences object is pushed to model, panel and header renderer; headerCtrl_
        // must already exist.
        model_.setFontColorPreferences(f);
        gui_.updateFontColor(f);
        headerCtrl_.getTableHeaderRenderer().setFontColorPreferences(f);
    }

    public GBeanI getGBean() {
        // Returns null when the format has no config, so nothing else is saved in that case.
        GBeanI gbean = new GBean();

        // save visible columns
        GBeanI gbeanCol = buildVisibleColumnGbean();
        if (gbeanCol == null) {
            return null;
        }
        gbean.setProperty(VISIBLE_COLUMNS_PROP, gbeanCol);

        // save the matcher and reload it as well
        List<GBeanI> filterList = new ArrayList<GBeanI>();
        for (Map.Entry<String, PropertyMatcherI> entry : getMatcher().getMatcherMap().entrySet()) {
            PropertyMatcherI pm = entry.getValue();
            GBeanI gb = new GBean();
            gb.setString(PROPERTY_NAME_PROP, entry.getKey());
            gb.setString(MATCHER_STR_PROP, pm.getMatcherString());
            gb.setString(VALUE_PROP, pm.getValueAsString());
            // The value type is stored by class name and turned back into a Class by Class.forName
            // in loadGBean.
            gb.setString(VALUE_TYPE_PROP, pm.getValueType().getName());
            filterList.add(gb);
        }
        gbean.setList(DEFINED_FILTERS_PROP, filterList);

        // save fonts and colors preferences
        FontColorPreferences fontColorPreferences = model_.getFontColorPreferences();
        GBeanI gb = fontColorPreferences.getGBean();
        gbean.setGBean(FONT_COLOR_PROP, gb);

        // save columns sorting information
        headerCtrl_.getTableComparatorChooser().getSortingColumns();
        List<GBeanI> sortGbeanList = new ArrayList<GBeanI>();
        DataTableFormatI<E> tableFormat = getModel().getTableFormat();
        // Saves the format's default sort, not the user's current one; getSortingColumnsGBeans
        // covers that. With index -1 the SORTED_COLUMNS_PROP entry is not written.
        int col = tableFormat.getDefaultColumnComparatorIndex();
        GBeanI g = new GBean();
        if (col != -1) {
            boolean reverseOrder = tableFormat.isDefaultColumnComparatorReverse();
            g.setInt(INDEX_SORTED_COL_PROP, col);
            g.setInt(COMP_INDEX_PROP, 0);
            g.setBoolean(REVERSE_ORDER_PROP, reverseOrder);
            sortGbeanList.add(g);
            gbean.setList(SORTED_COLUMNS_PROP, sortGbeanList);
        }

        return gbean;
    }

    // //////////////////////////////////////////////////////////
    // / Load the config
    // //////////////////////////////////////////////////////////
    /**
     * Load a gbean, no prerequiseties, can be called at any time.
     */
    public void loadGBean(GBeanI gbean) {
        // A null gbean changes nothing. Columns load first because that step calls setTableFormat,
        // which rebuilds header and matchers; filters, fonts and sorting are applied after it.
        if (gbean != null) {
            DataTableFormatI<E> tableFormat = getModel().getTableFormat();

            // load visible columns settings
            loadVisibleColumnGbean(gbean.getGBean(VISIBLE_COLUMNS_PROP));

            // load the defined filters
            List<GBeanI> filtersConf = gbean.getList(DEFINED_FILTERS_PROP);
            // Cleared even when no filters were saved, so loading drops all current property
            // filters.
            getMatcher().getMatcherMap().clear();
            if (filtersConf != null) {
                Map<String, PropertyMatcherI> matcherMap = getMatcher().getMatcherMap();
                for (GBeanI gb : filtersConf) {
                    String propertyName = gb.getString(PROPERTY_NAME_PROP);
                    String matcherString = gb.getString(MATCHER_STR_PROP);
                    String value = gb.getString(VALUE_PROP);
                    Class type;
                    try {
                        // A saved filter whose type class cannot be loaded, or whose property gets
                        // no matcher, is logged and skipped while the others still load.
                        type = Class.forName(gb.getString(VALUE_TYPE_PROP));
                    } catch (ClassNotFoundException ex) {
                        LOG.error("Cannot instanciate the value type of the matcher: " + gb.getString(VALUE_TYPE_PROP)
                                + " for the property: " + propertyName, ex);
                        continue;
                    }
                    PropertyMatcherI<E> matcher = tableFormat.providePropertyMatcher(propertyName);
                    if (matcher == null) {
                        LOG.error("Cannot create the PropertyMatcherI for the property: " + propertyName);
                        continue;
                    }
                    matcher.setMatcherInfo(matcherString, value, type);
                    matcherMap.put(propertyName, matcher);
                }
            }

            // Runs after the matcher map is filled so the filter list applies the loaded filters.
            updateView();

            // load fonts and colors preferences
            GBeanI fontPref = gbean.getGBean(FONT_COLOR_PROP);
            if (fontPref != null) {
                FontColorPreferences f = new FontColorPreferences(fontPref);
                updateFontColorPreferences(f);
            }

            // restore the default sorting of the table format
            TableComparatorChooser<E> tableComparatorChooser = headerCtrl_.getTableComparatorChooser();

            // The current sort is replaced only when the format defines a default sort.
            if (tableFormat.getDefaultColumnComparatorIndex() != -1) {
                tableComparatorChooser.clearComparator();
                tableComparatorChooser.appendComparator(tableFormat.getDefaultColumnComparatorIndex(), 0,
                        tableFormat.isDefaultColumnComparatorReverse());
            }

        }
    }

    private GBeanI buildVisibleColumnGbean() {
        // Without a config there is no base bean, and getGBean then saves nothing.
        ConfigI config = getModel().getTableFormat().getConfig();
        if (config == null) {
            return null;
        }

        GBeanI gbeanCol = config.getGBean();

        // save columns indices
        List<GBeanI> columnIndeces = new ArrayList<GBeanI>();
        // Records columns in current view order as name and position pairs, e.g. columns shown as
        // B, A give {B, 0} and {A, 1}; header values must be Strings because of the cast.
        Enumeration<TableColumn> columns = getJTable().getColumnModel().getColumns();
        int index = 0;
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            GBeanI gb = new GBean();
            // the header value identifies the column
            gb.setString(COLUMN_NAME_PROP, (String) column.getHeaderValue());
            gb.setInt(VIEW_INDEX_PROP, index);
            columnIndeces.add(gb);
            index++;
        }
        gbeanCol.setList(COLUMN_INDICES_PROP, columnIndeces);

        return gbeanCol;
    }

    public List<GBeanI> buildSortedColumnGBean(List<Integer> sortingColumns) {
        // For each sorted model column reported by the chooser, stores its index, its active
        // comparator index and its reverse flag; a null list gives an empty list.
        List<GBeanI> sortGbeanList = new ArrayList<GBeanI>();
        if (sortingColumns != null) {
            for (Integer index : sortingColumns) {
                GBeanI g = new GBean();
                int col = index;
                boolean reverseOrder = headerCtrl_.getTableComparatorChooser().isColumnReverse(col);
                g.setInt(INDEX_SORTED_COL_PROP, col);
                g.setInt(COMP_INDEX_PROP, headerCtrl_.getTableComparatorChooser().getColumnComparatorIndex(col));
                g.setBoolean(REVERSE_ORDER_PROP, reverseOrder);
                sortGbeanList.add(g);
            }
        }
        return sortGbeanList;
    }

    /**
     * Load a gbean, no prerequiseties, can be called at any time.
     */
    private void loadVisibleColumnGbean(GBeanI gbean) {
        if (gbean != null) {
            // The saved bean becomes the format's config, and setTableFormat rebuilds the columns
            // from it before the saved order is restored.
            ConfigI config = new Config(gbean);
            DataTableFormatI<E> tableFormat = getModel().getTableFormat();
            if (tableFormat != null) {
                tableFormat.setConfig(config);
            } else {
                LOG.error("Trying to load the context but the table format in the table is null.");
            }
            setTableFormat(tableFormat);

            List<GBeanI> columnIndices = gbean.getList(COLUMN_INDICES_PROP);
            if (columnIndices != null) {
                TableColumnModel columnModel = getJTable().getColumnModel();
                // Detached while columns are moved so restoring the saved order does not fire
                // CONTEXT_CHANGED_SIGNAL; reattached after the loop.
                columnModel.removeColumnModelListener(myTableColumnModelListener_);
                // Moves are applied in saved order, e.g. saved {B, 0}, {A, 1} over current A, B
                // moves B from 1 to 0, then A is already at 1.
                for (GBeanI gb : columnIndices) {
                    String columnName = gb.getString(COLUMN_NAME_PROP);
                    try {
                        int columnIndex = columnModel.getColumnIndex(columnName);
                        columnModel.moveColumn(columnIndex, gb.getInt(VIEW_INDEX_PROP));
                    } catch (IllegalArgumentException ex) {
                        LOG.warn("Cannot move the column " + columnName + " to the index " + gb.getInt(VIEW_INDEX_PROP));
                    }
                }
                columnModel.addColumnModelListener(myTableColumnModelListener_);
            }
        }
    }

    private void loadSortedColumnGBean(List<GBeanI> sortList) {
        TableComparatorChooser<E> tableComparatorChooser = headerCtrl_.getTableComparatorChooser();
        // A null or empty list keeps the current sort; otherwise the sort is replaced and beans
        // are appended in list order, so the first bean is the primary key.
        if (sortList != null && !sortList.isEmpty()) {
            tableComparatorChooser.clearComparator();
            for (GBeanI g : sortList) {
                tableComparatorChooser.appendComparator(g.getInt(INDEX_SORTED_COL_PROP), g.getInt(COMP_INDEX_PROP),
                        g.getBoolean(REVERSE_ORDER_PROP));

            }
        }
    }

    // //////////////////////////////////////////////////////////
    // / Updaters
    // //////////////////////////////////////////////////////////
    protected void notifyContextHasChanged() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(CONTEXT_CHANGED_SIGNAL);
    }

    public void removeRowHeader() {
        // Acts only when the table sits in a JScrollPane's viewport; otherwise nothing happens.
        JTable table = getJTable();
        Container p = table.getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                scrollPane.setRowHeader(null);
            }
        }
    }

    public void setRowHeader(RowHeaderRendererI renderer) {
        // Each call creates a new TableRowHeader; without an enclosing scroll pane rowHeader_
        // keeps its previous value.
        JTable table = getJTable();
        Container p = table.getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                rowHeader_ = new TableRowHeader<E>(this, renderer);
                scrollPane.setRowHeaderView(rowHeader_);
            }
        }
    }

    public void setTransferHandler(TransferHandler transferHandler) {
        // Set on both the panel and the table so either component uses the same handler.
        getGUI().setTransferHandler(transferHandler);
        getJTable().setTransferHandler(transferHandler);
    }

    public void addMouseListener(MouseListener mouseListener) {
        gui_.table_.addMouseListener(mouseListener);
    }

    /**
     * Must be called once and last: afterwards gui_ is null, so a second call or any other call
     * that reaches the table throws NullPointerException.
     */
    public void dispose() {
        // 1. Dispose of the row header components
        JScrollPane scrollPane = getScrollPaneFromTableParent();
        if (scrollPane != null) {
            scrollPane.setRowHeaderView(new JViewport());
        }

        getGUI().dispose();
        getJTable().getColumnModel().removeColumnModelListener(myTableColumnModelListener_);
        myTableColumnModelListener_ = null;

        setTransferHandler(null);
        headerCtrl_.dispose();

        // Removing observers before the model is disposed means no further context signals reach
        // them.
        removeObservers();
        model_.dispose();

        if (rowHeader_ != null) {
            rowHeader_.dispose();
            rowHeader_ = null;
        }

        {
            gui_.table_.removeKeyListener(ctrlATableKeyListener_);
            // The table is pointed at an empty DefaultTableModel before the references are
            // dropped.
            gui_.table_.setModel(new DefaultTableModel());
            gui_.table_ = null;

            gui_.removeAll();
            gui_ = null;
        }
    }

    // //////////////////////////////////////////////////////////////
    // / Viewport Pane Helpers
    // //////////////////////////////////////////////////////////////
    private JScrollPane getScrollPaneFromTableParent() {
        // Returns null when the table is not the view of a JScrollPane's viewport.
        JTable table = getJTable();
        Container p = table.getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                return (JScrollPane) gp;
            }
        }
        return null;
    }

    public void removeObservers() {
        deleteObservers();
    }

    // //////////////////////////////////////////////////////////////
    // / Listener
    // //////////////////////////////////////////////////////////////

    class MyTableColumnModelListener implements TableColumnModelListener {

        public void columnSelectionChanged(ListSelectionEvent e) {
        }

        public void columnRemoved(TableColumnModelEvent e) {
        }

        public void columnMoved(TableColumnModelEvent e) {
            // Swing can report columnMoved with equal from and to indexes, e.g. while a header is
            // dragged without changing place; those are ignored, and a null event counts as a
            // change.
            if (e != null && e.getFromIndex() == e.getToIndex()) {
                return;
            }
            notifyContextHasChanged();
        }

        public void columnMarginChanged(ChangeEvent e) {
        }

        public void columnAdded(TableColumnModelEvent e) {
        }
    }

    // //////////////////////////////////////////////////////////
    // / Members
    // //////////////////////////////////////////////////////////
    private DataTableModel<E> model_;
    private DataTablePanel gui_;
    private DataTableHeaderCtrl<E> headerCtrl_;
    /**
     * Created once with the table and shared by getMatcher for the table's lifetime.
     */
    private DataTableMatcher<E> matcher_ = new DataTableMatcher<E>();
    /**
     * Null until setRowHeader finds an enclosing scroll pane; cleared by dispose.
     */
    private TableRowHeader<E> rowHeader_;
    private MyTableColumnModelListener myTableColumnModelListener_;
    private final KeyAdapter ctrlATableKeyListener_;
}
