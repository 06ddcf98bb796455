package ru.telbeza.core.foundation.model.event;

import java.util.Properties;

public class PropertiesSelectionSignalEvent extends SignalEvent {
	
	public PropertiesSelectionSignalEvent(Object source) {
		super(source);
	}

	public PropertiesSelectionSignalEvent(String name, Object source, Properties s) {
		super(name, source, s);
		setContent(s);
	}

	public PropertiesSelectionSignalEvent(String name, Object source) {
		super(name, source);
	}

	/**
	 * Метод getter получения выбранных свойств.
	 * @return выбранные свойства.
	 */
	public Properties getSelection() {
		// The cast fails with ClassCastException if setContent on the base class stored something
		// other than Properties; null is returned as null.
		return (Properties) getContent();
	}
	
	/**
	 * Метод установки выбранных свойств.
	 * @param selection выбранные свойства.
	 */
	public void setSelection(Properties selection) {
		setContent(selection);
	}
}
