/*
 * Names items by their toString and marks none as editable. createNewItem yields null and
 * setItemName ignores its call, so no item is created or renamed here.
 */
package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.util.List;

public class DefaultItemProvider<T> extends AbstractListItemProvider<T> {

	public DefaultItemProvider(List<T> items) {
		super(items);
	}

	@Override
	public T createNewItem() {
		return null;
	}

	@Override
	public String getItemName(T item) {
		return item == null ? null : item.toString();
	}

	@Override
	public boolean isItemEditable(T item) {
		return false;
	}

	@Override
	public void setItemName(T item, String name) {
	}

}
