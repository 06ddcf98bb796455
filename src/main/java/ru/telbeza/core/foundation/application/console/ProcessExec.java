/*
 * Starts external processes and streams their output into a ConsoleI. Every launch path starts two
 * daemon threads that read stderr and stdout line by line into console_. Some overloads wait for
 * the exit code and for both readers; others return at once. When a working directory is missing
 * or is a file, a fallback directory is chosen instead.
 */
package ru.telbeza.core.foundation.application.console;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class ProcessExec {

	private static final Logger LOGGER = Logger.getLogger(ProcessExec.class);

	private ConsoleI console_;

	/**
	 * Used by wrapCommand, so a single string runs through sh -c and shell syntax such as pipes
	 * works.
	 */
	private static final String[] SHELL_DELEGATE = { "/bin/sh", "-c" };

	/**
	 * The default console writes to System.out and System.err.
	 */
	public ProcessExec() {
		this(new SystemConsole());
	}

	public ProcessExec(ConsoleI console) {
		console_ = console;
	}

	/**
	 * These void overloads do not wait, so they return while the process may still be running.
	 */
	public void executeCommand(String[] args) throws IOException {
		executeCommand(args, new File(System.getProperty("user.dir")));
	}

	public void executeCommand(String[] args, File cwd) throws IOException {
		executeCommand(args, cwd, false);
	}

	public int executeCommand(String[] args, File cwd, boolean wait) throws IOException {
		return executeCommand(args, cwd, wait, null);
	}

	public int executeCommand(String[] args, File cwd, boolean wait, String[] environment) throws IOException {
		// Fallback rules: null or nonexistent becomes user.home; an existing file becomes its
		// parent; a missing parent becomes "/". For example, an existing "/tmp/a.txt" resolves to
		// "/tmp".
		if (cwd==null || !cwd.exists()) {
			cwd = new File(System.getProperty("user.home"));
		}
		if (!cwd.isDirectory()) {
			cwd = cwd.getParentFile();
			if (!cwd.exists()) {
				cwd = new File("/");
			}
		}
		LOGGER.debug("Executing command : " + ArrayUtils.toString(args));
		// A null environment makes the child inherit this JVM's environment.
		Process process = Runtime.getRuntime().exec(args, environment, cwd);
		// The joined string is used only in reader-thread log messages and the "Exited:" line.
		StringBuffer sb = new StringBuffer();
		for (String arg : args) {
			sb.append(arg).append(' ');
		}
		return postProcess(process, sb.toString(), wait);

	}

	public int executeCommand(String command, boolean wait) throws IOException {
		LOGGER.info("Executing command : " + command);
		// The single-string form is split on whitespace, with no quoting, and runs in the JVM's
		// own working directory.
		Process process = Runtime.getRuntime().exec(command);
		return postProcess(process, command, wait);
	}

	public Process executeCommand(final String cmd) throws IOException {
		return executeCommand(cmd, new File(System.getProperty("user.dir")));
	}

	/**
	 * Returns right away with readers attached. Callers can use the returned Process to wait.
	 */
	public Process executeCommand(final String cmd, File cwd) throws IOException {
		if (cwd==null || !cwd.exists()) {
			cwd = new File(System.getProperty("user.home"));
		}
		if (!cwd.isDirectory()) {
			cwd = cwd.getParentFile();
			if (!cwd.exists()) {
				cwd = new File("/");
			}
		}
		LOGGER.info("Executing command : " + cmd);
		final Process process = Runtime.getRuntime().exec(cmd, null, cwd);
		startPrinterThreads(process, cmd);
		return process;
	}

	public Process execute(ProcessBuilder processBuilder) throws IOException {
		Process p = processBuilder.start();
		StringBuffer sb = new StringBuffer();
		for (String arg : processBuilder.command()) {
			sb.append(arg).append(' ');
		}
		// Never waits, so the 0 it returns is discarded.
		postProcess(p, sb.toString(), false);
		return p;
	}

	/**
	 * With wait set, it returns the exit code only after both readers have counted down, so all
	 * output has reached the console. Without latch.await, a caller could read OutputListConsole
	 * before the last lines arrive. An interrupted wait returns Integer.MIN_VALUE; without wait,
	 * it returns 0 whatever the process does.
	 */
	private int postProcess(final Process process, final String cmd, boolean wait) {
		CountDownLatch latch = startPrinterThreads(process, cmd);

		if(wait) {
			try {
				int processReturn = process.waitFor();
				latch.await();
				return processReturn;
			} catch (InterruptedException e) {
				LOGGER.info("Interrupted during process execution");
				return Integer.MIN_VALUE;
			}
		}
		else {
			return 0;
		}
	}

	public String[] wrapCommand(String cmd) {
		// For example, "ls | wc" becomes {"/bin/sh", "-c", "ls | wc"}.
		return new String[] { SHELL_DELEGATE[0], SHELL_DELEGATE[1], cmd };
	}

	/**
	 * The caller writes commands to the returned stream, and the shell's replies reach console_.
	 */
	public OutputStream startShell() throws IOException {
		final Process shell = Runtime.getRuntime().exec("/bin/csh");
		startPrinterThreads(shell, "/bin/csh");
		return shell.getOutputStream();
	}

	private CountDownLatch startPrinterThreads(final Process process, final String cmd) {
		// The count is two, one per reader thread. Each reader counts down after its loop ends,
		// whether at end of stream or on an IOException, and after it closes its reader.
		final CountDownLatch latch= new CountDownLatch(2);
		Runnable stdErrDumper = new Runnable() {
			@Override
			public void run() {
				InputStream is = process.getErrorStream();
				LineNumberReader r = new LineNumberReader(new InputStreamReader(is));
				// Starting at "" lets the loop run once; readLine returns null at end of stream.
				String line = "";
				try {
					while (line != null) {
						line = r.readLine();
						if (line != null) {
							console_.printErrorLine(line);
						}
					}
				}
				catch(IOException ex) {
					LOGGER.error("Failed to read error output stream for "+cmd, ex);
				}
				finally{
					try{
						r.close();
					}
					catch(IOException ex) {
						LOGGER.error("Failed to close process stderr",ex);
					}
				}
				latch.countDown();;
			}
		};
		Runnable stdOutDumper = new Runnable() {
			@Override
			public void run() {
				InputStream is = process.getInputStream();
				LineNumberReader r = new LineNumberReader(new InputStreamReader(is));
				String line = "";
				try {
					while (line != null) {
						line = r.readLine();
						if (line != null) {
							console_.printLine(line);
						}
					}
					// Printed only when stdout ends normally. The stderr thread runs separately,
					// so this line can come before the last error lines.
					console_.printSpecialLine("Exited: " + cmd);
				}
				catch(IOException ex) {
					LOGGER.error("Failed to read standard output stream for "+cmd, ex);
				}
				finally{
					try{
						r.close();
					}
					catch(IOException ex) {
						LOGGER.error("Failed to close process stdout",ex);
					}
				}
				latch.countDown();;
			}
		};
		Thread t = new Thread(stdErrDumper, "stderrDumper");
		// Daemon threads do not keep the JVM alive if a child process never closes its streams.
		t.setDaemon(true);
		t.start();
		t = new Thread(stdOutDumper, "stdoutDumper");
		t.setDaemon(true);
		t.start();
		return latch;
	}

	public void setTemporaryWaitCursor(final Window window) {
		// On the event dispatch thread, this swaps in the wait cursor, sleeps 800 ms there, and
		// then restores the cursor that was saved.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				final Cursor cursor = window.getCursor();
				window.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {}
				window.setCursor(cursor);
			}
		});

	}

}
