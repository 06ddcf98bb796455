/*
 * Registry of consoles by name. An unknown name yields null, and putting an existing name replaces
 * the earlier console.
 */
package ru.telbeza.core.foundation.application.console;

import java.util.HashMap;
import java.util.Map;

public class ConsoleManager {

	private Map<String, ConsoleI> map_ = new HashMap<String, ConsoleI>();

	public ConsoleI getConsole(String name) {
		return map_.get(name);
	}

	public void putConsole(String name, ConsoleI console) {
		map_.put(name, console);
	}
}
