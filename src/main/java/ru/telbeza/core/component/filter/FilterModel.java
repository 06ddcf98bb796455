/*
 * Wraps a DataSourceFilterI and forwards property reads, writes, types, locks and context updates
 * to it. setProperty stores a value and then notifies listeners with MODIFIED_PROPERTY and the
 * key, while setPropertyQuietly stores it without notifying. A null value marks a criterion as
 * unused.
 */
package ru.telbeza.core.component.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.model.Model;

public class FilterModel extends Model {

	public static final String MODIFIED_PROPERTY = "Modified property";

	private DataSourceFilterI sourceFilter_;

	private List<String> keys_ = new ArrayList<String>(4);

	/**
	 * Leaves the source filter null, so every delegating method needs an instance built with the
	 * other constructor.
	 */
	public FilterModel() {
	}

	public FilterModel(DataSourceFilterI config) {

		// Remplissage des keys
		Iterator<String> keys = config.getKeys();
		// Copies the config's keys in iteration order.
		while (keys.hasNext()) {
			String key = keys.next();
			keys_.add(key);
		}

		this.sourceFilter_ = config;
	}

	public DataSourceFilterI getSourceFilter() {
		return sourceFilter_;
	}

	public String[] getFilterKeys() {
		return sourceFilter_.getFilterKeys();
	}

	public Object getProperty(String key) {
		return sourceFilter_.getProperty(key);
	}

	public void setProperty(String key, Object value) {
		setPropertyQuietly(key, value);
		notify(MODIFIED_PROPERTY, key);
	}

	// Laisser en DEFAULT!!!
	void setPropertyQuietly(String key, Object value) {
		// Each key is recorded only once; the contains check is a linear scan of the list.
		if (!keys_.contains(key)) {
			keys_.add(key);
		}
		sourceFilter_.setProperty(key, value);

	}

	public PropertyType getPropertyType(String key) {
		return sourceFilter_.getPropertyType(key);
	}

	boolean isFull() {
		return sourceFilter_.isFull();
	}

	/**
	 * Returns the keys that have no value, in the source's key order; the list is empty when every
	 * key is set.
	 */
	List<String> getEmptyFilterKeys() {
		String[] keys = getFilterKeys();
		List<String> freeKeys = new ArrayList<String>();
		for (String key : keys) {
			if (getProperty(key) == null) {
				freeKeys.add(key);
			}
		}
		return freeKeys;
	}

	public boolean isPropertyLocked(String key) {
		return sourceFilter_.isLock(key);
	}

	public void lockProperty(String propertyName) {
		sourceFilter_.lockProperty(propertyName);
	}

	public void unlockProperty(String propertyName) {
		sourceFilter_.unlockProperty(propertyName);
	}

	public void updateFilteringContext(ContextI context) {
		sourceFilter_.updateFilteringContext(context);
	}

}
