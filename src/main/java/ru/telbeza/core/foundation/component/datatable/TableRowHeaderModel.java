/*
 * List model over the data table's filtered list, so its size and elements follow the rows
 * currently shown. It reads the list on every call, keeping no copy, and cannot be used after
 * dispose clears the table.
 */
package ru.telbeza.core.foundation.component.datatable;

import javax.swing.AbstractListModel;

public class TableRowHeaderModel<E> extends AbstractListModel {
	private DataTable<E> dataTable_;

	public TableRowHeaderModel(DataTable<E> table) {
		dataTable_ = table;
	}

	@Override
	public int getSize() {
		return dataTable_.getModel().getFilterList().size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public E getElementAt(int index) {
		return dataTable_.getModel().getFilterList().get(index);
	}
	
	void dispose() {
		dataTable_ = null;
	}
}
