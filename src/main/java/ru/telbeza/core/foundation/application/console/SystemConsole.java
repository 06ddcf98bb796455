/*
 * ConsoleI that prints normal lines to System.out. Error lines and special lines, the latter
 * prefixed "*** ", go to System.err, and clear does nothing.
 */
package ru.telbeza.core.foundation.application.console;

public class SystemConsole implements ConsoleI {

	@Override
	public void printLine(String line) {
		System.out.println(line);
	}

	@Override
	public void printErrorLine(String line) {
		System.err.println(line);
	}

	@Override
	public void printSpecialLine(String line) {
		System.err.println("*** " + line);
	}

	@Override
	public void clear() {
	}

}
