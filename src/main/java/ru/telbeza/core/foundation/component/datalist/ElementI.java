package ru.telbeza.core.foundation.component.datalist;

import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Represents an element of a DataList object. An element is a collection of properties,
 * each one of them has a Comparable value.
 *
 */
public interface ElementI {

	/**
	 * Returns the value of the given property
	 * @param property the property to return
	 * @return the comparable value
	 */
	public Comparable getElement (String property);

	/**
	 * Returns the properties of the element
	 * @return iterator
	 */
	public Iterator getProperties ();
	
	/**
	 * Gets a representative image of this data 
	 */
	public ImageIcon getDisplayableImage();
}
