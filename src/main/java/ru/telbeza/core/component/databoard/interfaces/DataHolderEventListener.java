/*
 * Callbacks for data-holder view signals: a selection change, focus gained or lost, and a double
 * or middle click.
 */
package ru.telbeza.core.component.databoard.interfaces;

import ru.telbeza.core.foundation.model.event.SignalEvent;

/**
 * Récepteur de signaux pour les  {@link DataHolder}.
 *
 */
public interface DataHolderEventListener {

	void selectionChanged(SignalEvent signal);

	void focusGained(SignalEvent signal);

	void focusLost(SignalEvent signal);

	void doubleClick(SignalEvent signal);

	void middleClick(SignalEvent signal);

}
