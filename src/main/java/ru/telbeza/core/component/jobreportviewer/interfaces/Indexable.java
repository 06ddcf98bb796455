/*
 * Read-only indexed access: size() elements, each fetched with get(i).
 */
package ru.telbeza.core.component.jobreportviewer.interfaces;

public interface Indexable<T> {
	
	// Read-only interface
	
	int size();

	T get(int i);

}
