/*
 * Pairs a condition value with the value it conditions, in a mutable holder. Equality and hash
 * code both depend on the two fields, so changing either field after the object is stored in a
 * hash-based collection breaks lookups for it.
 */
package ru.telbeza.core.foundation.common.property;

/**
 * Associates a condition value with the value it conditions.
 */
public class ConditionalValue {
	private Object conditionValue_;
	private Object conditionedValue_;

	public ConditionalValue(Object conditionValue, Object conditionedValue) {
		conditionValue_ = conditionValue;
		conditionedValue_ = conditionedValue;
	}

	public Object getConditionedValue() {
		return conditionedValue_;
	}

	public void setConditionedValue(Object conditionedValue) {
		conditionedValue_ = conditionedValue;
	}

	public Object getConditionValue() {
		return conditionValue_;
	}

	public void setConditionValue(Object conditionValue) {
		conditionValue_ = conditionValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-multiplier hash, where a null field contributes 0; with both fields
		// null the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((conditionValue_ == null) ? 0 : conditionValue_.hashCode());
		result = prime * result + ((conditionedValue_ == null) ? 0 : conditionedValue_.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// The instanceof test lets a subclass instance compare equal to this class when both
		// fields match.
		if (!(obj instanceof ConditionalValue)) return false;
		ConditionalValue other = (ConditionalValue) obj;
		// A null field matches only null. Otherwise the comparison goes to that field's own
		// equals.
		if (conditionValue_ == null) {
			if (other.conditionValue_ != null) return false;
		}
		else if (!conditionValue_.equals(other.conditionValue_)) return false;
		if (conditionedValue_ == null) {
			if (other.conditionedValue_ != null) return false;
		}
		else if (!conditionedValue_.equals(other.conditionedValue_)) return false;
		return true;
	}
}
