/*
 * Drives SortFilterTable through its filter row, its sorter and its header. The filter row holds
 * one wildcard pattern per column, and patterns on several columns must all match. Matching
 * ignores case and covers the whole cell text, and getFilteredValue_ lists the shown model rows in
 * view order. Sorting keeps ties in model order and is redone when the model changes.
 */
package ru.telbeza.toolkit.gui.sortfiltertable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SortFilterTableTest {

    private DefaultTableModel model;

    private SortFilterTable table;

    @BeforeEach
    void setUp() {
        // Rows 1 and 3 tie on size 2, row 2 has a null size and row 3 an upper-case job name; the
        // tests below depend on these.
        model = new DefaultTableModel(new Object[][] {
                {"line7_a", "Err_Exec", 10},
                {"line7_b", "Ok_Exec", 2},
                {"line8_a", "error", null},
                {"LINE7_c", "Ok_Exec", 2},
        }, new Object[] {"Job", "Exec", "Size"});
        table = new SortFilterTable(model);
    }

    /**
     * Returns the model row indices of the visible rows, in display order.
     */
    private List<Integer> shown() {
        return table.getSortTable().getFilterSortModel().getFilteredValue_();
    }

    @Test
    void filtersCombineWildcardPatternsOnEveryColumnIgnoringCase() throws FilterException {
        FilterTable filters = table.getFilterTable();
        filters.setValueAt("line7_*", 0, 0);
        assertEquals(Arrays.asList(0, 1, 3), shown());
        // The ? stands for one character, here the underscore, and this pattern adds to the job
        // filter.
        filters.setValueAt("ok?exec", 0, 1);
        assertEquals(Arrays.asList(1, 3), shown());
        // The pattern must match the whole value: "err" alone keeps nothing, "*err*" both errors.
        filters.clearFilters();
        filters.setValueAt("err", 0, 1);
        assertEquals(Arrays.asList(), shown());
        filters.setValueAt("*err*", 0, 1);
        assertEquals(Arrays.asList(0, 2), shown());
        // View row 1 now shows model row 2.
        assertEquals("error", table.getSortTable().getValueAt(1, 1));
        filters.clearFilters();
        assertEquals(Arrays.asList(0, 1, 2, 3), shown());
        assertEquals(null, filters.getValueAt(0, 1));
    }

    @Test
    void sortsNumbersByValueTextsIgnoringCaseAndKeepsTheModelOrderOfTies() {
        FilterAndSortModel sorter = table.getSortTable().getFilterSortModel();
        // Ascending puts the null size first and keeps the tied rows 1 and 3 in model order.
        // Descending puts 10 first and null last, but still keeps 1 before 3.
        sorter.sortColumn(2, true);
        assertEquals(Arrays.asList(2, 1, 3, 0), shown());
        sorter.sortColumn(2, false);
        assertEquals(Arrays.asList(0, 1, 3, 2), shown());
        // With case ignored, the order is line7_a, line7_b, LINE7_c, then line8_a.
        sorter.sortColumn(0, true);
        assertEquals(Arrays.asList(0, 1, 3, 2), shown());
    }

    @Test
    void modelChangesAreFilteredAndSortedAgain() {
        FilterAndSortModel sorter = table.getSortTable().getFilterSortModel();
        table.getFilterTable().setValueAt("line7*", 0, 0);
        sorter.sortColumn(2, true);
        model.addRow(new Object[] {"line7_d", "Sub", 1});
        model.addRow(new Object[] {"other", "Sub", 0});
        // New row 4 passes the job filter with size 1 and goes first, while row 5 is filtered out,
        // so four rows show.
        assertEquals(Arrays.asList(4, 1, 3, 0), shown());
        assertEquals(4, sorter.getRowCount());
        // Editing through the sorted view writes to the right model row.
        sorter.setValueAt(50, 0, 2);
        assertEquals(50, model.getValueAt(4, 2));
        assertEquals(Arrays.asList(1, 3, 0, 4), shown());
    }

    @Test
    void headerClickSortsAscendingThenReversesOnTheSameColumn() {
        SortTable sortTable = table.getSortTable();
        JTableHeader header = sortTable.getTableHeader();
        // The click lands five pixels inside the header of the Size column.
        int x = header.getHeaderRect(2).x + 5;
        Vector<Integer> before = sortTable.getFilterSortModel().getFilteredValue_();
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false,
                MouseEvent.BUTTON1));
        assertEquals(Arrays.asList(2, 1, 3, 0), shown());
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false,
                MouseEvent.BUTTON1));
        assertEquals(Arrays.asList(0, 1, 3, 2), shown());
        // The vector taken before the clicks was not reordered by them.
        assertEquals(Arrays.asList(0, 1, 2, 3), before);
    }
}
