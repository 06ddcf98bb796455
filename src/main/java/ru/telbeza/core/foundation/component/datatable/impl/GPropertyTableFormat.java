/*
 * Maps IndexedConfig rows onto columns chosen from a fixed array of static properties, and keeps
 * an optional default sort column with a reverse flag. visibleNames_ and visibleIndices_ are
 * parallel arrays: the property key shown in each column and the property index read for it. A
 * default sort column that is not among the chosen columns is appended as an extra last column,
 * both on construction and in setConfig. getConfig exposes the column choice and sort spec as an
 * editable config; setConfig reads one back and matches names either raw or translated. The format
 * also hands out per-column comparators, matchers and matcher editors.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

import ca.odell.glazedlists.GlazedLists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.IndexedConfig;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.ConditionalValue;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.datatable.DataTableFormatI;
import ru.telbeza.core.foundation.component.datatable.MatcherEditorI;
import ru.telbeza.core.foundation.component.datatable.PropertyMatcherI;
import ru.telbeza.utils.Translator;

public class GPropertyTableFormat<T extends IndexedConfig> implements
        DataTableFormatI<T> {

    private static final String COLUMNS_KEY = Translator.translate("COLUMNS");
    public static final String DEF_SORTED_COLUMN_KEY = Translator.translate("DEFINE_DEFAULT_SORTING_COLUMN");

    private final StaticProperty[] allProps_;
    private String[] visibleNames_;
    private int[] visibleIndices_;
    /**
     * Index into allProps_ of the default sort column, or -1 when there is none.
     */
    private int sortedIndice_;
    private ColumnComparatorData ccData_;
    /**
     * True when the sort column is among the chosen columns, so that no extra column is appended.
     */
    private boolean isDefaultSortedColumnVisible_=false;

    public GPropertyTableFormat(StaticProperty[] props, int[] indices, int sortedIndice,boolean reverse) {
        // Decides whether the sort column is already among the requested indices.
        for (int i:indices){
            if (i==sortedIndice){
                isDefaultSortedColumnVisible_=true;
                break;
            }
        }
        allProps_ = props;
        sortedIndice_=sortedIndice;
        // Example: indices {0,2} with sortedIndice 3 give visibleIndices_ {0,2,3}, with the key of
        // property 3 as the last name; sortedIndice 2 keeps {0,2}; -1 keeps {0,2} and sets no sort
        // spec.
        String sortedName=(sortedIndice_!=-1)?props[sortedIndice].key:null;
        ccData_=(sortedName==null)?null: new ColumnComparatorData(sortedName, reverse);
        visibleNames_ = (isDefaultSortedColumnVisible_||sortedName==null)?new String[indices.length]:new String[indices.length+1];
        visibleIndices_ = (isDefaultSortedColumnVisible_||sortedName==null)?new int[indices.length]:new int[indices.length+1];
        System.arraycopy(indices, 0, visibleIndices_, 0, indices.length);
        if (!isDefaultSortedColumnVisible_&&sortedName!=null)
            visibleIndices_[indices.length] = sortedIndice_;
        for (int i = 0; i < (indices.length); ++i) {
            visibleNames_[i] = props[indices[i]].key;
        }
        if (!isDefaultSortedColumnVisible_&&sortedName!=null)
            visibleNames_[indices.length] = sortedName;
    }

    public int getColumnCount() {
        return visibleNames_.length;
    }

    public String getColumnName(int column) {
        // Out-of-range positions get an empty name instead of an array index error.
        if (column < 0 || column >= visibleNames_.length)
            return "";
        else
        return visibleNames_[column];
    }

    /**
     * column is a visible position, translated here to the property index read from the row.
     */
    public Object getColumnValue(T baseObject, int column) {
        return baseObject.getProperty(visibleIndices_[column]);
    }

    public StaticProperty[] getAllProperties() {
        return allProps_;
    }

    public Class getColumnClass(int column) {
        return allProps_[visibleIndices_[column]].jclass;
    }

    /**
     * Which Comparator to use for the column given by index <code>column</code>.
     * We distinct two cases:
     * 1. If we have a column containing Strings, we lexicographically sort it
     * ignoring the case.
     * 2. Otherwise we use the standard methods defined on the column's class.
     * @param column int
     * @return Comparator
     */
    public Comparator getColumnComparator(int column) {
        if(getColumnClass(column).getName().equals("java.lang.String"))
        {
            // Nulls sort before any value and two nulls are equal; non-null values are compared by
            // their toString text, so "apple" comes before "Banana".
            return new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    if(o1 == null && o2 != null){
                        return -1;
                    }
                    else if(o1 != null && o2 == null){
                        return 1;
                    }
                    else if(o1 == null && o2 == null){
                        return 0;
                    }
                    else{
                        String s1 = o1.toString();
                        String s2 = o2.toString();
                        return s1.compareToIgnoreCase(s2);
                    }
                }
            };
        }
        else
            return GlazedLists.comparableComparator();
    }

    public ConfigI getConfig() {
        // Builds a new config snapshot from the current fields on each call.
        return new FormatConfig(allProps_, visibleIndices_,sortedIndice_,ccData_);
    }

    public void setConfig(ConfigI conf) {
        // Without a sort entry, the listed names become the columns in their given order, each
        // mapped to a property index (-1 for unknown names), and the sort settings stay as they
        // were.
        List<String> visibleColumns = (List<String>) conf.getProperty(COLUMNS_KEY);
        ConditionalValue v=(ConditionalValue) conf.getProperty(DEF_SORTED_COLUMN_KEY);
        if (v==null){
            int n = visibleColumns.size();
            int[] newIndices = new int[n];
            String[] newNames = new String[n];
            for (int i = 0; i < n; i++) {
                String column = visibleColumns.get(i);
                int index = indexByName(column);
                newNames[i] = column;
                newIndices[i]=index;
            }
            visibleIndices_ = newIndices;
            visibleNames_ = newNames;
        }else{
            // A true condition takes the sort spec from the conditioned value; a false one sets
            // ccData_ to null, so no column is appended.
            boolean condition=(Boolean)v.getConditionValue();
            String defaultSortedColumn=null;
            if (v!=null){
                ccData_ = (condition)?(ColumnComparatorData) v.getConditionedValue():null;
                defaultSortedColumn = (condition)?ccData_.getColumnName():null;
            }
            // The sort column counts as visible when it is listed under either its raw or its
            // translated name.
            if (defaultSortedColumn!=null)
                isDefaultSortedColumnVisible_=columnIn(visibleColumns, defaultSortedColumn)!=-1;
            int n = (isDefaultSortedColumnVisible_||defaultSortedColumn==null)?visibleColumns.size():visibleColumns.size()+1;
            List<String> newNames = new ArrayList<String>(n);
            int[] newIndices = new int[n];
            newNames.addAll(visibleColumns);
            // A hidden sort column is appended last, as in the constructor.
            if (!isDefaultSortedColumnVisible_&&defaultSortedColumn!=null){
                newNames.add(defaultSortedColumn);
            }
            for (int i=0;i<n;i++){
                int index=indexByName(newNames.get(i));
                newIndices[i]=index;
            }
            visibleIndices_=newIndices;
            visibleNames_=newNames.toArray(new String[n]);
            // With no sort column this is indexByName(null), which matches no key and gives -1.
            sortedIndice_=indexByName(defaultSortedColumn);
        }
    }

    /**
     * Position of the column in the list under its raw or translated name; -1 when it is absent.
     */
    private int columnIn(List<String> columns, String name) {
        int index = indexByName(name);
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            if (column.equals(name) || (index != -1 && indexByName(column) == index)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact keys are tried over all properties before any translation, so a raw key wins over
     * another property's translation that happens to equal it; -1 if neither pass matches.
     */
    public int indexByName(String name) {
        for (int i = 0; i < allProps_.length; ++i) {
            if (allProps_[i].key.equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < allProps_.length; ++i) {
            if (Translator.translate(allProps_[i].key).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same two-pass lookup as indexByName, but over the visible columns, giving a column position.
     */
    public int columnByName(String name) {
        for (int i = 0; i < visibleNames_.length; ++i) {
            if (visibleNames_[i].equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < visibleNames_.length; ++i) {
            if (Translator.translate(visibleNames_[i]).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public PropertyMatcherI<T> providePropertyMatcher(String property) {
        return new GPropertyMatcher<T>(this, columnByName(property));
    }

    public ValueFormatter<T> provideValueFormatter(String property) {
        PropertyType t = this.getPropertyType(property);
        if (t != null) {
            return (ValueFormatter<T>) t.getFormatter();
        }
        return null;
    }

    /**
     * Used by the matcher constructor and the provide methods; returns null for names that match
     * no property.
     */
    PropertyType getPropertyType(String property) {
        int index = indexByName(property);
        if (index >= 0 && index < allProps_.length){
            return allProps_[index].type;
        }
        return null;
    }

    public MatcherEditorI<T> provideMatcherEditor(String property) {
        return new GPropertyMatcherEditor(this,getPropertyType(property),columnByName(property));
    }

    /**
     * Rows are read-only here: no cell is editable, and setColumnValue ignores the edit and
     * returns null.
     */
    public boolean isEditable(T baseObject, int column) {
        return false;
    }

    public T setColumnValue(T baseObject, Object editedValue, int column) {
        return null;
    }

    public int getDefaultColumnComparatorIndex() {
        if (ccData_ == null)
            return -1;
        else {
            String sortedName=ccData_.getColumnName();
            if (sortedName==null) return -1;
            // Position of the sort column among the visible names, or the position just past them
            // when it is not shown; for example, three visible names without it give 3.
            int column = columnIn(Arrays.asList(visibleNames_), sortedName);
            return column != -1 ? column : visibleNames_.length;
        }
    }

    public boolean isDefaultSortedColumnVisible() {
        return isDefaultSortedColumnVisible_;
    }

    public boolean isDefaultColumnComparatorReverse() {
        // Also true when there is no sort spec.
        return ccData_ == null || ccData_.isReverse();
    }

    /**
     * Editable view of the format's settings: a multiselection of translated column names under
     * COLUMNS_KEY, and under DEF_SORTED_COLUMN_KEY a boolean condition guarding a
     * ColumnComparatorData editor built from a single-choice column list and a
     * descending/ascending flag.
     */
    private class FormatConfig extends StaticConfig{
        private final PropertyType type_;
        private final PropertyType sort_;
        private final PropertyType Condsort_;
        private final PropertyType isdef_;
        private final PropertyType reverse_;
        private final PropertyType comparatorColumn_;

        FormatConfig(StaticProperty[] allProps, int[] indices, int sortedIndice, ColumnComparatorData cdata) {
            List<String> columns = new ArrayList<String>(allProps.length);
            for (StaticProperty prop : allProps) {
                columns.add(Translator.translate(prop.key));
            }
            List<String> sortColumns= new ArrayList<String>(columns);
            type_ = PropertyTypes.createMultiselectionPropertyType(columns);
            sort_ = PropertyTypes.createMonoselectionPropertyType(sortColumns);
            reverse_ = PropertyTypes.createCustomBooleanPropertyType(Translator.translate("DESCENDING"),Translator.translate("ASCENDING"));
            comparatorColumn_ = createMultiPropertyType(sort_,reverse_);
            isdef_=PropertyTypes.BOOLEAN;
            // The condition is the boolean type's first operator with the value true.
            Condsort_ = PropertyTypes.createConditionalPropertyType(isdef_, new OperatorValue(isdef_.getOperators()[0],true), comparatorColumn_);
            List<String> visible=new ArrayList<String>();
            for(int index:indices){
                // An appended sort column is left out of the listed columns unless it was chosen,
                // so that setConfig appends it again instead of treating it as chosen.
                if (index!=sortedIndice || isDefaultSortedColumnVisible_){
                    visible.add(columns.get(index));
                }
            }
            setProperty(COLUMNS_KEY, visible);
            // The condition records whether a sort column exists; cdata is passed even when it is
            // null.
            if (sortedIndice!=-1)
                setProperty(DEF_SORTED_COLUMN_KEY, new ConditionalValue(true,cdata));
            else
                setProperty(DEF_SORTED_COLUMN_KEY, new ConditionalValue(false,cdata));
        }

        private PropertyType createMultiPropertyType(PropertyType propertyType1, PropertyType propertyType2) {
            // The default pairs the column list's default with the flag's default, and the init
            // data order matches what ColumnComparatorDataEditor reads: column type first, flag
            // type second.
            PropertyType pt = PropertyTypes.createCustomPropertyType(ColumnComparatorDataEditor.class, new ColumnComparatorData((String) propertyType1.getDefaultValue(),(boolean)(Boolean)(propertyType2.getDefaultValue())));
            Object[] initData = {propertyType1, propertyType2};
            pt.setInitData(initData);
            return pt;
        }

        /**
         * Only the two keys above get custom types; any other name uses StaticConfig's lookup.
         */
        public PropertyType getPropertyType(String propertyName) {
            if (COLUMNS_KEY.equals(propertyName)) {
                return type_;
            } else if (DEF_SORTED_COLUMN_KEY.equals(propertyName)) {
                return Condsort_;
            } else {
                return super.getPropertyType(propertyName);
            }
        }
    }
}
