package ru.telbeza.core.foundation.common.log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.varia.NullAppender;

/**
 * Default logging configuration. All the loggers are muted by default.
 *
 */
public final class Log {

	/** Developer logger */
	public static Logger dev = Logger.getLogger("ru.telbeza.core.log.dev");

	/** User logger */
	public static Logger user = Logger.getLogger("ru.telbeza.core.log.user");

	/** Kernel logger - developer logger for kernel projects */
	public static Logger gdev = Logger.getLogger("ru.telbeza.core.log.gdev");

	/** Extra debug logger, off by default */
	public static Logger extraDebug = Logger.getLogger("ru.telbeza.core.log.extraDebug");

	/* Flag for kernel development */
	public static final boolean GaiaKernelDev = false;

	static {
		// NullAppender keeps log4j from warning that no appender is set until a real configuration
		// is loaded.
		Log.dev.addAppender(new NullAppender());
		Log.user.addAppender(new NullAppender());
		Log.gdev.addAppender(new NullAppender());
		Log.extraDebug.addAppender(new NullAppender());
		// extraDebug stays silent until enableExtraDebug is called.
		Log.extraDebug.setLevel(Level.OFF);
	}

	/**
	 * Only the path part of the URL is used, so it must be a file: URL. A null URL falls through
	 * to the console defaults.
	 */
	public static void initializeLogger(URL configFile) {
		File cFile = null;
		if (configFile != null)
			cFile = new File(configFile.getFile());
		Log.initializeLogger(cFile);
	}

	/**
	 * A missing or unreadable file logs to stderr and falls back to the console defaults. A
	 * readable file is watched and reloaded when it changes.
	 */
	public static void initializeLogger(File configFile) {
		if (configFile != null)
			if (!configFile.exists())
				System.err.println("Missing log4j configuration file: " + configFile);
			else if (configFile.canRead()) {
				System.out.println("Configuring (+watch) with " + configFile);
				PropertyConfigurator.configureAndWatch(configFile.getAbsolutePath());
				return;
			} else
				System.err.println("Unreadable log4j configuration file: " + configFile);
		Log.initializeLogger();
	}

	public static void initializeLogger() {
		Properties conf = new Properties();

		// Puts the root logger at DEBUG with one console appender that also prints the caller
		// location (%l).
		conf.put("log4j.rootLogger", "DEBUG, devconsole");

		conf.put("log4j.appender.devconsole", "org.apache.log4j.ConsoleAppender");
		conf.put("log4j.appender.devconsole.layout", "org.apache.log4j.PatternLayout");
		conf.put("log4j.appender.devconsole.layout.ConversionPattern", " %r ms : %d{HH:mm:ss,SSS}  %-5p - %m%nat %l%n%n");

		PropertyConfigurator.configure(conf);
	}

	/**
	 * Same console setup as the default, but with the layout pattern supplied by the caller.
	 */
	public static void initializeOutputLogger(String outputPattern) {
		Properties conf = new Properties();

		conf.put("log4j.rootLogger", "DEBUG, devconsole");

		conf.put("log4j.appender.devconsole", "org.apache.log4j.ConsoleAppender");
		conf.put("log4j.appender.devconsole.layout", "org.apache.log4j.PatternLayout");
		conf.put("log4j.appender.devconsole.layout.ConversionPattern", outputPattern);

		PropertyConfigurator.configure(conf);
	}

	public static void setDEBUGLevel() {
		LogManager.getRootLogger().setLevel(Level.DEBUG);
	}

	public static void setINFOLevel() {
		LogManager.getRootLogger().setLevel(Level.INFO);
	}

	public static void setERRORLevel() {
		LogManager.getRootLogger().setLevel(Level.ERROR);
	}

	/**
	 * Appenders are removed first so that the bundled properties file decides where output goes.
	 * If the resource is missing, the loggers are left with no appenders.
	 */
	public static void configureDefaults() {
		Log.dev.removeAllAppenders();
		Log.user.removeAllAppenders();
		Log.gdev.removeAllAppenders();
		Log.extraDebug.removeAllAppenders();
		URL configURL = Log.class.getResource("/ru/telbeza/core/foundation/common/log/log4j.properties");
		if (configURL != null)
			PropertyConfigurator.configure(configURL);
		else
			System.err.println("log4j.properties file not found. Gaia kernel loggers disabled.");
	}

	/**
	 * Configure logging for the current application. The configuration uses a daily rolling file appender
	 * and file name is generated using the application name and the runtime name. Old log files (older than
	 * one day) are deleted. Logs go to System.getProperty("tmp.dir", "/tmp").
	 * <p>
	 * If System.setProperty("gaia.log", "console") has been called beforehand, logs will be configured to go to the console.
	 *
	 * @param app
	 */
	public static void configureApp(String app) {
		// Output goes to the console only when the property equals exactly "console"; every other
		// value selects the file appender.
		String logConf = System.getProperty("gaia.log");

		if ((logConf != null) && (logConf.equals("console")))
			Log.configureConsoleAppender(app);
		else
			Log.configureDailyRollingFileAppender(app);
	}

	private static void configureDailyRollingFileAppender(String app) {
		// The runtime name (often pid@host) is part of the file name, so processes running at the
		// same time do not share a log file.
		final String name = ManagementFactory.getRuntimeMXBean().getName();
		// The property read is "tmp.dir", not java.io.tmpdir.
		String tmp = System.getProperty("tmp.dir", "/tmp");
		final String prefix = app.toLowerCase() + "-log-";

		final File dir = new File(tmp);
		final long now = System.currentTimeMillis();
		// 86,400,000 ms, which still fits in an int. Files whose prefix matches and that have not
		// been modified for that long are deleted.
		final long one_day = 1000 * 60 * 60 * 24;
		File[] oldlogs = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return (pathname.getName().startsWith(prefix)) && ((now - pathname.lastModified()) > one_day);
			}
		});

		// listFiles returns null when the directory does not exist or cannot be read.
		if (oldlogs != null)
			for (File f : oldlogs)
				f.delete();
		final String logFile = tmp + File.separatorChar + prefix + name;

		// Remove previous (initializeLogger) or default appenders (defined in
		// log4j.properties).
		Log.dev.removeAllAppenders();
		Log.user.removeAllAppenders();
		Log.extraDebug.removeAllAppenders();

		// add the daily rolling file appender
		try {
			PatternLayout layout = new PatternLayout("%r ms : %d{HH:mm:ss,SSS}  %-5p - %m%n");
			// Rolls over at midnight, adding a .yyyy-MM-dd suffix. One appender instance is shared
			// by all three loggers.
			DailyRollingFileAppender appender = new DailyRollingFileAppender(layout, logFile, "'.'yyyy-MM-dd");
			appender.setName("Appender:" + app);

			Log.dev.addAppender(appender);
			Log.user.addAppender(appender);
			Log.extraDebug.addAppender(appender);
		} catch (IOException e) {
			System.err.println("Failed to initialize logging for " + app + ": " + e.getMessage());
		}
	}

	/**
	 * Uses the same layout as the default console setup, including the caller location. gdev is
	 * not changed.
	 */
	private static void configureConsoleAppender(String app) {
		Log.dev.removeAllAppenders();
		Log.user.removeAllAppenders();
		Log.extraDebug.removeAllAppenders();

		PatternLayout layout = new PatternLayout("%r ms : %d{HH:mm:ss,SSS}  %-5p - %m%nat %l%n%n");
		ConsoleAppender appender = new ConsoleAppender(layout);
		appender.setName("Appender:" + app);
		Log.dev.addAppender(appender);
		Log.user.addAppender(appender);
		Log.extraDebug.addAppender(appender);
	}

	private Log() {
		// DO NOT USE THIS CLASS TO INSTANCIATE OBJECTS... USE THE PUBLIC STATIC FIELDS !!!
	}

	/**
	 * extraDebug is not affected here; it is controlled on its own.
	 */
	public static void disable() {
		Log.dev.setLevel(Level.OFF);
		Log.user.setLevel(Level.OFF);
		Log.gdev.setLevel(Level.OFF);
	}

	public static void enableDebug() {
		Log.dev.setLevel(Level.DEBUG);
		Log.user.setLevel(Level.DEBUG);
		Log.gdev.setLevel(Level.DEBUG);

		// Extra debug turns on only when the gaia.log.extradebug property is set to "true"
		// (case-insensitive).
		if (System.getProperty("gaia.log.extradebug", "false").equalsIgnoreCase("true"))
			Log.enableExtraDebug();
	}

	public static void enableWarnings() {
		Log.dev.setLevel(Level.WARN);
		Log.user.setLevel(Level.WARN);
		// Warnings mode leaves gdev completely silent.
		Log.gdev.setLevel(Level.OFF);
	}

	public static void enableExtraDebug() {
		Log.extraDebug.setLevel(Level.DEBUG);
	}

	/**
	 * Override default logging configuration with the given properties file (resolved as a class resource
	 * relative to this class).
	 *
	 * @param propertiesResource
	 */
	public static void configure(String propertiesResource) {
		// A relative name is resolved against this class's package; a name starting with a slash
		// is taken from the classpath root.
		URL configURL = Log.class.getResource(propertiesResource);
		if (configURL != null)
			PropertyConfigurator.configure(configURL);
		else
			System.err.println("Could not override default logging settings: resource not found: " + propertiesResource);
	}

}
