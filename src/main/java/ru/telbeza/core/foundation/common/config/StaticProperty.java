package ru.telbeza.core.foundation.common.config;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Declaration of a property of an {@link IndexedConfig}: its key, the class of its values, its type
 * in the user interface, a prototype value (a typical value, used to size displays) and whether it
 * identifies the data (such properties are shown by default).
 */
public class StaticProperty {

	public final String key;

	public final Class<?> jclass;

	public final PropertyType type;

	public final Object prototypeValue;

	/**
	 * Unlike the other fields this is not final, so setAsID can mark a declaration after it is
	 * built. The mark shows in every IndexedConfig built on the same array.
	 */
	public boolean isID;

	public StaticProperty(String key, Class<?> jclass) {
		// The shorter constructors default type and prototype to null and isID to false. A null
		// type makes IndexedConfig guess the type from the value.
		this(key, jclass, null, null, false);
	}

	public StaticProperty(String key, Class<?> jclass, PropertyType type) {
		this(key, jclass, type, null, false);
	}

	public StaticProperty(String key, Class<?> jclass, PropertyType type, Object prototypeValue) {
		this(key, jclass, type, prototypeValue, false);
	}

	public StaticProperty(String key, Class<?> jclass, PropertyType type, Object prototypeValue, boolean isID) {
		this.key = key;
		this.jclass = jclass;
		this.type = type;
		this.prototypeValue = prototypeValue;
		this.isID = isID;
	}

	public void setAsID() {
		isID = true;
	}

	/**
	 * Keys come in declaration order, so keys[i] is the key stored at position i of an
	 * IndexedConfig.
	 */
	public static String[] getKeysArray(StaticProperty[] properties) {
		String[] keys = new String[properties.length];
		for (int i = 0; i < properties.length; i++) {
			keys[i] = properties[i].key;
		}
		return keys;
	}

	public static List<String> getKeysList(StaticProperty[] properties) {
		List<String> keys = new ArrayList<String>(properties.length);
		for (StaticProperty property : properties) {
			keys.add(property.key);
		}
		return keys;
	}
}
