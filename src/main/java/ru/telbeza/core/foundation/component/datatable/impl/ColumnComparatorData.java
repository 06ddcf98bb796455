/*
 * Immutable value pairing a column name, possibly null, with a reverse flag; two instances are
 * equal only when both parts match.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

/**
 * Sort of a table on one column: the column name and whether the order is reversed.
 */
public class ColumnComparatorData {

    private final String columnName_;
    private final boolean reverse_;

    public ColumnComparatorData(String columnName, boolean reverse) {
        columnName_ = columnName;
        reverse_ = reverse;
    }

    public String getColumnName() {
        return columnName_;
    }

    public boolean isReverse() {
        return reverse_;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnComparatorData)) {
            return false;
        }
        ColumnComparatorData other = (ColumnComparatorData) obj;
        return reverse_ == other.reverse_
            && (columnName_ == null ? other.columnName_ == null : columnName_.equals(other.columnName_));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: same name and flag give the same hash; for a name with hash h, a
        // reversed sort hashes to 31h + 1 and a forward one to 31h.
        return (columnName_ == null ? 0 : columnName_.hashCode()) * 31 + (reverse_ ? 1 : 0);
    }
}
