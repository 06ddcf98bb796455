package ru.telbeza.core.foundation.common.property.operators;

import java.util.regex.Pattern;

import ru.telbeza.core.foundation.common.property.PropertyOperator;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.toolkit.text.StringUtil;

/**
 * Operators on texts. The tested value is compared through its toString(); the matching is case
 * sensitive.
 */
public final class StringOperators {

	public static final PropertyOperatorI CONTAINS = new PropertyOperator("\u220b", "contains") {
		public boolean compute(Object value1, Object value2) {
			// A null reference becomes "", which every string contains, so any non-null tested
			// value passes. A null tested value contains nothing.
			return value1 != null && value1.toString().contains(value2 == null ? "" : value2.toString());
		}
	};

	public static final PropertyOperatorI NOT_CONTAINS = new PropertyOperator("\u220c", "does not contain") {
		public boolean compute(Object value1, Object value2) {
			// As the negation, a null tested value never contains anything, so it always passes
			// here.
			return !CONTAINS.compute(value1, value2);
		}
	};

	/**
	 * Whole-text match against a pattern where '*' stands for any sequence and '?' for any one
	 * character. An empty pattern matches everything.
	 */
	public static final PropertyOperatorI MATCHES_PSEUDOREGEX = new PropertyOperator("~", "matches") {
		public boolean compute(Object value1, Object value2) {
			String pattern = value2 == null ? "" : value2.toString();
			if (pattern.length() == 0) {
				return true;
			}
			// matches() needs the whole text to match, not just a part of it.
			return value1 != null && toRegex(pattern).matcher(value1.toString()).matches();
		}
	};

	/**
	 * The operators offered for texts. This one array is the operators of PropertyTypes.STRING and is
	 * recognised by identity.
	 */
	public static final PropertyOperatorI[] STRING_OPERATORS = { MATCHES_PSEUDOREGEX, Comparators.EQUAL_TO, CONTAINS,
			NOT_CONTAINS };

	private StringOperators() {
	}

	private static Pattern toRegex(String pseudoRegex) {
		// The pattern is compiled anew on every call. DOTALL lets '.' in the produced regex match
		// line breaks too.
		return Pattern.compile(StringUtil.wildcardToRegex(pseudoRegex), Pattern.DOTALL);
	}
}
