/*
 * Base class for comparison operators that holds a symbol and an untranslated sentence key,
 * leaving compute to subclasses. Each instance is registered with Operators as it is constructed,
 * and the sentence is translated on every request.
 */
package ru.telbeza.core.foundation.common.property;

import ru.telbeza.core.foundation.common.property.operators.Operators;
import ru.telbeza.utils.Translator;

public abstract class PropertyOperator implements PropertyOperatorI {
	private String symbol_;
	private String sentence_;

	/**
	 * Creates the operator and registers it in {@link Operators}.
	 */
	public PropertyOperator(String symbol, String sentence) {
		// The fields are set before registration, so the operator handed to Operators already
		// carries its symbol and sentence.
		setSymbolAndSentence(symbol, sentence);
		Operators.registerOperator(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSymbol() {
		return symbol_;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSentence(Object parameterValue) {
		// For example, a translated sentence "is" with value 5 yields "is 5", and a null value
		// gives "is null".
		return getSentence() + ' ' + parameterValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSentence() {
		return Translator.translate(sentence_);
	}

	public void setSymbolAndSentence(String symbol, String sentence) {
		symbol_ = symbol;
		sentence_ = sentence;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Returns the raw key, whereas getSentence translates it.
		return sentence_;
	}
}
