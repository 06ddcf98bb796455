package ru.telbeza.core.foundation.common.property.operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyOperator;

/**
 * Registry of every operator built: each {@link PropertyOperator} registers itself here from its
 * constructor.
 */
public final class Operators {

	/**
	 * A synchronized list, so registrations from different threads do not corrupt it.
	 */
	private static final List<PropertyOperator> OPERATORS = Collections.synchronizedList(new ArrayList<PropertyOperator>());

	private Operators() {
	}

	/**
	 * Registers an operator. Called from the PropertyOperator constructor, so the operator's own
	 * subclass fields may not be set yet: only its symbol and sentence are.
	 */
	public static void registerOperator(PropertyOperator operator) {
		// Nothing is checked for duplicates; every construction adds one entry.
		OPERATORS.add(operator);
	}
}
