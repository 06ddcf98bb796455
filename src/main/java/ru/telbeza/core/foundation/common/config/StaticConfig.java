package ru.telbeza.core.foundation.common.config;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * A configuration whose properties are declared with their {@link PropertyType}. A property set
 * without a type keeps the type it was declared with, or gets one guessed from its value.
 */
public class StaticConfig extends Config {

	private final Map<String, PropertyType> types_ = new HashMap<String, PropertyType>();

	public StaticConfig() {
	}

	/**
	 * Sets the value of a property and declares its type.
	 */
	public void setProperty(String key, Object value, PropertyType type) {
		setProperty(key, value);
		// A null type is stored too; getPropertyType then falls back to the inherited type as if
		// none had been declared.
		types_.put(key, type);
	}

	@Override
	public PropertyType getPropertyType(String propertyName) {
		PropertyType type = types_.get(propertyName);
		return type != null ? type : super.getPropertyType(propertyName);
	}
}
