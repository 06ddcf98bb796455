package ru.telbeza.toolkit.gct.gvtpatchsummary;

/**
 * Error while reading a patch summary, or a summary entry that is missing or malformed.
 */
public class GVTPatchSummaryException extends Exception {

	private static final long serialVersionUID = 1L;

	public GVTPatchSummaryException(String message) {
		super(message);
	}

	/**
	 * Keeps the IOException or NumberFormatException as the cause.
	 */
	public GVTPatchSummaryException(String message, Throwable cause) {
		super(message, cause);
	}
}
