/*
 * Holds a spreadsheet's sort criteria as an editable two-column property table, with one row per
 * criterion in priority order. Two parallel int lists hold each row's spreadsheet model column
 * index and its order code. Each method that adds, removes or sets a row touches both lists, so
 * their sizes stay equal. Column 0 is shown and edited as the spreadsheet's TableColumnProperties,
 * and column 1 as one of three order names whose list positions equal the order codes. Rows set to
 * no sort stay in the table but are skipped when counting active criteria.
 */
package ru.telbeza.core.component.spreadsheet.sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelListener;

import org.apache.commons.collections.primitives.ArrayIntList;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.TableColumnProperties;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.propertyTable.PropertyTableModelI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class SortTableModel implements PropertyTableModelI, ModelI {
  protected static final ImageIcon ASC_ICON = ImageIconService.getGaiaIcon("sort_up.png");
  protected static final ImageIcon DESC_ICON = ImageIconService.getGaiaIcon("sort_down.png");
  protected static final ImageIcon NO_SORT_ICON = ImageIconService.getGaiaIcon("sort.png");
  protected static final ImageIcon WARNING_ICON =
      new ImageIcon(SortTableModel.class.getResource("/ru/telbeza/core/component/spreadsheet/sort/resources/images/warning.gif"));

  /**
   * These codes double as positions in orderName_, so 0 is "Ascending", 1 is "Descending" and 2 is
   * "No sort". Changing either the codes or the name order breaks getValueAt and setValueAt.
   */
  protected static final int ASCENDING_ORDER = 0;
  protected static final int DESCENDING_ORDER = 1;
  protected static final int NO_SORT_ORDER = 2;

  /**
   * Row i of the table is columns_.get(i) paired with order_.get(i). A column value of -1 is what
   * removeSortEntry treats as a row with no column chosen.
   */
  private ArrayIntList columns_;
  private ArrayIntList order_;
  private SpreadSheetTableModel spreadsheetModel_;
  private PropertyType orderPropertyType_;
  private List<String> orderName_ = new ArrayList<String>(3);

  public SortTableModel(SpreadSheetTableModel tableModel) {
    columns_ = new ArrayIntList();
    order_ = new ArrayIntList();
    spreadsheetModel_ = tableModel;
    orderName_.add("Ascending");
    orderName_.add("Descending");
    orderName_.add("No sort");
    // Built once from the three names and returned for every order cell, unlike the column
    // chooser, which getPropertyType builds again for each row.
    orderPropertyType_ = PropertyTypes.createMonoselectionPropertyType(orderName_);
  }

  /**
   * Appends a criterion at the lowest priority. Duplicate columns are not checked, so the lookup
   * methods below only ever see the first occurrence.
   */
  public void addSortInfos(int column, int order) {
    columns_.add(column);
    order_.add(order);
  }

  /**
   * Overwrites both halves of an existing row, so indexSort must already be a valid row position.
   */
  public void setSortInfosForColumnAt(int indexSort, int columnIndex, int order) {
    columns_.set(indexSort, columnIndex);
    order_.set(indexSort, order);
  }

  /**
   * Changes only the first row holding columnIndex, and does nothing when no row holds it.
   */
  public void setSortInfosForColumnAt(int columnIndex, int order) {
	int nbCol = columns_.size();
    for (int i = 0; i < nbCol; i++) {
      if (columns_.get(i) == columnIndex) {
        order_.set(i, order);
        return;
      }
    }
  }

  /**
   * Returns the row position of the first criterion on columnIndex, or -1 if there is none; for
   * example, columns_ [4, 1] gives 1 for column 1.
   */
  public int isSortDefinedForColumn(int columnIndex) {
	int nbCol = columns_.size();
    for (int i = 0; i < nbCol; i++) {
      if (columns_.get(i) == columnIndex) {
        return i;
      }
    }
    return -1;
  }

  public int getSortColumnIndexAt(int index) {
    return columns_.get(index);
  }

  /**
   * Finds the first row set to no sort, or -1. After resetSort this is 0 whenever any row exists.
   */
  public int getFirstUndefinedSortIndex() {
	int nbCol = columns_.size();
	for (int i = 0; i < nbCol; i++) {
      if (order_.get(i) == NO_SORT_ORDER) {
        return i;
      }
    }
    return -1;
  }

  public int getOrder(int index) {
    return order_.get(index);
  }

  /**
   * A column with no row reads as NO_SORT_ORDER, the same as a row explicitly set to no sort.
   */
  public int getOrderForColumn(int columnIndex) {
    int nbCol = columns_.size();
    for (int i = 0; i < nbCol; i++) {
      if (columns_.get(i) == columnIndex) {
        return getOrder(i);
      }
    }
    return NO_SORT_ORDER;
  }

  public boolean isSortColumnAscending(int index) {
    int order = order_.get(index);
    return (order == ASCENDING_ORDER);
  }

  /**
   * An absent column gives false, so by this result alone callers cannot tell it apart from a
   * descending one.
   */
  public boolean isSortColumnAscendingForColumn(int columnIndex) {
	int nbCol = columns_.size();
    for (int i = 0; i < nbCol; i++) {
      if (columns_.get(i) == columnIndex) {
        return isSortColumnAscending(i);
      }
    }
    return false;
  }

  /**
   * Counts rows that are not NO_SORT_ORDER, in any position.
   */
  public int getSortColumnCount() {
    int nb = 0;
    int nbCol = columns_.size();
    for (int i = 0; i < nbCol; i++) {
      if (order_.get(i) != NO_SORT_ORDER) {
        nb++;
      }
    }
    return nb;
  }

  public void clearModel() {
    columns_.clear();
    order_.clear();
  }

  /**
   * Keeps every row and its column and only sets each order to no sort, whereas clearModel drops
   * the rows themselves.
   */
  public void resetSort() {
	int nbCol = columns_.size();
	for (int i = 0; i < nbCol; i++) {
      order_.set(i, NO_SORT_ORDER);
    }
  }

  @Override
  public PropertyType getPropertyType(int row, int column) {
    if (column == 0) {
      // Offer only the visible columns not already used by the preceding sort rows
      List tableColumn = spreadsheetModel_.getVisibleTableColumnProperties();
      // Row r removes only the columns of rows 0 to r-1. For example, row 2 under rows on columns
      // 3 and 5 loses those two choices but can still offer its own current column.
      for (int i = 0; i < row; i++) {
        TableColumnProperties tabProp = spreadsheetModel_.getTableColumnPropertiesAt(columns_.get(i));
        tableColumn.remove(tabProp);
      }
      return PropertyTypes.createMonoselectionPropertyType(tableColumn);
    }
    else if (column == 1) {
      return orderPropertyType_;
    }
    return PropertyTypes.NONE;
  }

  @Override
  public void insertRowAt(int index) {}

  @Override
  public void removeRowAt(int index) {}

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public int getRowCount() {
    return columns_.size();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return Object.class;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Maps the stored model index back to that column's properties, which is the same form
    // setValueAt expects back.
    if (columnIndex == 0) {
      return spreadsheetModel_.getTableColumnPropertiesAt(columns_.get(rowIndex));
    }
    else if (columnIndex == 1) {
      // The stored order code is used directly as a position in orderName_.
      return orderName_.get(order_.get(rowIndex));
    }
    return null;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // A null edit leaves the row unchanged.
    if (aValue != null) {
      if (columnIndex == 0) {
        TableColumnProperties columnProp = (TableColumnProperties) aValue;
        // Only the model index of the chosen column is stored, not the properties object.
        columns_.set(rowIndex, columnProp.getTableColumn().getModelIndex());
      }
      else if (columnIndex == 1) {
        // Turns the name back into its code by its list position; a value not in the list stores
        // -1.
        order_.set(rowIndex, orderName_.indexOf(aValue));
      }
    }
  }

  @Override
  public String getColumnName(int columnIndex) {
    if (columnIndex == 0) {
      return "Column";
    }
    else if (columnIndex == 1) {
      return "Order";
    }
    return null;
  }

  protected SpreadSheetTableModel getSpreadSheetTableModel() {
    return spreadsheetModel_;
  }

  protected void setSpreadSheetTableModel(SpreadSheetTableModel model) {
    spreadsheetModel_ = model;
  }

  /**
   * If the column has no sort row, the last row without a column is dropped instead, so the row
   * count still follows the visible columns. columns_ and order_ shrink together.
   */
  protected void removeSortEntry(TableColumnProperties tabCol) {
    int index = tabCol.getTableColumn().getModelIndex();
    int row = columns_.indexOf(index);
    if (row < 0) {
      row = columns_.lastIndexOf(-1);
    }
    if (row >= 0) {
      columns_.removeElementAt(row);
      order_.removeElementAt(row);
    }
  }

  /**
   * Listeners are not kept, so edits made through setValueAt raise no table events from this
   * class.
   */
  @Override
  public void addTableModelListener(TableModelListener l) {
  }

  @Override
  public void removeTableModelListener(TableModelListener l) {
  }

  @Override
  public void setReader(ReaderI reader) {
  }

  @Override
  public void setWriter(WriterI writer) {
  }

  @Override
  public ReaderI getReader() throws IOException {
    return null;
  }

  @Override
  public WriterI getWriter() throws IOException {
    return null;
  }

  /**
   * Together with canAddRow and the empty insertRowAt and removeRowAt, this means rows change only
   * through methods such as addSortInfos and removeSortEntry.
   */
  @Override
  public boolean canRemoveRow(int rowIndex) {
    return false;
  }

  @Override
  public boolean canAddRow() {
    return false;
  }
}
