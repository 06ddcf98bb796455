package ru.telbeza.toolkit.gct.gvtproject;

/**
 * Error while finding or reading a <code>.gvtProject</code> file, or resolving one of its paths.
 */
public class GVTProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public GVTProjectException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause, so its stack trace is reported too.
	 */
	public GVTProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
