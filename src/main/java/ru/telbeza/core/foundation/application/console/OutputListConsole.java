/*
 * ConsoleI that keeps normal and error lines in two separate lists for later reading. Special
 * lines are discarded, so the "Exited:" line from ProcessExec never mixes with captured process
 * output.
 */
package ru.telbeza.core.foundation.application.console;

import java.util.ArrayList;
import java.util.List;

public class OutputListConsole implements ConsoleI {

	private List<String> stdOutput_ = new ArrayList<String>();

	private List<String> errOutput_ = new ArrayList<String>();

	@Override
	public void clear() {
		stdOutput_.clear();
		errOutput_.clear();
	}

	@Override
	public void printErrorLine(String line) {
		errOutput_.add(line);
	}

	@Override
	public void printLine(String line) {
		stdOutput_.add(line);
	}

	@Override
	public void printSpecialLine(String line) {
	}

	/**
	 * Returns a snapshot copy, so callers cannot alter the stored lines, and later lines do not
	 * show up in a list already returned.
	 */
	public List<String> getStandardOutput() {
		return new ArrayList<String>(stdOutput_);
	}

	public List<String> getErrorOutput() {
		return new ArrayList<String>(errOutput_);
	}

}
