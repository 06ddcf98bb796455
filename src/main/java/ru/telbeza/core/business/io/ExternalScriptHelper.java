package ru.telbeza.core.business.io;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/** Helps plug-ins find the location of external scripts (shell scripts or other) in the filesystem.
 */
public class ExternalScriptHelper {

	/**
	 * Unsynchronized flag; it only limits the notice to about once per run.
	 */
	private static final Logger LOGGER = Logger.getLogger(ExternalScriptHelper.class);

	private static final String PREFIX = ExternalScriptHelper.class.getPackage().getName();

	private static boolean LOGGED_CONF_INFO_ALREADY = false;

	/** Builds the path to the script located under the path of a relative file specified for a class.
	 * <br>The specified class' package is a sub-package of this class' package
	 * ("ru.telbeza.core.business.io"), e.g. "ru.telbeza.core.business.io.foo.bar", else its last name is used.
	 * <br>The scripts' directory is defined by the VM property "gaia.io.scriptsdir";
	 * if it is not set, "APPLIDISTRIB/scripts/gaia" is used.
	 * <br>The actual script full name will be built as: "&lt;scriptsdir>/&lt;package specific path>/&lt;relative path parts>"
	 * <br>From the package's name we take what comes after this class' package, and we split it into a relative path:
	 * ru.telbeza.core.business.io.foo.bar => foo/bar
	 * <br>
	 * 
	 * If neither "gaia.io.scriptsdir" nor "APPLIDISTRIB" is set, an IOException is thrown.
	 * If the file cannot be found or read, an exception is thrown too.
	 * 
	 * @param scriptClass class whose package determines the sub-directory of the scripts directory
	 * @param scriptRelativePath path parts of the script relative to that sub-directory
	 * @return the full path of the script file
	 * @throws IOException if no scripts directory is configured or the script cannot be read
	 */
	public static String buildScriptPath(Class scriptClass, String ... scriptRelativePath) throws IOException {
		String scriptsDirPath = System.getProperty("gaia.io.scriptsdir");
		
		//scripts location NOT set as a property
		if (scriptsDirPath == null) {
			// The fallback notice is logged only the first time.
			if (!LOGGED_CONF_INFO_ALREADY) {
				LOGGED_CONF_INFO_ALREADY = true;
				LOGGER.info("System property 'gaia.io.scriptsdir' not set, using APPLIDISTRIB/scripts/gaia");
			}
			
			//at least look for APPLIDISTRIB property, if not set then no script can be found...
			String appDist = System.getProperty("APPLIDISTRIB");
			if (appDist == null) {
				throw new IOException("Missing system property: neither 'gaia.io.scriptsdir' nor 'APPLIDISTRIB' are set ; I need at least one.");
			} else {
				// For example APPLIDISTRIB=/opt/app gives /opt/app/scripts/gaia.
				scriptsDirPath = appDist + File.separator + "scripts" + File.separator + "gaia";
			}
		}
		
		// expect PREFIX (this class' package) and take whatever's after that => "foo.bar"; a class
		// of another package gives its last name, e.g. "...component.dependencyeditor" => "dependencyeditor"
		String pkg = scriptClass.getPackage().getName();
		String cName = pkg.startsWith(PREFIX + ".") ? pkg.substring(PREFIX.length() + 1) : pkg.substring(pkg.lastIndexOf('.') + 1);
		
		// add scripts directory path and script relative path
		StringBuilder builder = new StringBuilder(scriptsDirPath);
		builder.append(File.separator);
		// "foo.bar" => "foo/bar" or "foo\\bar"
		builder.append(cName.replace('.', File.separatorChar));
		for (String part : scriptRelativePath) {
			builder.append(File.separator).append(part);
		}
		
		String path = builder.toString();
		//check that the script actually exists, and can be read.
		File file = new File(path);
		// Directories and unreadable files are rejected; execute permission is not checked.
		if (file.isFile() && file.canRead()) {
			// execution rights are not checked
			return path;
		}

		throw new IOException("Cannot see or read script file: " + path);
	}
}
