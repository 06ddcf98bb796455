package ru.telbeza.core.foundation.component.propertyTable;

import javax.swing.AbstractListModel;

/**
 * The data model for button row header
 * 
 */
public class ButtonRowHeaderListModel extends AbstractListModel {

  /** the model that the model powered */
  private PropertyTableModelI tableModel_;

  /**
   * Constructor
   * 
   * @param tableModel
   *          the model that the model powered
   */
  public ButtonRowHeaderListModel(PropertyTableModelI tableModel) {
    tableModel_ = tableModel;
  }

  @Override
  public int getSize() {
    return tableModel_.getRowCount();
  }

  @Override
  public Object getElementAt(int index) {
    // get rows count
    int rowCount = getSize();
    // if index respond to add row button
    if (index == rowCount - 1 && tableModel_.canAddRow()) {
      return "+";
    }
    // otherwise return (maiby disabled) remove row button
    return tableModel_.canRemoveRow(index) ? "-" : "";
  }
}
