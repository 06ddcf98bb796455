package ru.telbeza.core.business.common.data;

/**
 * Thrown when data does not match its structure or geometry.
 */
public class DataConsistencyException extends Exception {

	/**
	 * Fixed at 1: the class adds no serializable fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public DataConsistencyException(String message) {
		super(message);
	}
}
