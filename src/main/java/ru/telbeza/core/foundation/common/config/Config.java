package ru.telbeza.core.foundation.common.config;

import java.util.Iterator;
import java.util.Objects;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * A configuration stored in a {@link GBeanI}. The property types are guessed from the values; every
 * property is modifiable.
 */
public class Config implements ConfigI {

	private GBeanI gbean_;

	public Config() {
		gbean_ = new GBean();
	}

	/**
	 * The configuration works on the given gbean itself, not on a copy.
	 */
	public Config(GBeanI gbean) {
		gbean_ = gbean;
	}

	public void init(GBeanI source) {
		// The source is kept itself, as in the constructor, so later changes to it show through.
		gbean_ = source;
	}

	public GBeanI getGBean() {
		return gbean_;
	}

	public void setGBean(GBeanI gbean) {
		gbean_ = gbean;
	}

	public void setProperty(String key, Object value) {
		gbean_.setProperty(key, value);
	}

	public Object getProperty(String key) {
		return gbean_.getProperty(key);
	}

	public void removeProperty(String key) {
		gbean_.removeProperty(key);
	}

	public int getPropertyCount() {
		return gbean_.getPropertyCount();
	}

	@SuppressWarnings("rawtypes")
	public Iterator getKeys() {
		return gbean_.keyIterator();
	}

	/**
	 * Returns the class name, so each configuration class is stored under its own name.
	 */
	public String buildPersistentID() {
		return getClass().getName();
	}

	public PropertyType getPropertyType(String propertyName) {
		// The type is guessed from the current value, so an absent property gets the type guessed
		// for null.
		return PropertyTypes.getDefaultPropertyType(getProperty(propertyName));
	}

	public boolean isPropertyModifiable(String propertyName) {
		return true;
	}

	/**
	 * Configurations have no natural order.
	 */
	public int compareTo(Object o) {
		// Every pair compares as equal, so a sorted set keeps only one configuration, and a stable
		// sort keeps the original order.
		return 0;
	}

	/**
	 * Copies every property of one configuration into another, through the target's setProperty.
	 * Nothing is copied from a null configuration.
	 */
	public static void TransferProperties(ConfigI from, ConfigI to) {
		if (from == null) {
			return;
		}
		for (Iterator<?> it = from.getKeys(); it.hasNext();) {
			String key = (String) it.next();
			// Values are passed as they are, not copied, so mutable values end up shared by both
			// configurations.
			to.setProperty(key, from.getProperty(key));
		}
	}

	/**
	 * Tells whether two configurations hold equal values for the given keys.
	 */
	public static boolean AreEqual(ConfigI config1, ConfigI config2, String... keys) {
		// This also covers two null configurations, which count as equal.
		if (config1 == config2) {
			return true;
		}
		if (config1 == null || config2 == null) {
			return false;
		}
		for (String key : keys) {
			// A key missing from both sides counts as equal. With no keys at all, any two non-null
			// configurations are equal.
			if (!Objects.equals(config1.getProperty(key), config2.getProperty(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hash code of the values of the given keys, consistent with
	 * {@link #AreEqual(ConfigI, ConfigI, String...)}.
	 */
	public static int Hashcode(ConfigI config, String... keys) {
		int hash = 1;
		for (String key : keys) {
			// A missing value adds 0. With no keys the result is 1, and with one key holding "a"
			// it is 31 + "a".hashCode() = 128. A null config throws NullPointerException.
			hash = 31 * hash + Objects.hashCode(config.getProperty(key));
		}
		return hash;
	}
}
