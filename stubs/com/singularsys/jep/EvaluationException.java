// Stand-in for com.singularsys.jep.EvaluationException (Jep expression parser, not served by any registry).
package com.singularsys.jep;

/**
 * Here this extends ParseException; in Jep both extend JepException.
 */
public class EvaluationException extends ParseException {
	public EvaluationException(String message) {
		super(message);
	}
}
