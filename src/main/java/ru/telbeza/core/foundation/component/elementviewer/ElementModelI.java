package ru.telbeza.core.foundation.component.elementviewer;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.foundation.command.ContextI;

/**
 * <code>ElementModelI</code> A representation of an item to select.
 * Despition of business rules (JPOEntity, file, ...).
 * 
 */
public interface ElementModelI extends Comparable<ElementModelI> {

	/**
	 * Return true if the element can be selected else return false.
	 * 
	 * @param context
	 *            the context
	 * 
	 * @return the boolean
	 */
	public boolean isSelectable(ContextI context);

	/**
	 * Return the Name of the element.
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * Set the name of the model.
	 * 
	 * @param name
	 *            the name
	 */
	public void setName(String name);

	/**
	 * Return the property <code>propertyName</code> of the given <code>type</code>.
	 * 
	 * @param <T>
	 *            The abstract type :it should be a <code>Serializable</code>
	 * @param propertyName
	 *            name of the property
	 * @param type
	 *            class of the property
	 * @return property associated to <code>propertyName</code>
	 */
	public <T> List<T> getProperty(String propertyName, Class<T> type);

	/**
	 * Return the Tooltip of the element.
	 * 
	 * @param context
	 *            the context
	 * @return the tooltip
	 */
	public String getTooltip(ContextI context);

	/**
	 * return the icon of the element.
	 * 
	 * @return the icon
	 */
	public Icon getIcon();

	/**
	 * return the foreground color of the element.
	 * 
	 * @return the foreground color
	 */
	public Color getForegroundColor();

	/**
	 * return the font of the element.
	 * 
	 * @return the font
	 */
	public Font getFont();

	/**
	 * return tree icon of this element.
	 * 
	 * @return the tree icon
	 */
	public Icon getTreeIcon();
}
