/*
 * Serves an ItemProvider from a caller-supplied List, forwarding every count, lookup, add, insert
 * and removal straight to it. Subclasses supply item naming, editing and creation.
 */
package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.util.List;

public abstract class AbstractListItemProvider<T> implements ItemProvider<T> {

	List<T> list_;
	
	public AbstractListItemProvider(List<T> list) {
		// Keeps the given list itself, not a copy, so changes made here show in the caller's list
		// and the reverse.
		list_ = list;
	}
	
	@Override
	public void addItem(T item) {
		list_.add(item);
		
	}

	@Override
	public T getItemAt(int index) {
		return list_.get(index);
	}

	@Override
	public int getItemCount() {
		return list_.size();
	}

	@Override
	public int indexOf(T item) {
		return list_.indexOf(item);
	}

	@Override
	public void insertItemAt(T item, int index) {
		list_.add(index, item);
	}

	@Override
	public void removeAllItems() {
		list_.clear();		
	}

	@Override
	public void removeItem(T obj) {
		// Removes only the first element equal to obj and leaves the list unchanged if none
		// matches.
		list_.remove(obj);
	}

	@Override
	public void removeItemAt(int index) {
		list_.remove(index);
	}
}
