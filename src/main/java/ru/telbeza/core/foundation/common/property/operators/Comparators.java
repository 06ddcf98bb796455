package ru.telbeza.core.foundation.common.property.operators;

import ru.telbeza.core.foundation.common.property.PropertyOperator;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;

/**
 * Comparison operators. compute(tested, reference) compares the tested value to the reference value;
 * numbers of different classes are compared by their value.
 */
public final class Comparators {

	public static final PropertyOperatorI EQUAL_TO = new PropertyOperator("=", "is equal to") {
		public boolean compute(Object value1, Object value2) {
			if (value1 instanceof Number && value2 instanceof Number) {
				// Numbers of different classes are compared as doubles, so Integer 1 equals Double
				// 1.0, which Object.equals would deny.
				return compareValues(value1, value2) == 0;
			}
			return value1 == null ? value2 == null : value1.equals(value2);
		}
	};

	public static final PropertyOperatorI NOT_EQUAL_TO = new PropertyOperator("\u2260", "is not equal to") {
		public boolean compute(Object value1, Object value2) {
			// This is the exact negation, so null against a non-null value counts as not equal.
			return !EQUAL_TO.compute(value1, value2);
		}
	};

	public static final PropertyOperatorI GREATER_THAN = new PropertyOperator(">", "is greater than") {
		public boolean compute(Object value1, Object value2) {
			// UNORDERED is negative, so the tests > 0 and >= 0 are already false for unordered
			// values.
			return compareOrdered(value1, value2) > 0;
		}
	};

	public static final PropertyOperatorI GREATER_THAN_OR_EQUAL_TO = new PropertyOperator("\u2265", "is greater than or equal to") {
		public boolean compute(Object value1, Object value2) {
			return compareOrdered(value1, value2) >= 0;
		}
	};

	public static final PropertyOperatorI LESS_THAN = new PropertyOperator("<", "is less than") {
		public boolean compute(Object value1, Object value2) {
			int c = compareOrdered(value1, value2);
			// Because UNORDERED is negative, it has to be excluded here, or a null value would
			// count as less than anything.
			return c < 0 && c != UNORDERED;
		}
	};

	public static final PropertyOperatorI LESS_THAN_OR_EQUAL_TO = new PropertyOperator("\u2264", "is less than or equal to") {
		public boolean compute(Object value1, Object value2) {
			int c = compareOrdered(value1, value2);
			return c <= 0 && c != UNORDERED;
		}
	};

	/** Operators offered for numbers. */
	public static final PropertyOperatorI[] NUMBER_COMPARATORS = { EQUAL_TO, NOT_EQUAL_TO, GREATER_THAN,
			GREATER_THAN_OR_EQUAL_TO, LESS_THAN, LESS_THAN_OR_EQUAL_TO };

	/** Operators offered for dates. */
	public static final PropertyOperatorI[] DATE_COMPARATORS = { EQUAL_TO, NOT_EQUAL_TO, GREATER_THAN,
			GREATER_THAN_OR_EQUAL_TO, LESS_THAN, LESS_THAN_OR_EQUAL_TO };

	/** Result of compareOrdered for values that have no order between them (null, other classes). */
	private static final int UNORDERED = Integer.MIN_VALUE;

	private Comparators() {
	}

	private static int compareValues(Object value1, Object value2) {
		if (value1 instanceof Number && value2 instanceof Number && value1.getClass() != value2.getClass()) {
			// For example, Integer 3 against Long 5 compares 3.0 with 5.0. A long beyond 2^53 is
			// rounded by the conversion.
			return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
		}
		return ((Comparable) value1).compareTo(value2);
	}

	/**
	 * Returns the sign of the comparison, or UNORDERED when a value is null or the values cannot be
	 * compared.
	 */
	private static int compareOrdered(Object value1, Object value2) {
		// Only value1 is checked for Comparable; a value2 of an unrelated class shows up as the
		// ClassCastException below.
		if (value1 == null || value2 == null || !(value1 instanceof Comparable)) {
			return UNORDERED;
		}
		try {
			// signum keeps a compareTo result from colliding with UNORDERED, since compareTo may
			// return any int, Integer.MIN_VALUE included.
			return Integer.signum(compareValues(value1, value2));
		}
		catch (ClassCastException e) {
			return UNORDERED;
		}
	}
}
