package ru.telbeza.core.component.spreadsheet.sort;

import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;

/**
 * One spreadsheet row, ordered by the sort model's criteria in priority order. Sorting these gives
 * the new row order.
 */
public class TableLine implements Comparable<TableLine> {
  private int index_;
  private DynamicTableModelI tableModel_;
  private SortTableModel sortModel_;

  public TableLine(int index, DynamicTableModelI tableModel, SortTableModel sortModel) {
    index_ = index;
    tableModel_ = tableModel;
    sortModel_ = sortModel;
  }

  /**
   * Criteria are checked in priority order, skipping the rows set to no sort; the first non-zero
   * comparison decides. A null on this side ranks after the other row and a null on the other side
   * ranks before it, so nulls go last. When both are null, the next criterion decides.
   */
  public int compareTo(TableLine other) {
	int nbSortCompo = sortModel_.getRowCount();
    for (int i = 0; i < nbSortCompo; i++) {
      if (sortModel_.getOrder(i) == SortTableModel.NO_SORT_ORDER) {
        continue;
      }
      Comparable thisValue = (Comparable) tableModel_.getValueAt(index_, sortModel_.getSortColumnIndexAt(i));
      Comparable otherValue = (Comparable) other.tableModel_.getValueAt(other.index_, other.sortModel_.getSortColumnIndexAt(i));
      if (thisValue == null) {
        if (otherValue == null) {
          continue;
        }
        return 1;
      }
      if (otherValue == null) {
        return -1;
      }
      int result = thisValue.compareTo(otherValue);
      if (result != 0) {
        // The raw comparison is negated for a descending criterion.
        return (sortModel_.isSortColumnAscending(i) ? (result) : (-result));
      }
    }
    return 0;
  }

  public int getIndex() {
    return index_;
  }

  @Override
  public String toString() {
    return "Index = " + index_;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    TableLine other = (TableLine) obj;
    // Rows are equal when every sort key compares equal, not when they have the same index.
    return other.compareTo(this) == 0;
  }

  /**
   * Hashes the same sort-key values that equals compares, so rows that are equal get equal hashes.
   */
  @Override
  public int hashCode() {
    int h = 5841393;
    int nbSortCompo = sortModel_.getRowCount();
    for (int i = 0; i < nbSortCompo; i++) {
      if (sortModel_.getOrder(i) == SortTableModel.NO_SORT_ORDER) {
        continue;
      }
      Object value = tableModel_.getValueAt(index_, sortModel_.getSortColumnIndexAt(i));
      h = 31 * h + (value == null ? 0 : value.hashCode());
    }
    return h;
  }
}
