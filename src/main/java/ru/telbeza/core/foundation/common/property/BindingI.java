/*
 * Declares a generic holder for one value of type T that can be both written and read back.
 */
package ru.telbeza.core.foundation.common.property;

public interface BindingI<T> {
	public void setValue(T value);

	public T getValue();
}
