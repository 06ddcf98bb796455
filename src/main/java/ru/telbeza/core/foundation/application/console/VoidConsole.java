/*
 * ConsoleI that discards every line and every clear, for callers that must supply a console but
 * want no output.
 */
package ru.telbeza.core.foundation.application.console;

public class VoidConsole implements ConsoleI {

	@Override
	public void clear() {
	}

	@Override
	public void printErrorLine(String line) {
	}

	@Override
	public void printLine(String line) {
	}

	@Override
	public void printSpecialLine(String line) {
	}

}
