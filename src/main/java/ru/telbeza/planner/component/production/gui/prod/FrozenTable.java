package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Two JTables over one model and one selection model: the first columns sit in the row header and
 * never scroll sideways, the rest scroll.
 */
public class FrozenTable extends JComponent implements Scrollable,Accessible,ListSelectionListener {

    private JTable scrollTable = null;
    /** 
     * This component holds the frozen columns. It is shown in the row header
     * viewport and shares its rows and selection with the scrollTable.
     */
    protected JTable lockedTable = null;
    private JScrollPane scrollPane = null;
    private JViewport viewport = null;
    /** Reference to the data model of the JTable. */
    private AbstractTableModel model = null;
    /** Number of columns that is frozen to prevent horizontal scrolling. */
    private int frozenColumns = 0;
    /** The header of the frozen table. */
    private final JTableHeader lockedHeader;
    /** 
     * The header of the scrolling table. The header of the frozen table is put
     * at the upper left hand corner of the <CODE>JScrollPane</CODE> so it
     * appears that there is only one table header.
     */
    private final JTableHeader scrollHeader;
    private ProductionBoardSortButtonRenderer lockedTableSorter;
    private ProductionBoardSortButtonRenderer scrollTableSorter;
    /** 
     * Initializes the frozen table with the specified model.
     * @param tableModel    The <CODE>TableModel</CODE> that contains the data.
     * @param numFrozenColumns  The number of columns to be frozen.
     * @param selectModel   The <CODE>DefaultListSelectionModel</CODE> shared by both tables.
     */
    public FrozenTable(final AbstractTableModel tableModel, final int numFrozenColumns, final DefaultListSelectionModel selectModel) {

        model = tableModel;
        frozenColumns = numFrozenColumns;
        scrollPane = new JScrollPane();

        ProductionBoardHeaderRenderer renderer1 = new ProductionBoardHeaderRenderer();
        ProductionBoardHeaderRenderer renderer2 = new ProductionBoardHeaderRenderer();

        // Both tables start with every model column; the loops below remove the part each one does
        // not show.
        lockedTable = new JTable(tableModel);
        lockedHeader = lockedTable.getTableHeader();  
        lockedTableSorter = new ProductionBoardSortButtonRenderer(lockedTable, renderer1);
        renderer1.setCellRenderer(lockedTableSorter);
        lockedHeader.setDefaultRenderer(renderer1);

        scrollTable = new JTable(tableModel);
        scrollHeader = scrollTable.getTableHeader();
        scrollTableSorter = new ProductionBoardSortButtonRenderer(scrollTable, renderer2);
        renderer2.setCellRenderer(scrollTableSorter);
        scrollHeader.setDefaultRenderer(renderer2);

        // Sharing the selection model keeps a selected row highlighted in both halves.
        scrollTable.setSelectionModel(selectModel);
        lockedTable.setSelectionModel(selectModel);

        scrollTable.setColumnSelectionAllowed(true);
        scrollTable.setRowSelectionAllowed(true);
        scrollTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);


        TableColumnModel scrollColumnModel = scrollTable.getColumnModel();
        for (int i = 0; i < numFrozenColumns; i++) {
            // Always removing index 0 strips the first numFrozenColumns columns from the scrolling
            // table.
            scrollColumnModel.removeColumn(scrollColumnModel.getColumn(0));
        }

        TableColumnModel lockedColumnModel = lockedTable.getColumnModel();
        // Always removing the column at numFrozenColumns leaves the locked table holding only the
        // first numFrozenColumns columns.
        while (lockedTable.getColumnCount() > numFrozenColumns) {
                lockedColumnModel.removeColumn(lockedColumnModel.getColumn(numFrozenColumns));
        }

        // This disables auto resize on both tables and so overrides the AUTO_RESIZE_ALL_COLUMNS
        // set on the scrolling table above.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);   
        setResizingAllowed(true); 

        // Turned off so that a model structure change does not rebuild each table's columns and
        // undo the split.
        lockedTable.setAutoCreateColumnsFromModel(false);
        scrollTable.setAutoCreateColumnsFromModel(false);

        // When a frozen column is resized, the row header width has to follow it.
        for(int i=0;i<lockedColumnModel.getColumnCount();i++){
            lockedColumnModel.getColumn(i).addPropertyChangeListener(new ColumnWidthChangeListener());
        }
        
        // Column 1 is sized only when it exists in the locked table, that is with at least two
        // frozen columns.
        int width;
        if (numFrozenColumns > 1) {
            width = getColumnWidthFromModel(lockedTable,1,true);
            lockedTable.getColumnModel().getColumn(1).setPreferredWidth(width);
        }

        // Model column i is column i-numFrozenColumns in the scrolling table.
        for(int i=numFrozenColumns;i<tableModel.getColumnCount();i++){
            width = getDoubleHeaderWidth(scrollTable,i);
            scrollTable.getColumnModel().getColumn(i-numFrozenColumns).setPreferredWidth(width);
        }

        lockedTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // The locked header placed in the corner lines up with the scrolling header, so the two
        // look like one header.
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, lockedHeader);

        // The scrolling table goes into the main viewport; the frozen table
        // is set as the row header below.
        scrollPane.setViewportView(scrollTable);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Sets the row header viewport to the width of the frozen columns; it is recomputed
        // whenever they change.
        lockedTable.setPreferredScrollableViewportSize(lockedTable.getPreferredSize());

        viewport = new JViewport();
        viewport.setView(lockedTable);

        scrollPane.setRowHeader(viewport);
        this.setLayout(new BorderLayout());  
        this.add(scrollPane, BorderLayout.CENTER); 
    }

    /**
     * Returns the length of the string contained in a header column of JTable object
     * passed as argument.
     * @param table - a table for which the width of the header column identified 
     * by columnIndex is calculated.
     * @param columnIndex - an index of column.
     * @return a width of a header column in pixels.
     */
    public int getDoubleHeaderWidth(JTable table, int columnIndex){
        FontMetrics fm = table.getTableHeader().getFontMetrics(table.getTableHeader().getFont());
        String columnName = table.getModel().getColumnName(columnIndex);
        // Header names hold two parts joined by "#"; the longer part is measured. For "ab#c", 2 >
        // 4-2 fails, so "c" is taken.
        int indexSeparator = columnName.indexOf("#");
        // If there is no "#", indexOf gives -1 and substring(0) keeps the whole name.
        if(indexSeparator>columnName.length()-indexSeparator){
            columnName = columnName.substring(0,indexSeparator);
        }else{
            columnName = columnName.substring(indexSeparator+1);
        }
        int widthHeader = fm.stringWidth(columnName);
        // 30 pixels are added as a margin around the header text.
        return widthHeader+30;
    }
    public final void setResizingAllowed(final boolean resizingAllowed) {
        lockedHeader.setResizingAllowed(resizingAllowed);
        scrollHeader.setResizingAllowed(resizingAllowed);
    }

    /**
     * Column is a combined index; indexes past the frozen ones are shifted into the scrolling
     * table's range.
     */
    public final void changeSelection(final int row, final int column, final boolean toggle, final boolean extend) {

        if (column < frozenColumns) {
            lockedTable.changeSelection(row, column, toggle, extend);
        }
        else {
            scrollTable.changeSelection(row, column - frozenColumns, toggle, extend);
        }

    }

    public final void removeColumn(final TableColumn aColumn) {
        lockedTable.removeColumn(aColumn);
        scrollTable.removeColumn(aColumn);      
    }

    /**
     * The same indexes go to both tables unchanged and are not shifted by the frozen count.
     */
    public final void removeColumnSelectionInterval(final int index0, final int index1) {
        lockedTable.removeColumnSelectionInterval(index0, index1);
        scrollTable.removeColumnSelectionInterval(index0, index1);   
    }

    public final void setAutoResizeMode(final int mode) {
        lockedTable.setAutoResizeMode(mode);  
        scrollTable.setAutoResizeMode(mode);
    }   


    public final Dimension getPreferredScrollableViewportSize() {
        return scrollPane.getPreferredSize();
    }

    public final int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return scrollTable.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    public final boolean getScrollableTracksViewportHeight() {
        return scrollTable.getScrollableTracksViewportHeight();
    }

    public final boolean getScrollableTracksViewportWidth() {
        return scrollTable.getScrollableTracksViewportWidth();
    }

    public final int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return lockedTable.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    public JTable getLockedTable(){

        return lockedTable;
    }

    public JTable getScrollTable(){

        return scrollTable;
    }

    public JScrollPane getScroll(){

        return scrollPane;
    }

    public JViewport getViewport(){
        return viewport;

    }

    public void valueChanged(ListSelectionEvent e) {
    }



    public final void setFrozenColumns(final int numFrozenColumns) {

        // Requests for more columns than the model has are ignored without any error.
        if (numFrozenColumns <= model.getColumnCount()) {
            TableColumnModel scrollColumnModel = scrollTable.getColumnModel();
            TableColumnModel lockedColumnModel = lockedTable.getColumnModel();
            if (frozenColumns < numFrozenColumns) {

                for (int i = frozenColumns; i < numFrozenColumns; i++) {
                        // Freezing more takes columns from the front of the scrolling table and
                        // appends them to the locked table.
                        TableColumn column = scrollColumnModel.getColumn(0);
                        lockedColumnModel.addColumn(column);
                        scrollColumnModel.removeColumn(column);
                }
                lockedTable.setPreferredScrollableViewportSize(lockedTable.getPreferredSize());

            }

            else if (frozenColumns > numFrozenColumns) {

                for (int i = numFrozenColumns; i < frozenColumns; i++) {
                    // Unfreezing moves the last locked column to the front of the scrolling table,
                    // one at a time, so the order is kept.
                    TableColumn column = lockedColumnModel.getColumn(lockedColumnModel.getColumnCount() - 1);
                    scrollColumnModel.addColumn(column);
                    scrollColumnModel.moveColumn(scrollColumnModel.getColumnCount() - 1, 0);
                    lockedColumnModel.removeColumn(column);
                }

                lockedTable.setPreferredScrollableViewportSize(lockedTable.getPreferredSize());

            }
            frozenColumns = numFrozenColumns;
        }

    }

    /**
     * Both indexes are combined positions; a move across the boundary carries the column from one
     * table into the other.
     */
    public final void moveColumn(final int column, final int targetColumn) {

        if (column < frozenColumns && targetColumn < frozenColumns) {
            lockedTable.moveColumn(column, targetColumn);
        }
        else if (column < frozenColumns && targetColumn >= frozenColumns) {

                TableColumn tableColumn = lockedTable.getColumnModel().getColumn(column);
                lockedTable.removeColumn(tableColumn);
                scrollTable.addColumn(tableColumn);
                // The column is appended first and then moved to its target position within the
                // scrolling table.
                scrollTable.moveColumn(scrollTable.getColumnCount() - 1, targetColumn - frozenColumns);

        }
        else if (column >= frozenColumns && targetColumn < frozenColumns) {

            TableColumn tableColumn = scrollTable.getColumnModel().getColumn(column - frozenColumns);
            scrollTable.removeColumn(tableColumn);
            lockedTable.addColumn(tableColumn);
            lockedTable.moveColumn(lockedTable.getColumnCount() - 1, targetColumn);
        }
        else {
            scrollTable.moveColumn(column - frozenColumns, targetColumn - frozenColumns);   
        }

    }
    /**
     * Returns the width needed by a column of the JTable object passed as argument:
     * the widest of its header text and its cell values, plus a margin.
     * @param table - a table for which the width of the column identified 
     * by columnIndex is calculated.
     * @param columnIndex - an index of column.
     * @param isDouble - whether the header name holds two parts separated by "#".
     * @return a width of the column in pixels.
     */
    public int getColumnWidthFromModel(JTable table, int columnIndex, boolean isDouble){
        FontMetrics fm = table.getTableHeader().getFontMetrics(table.getTableHeader().getFont());
        String columnName = table.getModel().getColumnName(columnIndex);
        if(isDouble){
            int indexSeparator = columnName.indexOf("#");
            if(indexSeparator>columnName.length()-indexSeparator){
                columnName = columnName.substring(0,indexSeparator);
            }else{
                columnName = columnName.substring(indexSeparator+1);
            }
        }
        
        int widthHeader = fm.stringWidth(columnName);
        int width = 0;
        String str = null;
        for (int i=0; i < table.getRowCount(); i++) {
            str= null;
            try{
                // Cells that throw, including null values, count as an empty string.
                str= table.getModel().getValueAt(i, columnIndex).toString();
            }catch(Exception e){
                str="";
            }
            width=Math.max(fm.stringWidth(str), width);
        }
        width=Math.max(widthHeader, width);
        return width+20;
    }
    public ProductionBoardSortButtonRenderer getLockedTableSorter(){
        return lockedTableSorter;
    }

        /**
         * Only preferredWidth changes matter; other column property changes are ignored.
         */
        private final class ColumnWidthChangeListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {

        if ("preferredWidth".equals(evt.getPropertyName())) {
                lockedTable.setPreferredScrollableViewportSize(lockedTable.getPreferredSize());
        }
    }
    }
}
