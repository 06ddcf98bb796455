/*
 * Supplies a Timer; SingletonTimerProvider returns one shared instance.
 */
package ru.telbeza.core.component.databoard.interfaces;

import java.util.Timer;

public interface UpdateTimerProviderI {

	Timer getTimer();
}
