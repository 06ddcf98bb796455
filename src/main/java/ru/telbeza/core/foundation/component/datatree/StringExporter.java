package ru.telbeza.core.foundation.component.datatree;

/**
 * Turns the data of a tree node into the string exported by a drag.
 */
public interface StringExporter {

	/**
	 * obj is the data the node stands for; the result is the text the drag carries.
	 */
	String exportToString(Object obj);
}
