/*
 * Checked exception carrying an integer kind code next to its message; NOSESSION marks a lookup of
 * an unknown session id.
 */
package ru.telbeza.core.communication.container;

public class SessionException extends Exception {
	public static final long serialVersionUID = 1L;

	public static final int NOSESSION = 0x01;
	private int _type;
	
	public SessionException(String message, Throwable cause, int type) {
		super(message, cause);
		_type = type;
	}
	
	public int getType() {
		return _type;
	}

}
