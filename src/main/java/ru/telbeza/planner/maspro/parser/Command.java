package ru.telbeza.planner.maspro.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.maspro.parser.command.QuotedTokenizer;

/**
 * An internal class that is used by the command parser to perform the work of
 * a command
 */
public abstract class Command implements ErrorHandler {
	// Status of a common when getSelectedListOfCommons is called
	public static final int EXIST_COMMON = 0;
	/**
	 * These status codes are returned by commonExists and compared by value, so they must stay
	 * distinct.
	 */
	public static final int FREE_COMMON = 1;
	public static final int NO_COMMON = 2;
	public static final int EMPTY_COMMON = 3;

	// The object in charge of executing the command
	protected MasproData _data;
	// The command line
	protected String _commandLine;
	// The name of the command
	protected String _commandName;
	// The object that handles the errors
	private ErrorHandler _errorHandler;
	// A helper class that makes easier the parsing of the command arguments
	protected QuotedTokenizer _quotedTokenizer;
	// The actual command arguments. Each arguments must be an element of this
	// list
	protected ArrayList _arguments;
	// The list of Common used by the command
	private ArrayList _commons = null;
	// The list of Registers used by the command
	private ArrayList _registers = null;

	/**
	 * Get the list of Common used by the command
	 * 
	 * @return an ArrayList of String objects. Each object is the number of the
	 *         common used by the command.
	 */
	public ArrayList getUsedCommons() {
		return _commons;
	}

	
	/**
	 * Get the list of Registers used by the command
	 * 
	 * @return an ArrayList of String objects. Each object is the number of the
	 *         register used by the command.
	 */
	public ArrayList getUsedRegisters() {
		return _registers;
	}
	
	/**
	 * Add a common to the list of used common
	 * 
	 * @param commonNumber
	 *            the common number
	 */
	protected void useCommon(String commonNumber) {
		if (_commons == null)
			_commons = new ArrayList();

		// Parsing then re-printing normalises the number, e.g. "007" is stored as "7"; a
		// non-numeric string throws NumberFormatException.
		String number = "" + Integer.parseInt(commonNumber);
		// Duplicates are kept, so a common used twice is checked twice.
		_commons.add(number);
	}

	/**
	 * Add a register to the list of used register
	 * 
	 * @param registerNumber
	 *            the register number
	 */
	protected void useRegister(String registerNumber) {
		if (_registers == null)
			_registers = new ArrayList();

		// Same normalisation as for commons, e.g. "010" becomes "10".
		String number = "" + Integer.parseInt(registerNumber);
		_registers.add(number);
	}
	
	/**
	 * Execute the command
	 * 
	 * @return true if the command is successfully executed
	 */
	public abstract boolean execute();

	/**
	 * Parse the list of arguments passed to the command. Without a tokenizer
	 * the whole string is a single argument, otherwise each token is one.
	 * 
	 * @param args
	 *            the list of arguments
	 * @return true if the arguments are successfully parsed
	 */
	protected boolean parseArguments(String args) {
		_arguments = new ArrayList();
		String arg = null;

		// Without a tokenizer the whole trimmed string, even an empty one, becomes the single
		// argument, so hasArgument is then true.
		if (_quotedTokenizer == null)
			_arguments.add(args);
		while ((_quotedTokenizer != null)
				&& ((arg = _quotedTokenizer.nextToken()) != null))
			_arguments.add(arg);

		return true;
	}

	/**
	 * Initialize the command with a command line
	 * 
	 * @param commandLine
	 *            the command line to initialize
	 * @param handler
	 *            the object that is in charge to handle the errors and
	 *            warnings
	 * @return true if the command line is correct and has been successfully
	 *         parsed
	 */
	public final boolean parse(String commandLine, ErrorHandler handler) {
		_commandLine = commandLine;
		_errorHandler = handler;

		String delims = " \t\n\r\f";
		// Delimiters are returned as tokens, so skipping them finds the name and keeps the
		// original spacing of the arguments.
		StringTokenizer tokenizer = new StringTokenizer(commandLine, delims,
				true);

		// Get the command name, it is the tokens before the first space
		// encountered
		_commandName = "";
		while (tokenizer.hasMoreTokens()) {
			_commandName = tokenizer.nextToken();
			// Delimiter tokens are skipped. A line made only of blanks leaves the name as the last
			// blank seen, not an empty string.
			if ((_commandName != null) && (delims.indexOf(_commandName) >= 0))
				;
			else
				break;
		}

		// Get the arguments from the rest of the command line
		String args = "";
		String token = "";
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			args += token;
		}

		// Remove useless blank space around
		args = args.trim();

		// checkVariables only sees commons and registers that were recorded through useCommon or
		// useRegister while parsing the arguments.
		boolean status = parseArguments(args);

		if (status == true)
			status = checkVariables();

		return status;
	}

	/**
	 * Check if the variables used in the arguments of the command exist in the
	 * table.
	 * 
	 * @return true if the variables exist
	 */
	protected boolean checkVariables() {
		// Return status
		// Set to false if any error is detected
		boolean status = true;

		// Check if the register exist
		if (_registers != null) {
			Iterator iter = _registers.iterator();

			while (iter.hasNext()) {
				// Stored register numbers have their "R" prefix added back before lookup, e.g.
				// "10" is looked up as "R10".
				String registerName = "R" + (String) iter.next();

				if (registerExists(registerName) == false) {
					handleError("Error : register " + registerName
							+ " does not exist");
					status = false;
				}
			}
		}

		// Check if the common exists
		if (_commons != null) {
			// Commons can only be checked against a selected parameter table; without one, each
			// use of a common is reported as a single error.
			AsproTable appliedParameter = _data.getParameter();

			if (appliedParameter == null) {
				handleError("Error : Cannot find common, no parameter selected ");
				status = false;
			} else {
				Iterator iter = _commons.iterator();
				while (iter.hasNext()) {
					String commonName = "C" + (String) iter.next();

					// commonExists is called a second time below for the FREE test, which makes a
					// second service call. An EMPTY common is not treated as an error here.
					if (commonExists(commonName) == NO_COMMON) {
						handleError("Error : common " + commonName
								+ " does not exist");
						status = false;
						continue;
					}
					if (commonExists(commonName) == FREE_COMMON) {
						handleError("Error : common " + commonName
								+ " is FREE");
						status = false;
					}
				}
			}
		}

		return status;
	}

	/**
	 * Does the command have an argument
	 * 
	 * @return true of the command has an argument
	 */
	public boolean hasArgument() {
		return (_arguments != null) && (_arguments.isEmpty() == false);
	}

	/**
	 * Get the list of profiles used by the Command
	 * 
	 * @return null by default
	 */
	public ArrayList getUsedProfiles() {
		return null;
	}

	/**
	 * Handle an error
	 * 
	 * @param object
	 *            it contains the information describing the occuring error
	 */
	public void handleError(Object object) {
		if (_errorHandler != null) {
			_errorHandler.handleError(object);
		}
	}

	/**
	 * Handle a warning
	 * 
	 * @param object
	 *            it contains the information describing the occuring warning
	 */
	public void handleWarning(Object object) {
		if (_errorHandler != null) {
			_errorHandler.handleWarning(object);
		}
	}

	/**
	 * Set the MasproData object associated to the class command
	 * 
	 * @param data
	 *            the MasproData to set
	 */
	public void setData(MasproData data) {
		_data = data;
	}

	/**
	 * To know if a register exists
	 * 
	 * @param registerName
	 * @return true if the register exists
	 */
	protected boolean registerExists(String registerName) {
		return _data.getRegister(registerName) != null;
	}

	/**
	 * To know if a common exists
	 * 
	 * @param commonName
	 *            the number of the common to be tested
	 * @return the type of the map object, which is one of the following values:
	 *         Command.EXIST_COMMON, Command.FREE_COMMON, Command.NO_COMMON,
	 *         Command.EMPTY_COMMON
	 */
	protected int commonExists(String commonName) {
		int status = EXIST_COMMON;
		ArrayList commonList = new ArrayList();
		commonList.add(commonName);

		HashMap map = _data.getSelectedListOfCommons(commonList);

		// A null map is read as "does not exist".
		if (map == null)
			return NO_COMMON;

		Iterator keys = (map.keySet()).iterator();
		String key = null;
		String value = null;

		// A value that is not a known warning leaves the status at EXIST. A null value would throw
		// here.
		while (keys.hasNext()) {
			key = (String) keys.next();
			value = (String) map.get(key);
			
			// The first warning found decides the status
			if (value.startsWith("WARNING_WARNING---NONEXISTENT_COMMON")) {
				status = NO_COMMON;
				break;
			}

			else if (value.startsWith("WARNING_WARNING---UNDEFINED_COMMON")) {
				status = FREE_COMMON;
				break;
			} 
			
			else if (value.startsWith("WARNING_WARNING---EMPTY_COMMON")) {
				status = EMPTY_COMMON;
				break;
			} 
		}

		return status;
	}
}
