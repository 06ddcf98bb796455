package ru.telbeza.core.foundation.model.event;

/**
 * Listener для событий типа StringSelectionSignalEvent.
 */
public interface StringSelectionSignalListener extends SignalListener {

	/**
	 * Called with the event carrying the selected string.
	 */
	void stringSelected(StringSelectionSignalEvent event);
}
