package ru.telbeza.core.business.io.jobmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class LREQRunner {
  /**
   * Observer list is shared across all callers and is not synchronized; adding or removing during
   * print can throw ConcurrentModificationException.
   */
  private static final List<Loggable> loggableList = new ArrayList<>();

  private static final Logger LOG = Logger.getLogger(LREQRunner.class);

  public static List<String> runCommand(String[] command) throws InterruptedException, IOException {
    List<String> result = new ArrayList<>();

    // The child's output is read to its end before waiting for its exit, so a command that fills
    // the pipe buffer cannot block.
    Process process = Runtime.getRuntime().exec(command);

    try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      while (true) {
        String line = r.readLine();
        if (line == null) {
          break;
        }
        result.add(line);
      }
    }
    process.waitFor();
    return result;
  }

  public static Boolean checkAdminMode() {
    List<String> response = new ArrayList<>();
    try {
      if (checkRemoteConnection()) {
        response = runRemoteCommand(new String[]{"rpipe", "lfdump"});
      } else {
        response = runCommand(new String[]{"lfdump"});
      }
    } catch (InterruptedException e) {
      // Both failures are rethrown unchecked, so callers see no checked exception from this check.
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // Any output line with this phrase means the dump was refused, so admin mode is reported as
    // off; empty output counts as admin.
    for (String s : response) {
      if (s.contains("reserved to super user")) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a command line: args[0] followed by the remaining args, prefixed with "LOGGER:" for a
   * remote connection.
   *
   * @param args massive of String {command, options...}
   */
  private static String makeCommand(final String[] args) {
    // args[0] is taken as given and must be non-empty; the remaining args are each single-quoted
    // and followed by a space, so the result ends with a trailing space.
    StringBuilder command = new StringBuilder(args[0]);
    if (checkRemoteConnection()) {
      // For a remote connection the host prefix is glued straight onto the first quoted argument,
      // e.g. {"rpipe","lfdump"} becomes rpipe HOST:'lfdump' .
      command.append(" ").append(System.getenv("LOGGER")).append(":");
    } else {
      command.append(" ");
    }
    for (int i = 1; i < args.length; i++) {
      command.append(shellQuote(args[i])).append(" ");
    }
    return command.toString();
  }

  /**
   * Wraps the argument in single quotes so that the shell passes it on as one literal word.
   */
  private static String shellQuote(final String arg) {
    // Each embedded quote becomes '\'' (close, escaped quote, reopen), e.g. it's gives 'it'\''s'.
    return "'" + arg.replace("'", "'\\''") + "'";
  }

  /**
   * Checks connection condition
   *
   * @return true if the LOGGER host differs from the current host (remote connection), false if
   * the current host is the LOGGER host or the local host name cannot be resolved.
   */
  public static Boolean checkRemoteConnection() {
    try {
      // Throws NullPointerException when LOGGER is unset; only an unresolvable local host name is
      // caught.
      return !System.getenv("LOGGER").equals(InetAddress.getLocalHost().getHostName());
    } catch (UnknownHostException e) {
      LOG.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Creates request to control computer of the hardwired architecture (logger)
   *
   * @param args massive of String {"rpipe", command, flags}
   */
  public static List<String> runRemoteCommand(final String[] args)
      throws InterruptedException, IOException {
    String command = makeCommand(args);

    return execRemoteCommand(command);
  }

  public static List<String> runRemoteCommand(final String command)
      throws InterruptedException, IOException {
    return execRemoteCommand(command);
  }

  private static List<String> execRemoteCommand(final String command) throws InterruptedException, IOException {
    // A login shell is used so the user's profile is loaded before the command string is
    // interpreted.
    ProcessBuilder processBuilder = new ProcessBuilder("bash", "-l", "-c", command);
    return exec(processBuilder);
  }

  public static List<String> execRemoteCommand(List<String> command) throws InterruptedException, IOException {
    ProcessBuilder processBuilder = new ProcessBuilder(command);
    return exec(processBuilder);
  }

  private static List<String> exec(ProcessBuilder processBuilder) throws IOException, InterruptedException {
    List<String> result = new ArrayList<>();

    // stderr is merged into stdout, so the returned lines mix both streams and only one pipe needs
    // draining.
    processBuilder.redirectErrorStream(true);
    Process process = processBuilder.start();

    InputStream stderr = process.getInputStream();
    InputStreamReader isr = new InputStreamReader(stderr);
    BufferedReader br = new BufferedReader(isr);
    String line = null;
    // Output is drained before waitFor so the child cannot stall on a full pipe.
    while ((line = br.readLine()) != null) {
      result.add(line);
    }
    process.waitFor();

    return result;
  }

  public static void addObserver(Loggable loggable) {
    loggableList.add(loggable);
  }

  public static void removeObserver(Loggable loggable) {
    loggableList.remove(loggable);
  }

  public static void print(final String text) {
    // A new formatter is built per call, since SimpleDateFormat instances are not thread-safe.
    String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
    for (Loggable l: loggableList) {
      l.log(timeStamp + " " + text);
    }
  }
}
