package ru.telbeza.core.foundation.common.property.editors.swing.util;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * Combo box model over the items of an ItemProvider: the list is the provider's, so items added
 * or removed through the model go to the provider.
 */
public class PluggableComboBoxModel extends AbstractListModel implements MutableComboBoxModel {

	private final ItemProvider provider_;
	private Object selected_;

	public PluggableComboBoxModel(ItemProvider provider) {
		provider_ = provider;
	}

	public int getSize() {
		return provider_.getItemCount();
	}

	public Object getElementAt(int index) {
		return provider_.getItemAt(index);
	}

	public Object getSelectedItem() {
		return selected_;
	}

	public void setSelectedItem(Object item) {
		// Only a real change, judged by equals, fires an event. The range -1 to -1 is the Swing
		// convention for a change of selection.
		if (selected_ == null ? item != null : !selected_.equals(item)) {
			selected_ = item;
			fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * @return the index of the item in the provider, or -1
	 */
	@SuppressWarnings("unchecked")
	public int getIndexOf(Object item) {
		return provider_.indexOf(item);
	}

	@SuppressWarnings("unchecked")
	public void addElement(Object item) {
		provider_.addItem(item);
		// The provider is taken to append at its end, so the new item is reported at getSize()-1.
		int index = getSize() - 1;
		fireIntervalAdded(this, index, index);
		// The first item added to an empty model with no selection becomes selected.
		if (getSize() == 1 && selected_ == null) {
			setSelectedItem(item);
		}
	}

	@SuppressWarnings("unchecked")
	public void insertElementAt(Object item, int index) {
		// Inserting never changes the selection, even into an empty model.
		provider_.insertItemAt(item, index);
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Removes the item; when it was selected, its neighbour (the previous one, or the next for the
	 * first item) becomes selected.
	 */
	public void removeElement(Object item) {
		int index = getIndexOf(item);
		if (index >= 0) {
			removeElementAt(index);
		}
	}

	public void removeElementAt(int index) {
		Object item = getElementAt(index);
		if (item == selected_ || (item != null && item.equals(selected_))) {
			// The new selection is picked before the removal, while the neighbour's index is still
			// valid. For example, with 3 items, removing index 0 selects the item at 1 and
			// removing index 2 selects the item at 1.
			setSelectedItem(getSize() == 1 ? null : getElementAt(index == 0 ? 1 : index - 1));
		}
		provider_.removeItemAt(index);
		fireIntervalRemoved(this, index, index);
	}
}
