package ru.telbeza.core.foundation.io.config;

import ru.telbeza.core.foundation.common.config.GBeanI;

/**
 * Factory interface used for converting persistent object.
 */
public interface GBeanFactoryI<T> {

	/**
	 * Create a new object from the specified GBeanI.
	 */
	public T buildObject(GBeanI bean);

	/**
	 * Create a new GBeanI from the specified object.
	 */
	public GBeanI buildGBean(T object);
}
