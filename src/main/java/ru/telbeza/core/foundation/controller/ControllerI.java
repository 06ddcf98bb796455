package ru.telbeza.core.foundation.controller;

import ru.telbeza.core.foundation.common.ServiceI;

/**
 * Interface for controllers. <br>
 * 
 */
public interface ControllerI extends ServiceI {
	public boolean activate();

	public boolean passivate();

	/**
	 * Answers whether the receiver can activate given the current state of the
	 * model.
	 */
	public boolean isActivable();

	public void checkEnable();
}
