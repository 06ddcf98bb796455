/*
 * Backs the find combo box with a short history, shown newest first. Items are stored oldest to
 * newest, and every public index is a display index counted from the newest end, so index 0 is the
 * last stored item. Selecting a different item moves it to the newest end.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class FindReplaceComboBoxModel extends AbstractListModel implements ComboBoxModel {
  private ArrayList itemList_ = new ArrayList(5);
  private Object selectedItem_;

  @Override
  public void setSelectedItem(Object anItem) {
    // Selecting the item that is already selected, by equals, does nothing. Any other choice
    // removes an earlier equal entry and re-adds the item as the newest.
    if ((selectedItem_ != null && !selectedItem_.equals(anItem))
        || selectedItem_ == null && anItem != null) {
      itemList_.remove(anItem);
      itemList_.add(anItem);
      selectedItem_ = anItem;
      fireContentsChanged(this, -1, -1);
    }
  }

  @Override
  public Object getSelectedItem() {
    return selectedItem_;
  }

  @Override
  public int getSize() {
    return itemList_.size();
  }

  @Override
  public Object getElementAt(int index) {
    // Most recent item first
    if (index >= 0 && index < itemList_.size()) {
      // With three stored items, display index 0 reads storage position 2, and index 2 reads
      // storage position 0.
      return itemList_.get(itemList_.size() - 1 - index);
    }
    else {
      return null;
    }
  }

  public void addElement(Object item) {
    // At five entries, the oldest one, at storage position 0, is dropped before the new item is
    // added and selected.
    if (itemList_.size() >= 5) {
      itemList_.remove(0);
    }
    itemList_.add(item);
    selectedItem_ = item;
    fireIntervalAdded(this, itemList_.size() - 1, itemList_.size() - 1);
  }

  public int getIndexOf(Object item) {
    int index = itemList_.indexOf(item);
    // For example, an item at storage position 1 of four maps to display index 2.
    return itemList_.size() - 1 - index;
  }

  public void removeAllElements() {
    if (itemList_.size() > 0) {
      int firstIndex = 0;
      int lastIndex = itemList_.size() - 1;
      itemList_.clear();
      selectedItem_ = null;
      fireIntervalRemoved(this, firstIndex, lastIndex);
    }
    else {
      selectedItem_ = null;
    }
  }

  public void removeElement(Object item) {
    int index = itemList_.indexOf(item);
    if (index != -1) {
      removeElementAt(itemList_.size() - 1 - index);
    }
  }

  public void removeElementAt(int index) {
    // The selection is compared by identity, and this is done before the list shifts.
    boolean wasSelected = getElementAt(index) == selectedItem_;

    // Converts the display index to the storage position before removing.
    itemList_.remove(itemList_.size() - 1 - index);

    fireIntervalRemoved(this, index, index);

    if (wasSelected) {
      if (getSize() == 0) {
        selectedItem_ = null;
        fireContentsChanged(this, -1, -1);
      }
      else if (index == 0) {
        setSelectedItem(getElementAt(0));
      }
      else {
        setSelectedItem(getElementAt(index - 1));
      }
    }
  }

  public boolean contains(Object item) {
    return itemList_.contains(item);
  }
}
