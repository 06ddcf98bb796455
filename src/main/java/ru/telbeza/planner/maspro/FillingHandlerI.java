package ru.telbeza.planner.maspro;

/**
 * Interface for filling structures with a list of common parameters.
 */
public interface FillingHandlerI<T> {
	/**
	 * @param valueName the parameter name.
	 */
	public void setValue(String valueName, T value, String message);

	/**
	 * @param valueName value name to be verified
	 */
	public boolean acceptValue(String valueName);
}
