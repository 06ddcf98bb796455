package ru.telbeza.core.foundation.common.config;

import java.util.Iterator;

import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * A configuration: named properties, each with a {@link PropertyType} that says how the user
 * interface shows and edits it, and whether it may be modified. Its content can be taken from and
 * given as a {@link GBeanI}.
 */
@SuppressWarnings("rawtypes")
public interface ConfigI extends Comparable {

	/**
	 * Sets the properties of this configuration from the gbean.
	 */
	void init(GBeanI source);

	/**
	 * Returns the properties of this configuration as a gbean.
	 */
	GBeanI getGBean();

	/**
	 * Config.TransferProperties copies through this method, so an implementation can check or
	 * convert values here.
	 */
	void setProperty(String key, Object value);

	Object getProperty(String key);

	/**
	 * Iterates over the property keys (Strings).
	 */
	Iterator getKeys();

	/**
	 * Returns the identifier under which this configuration is stored, or null if it cannot be
	 * stored.
	 */
	String buildPersistentID();

	PropertyType getPropertyType(String propertyName);

	/**
	 * Returning false marks a property read-only; Config always returns true.
	 */
	boolean isPropertyModifiable(String propertyName);
}
