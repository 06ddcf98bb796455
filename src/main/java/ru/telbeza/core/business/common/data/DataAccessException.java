package ru.telbeza.core.business.common.data;

/**
 * Thrown when data (samples, buffers, geometries) cannot be read, extracted or changed.
 */
public class DataAccessException extends Exception {

	/**
	 * Fixed at 1: the class adds no serializable fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
