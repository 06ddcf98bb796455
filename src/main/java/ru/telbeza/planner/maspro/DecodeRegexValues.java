/*
 * Carries one regular-expression match through decoding: the match, its decoded key and key order,
 * the value later resolved for it, a label flag, a decoded type, and one number marked as either
 * left or right. Equality and hashing depend on the match alone.
 */
package ru.telbeza.planner.maspro;

import gnu.regexp.REMatch;

/**
 * Хранит совпадение, найденное регулярным выражением, и значение, декодированное для него.
 */
public class DecodeRegexValues{
	private REMatch match_;
	private String decodedKey_;
	private String value_;
	private String keyOrder_;
	/**
	 * When true, the GeoCommand resolvers store description text here instead of the raw common or
	 * register value.
	 */
	private boolean label_ = false;
	private boolean isLeft_ = false;
	private boolean isRight_ = false;
	private DecodedType decodedType_;
	private int leftNumber_;
	private int rightNumber_;
	
	public REMatch getMatch() {
		return match_;
	}
	
	public void setMatch(REMatch match) {
		this.match_ = match;
	}
	
	public String getDecodedKey() {
		return decodedKey_;
	}
	
	public void setDecodedKey(String decodedKey) {
		this.decodedKey_ = decodedKey;
	}
	
	public String getValue() {
		return value_;
	}
	
	public void setValue(String value) {
		this.value_ = value;
	}
	
	public boolean isLabel() {
		return label_;
	}
	
	public void setLabel(boolean label) {
		this.label_ = label;
	}
	
	public DecodedType getDecodedType() {
		return decodedType_;
	}
	
	public void setDecodedType(DecodedType dtype) {
		decodedType_ = dtype;
	}
	
	public int getLeftNumber() {
		return leftNumber_;
	}
	
	/**
	 * Sets the left flag and clears the right one, so whichever of the two setters runs last wins.
	 * The other number is kept: setRightNumber(5) then setLeftNumber(3) leaves isRight false while
	 * getRightNumber still returns 5.
	 */
	public void setLeftNumber(int leftNumber) {
		this.leftNumber_ = leftNumber;
		isLeft_ = true;
		isRight_ = false;
	}
	
	public int getRightNumber() {
		return rightNumber_;
	}
	
	public void setRightNumber(int rightnumber) {
		this.rightNumber_ = rightnumber;
		isRight_ = true;
		isLeft_ = false;
	}
	
	public String getKeyOrder() {
		return keyOrder_;
	}
	
	public void setKeyOrder(String keyorder) {
		this.keyOrder_ = keyorder;
	}
	
	@Override
	public int hashCode() {
		return match_.hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		// Two entries are equal only when both matches are set and equal; keys, values and flags
		// play no part.
		return ((DecodeRegexValues)obj).getMatch() != null && match_ != null ? match_
				.equals(((DecodeRegexValues)obj).getMatch()) : false;
	}
	
	public boolean isLeft() {
		return isLeft_;
	}
	
	public boolean isRight() {
		return isRight_;
	}
	
	public enum DecodedType {
		COMMON, REGISTER, REGISTER_COMBINED, OTHER, WRONG
	}

}
