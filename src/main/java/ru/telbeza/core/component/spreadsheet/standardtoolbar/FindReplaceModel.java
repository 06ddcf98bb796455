/*
 * Holds the find text, the replacement text and the search switches as plain fields, each read and
 * written through its own protected getter and setter, so only subclasses and classes in this
 * package can use them. No setter checks its value or changes any other field.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import ru.telbeza.core.foundation.model.Model;

/**
 * This class holds the find/replace search settings.
 */
public class FindReplaceModel extends Model {
	/**
	 * Both strings stay null until set, and their setters store null or empty text as given.
	 */
	private String find_;
	private String replace_;
	/**
	 * Both flags start false, while the dialog's forward and by-rows buttons start selected.
	 */
	private boolean forward_;
	private boolean byRows_;
	private boolean caseSensitive_;
	private boolean wrapSearch_;
	private boolean wholeWord_;
	private boolean regex_;
	/**
	 * Kept apart from replace_: setReplace leaves this flag unchanged.
	 */
	private boolean replaceValid_;
	
	protected boolean isByRows() {
		return byRows_;
	}

	protected boolean isCaseSensitive() {
		return caseSensitive_;
	}

	protected String getFind() {
		return find_;
	}

	protected boolean isForward() {
		return forward_;
	}

	protected boolean isRegex() {
		return regex_;
	}

	protected String getReplace() {
		return replace_;
	}

	protected boolean isWholeWord() {
		return wholeWord_;
	}

	protected boolean isWrapSearch() {
		return wrapSearch_;
	}

	protected boolean isReplaceValid() {
		return replaceValid_;
	}

	protected void setByRows(boolean byRows) {
		byRows_ = byRows;
	}

	protected void setCaseSensitive(boolean caseSensitive) {
		caseSensitive_ = caseSensitive;
	}

	protected void setFind(String find) {
		find_ = find;
	}

	protected void setForward(boolean forward) {
		forward_ = forward;
	}

	protected void setRegex(boolean regex) {
		regex_ = regex;
	}

	protected void setReplace(String replace) {
		replace_ = replace;
	}

	protected void setWholeWord(boolean wholeWord) {
		wholeWord_ = wholeWord;
	}

	protected void setWrapSearch(boolean wrapSearch) {
		wrapSearch_ = wrapSearch;
	}

	protected void setReplaceValid(boolean replaceValid) {
		replaceValid_ = replaceValid;
	}
}
