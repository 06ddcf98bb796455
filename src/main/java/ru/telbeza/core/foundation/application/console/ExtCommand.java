/*
 * Runs a command synchronously and returns its exit status with captured stdout and stderr. Output
 * always goes into a fresh OutputListConsole; when a caller passes a handler, a TeeConsole also
 * forwards each line to it. Execution goes through ProcessExec with no working directory (so
 * user.home is used), waiting enabled and an inherited environment.
 */
package ru.telbeza.core.foundation.application.console;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtCommand {

	/**
	 * Public fields are set once by execute and are not copied on read.
	 */
	public static class ProcessResult {

		private ProcessResult(String[] cmd, int status, OutputListConsole sdsOutput) {
			this.status = status;
			this.output = sdsOutput;
			this.cmd = cmd;
		}

		public String[] cmd;

		public int status;

		public OutputListConsole output;

		public String getDetailedOutput() {
			StringBuffer buf = new StringBuffer();
			buf.append("Command that was executed:\n   ");
			for(String arg : cmd) {
				buf.append(arg).append(' ');
			}
			// Only status 0 prints "OK". For example, status 2 prints "ERROR(2)", and an
			// interrupted wait shows ERROR(-2147483648).
			buf.append("\nReturn status: ").append(status == 0 ? "OK" : "ERROR").append('(').append(status).append(')');
			List<String> stderr = output.getErrorOutput();
			List<String> stdout = output.getStandardOutput();
			// Each section is written only when it has at least one line, so a silent successful
			// command yields just the command and status.
			if(stderr != null && stderr.size() > 0) {
				buf.append("\nError messages:\n");
				for(String line : stderr) {
					buf.append("   ").append(line).append('\n');
				}
			}
			if(stdout != null && stdout.size() > 0) {
				buf.append("\nMessages:\n");
				for(String line : output.getStandardOutput()) {
					buf.append("   ").append(line).append('\n');
				}
			}
			return buf.toString();
		}

	}

	public static ProcessResult execute(String... args) throws IOException {
		return execute(null, args);
	}

	public static ProcessResult execute(ConsoleI messagesHandler, String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		for(String arg:args) {
			command.add(arg);
		}
		OutputListConsole output = new OutputListConsole();
		ConsoleI handler;
		if(messagesHandler == null) {
			handler = output;
		}
		else {
			// The caller's handler comes first, so it sees each line before the capture list does.
			handler = new TeeConsole(messagesHandler, output);
		}
		ProcessExec processExec = new ProcessExec(handler);
		String[] cmdArray = new String[command.size()];
		// Because wait is true, this returns only after the process exits and both reader threads
		// have finished, so output is complete when read.
		int status = processExec.executeCommand(command.toArray(cmdArray), null, true, null);
		return new ProcessResult(cmdArray, status, output);
	}

	
}
