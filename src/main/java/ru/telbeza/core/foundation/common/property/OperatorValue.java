/*
 * Binds a comparison operator to a fixed operand. matches tests a candidate against that operand,
 * and getSentence and toString render the operator's description with the operand appended.
 */
package ru.telbeza.core.foundation.common.property;

/**
 * Associates an operator and a value.
 */
public class OperatorValue<T> {
	private PropertyOperatorI operator_;
	private T value_;

	public OperatorValue(PropertyOperatorI operator, T value) {
		operator_ = operator;
		value_ = value;
	}

	public PropertyOperatorI getOperator() {
		return operator_;
	}

	public void setOperator(PropertyOperatorI operator) {
		operator_ = operator;
	}

	public T getValue() {
		return value_;
	}

	public void setValue(T value) {
		value_ = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return operator_.getSentence(value_);
	}

	public String getSentence() {
		return operator_.getSentence(value_);
	}

	/**
	 * The candidate goes first and the stored value second, so the order matters for asymmetric
	 * operators.
	 */
	public boolean matches(T object) {
		return operator_.compute(object, value_);
	}
}
