/*
 * Listener whose callback receives a PropertiesSelectionSignalEvent carrying the selected
 * Properties.
 */
package ru.telbeza.core.foundation.model.event;

public interface PropertiesSelectionSignalListener extends SignalListener {

	void propertiesSelected(PropertiesSelectionSignalEvent event);
}
