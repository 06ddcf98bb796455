package ru.telbeza.planner.maspro.parser;

import java.util.HashMap;
import java.util.Set;

import ru.telbeza.planner.maspro.parser.command.CCCommand;
import ru.telbeza.planner.maspro.parser.command.CRCommand;
import ru.telbeza.planner.maspro.parser.command.EPCommand;
import ru.telbeza.planner.maspro.parser.command.IPCommand;
import ru.telbeza.planner.maspro.parser.command.LPCommand;
import ru.telbeza.planner.maspro.parser.command.LPMCommand;
import ru.telbeza.planner.maspro.parser.command.LRCommand;
import ru.telbeza.planner.maspro.parser.command.MPACommand;
import ru.telbeza.planner.maspro.parser.command.MPCommand;
import ru.telbeza.planner.maspro.parser.command.OperationCommand;
import ru.telbeza.planner.maspro.parser.command.PRCommand;
import ru.telbeza.planner.maspro.parser.command.PrecisionCommand;
import ru.telbeza.planner.maspro.parser.command.QuitCommand;
import ru.telbeza.planner.maspro.parser.command.RPCommand;
import ru.telbeza.planner.maspro.parser.command.TPCommand;
import ru.telbeza.planner.maspro.parser.command.TRCommand;
import ru.telbeza.planner.maspro.parser.command.XRCommand;

/**
 * A command factory. It is used to create a command object from a command name
 */
public class CommandFactory {
	// The instance
	private static CommandFactory _instance = null;
	// The map containing all the existing commands
	private HashMap _classes = new HashMap();

	// Prevent instantiation
	private CommandFactory() {
		register("mp", MPCommand.class);
		register("ep", EPCommand.class);
		register("rp", RPCommand.class);
		register("ip", IPCommand.class);
		register("lp", LPCommand.class);
		register("lpm", LPMCommand.class);
		register("mpa", MPACommand.class);
		register("tp", TPCommand.class);
		register("cc", CCCommand.class);
		register("cr", CRCommand.class);
		register("tr", TRCommand.class);
		register("xr", XRCommand.class);
		register("lr", LRCommand.class);
		register("pr", PRCommand.class);
		
		register("o", OperationCommand.class);

		register("d", PrecisionCommand.class);
		register("q", QuitCommand.class);
	}

	/**
	 * Get the singleton instance of this factory
	 */
	public static CommandFactory instance() {
		// Lazy creation with no synchronisation: two threads calling this at the same time could
		// each build their own factory.
		if (_instance == null)
			_instance = new CommandFactory();

		return _instance;
	}

	/**
	 * Register a new command
	 * 
	 * @param commandName
	 *            the name of the command
	 * @param commandClass
	 *            the class of the command
	 */
	public void register(String commandName, Class commandClass) {
		// Registering an existing name replaces the earlier class.
		_classes.put(commandName.toLowerCase(), commandClass);
	}

	/**
	 * Return the list of available command names
	 */
	public Set getCommandList() {
		// This returns the live key set, so changes made through it affect the registry.
		return _classes.keySet();

	}

	/**
	 * Get an instance of a command class with the command name
	 */
	public Command getCommand(String commandName) {
		// A null name throws NullPointerException here. An unknown name returns null.
		Class commandClass = (Class) _classes.get(commandName.toLowerCase());

		Command command = null;
		if (commandClass != null) {
			try {
				// Each command class needs a public no-argument constructor. If creating the
				// command fails, the stack trace is printed and null is returned.
				command = (Command) commandClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return command;
	}
}
