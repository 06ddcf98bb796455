/*
 * Contract for a source of selection-change signals: a listener subscribes and gets back a
 * Connection, which it later passes to removeConnection to unsubscribe.
 */
package ru.telbeza.core.component.properties;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.model.event.SignalListener;

public interface ConnectionSignalI {
	public static final String SELECTION_CHANGED_SIGNAL="SELECTION_CHANGED_SIGNAL";
	
	public Connection connectSelectionChanged(SignalListener sl);
	
	public void removeConnection(Connection con);
}
