/*
 * Carries a selected string as the content of a SignalEvent, and getSelection casts that content
 * back to String.
 */
package ru.telbeza.core.foundation.model.event;

/**
 * Событие, оповещающее о выборе строки.
 */
public class StringSelectionSignalEvent extends SignalEvent {

	public StringSelectionSignalEvent(Object source) {
		super(source);
	}

	/**
	 * The string is given to the parent as content and then set again through setContent, so both
	 * hold the same value.
	 */
	public StringSelectionSignalEvent(String name, Object source, String s) {
		super(name, source, s);
		setContent(s);
	}

	public StringSelectionSignalEvent(String name, Object source) {
		super(name, source);
	}
	
	public String getSelection() {
		return (String) getContent();
	}
	
	public void setSelection(String selection) {
		setContent(selection);
	}
}
