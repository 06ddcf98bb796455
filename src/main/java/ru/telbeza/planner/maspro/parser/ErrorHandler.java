package ru.telbeza.planner.maspro.parser;

/**
 * Interface managing the errors and warnings produced by Maspro
 */
public interface ErrorHandler {
	/**
	 * Handle an error
	 * 
	 * @param object
	 *            it contains the information describing the occuring error
	 */
	public void handleError(Object object);

	/**
	 * Handle a warning
	 * 
	 * @param object
	 *            it contains the information describing the occuring warning
	 */
	public void handleWarning(Object object);
}
