/*
 * Holds one mutable name and value pair, which DataObject finds by name ignoring case and updates
 * in place through setValue.
 */
package ru.telbeza.core.foundation.io.dao;

/**
 * Class for data properties
 *
 * @param <T>
 */
public class DataProperty<T> {

	public DataProperty(String name, T value) {
		this.value_ = value;
		this.name_ = name;
	}

	// Value
	private T value_ = null;

	// Property name 
	private String name_ = null;

	public T getValue() {
		return value_;
	}

	public void setValue(T value) {
		this.value_ = value;
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

}
