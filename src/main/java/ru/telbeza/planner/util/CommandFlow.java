package ru.telbeza.planner.util;

/**
 * Pairs a submit command type with its parameter array, both held as given.
 */
public class CommandFlow {

	private SubmitCommandUtils.CommandType command_;
	private String[] parameters_;
	
	public CommandFlow(SubmitCommandUtils.CommandType command, String[] parameters) {
		super();
		this.command_ = command;
		this.parameters_ = parameters;
	}
	
	/**
	 * Return the command type
	 */
	public SubmitCommandUtils.CommandType getCommandType()
	{
		return command_;
	}
	
	/** Return all parameters in a table */
	public String[] getValue() {
		return parameters_;
	}

	
	
}
