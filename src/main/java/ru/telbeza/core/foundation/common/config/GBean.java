/*
 * Stores named properties plus an optional factory key. Every typed getter and setter reads and
 * writes the same map, and the typed getters cast on read. The copy constructor shares the values,
 * while clone rebuilds nested gbeans and lists recursively.
 */
package ru.telbeza.core.foundation.common.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Map-based {@link GBeanI}. Keys keep the order in which they were first set. Two gbeans are equal
 * when they have the same factory key and the same properties.
 */
public class GBean implements GBeanI {

	private String factoryKey_;

	/**
	 * LinkedHashMap keeps keyIterator in first-insertion order, and setting an existing key again
	 * keeps its position.
	 */
	private final Map<String, Object> properties_ = new LinkedHashMap<String, Object>();

	public GBean() {
	}

	public GBean(String factoryKey) {
		factoryKey_ = factoryKey;
	}

	/**
	 * Shallow copy: the new gbean holds the same values as the given one (see {@link #clone(GBeanI)}
	 * for a deep copy).
	 */
	public GBean(GBeanI copy) {
		// Reads through getFactoryKey and keyIterator, so any GBeanI implementation can be copied,
		// not only GBean.
		factoryKey_ = copy.getFactoryKey();
		for (Iterator<String> it = copy.keyIterator(); it.hasNext();) {
			String key = it.next();
			properties_.put(key, copy.getProperty(key));
		}
	}

	/**
	 * Deep copy: nested gbeans and lists are copied too, other values are shared.
	 * 
	 * @return the copy, or null for a null gbean
	 */
	public static GBean clone(GBeanI bean) {
		if (bean == null) {
			return null;
		}
		GBean result = new GBean(bean.getFactoryKey());
		for (Iterator<String> it = bean.keyIterator(); it.hasNext();) {
			String key = it.next();
			result.properties_.put(key, cloneValue(bean.getProperty(key)));
		}
		return result;
	}

	/**
	 * Recurses into gbeans and list items, so a list of lists of gbeans is copied at every level,
	 * while strings, numbers and other objects are shared.
	 */
	private static Object cloneValue(Object value) {
		if (value instanceof GBeanI) {
			return clone((GBeanI) value);
		}
		if (value instanceof List) {
			// The copy is always an ArrayList, whatever list type the source used.
			List<Object> list = new ArrayList<Object>(((List<?>) value).size());
			for (Object item : (List<?>) value) {
				list.add(cloneValue(item));
			}
			return list;
		}
		return value;
	}

	public String getFactoryKey() {
		return factoryKey_;
	}

	public void setFactoryKey(String factoryKey) {
		factoryKey_ = factoryKey;
	}

	public Object getProperty(String key) {
		return properties_.get(key);
	}

	public void setProperty(String key, Object value) {
		properties_.put(key, value);
	}

	public String getString(String key) {
		return (String) properties_.get(key);
	}

	public void setString(String key, String value) {
		properties_.put(key, value);
	}

	public int getInt(String key) {
		// Throws NullPointerException when the key is absent and ClassCastException when the value
		// is not a Number. Any Number is accepted: a stored Long 5 reads as int 5.
		return ((Number) properties_.get(key)).intValue();
	}

	public void setInt(String key, int value) {
		properties_.put(key, Integer.valueOf(value));
	}

	public long getLong(String key) {
		return ((Number) properties_.get(key)).longValue();
	}

	public void setLong(String key, long value) {
		properties_.put(key, Long.valueOf(value));
	}

	public double getDouble(String key) {
		return ((Number) properties_.get(key)).doubleValue();
	}

	public void setDouble(String key, double value) {
		properties_.put(key, Double.valueOf(value));
	}

	public boolean getBoolean(String key) {
		// An absent key throws NullPointerException, as with the numeric getters.
		return ((Boolean) properties_.get(key)).booleanValue();
	}

	public void setBoolean(String key, boolean value) {
		properties_.put(key, Boolean.valueOf(value));
	}

	public GBeanI getGBean(String key) {
		return (GBeanI) properties_.get(key);
	}

	public void setGBean(String key, GBeanI value) {
		properties_.put(key, value);
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		return (List) properties_.get(key);
	}

	public void setList(String key, List<?> value) {
		properties_.put(key, value);
	}

	public boolean containsKey(String key) {
		return properties_.containsKey(key);
	}

	public void removeProperty(String key) {
		properties_.remove(key);
	}

	public Iterator<String> keyIterator() {
		// Iterates the live key set, so removing through the iterator removes the property.
		return properties_.keySet().iterator();
	}

	public int getPropertyCount() {
		return properties_.size();
	}

	@Override
	public boolean equals(Object obj) {
		// Tests instanceof GBean, so another GBeanI implementation with the same content is never
		// equal.
		if (!(obj instanceof GBean)) {
			return false;
		}
		GBean other = (GBean) obj;
		return Objects.equals(factoryKey_, other.factoryKey_) && properties_.equals(other.properties_);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal gbeans get the same hash.
		return Objects.hashCode(factoryKey_) * 31 + properties_.hashCode();
	}

	@Override
	public String toString() {
		return (factoryKey_ == null ? "GBean" : "GBean[" + factoryKey_ + "]") + properties_;
	}
}
