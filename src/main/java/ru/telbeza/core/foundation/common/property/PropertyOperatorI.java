package ru.telbeza.core.foundation.common.property;

/**
 * Interface defining a comparison.
 */
public interface PropertyOperatorI {

	/**
	 * Returns the symbol used by this operator.
	 */
	String getSymbol();

	/**
	 * Return the sentence describing this operator with the given parameter
	 * value.
	 */
	String getSentence(Object parameterValue);

	/**
	 * Computes the comparison between value 1 and value 2.
	 */
	boolean compute(Object value1, Object value2);

	/**
	 * Returns the sentence describing the operator without a parameter value.
	 */
	String getSentence();
}
