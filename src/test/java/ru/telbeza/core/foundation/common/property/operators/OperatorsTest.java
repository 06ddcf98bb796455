/*
 * Checks the filter operators used by DBRequest. A request keeps only the configs that match all
 * its criteria. Comparators compare a tested value against a stored reference, and the ordered
 * ones reject null or mismatched types. The pseudo-regex matches whole strings with * and ?, and
 * CONTAINS and NOT_CONTAINS give opposite results. The resource helper builds the Name and Size
 * configs that the request test filters.
 */
package ru.telbeza.core.foundation.common.property.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBRequest;

class OperatorsTest {

	/**
	 * Size is stored as a long, so the request test also compares a long against an int reference.
	 */
	private static Config resource(String name, long size) {
		Config config = new Config();
		config.setProperty("Name", name);
		config.setProperty("Size", size);
		return config;
	}

	@Test
	void requestKeepsTheResourcesMatchingEveryCriterion() {
		// small fails the size bound (10 < 100) and other fails the name pattern, so only big
		// passes both criteria.
		Config small = resource("line_1.xbin", 10), big = resource("line_2.xbin", 500), other = resource("grid.xbin", 900);
		DBRequest request = new DBRequest();
		request.setCriterion("Name", new OperatorValue<String>(StringOperators.MATCHES_PSEUDOREGEX, "line_*"));
		request.setCriterion("Size", new OperatorValue<Object>(Comparators.GREATER_THAN_OR_EQUAL_TO, 100));
		assertEquals(Arrays.asList(big), request.filterConfigs(Arrays.asList(small, big, other)));

		List<Config> all = Arrays.asList(small, big, other);
		// A request with no criteria returns the given list itself, not a copy.
		assertSame(all, new DBRequest().filterConfigs(all));
	}

	@Test
	void comparatorsCompareTheTestedValueWithTheReference() {
		assertTrue(Comparators.EQUAL_TO.compute("a", "a"));
		assertFalse(Comparators.EQUAL_TO.compute("a", "b"));
		// Equality works across numeric types: int 5 equals long 5.
		assertTrue(Comparators.EQUAL_TO.compute(5, 5L));
		assertTrue(Comparators.EQUAL_TO.compute(null, null));
		assertFalse(Comparators.EQUAL_TO.compute(null, 1));

		// the stored value of an OperatorValue is the right-hand side
		assertTrue(new OperatorValue<Object>(Comparators.GREATER_THAN_OR_EQUAL_TO, 10).matches(10L));
		assertTrue(new OperatorValue<Object>(Comparators.GREATER_THAN_OR_EQUAL_TO, 10).matches(11.5));
		assertFalse(new OperatorValue<Object>(Comparators.GREATER_THAN_OR_EQUAL_TO, 10).matches(9));

		Date before = new Date(1000), after = new Date(2000);
		assertTrue(Comparators.LESS_THAN.compute(before, after));
		assertFalse(Comparators.GREATER_THAN.compute(before, after));
	}

	@Test
	void orderedComparatorsRejectValuesWithoutOrder() {
		// The loop starts at index 2, so the first two entries of NUMBER_COMPARATORS are left out.
		// Each remaining entry returns false for a null on either side and for a String compared
		// with a number.
		for (int i = 2; i < Comparators.NUMBER_COMPARATORS.length; i++) {
			assertFalse(Comparators.NUMBER_COMPARATORS[i].compute(null, 1));
			assertFalse(Comparators.NUMBER_COMPARATORS[i].compute(1, null));
			assertFalse(Comparators.NUMBER_COMPARATORS[i].compute("1", 1));
		}
		// NOT_EQUAL_TO, by contrast, returns true for a String against a number.
		assertTrue(Comparators.NOT_EQUAL_TO.compute("1", 1));
	}

	@Test
	void pseudoRegexMatchesTheWholeTextWithWildcards() {
		assertTrue(StringOperators.MATCHES_PSEUDOREGEX.compute("anything", "*"));
		// An empty pattern matches any text, like "*".
		assertTrue(StringOperators.MATCHES_PSEUDOREGEX.compute("anything", ""));
		assertTrue(StringOperators.MATCHES_PSEUDOREGEX.compute("line_12.xbin", "line_*.xbin"));
		assertTrue(StringOperators.MATCHES_PSEUDOREGEX.compute("abc", "a?c"));
		// The whole text must match: "abcd" has one character more than "a?c" allows, a dot is
		// literal rather than a wildcard, and case matters.
		assertFalse(StringOperators.MATCHES_PSEUDOREGEX.compute("abcd", "a?c"));
		assertFalse(StringOperators.MATCHES_PSEUDOREGEX.compute("abc", "a.c"));
		assertFalse(StringOperators.MATCHES_PSEUDOREGEX.compute("ABC", "abc"));
		// A null text does not match.
		assertFalse(StringOperators.MATCHES_PSEUDOREGEX.compute(null, "a*"));
	}

	@Test
	void containsAndNotContainsAreOpposite() {
		assertTrue(StringOperators.CONTAINS.compute("profile 12", "le 1"));
		assertFalse(StringOperators.NOT_CONTAINS.compute("profile 12", "le 1"));
		// CONTAINS is case-sensitive, so "LE" is not found in "profile".
		assertFalse(StringOperators.CONTAINS.compute("profile", "LE"));
		assertTrue(StringOperators.NOT_CONTAINS.compute("profile", "LE"));
		// the string property type shares the one STRING_OPERATORS array, recognised by identity
		assertSame(StringOperators.STRING_OPERATORS, PropertyTypes.STRING.getOperators());
	}
}
