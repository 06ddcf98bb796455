/*
 * Base listener with a single callback; NULL is one shared listener whose signalPerformed does
 * nothing, for places that need a listener.
 */
package ru.telbeza.core.foundation.model.event;

import java.util.EventListener;

/**
 * Базовый интерфейс для класса - слушателя.
 */
public interface SignalListener extends EventListener {

	public static final SignalListener NULL = new SignalListener() {
		public void signalPerformed(SignalEvent ev) {
		}
	};

	void signalPerformed(SignalEvent e);
}
