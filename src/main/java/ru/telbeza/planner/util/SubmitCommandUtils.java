package ru.telbeza.planner.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ProcessExec;

/**
 * class helping to create and run command
 * 
 */
public abstract class SubmitCommandUtils {

	/**
	 * key for system property to access to submit script path
	 */
	public static final String SUBMIT_SCRIPT_PATH_PROP = "SUBMIT_SCRIPT_PATH_PROP";

	/**
	 * key for system property to access to submit method
	 */
	public static final String SUBMIT_METHOD_NAME_PROP = "SUBMIT_METHOD_NAME";

	/**
	 * property key to access to umask value
	 */
	public static final String UMASK_VALUE_PROP = "gdk.umask";

	/**
	 * logger
	 */
	private static final Logger logger = Logger
	.getLogger(SubmitCommandUtils.class);

	/**
	 * class for defining commands
	 */
	public enum CommandType {
		/**
		 * command for directory creation
		 */
		CREATE_DIR,

		/**
		 * command for directory removing
		 */
		DELETE_DIR,

		/**
		 * command for renaming directory
		 */
		RENAME_DIR,

		/**
		 * command for link creation
		 */
		LN_DIR,

		/**
		 * move command
		 */
		MV,

		/**
		 * remove command
		 */
		RM,

		/**
		 * copy command
		 */
		CP,
		/**
		 * chmod command
		 */
		CHMOD;
	}

	
	/**
	 * The umask is read as three octal digits, one each for owner, group and other. The static
	 * block reads exactly the first three characters, so a shorter value fails class
	 * initialisation.
	 */
	private static final String umaskValue = System.getProperty(UMASK_VALUE_PROP, "002");
	
	/**
	 * chmod value for directory creation
	 */
	public static final String DIRECTORY_CHMOD_VALUE;

	/**
	 * chmod value for file creation
	 */
	public static final String FILE_CHMOD_VALUE;
	
	static {
		String initValue = "777";
		char[] value = initValue.toCharArray();
		// Each digit is masked as an ASCII character. '0' to '7' share the bits 0x30, and the AND
		// with the complement clears them, leaving the octal value. With umask "002": '7' & ~'0' =
		// 7 and '7' & ~'2' = 5, which gives "775".
		value[0] = Integer.toString(initValue.charAt(0) & (~umaskValue.charAt(0))).charAt(0);
		value[1] = Integer.toString(initValue.charAt(1) & (~umaskValue.charAt(1))).charAt(0);
		value[2] = Integer.toString(initValue.charAt(2) & (~umaskValue.charAt(2))).charAt(0);
		DIRECTORY_CHMOD_VALUE = new String(value);

		initValue = "666";
		value = initValue.toCharArray();
		// The same masking is applied to "666"; with umask "002" this gives "664".
		value[0] = Integer.toString(initValue.charAt(0) & (~umaskValue.charAt(0))).charAt(0);
		value[1] = Integer.toString(initValue.charAt(1) & (~umaskValue.charAt(1))).charAt(0);
		value[2] = Integer.toString(initValue.charAt(2) & (~umaskValue.charAt(2))).charAt(0);
		FILE_CHMOD_VALUE = new String(value);
	}
	
	/**
	 * return chmod value for directory value
	 * @param directory
	 * @return
	 */
	public static String getChmodValue(boolean directory){
		return directory ? DIRECTORY_CHMOD_VALUE : FILE_CHMOD_VALUE;
	}
	
	/**
	 * create mini script with command lines separated by ";"
	 * @param commandFlowList the command list
	 * @return mini script. Ex. : cp /tmp/fic1 /tmp/entry1 ;mkdir /tmp/entry1/fold ;
	 */
	public static String createMiniScript(
			List<CommandFlow> commandFlowList) {
		StringBuffer miniScript = new StringBuffer();
		for (CommandFlow commandFlow : commandFlowList) {
			String[] command = buildCommand(commandFlow.getCommandType(),commandFlow
					.getValue());
			for (String com : command) {
				// Every word is quoted for the shell and followed by a space, and each command
				// ends with ";", e.g. mkdir /tmp/a ;mv /tmp/b /tmp/c ;
				miniScript.append(quoteArgument(com) + " ");
			}
			miniScript.append(";");
		}
		return miniScript.toString();
	}

	/**
	 * quote a command word for the mini script when it holds characters
	 * that the shell would interpret
	 * @param arg the command word
	 * @return the word, single-quoted if needed
	 */
	private static String quoteArgument(String arg) {
		// A null word becomes the text "null" rather than failing.
		if (arg == null) {
			return String.valueOf(arg);
		}
		// An empty word falls through and becomes '', so the shell still sees an argument.
		if (arg.length() > 0 && arg.matches("[A-Za-z0-9_./+=,:@%-]+")) {
			return arg;
		}
		// Inside single quotes only the quote itself is special. It is written as close, escaped
		// quote, reopen, so it's becomes 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	/**
	 * building command with wrapper
	 * 
	 * @param outputConsole
	 *            output console
	 * @param command
	 *            command
	 * @param environment
	 *            environment
	 * @param cwd
	 *            directory
	 * @return return execution
	 */
	public static int commandWrapperAndExecution(ConsoleI outputConsole,
			String userName, String[] command, String[] environment, File cwd) {

		String submitMethodName = System.getProperty(SUBMIT_METHOD_NAME_PROP);
		String[] wrappedCommand = null;

		File scriptFile = null;
		boolean removeFile = false;
		boolean addCommand = true;
		boolean initWithDefault = false;
		// This is the first free slot for the command words. Each branch sets it to the length of
		// its own prefix.
		int i = 3;

		if (submitMethodName != null) {
			// su -c takes a single string, so the words are quoted and joined here rather than
			// appended afterwards.
			if (submitMethodName.equals("sudo_su")) {
				wrappedCommand = new String[5];
				wrappedCommand[0] = "sudo";
				wrappedCommand[1] = "su";
				wrappedCommand[2] = userName;
				wrappedCommand[3] = "-c";
				StringBuffer suCommand = new StringBuffer();
				for (String c : command) {
					suCommand.append(quoteArgument(c) + " ");
				}
				wrappedCommand[4] = suCommand.toString().trim();
				addCommand = false;
				i = 4;
			} else if (submitMethodName.equals("rreq")) {

				String serverHome = System.getProperty(SUBMIT_SCRIPT_PATH_PROP);
				String rreqPath = serverHome + File.separatorChar + "binext"
						+ File.separatorChar + "rreq";
				// Without an environment, the command words follow -pipe from index 4.
				wrappedCommand = new String[4 + command.length];
				wrappedCommand[0] = rreqPath;
				wrappedCommand[1] = "-user";
				wrappedCommand[2] = userName;
				wrappedCommand[3] = "-pipe";

				// create a temporary script file if environment is not null
				if (environment != null) {
					try {
						scriptFile = File.createTempFile("subPlanner", ".csh");
					} catch (IOException e) {
						logger.debug(e.getMessage());					
						return -1;
					}

					// The environment and command are written to a csh script. The array is then
					// cut to five slots, with the script path taking the place of the command
					// words.
					boolean sub = createSubmitFile(scriptFile, command,
							environment);
					if (!sub) {
						return -1;
					}
					addCommand = false;
					removeFile = true;
					wrappedCommand = Arrays.copyOf(wrappedCommand, 5);
					wrappedCommand[4] = scriptFile.getAbsolutePath();

				}
				i = 4;
			} else if (submitMethodName.equals("script")) {

				String serverHome = System.getProperty(SUBMIT_SCRIPT_PATH_PROP);
				String scriptPath = serverHome + File.separatorChar + "binext"
						+ File.separatorChar + "launch_command";
				wrappedCommand = new String[2 + command.length];
				wrappedCommand[0] = scriptPath;
				wrappedCommand[1] = userName;
				i = 2;
			} else {
				// An unknown method name falls back to the sudo -u default, as does an unset
				// property.
				initWithDefault = true;
			}
		} else {
			initWithDefault = true;
		}

		if (initWithDefault) {
			wrappedCommand = new String[3 + command.length];
			wrappedCommand[0] = "sudo";
			wrappedCommand[1] = "-u";
			wrappedCommand[2] = userName;
		}

		if (addCommand) {
			for (String c : command) {
				wrappedCommand[i] = c;
				i++;
			}
		}
		int exitValue = executeCommand(outputConsole, wrappedCommand,
				environment, cwd);
		// The temporary script is removed only after the process has returned.
		if (removeFile) {
			scriptFile.delete();
		}

		return exitValue;
	}

	/**
	 * building command with wrapper
	 * 
	 * @param command
	 * @param environment
	 * @param cwd
	 * @return
	 */
	public static int commandWrapperAndExecution(String userName,
			String[] command, String[] environment, File cwd) {

		return commandWrapperAndExecution(null, userName, command, environment,
				cwd);
	}

	/**
	 * building specific command and its execution
	 * 
	 * @param commandType
	 *            the command type
	 * @param userName
	 *            user
	 * @param parameters
	 *            parameters
	 * @param environment
	 *            environment
	 * @param cwd
	 *            directory
	 * @return return execution
	 */
	public static int speficiedCommandWrapperAndExecution(
			CommandType commandType, String userName, String[] parameters,
			String[] environment, File cwd) {

		String[] command = buildCommand(commandType, parameters);
		return commandWrapperAndExecution(userName, command, environment, cwd);
	}

	/**
	 * specified command execution
	 * 
	 * @param commandType
	 * @param parameters
	 * @param environment
	 * @param cwd
	 * @return
	 */
	public static int specifiedCommandExecution(CommandType commandType,
			String[] parameters, String[] environment, File cwd) {

		String[] command = buildCommand(commandType, parameters);
		return executeCommand(null, command, environment, cwd);
	}

	/**
	 * building command
	 * 
	 * @param commandType
	 *            command type
	 * @param parameters
	 *            parameters of the command ex 1 for: mkdir /tmp/dir
	 *            2 for: mkdir -p /tmp/dir
	 * @return the built command
	 */
	private static String[] buildCommand(CommandType commandType,
			String[] parameters) {

		// This is the position of the first parameter, after the program name and any fixed flag.
		int i = 1;
		String[] command = null;
		if (commandType.equals(CommandType.CREATE_DIR)) {
			command = new String[1 + parameters.length];
			command[0] = "mkdir";
		} else if (commandType.equals(CommandType.DELETE_DIR)) {
			// DELETE_DIR is recursive and LN_DIR makes a symbolic link; the other types add no
			// flag. Every enum value sets command, so the loop below never writes into null.
			command = new String[2 + parameters.length];
			command[0] = "rm";
			command[1] = "-r";
			i = 2;
		} else if (commandType.equals(CommandType.RENAME_DIR)) {
			command = new String[1 + parameters.length];
			command[0] = "mv";
		} else if (commandType.equals(CommandType.LN_DIR)) {
			command = new String[2 + parameters.length];
			command[0] = "ln";
			command[1] = "-s";
			i++;
		} else if (commandType.equals(CommandType.MV)) {
			command = new String[1 + parameters.length];
			command[0] = "mv";
		} else if (commandType.equals(CommandType.RM)) {
			command = new String[1 + parameters.length];
			command[0] = "rm";
		} else if (commandType.equals(CommandType.CP)) {
			command = new String[1 + parameters.length];
			command[0] = "cp";
		} else if (commandType.equals(CommandType.CHMOD)) {
			command = new String[1 + parameters.length];
			command[0] = "chmod";
		}

		for (String c : parameters) {
			command[i] = c;
			i++;
		}
		return command;
	}

	/**
	 * command execution
	 * 
	 * @param outputConsole
	 * @param command
	 * @param environment
	 * @param cwd
	 * @return
	 */
	private static int executeCommand(ConsoleI outputConsole,
			String[] command, String[] environment, File cwd) {
		ConsoleI console;
		// Without a console, process output goes to the logger: error lines at error level, the
		// rest at debug.
		if (outputConsole == null) {
			console = new OutputConsole();
		} else {
			console = outputConsole;
		}
		
		
		ProcessExec pExec = new ProcessExec(console);

		int exitValue = 0;
		try {
			// The words are joined without quoting for the log only; the array itself is what gets
			// executed.
			StringBuffer cmd = new StringBuffer("");
			for (String c : command) {
				cmd.append(c + " ");
			}
			logger.debug("Executed command: " + cmd.toString());
			exitValue = pExec.executeCommand(command, cwd, true, environment);
		} catch (IOException e) {
			// A launch failure is reported as exit value -1, the same value used when script
			// creation fails.
			logger.error("Cannot execute command", e);
			exitValue = -1;
		}
		return exitValue;
	}


	/**
	 * create submission script
	 * 
	 * @param scriptFile
	 * @param command
	 * @param environment
	 * @return
	 */
	private static boolean createSubmitFile(File scriptFile,
			String[] command, String[] environment) {

		BufferedWriter scriptBuff = null;
		FileWriter file = null;
		String line;
		boolean result;
		try {

			// The script is made executable by every user, not just the owner.
			scriptFile.setExecutable(true, false);
			file = new FileWriter(scriptFile);
			scriptBuff = new BufferedWriter(file);
			line = "";
			for (int j = 0; j < environment.length; j++) {
				// KONSOLE_DCOP variables are left out of the script.
				if (!environment[j].startsWith("KONSOLE_DCOP")) {
					// NAME=value becomes setenv NAME value, with the value quoted. An entry
					// without '=' is written as setenv NAME alone.
					int eq = environment[j].indexOf('=');
					line = "setenv " + (eq < 0 ? environment[j]
							: environment[j].substring(0, eq) + " "
									+ quoteArgument(environment[j].substring(eq + 1))) + "\n";
					scriptBuff.write(line);
				}
			}
			for (String c : command) {
				line = c + " ";
				scriptBuff.write(line);
			}
			line = "\n";
			scriptBuff.write(line);
			// The script's own exit status is always 0, whatever the command returned.
			line = "exit 0\n";
			scriptBuff.write(line);
			result = true;
		} catch (Exception e) {
			logger.error("Cannot create script file: " + scriptFile, e);
			result = false;
		} finally {
			// A return here overrides result, so a failed flush or close reports failure even
			// after a full write. If the writer was never opened, the null access also ends up
			// here and gives false.
			try {
				scriptBuff.flush();
				file.flush();
				scriptBuff.close();
				file.close();
			} catch (Exception e) {
				logger.error("Cannot close the script file: " + scriptFile, e);
				return false;
			}
		}

		return result;
	}

	private static class OutputConsole implements ConsoleI {

		@Override
		public void clear() {

		}

		@Override
		public void printErrorLine(String line) {

			logger.error(line);
		}

		@Override
		public void printLine(String line) {
			logger.debug(line);

		}

		@Override
		public void printSpecialLine(String line) {
			logger.debug(line);

		}

	}
}
