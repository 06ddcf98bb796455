/*
 * Filters text inserted into a Swing field so it holds digits, commas and, if enabled, decimal
 * points and a leading minus. A minus is also allowed directly after a comma. If any character is
 * rejected, nothing is inserted and the component beeps, unless a character listed in acceptChar
 * marks the insertion as fitting again.
 */
package ru.telbeza.planner.util;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FormatNumeric extends PlainDocument {
    private boolean isFloat = false;
    private boolean acceptNeg = false;
    /**
     * Carries over between insertions: a comma sets it, and any other accepted character clears
     * it.
     */
    private boolean isNeg = false;
    private char[] acceptChar = null;
    private Component fr = null;

	public FormatNumeric(boolean isFloat, boolean acceptNeg, Component fr) {
		this.isFloat = isFloat;
		this.acceptNeg = acceptNeg;
		this.isNeg = false;
		this.fr = fr;
	}
	
	public FormatNumeric() {
	}
	
	public FormatNumeric(char[] acceptChar, Component fr) {
		this.acceptChar = acceptChar;
		this.fr = fr;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		if (str == null) {
			return;
		} else {
			char[] first = str.toCharArray();
			StringBuffer buff = new StringBuffer();
			int i = 0;
			boolean fit = true;
			// The leading minus is kept only when inserting at offset 0. For example, "-12" at
			// offset 0 keeps the minus, but at offset 3 it goes through the loop and is rejected
			// unless a comma came just before it.
			if ((offs == 0) && (this.acceptNeg) && (first[0] == '-')) {
				buff.append(first[(i++)]);
			}
			for (; i < first.length; i++) {
				// a minus sign is only accepted directly after a comma
				if ((Character.isDigit(first[i])) || ((this.isFloat) && (first[i] == '.')) || ((this.isNeg) && (first[i] == '-'))) {
					buff.append(first[i]);
					this.isNeg = false;
				}
				else if (first[i] == ',') {
					buff.append(first[i]);
					this.isNeg = true;
				}
				else {
					fit = false;
				}
			
				// Characters listed in acceptChar are appended and set fit to true, whatever the
				// earlier checks decided.
				if (acceptChar != null) {
			    	for (int j = 0; j < acceptChar.length; j++) {
			    		if (first[i] == acceptChar[j]) {
			    			buff.append(first[i]);
			    			fit = true;
			    		}
			    	}
				}
			}
			if (fit) {
				super.insertString(offs, buff.toString(), a);
			} else {
				// Rejected input inserts nothing, and the beep uses the toolkit of the component
				// passed in.
				this.fr.getToolkit().beep();
			}
		}
	}
}
