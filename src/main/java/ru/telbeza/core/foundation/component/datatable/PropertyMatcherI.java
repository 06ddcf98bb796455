package ru.telbeza.core.foundation.component.datatable;

/**
 * Интерфейс условия отбора для props представления данных (DataTable)
 *
 * @param <T> тип элемента данных таблицы
 */
public interface PropertyMatcherI<T> {

	boolean matches(T val);
	
	String getString();
	
	void setMatcherInfo(String matcherString, String matcherValue, Class valueClass);
	String getMatcherString();
	String getValueAsString();
	Class getValueType();
	
	/**
	 * Must return an independent instance, because the filter popup edits the copy in place.
	 */
	PropertyMatcherI<T> copy();
}
