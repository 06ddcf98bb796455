package ru.telbeza.core.foundation.common.config;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * A configuration with a fixed set of properties, declared by an array of {@link StaticProperty}
 * and stored by position in that array. Keys that are not declared are ignored.
 */
public class IndexedConfig implements ConfigI {

	/**
	 * The two arrays are parallel: values_[i] holds the value of properties_[i], and both keep the
	 * length given at construction.
	 */
	private final StaticProperty[] properties_;

	private final Object[] values_;

	public IndexedConfig(StaticProperty[] properties) {
		properties_ = properties;
		values_ = new Object[properties.length];
	}

	public StaticProperty[] getStaticProperties() {
		return properties_;
	}

	/**
	 * Returns the position of the property, or -1 if it is not declared.
	 */
	public int indexOfProperty(String key) {
		// This is a linear search, so with duplicated keys only the first declaration is ever
		// found by key.
		for (int i = 0; i < properties_.length; i++) {
			if (properties_[i].key.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An index outside 0 to getPropertyCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Object getProperty(int index) {
		return values_[index];
	}

	public void setProperty(int index, Object value) {
		values_[index] = value;
	}

	public Object getProperty(String key) {
		int index = indexOfProperty(key);
		return index < 0 ? null : values_[index];
	}

	/**
	 * A key that is not declared is ignored.
	 */
	public void setProperty(String key, Object value) {
		int index = indexOfProperty(key);
		if (index >= 0) {
			values_[index] = value;
		}
	}

	/**
	 * Number of declared properties.
	 */
	public int getPropertyCount() {
		// Counts every declared property, whether it has a value or not.
		return properties_.length;
	}

	public String[] getKeyArray() {
		return StaticProperty.getKeysArray(properties_);
	}

	@SuppressWarnings("rawtypes")
	public List getKeyList() {
		return Arrays.asList(getKeyArray());
	}

	@SuppressWarnings("rawtypes")
	public Iterator getKeys() {
		return getKeyList().iterator();
	}

	/**
	 * Returns a new map of the declared keys to their values; changing it does not change this
	 * configuration.
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < properties_.length; i++) {
			map.put(properties_[i].key, values_[i]);
		}
		return map;
	}

	/**
	 * Takes the values of the declared keys that the gbean holds.
	 */
	public void init(GBeanI source) {
		for (StaticProperty property : properties_) {
			// Only keys the gbean holds are copied, so a declared property missing from the gbean
			// keeps its current value instead of being cleared.
			if (source.containsKey(property.key)) {
				setProperty(property.key, source.getProperty(property.key));
			}
		}
	}

	/**
	 * Returns a new gbean holding the properties that have a value.
	 */
	public GBeanI getGBean() {
		GBean gbean = new GBean();
		for (Iterator<?> it = getKeys(); it.hasNext();) {
			String key = (String) it.next();
			Object value = getProperty(key);
			// Null values are left out, so the gbean has no key at all for an unset property.
			if (value != null) {
				gbean.setProperty(key, value);
			}
		}
		return gbean;
	}

	/**
	 * The class name, as for {@link Config#buildPersistentID()}.
	 */
	public String buildPersistentID() {
		return getClass().getName();
	}

	/**
	 * The declared type, or a type guessed from the value if none is declared.
	 */
	public PropertyType getPropertyType(String propertyName) {
		int index = indexOfProperty(propertyName);
		if (index >= 0 && properties_[index].type != null) {
			return properties_[index].type;
		}
		// For an undeclared name getProperty returns null, so the type is guessed from null.
		return PropertyTypes.getDefaultPropertyType(getProperty(propertyName));
	}

	public boolean isPropertyModifiable(String propertyName) {
		return true;
	}

	/**
	 * Every instance compares equal to everything, so a stable sort keeps such configurations in
	 * their input order.
	 */
	public int compareTo(Object o) {
		return 0;
	}
}
