// Stand-in for com.singularsys.jep.ParseException (Jep expression parser, not served by any registry).
package com.singularsys.jep;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
