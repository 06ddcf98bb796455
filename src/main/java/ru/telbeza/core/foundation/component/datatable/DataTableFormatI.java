package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * Interface define the way to generate for Model DataTable.
 * Combine functions which present how Object change bounded with JTable and
 * how Object displayed and filtered in JTable component.
 *
 * @param <T> object type for display in DataTable
 */
public interface DataTableFormatI<T> extends AdvancedTableFormat<T>, WritableTableFormat<T> {

    /**
     * Change configuration for table
     *
     * @param conf configuration
     */
    void setConfig(ConfigI conf);

    /**
     * Get a current configuration of table
     *
     * @return Configuration of table
     */
    ConfigI getConfig();

    /**
     * Get object with filter associated with a column, can be null.
     *
     * @param property name of column
     * @return property matcher or null
     */
    PropertyMatcherI<T> providePropertyMatcher(String property);

    /**
     * Get object for displaying value in column, can be null.
     *
     * @param property name of column
     * @return converter, return null is value must display without any format
     */
    ValueFormatter<T> provideValueFormatter(String property);

    /**
     * Get matcher editor for column, can be null.
     *
     * @param property name of column
     * @return matcher editor or null
     */
    MatcherEditorI<T> provideMatcherEditor(String property);

    /**
     * Indicate whether the default sorted column is displayed
     *
     * @return whether the default sorted column is displayed
     */
    boolean isDefaultSortedColumnVisible();

    /**
     * Get a column number which is used for default sorting
     * when user on any reason delete all sorting column
     *
     * @return column id or -1 if not defined
     */
    int getDefaultColumnComparatorIndex();

    /**
     * Get a sort order for default column
     * when user on any reason delete all sorting column
     *
     * @return true in case of reverse and false otherwise
     */
    boolean isDefaultColumnComparatorReverse();
}
