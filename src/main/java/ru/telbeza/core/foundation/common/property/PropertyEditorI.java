package ru.telbeza.core.foundation.common.property;

import java.awt.Component;

/**
 * Interface that defines a property editor.
 * <p>
 * In order to create a new property type, this class should be implemented.
 * </p>
 */
public interface PropertyEditorI<T> {

	/**
	 * Initialize the editor with needed informations.
	 */
	void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI);

	/**
	 * Reset fields in the editor with the given propertyType and value.
	 */
	void reset(PropertyType propertyType, T value);

	/**
	 * Returns the component GUI associated to this editor.
	 */
	Component getEditorComponent();

	/**
	 * Returns the editor value.
	 */
	T getValue();

	/**
	 * Set the editor value.
	 */
	void setValue(T value);

	/**
	 * Return true if the value is valid
	 */
	boolean isValid();

	/**
	 * Allow or forbid the user to edit data.
	 */
	void allowEdition(boolean allow);

	/**
	 * Reports whether the editor component keeps a fixed height.
	 */
	boolean hasFixedHeight();

	/**
	 * Return user-defined object.
	 */
	Object getUserObject();

	/**
	 * Set user-defined object
	 */
	void setUserObject(Object object);

	/**
	 * Returns the custom components.
	 */
	Component[] getCustomComponents();
}
