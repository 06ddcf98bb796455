/*
 * Ignores any arguments and returns the data object's onQuit result as the command's outcome.
 */
package ru.telbeza.planner.maspro.parser.command;

import ru.telbeza.planner.maspro.parser.Command;

public class QuitCommand extends Command {
	public boolean parseArguments(String args) {
		return true;
	}
	public boolean execute() {
		return _data.onQuit();
	}
}
