/*
 * Reports selected items as a list, a single item and a count.
 */
package ru.telbeza.core.foundation.model;

import java.util.List;

public interface SelectionI<T> {
	public List<T> getMultipleSelection();
	public T getSingleSelection();
	public int getSelectionCount();
}
