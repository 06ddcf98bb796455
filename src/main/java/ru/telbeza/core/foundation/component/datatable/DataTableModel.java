/*
 * Holds a DataTable's data as a GlazedLists pipeline: the source event list feeds a sorted list,
 * which feeds a filter list. Both the Swing table model and the selection model read that filter
 * list, so their row indices agree. setSourceList replaces the source contents and then notifies
 * observers with SOURCE_LIST_CHANGED_SIGNAL. The default constructor starts with an empty list and
 * a one-column placeholder format, and setTableFormat installs the real one later. Font and color
 * preferences are also kept here and handed to the header renderer and the configuration dialog.
 */
package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import javax.swing.ListSelectionModel;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * Model class for DataTable. Save all wrapper objects
 * and listener which neccesary for notify DataTable GUI component
 * about changes in the data or filter
 *
 * @param <E> object type in table
 */
public class DataTableModel<E> extends Observable {

    /**
     * Passed as the argument to notifyObservers, so an observer can recognise a source list
     * replacement by comparing against it.
     */
    public static String SOURCE_LIST_CHANGED_SIGNAL = "SOURCE_LIST_CHANGED_SIGNAL";
    private EventList<E> eventList_;
    private SortedList<E> sortedList_;
    private FilterList<E> filterList_;
    /**
     * An alias of filterList_, exposed as the list of rows the table shows.
     */
    private EventList<E> modelList_;
    private EventTableModel<E> tableAdapter_;
    private EventSelectionModel<E> selectionModel_;
    private FontColorPreferences fontColorPrefs_ = FontColorPreferences.createDefaultFontColorPreferences();

    public DataTableModel()
    {
        init(Collections.EMPTY_LIST, new DummyTableFormat<E>());
    }

    private final void init(List<E> data, TableFormat<? super E> tableFormat)
    {
        eventList_ = GlazedLists.eventList(data);
        // Initial order compares String.valueOf of each element, ignoring case, so "apple" comes
        // before "Banana" and a null element sorts as the text "null".
        sortedList_ = new SortedList(eventList_,
                new Comparator<Object>() {

                    public int compare(Object o1, Object o2)
                    {
                        return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
                    }
                });
        filterList_ = new FilterList<E>(sortedList_);
        modelList_ = filterList_;
        // The table model and the selection model both sit on the filter list, so a selected row
        // index refers to the same element the table displays at that row.
        tableAdapter_ = new EventTableModel<E>(filterList_, tableFormat);
        selectionModel_ = new EventSelectionModel<E>(filterList_);
    }

    /**
     * Casts whatever format is set, so a format given to setTableFormat that does not implement
     * DataTableFormatI makes this throw ClassCastException.
     */
    public DataTableFormatI<E> getTableFormat()
    {
        return (DataTableFormatI<E>) tableAdapter_.getTableFormat();
    }

    void setTableFormat(TableFormat<E> tableFormat)
    {
        tableAdapter_.setTableFormat(tableFormat);
    }

    public void setFontColorPreferences(FontColorPreferences f)
    {
        this.fontColorPrefs_ = f;
    }

    public FontColorPreferences getFontColorPreferences()
    {
        return fontColorPrefs_;
    }

    public void setSourceList(List<E> data)
    {
        // Clearing and then adding sends the list changes through the sorted and filtered lists
        // before observers get the signal. setChanged is required, or notifyObservers would notify
        // no one.
        eventList_.clear();
        eventList_.addAll(data);
        setChanged();
        notifyObservers(SOURCE_LIST_CHANGED_SIGNAL);

    }

    EventTableModel<E> getTableAdapter()
    {
        return tableAdapter_;
    }

    ListSelectionModel getSelectionAdapter()
    {
        return selectionModel_;
    }

    public EventList<E> getEventList()
    {
        return eventList_;
    }

    SortedList<E> getSortedList()
    {
        return sortedList_;
    }

    public EventList<E> getModelList()
    {
        return modelList_;
    }

    public FilterList<E> getFilterList()
    {
        return filterList_;
    }

    /**
     * Inner class for save empty data
     *
     * @param <T> object type
     */
    private static class DummyTableFormat<T> implements DataTableFormatI<T> {

        public int getColumnCount()
        {
            return 1;
        }

        public String getColumnName(int column)
        {
            return "Value";
        }

        /**
         * Shows each element itself in the single "Value" column.
         */
        public Object getColumnValue(T baseObject, int column)
        {
            return baseObject;
        }

        public boolean isEditable(T baseObject, int column)
        {
            return false;
        }

        public Class getColumnClass(int column)
        {
            return Object.class;
        }

        public Comparator getColumnComparator(int column)
        {
            return new Comparator<String>() {

                public int compare(String o1, String o2)
                {
                    return o1.compareToIgnoreCase(o2);
                }
            };
        }

        public ConfigI getConfig()
        {
            return null;
        }

        public void setConfig(ConfigI conf)
        {
        }

        public T setColumnValue(T baseObject, Object editedValue, int column)
        {
            return null;
        }

        public PropertyMatcherI<T> providePropertyMatcher(String property)
        {
            return null;
        }

        public ValueFormatter<T> provideValueFormatter(String property)
        {
            return null;
        }

        public MatcherEditorI<T> provideMatcherEditor(String property)
        {
            return null;
        }

        public boolean isDefaultSortedColumnVisible()
        {
            return false;
        }

        /**
         * -1 never equals a real column index, so the header controller never treats any column as
         * the default sort column.
         */
        public int getDefaultColumnComparatorIndex()
        {
            return -1;
        }

        public boolean isDefaultColumnComparatorReverse()
        {
            return false;
        }
    }

    /**
     * Observers are removed first so that none is notified during teardown. The placeholder format
     * is set before the adapter is disposed. Afterwards tableAdapter_ is null, so any later call
     * to getTableFormat or setTableFormat throws NullPointerException.
     */
    void dispose()
    {
        deleteObservers();
        filterList_.dispose();
        tableAdapter_.setTableFormat(new DummyTableFormat<E>());
        tableAdapter_.dispose();
        
        tableAdapter_ = null;
    }

   
}
