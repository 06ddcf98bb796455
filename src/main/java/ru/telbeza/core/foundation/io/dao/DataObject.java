/*
 * Stores a list of named properties and a list of child objects, which together form a tree.
 * Properties are matched by name, ignoring case, so setProperty either updates a matching entry in
 * place or appends a new one. The two-argument getKids searches the whole subtree depth first,
 * testing each child before it descends into that child.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains hierarchy of data. By default links to kids are empty.
 */
public class DataObject {

	public DataObject() {
	}

	/**
	 * Kept in insertion order, and names stay unique ignoring case as long as entries are added
	 * through setProperty.
	 */
	private List<DataProperty<?>> properties_ = new ArrayList<>();

	// Kid Objects
	private List<DataObject> kids_ = new ArrayList<>();

	public void setProperty(String name, Object value) {
		for (int i = 0; i < properties_.size(); ++i) {
			DataProperty dp = (DataProperty) properties_.get(i);

			if (dp.getName().equalsIgnoreCase(name)) {
				dp.setValue(value);
				return;
			}
		}

		// Reached only when no name matches; setting "Name" after "name" updates the one existing
		// entry instead.
		properties_.add(new DataProperty(name, value));
	}

	public DataProperty getProperty(String name) {
		for (int i = 0; i < properties_.size(); ++i) {
			DataProperty dp = (DataProperty) properties_.get(i);

			if (dp.getName().equalsIgnoreCase(name)) {
				return dp;
			}
		}

		return null;
	}

	public DataProperty getProperty(int index) {
		if (index >= properties_.size()) {
			// An index past the end gives a fresh empty placeholder that is not stored, while a
			// negative index still reaches the list and throws.
			return new DataProperty("", "");
		} else {
			return (DataProperty) properties_.get(index);
		}
	}

	public int getPropertyCount() {
		return properties_.size();
	}

	public List<DataProperty<?>> getProperties() {
		// The live list is returned, so changes made through it alter this object.
		return properties_;
	}

	public List<DataObject> getKids() {
		return this.kids_;
	}

	/**
	 * Returns all descendants whose property matches the given value.
	 */
	public List<DataObject> getKids(String propertyName, String propertyValue) {
		List<DataObject> kids = new ArrayList<DataObject>();

		for (final DataObject object : kids_) {
			DataProperty property = object.getProperty(propertyName);

			if (property != null) {
				if (property.getValue().equals(propertyValue)) {
					kids.add(object);
				}
			}

			kids.addAll(object.getKids(propertyName, propertyValue));
		}

		return kids;
	}

	public void addKid(DataObject kid) {
		this.kids_.add(kid);
	}
	
}
