/*
 * ConsoleI that writes to log4j. Normal and special lines are logged at INFO, error lines at
 * ERROR.
 */
package ru.telbeza.core.foundation.application.console;

import org.apache.log4j.Logger;

public class LogConsole implements ConsoleI {

	private static final Logger LOGGER = Logger.getLogger(LogConsole.class);

	@Override
	public void printLine(String line) {
		LOGGER.info(line);
	}

	@Override
	public void printErrorLine(String line) {
		LOGGER.error(line);
	}

	@Override
	public void printSpecialLine(String line) {
		LOGGER.info(line);
	}

	/**
	 * Log output cannot be withdrawn, so clearing does nothing.
	 */
	@Override
	public void clear() {
	}

}
