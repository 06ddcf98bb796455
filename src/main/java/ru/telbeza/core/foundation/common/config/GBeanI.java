package ru.telbeza.core.foundation.common.config;

import java.util.Iterator;
import java.util.List;

/**
 * Generic bean: a set of named properties, used to store and pass settings. A gbean may carry a
 * factory key, naming the factory that builds an object from it (see GBeanFactoriesManager).
 * <p>
 * The typed getters cast the stored value; getInt, getLong, getDouble and getBoolean throw a
 * NullPointerException when the property is absent.
 * </p>
 */
public interface GBeanI {

	/**
	 * Returns the stored object without a cast. Use it with containsKey when a property may be
	 * absent, since the typed getters for primitives throw on absence.
	 */
	Object getProperty(String key);

	void setProperty(String key, Object value);

	String getString(String key);

	void setString(String key, String value);

	int getInt(String key);

	void setInt(String key, int value);

	long getLong(String key);

	void setLong(String key, long value);

	double getDouble(String key);

	void setDouble(String key, double value);

	boolean getBoolean(String key);

	void setBoolean(String key, boolean value);

	GBeanI getGBean(String key);

	void setGBean(String key, GBeanI value);

	/**
	 * Raw on purpose: callers cast the result to the list type they stored.
	 */
	@SuppressWarnings("rawtypes")
	List getList(String key);

	void setList(String key, List<?> value);

	/**
	 * Tells an absent property apart before calling getInt, getLong, getDouble or getBoolean,
	 * which throw a NullPointerException on one.
	 */
	boolean containsKey(String key);

	void removeProperty(String key);

	/**
	 * Iterates over the keys in the order they were first set.
	 */
	Iterator<String> keyIterator();

	int getPropertyCount();

	/**
	 * Returns the key of the factory that builds an object from this gbean, or null.
	 */
	String getFactoryKey();
}
