package ru.telbeza.core.foundation.component.propertyTable;

import javax.swing.table.TableModel;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Interface to access to the table model
 * 
 * 
 */
public interface PropertyTableModelI extends TableModel, ModelI {

  /**
   * Method retrieves the property type for cellet at given row and column
   * 
   * @param row
   *          the value of row
   * @param column
   *          the value of column
   * @return the type of the cell
   */
  PropertyType getPropertyType(int row, int column);

  /**
   * Method inserts the row at the given index of rows of the table
   * 
   * @param indexOfRow
   *          the index of the row to insert at
   */
  void insertRowAt(int indexOfRow);

  /**
   * Method removes the row at the given index of rows of the table
   * 
   * @param indexOfRow
   *          the index of the row to be removed
   */
  void removeRowAt(int indexOfRow);

  /**
   * Method checks wheter the table row can be removed or not
   * 
   * @param indexOfRow
   *          the index of the row to be removed
   * @return true if the table row can be removed, false otherwise
   */
  boolean canRemoveRow(int indexOfRow);

  /** @return true if row can be added, false otherwise */
  boolean canAddRow();
}
