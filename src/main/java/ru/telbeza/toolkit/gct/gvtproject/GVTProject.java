package ru.telbeza.toolkit.gct.gvtproject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>.gvtProject</code> file of a project directory: the resources of the project, one a line, written as
 * <pre>
 *   Key: value
 *   Application*Key: value
 * </pre>
 * A key qualified by an application name (<code>AltairMSPS*Home</code>) holds for that application only and wins
 * over the plain key (<code>Home</code> or <code>*Home</code>). Blank lines and lines starting with '#' or '!' are
 * comments. Keys: Home, Project, Planner, Charge, Level, Libris; the project folders DATA, ASPRO, LISTS, OLDLISTS,
 * LIBRIS, JOBS, SCRIPTS (relative to the project directory); Description.
 */
public class GVTProject {

	/** Name of the file */
	public static final String FILE_NAME = ".gvtProject";

	/**
	 * Group 1 holds the name of ${NAME}, group 2 the name of $NAME; names are word characters
	 * only.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");

	private final String application_;
	private final File file_;
	private final Map<String, String> resources_ = new HashMap<String, String>();

	/**
	 * Reads the <code>.gvtProject</code> of the current directory or of the nearest of its parents.
	 * @param application name of the application that reads the resources
	 */
	public GVTProject(String application) throws GVTProjectException {
		// Integer.MAX_VALUE levels searches up to the file system root.
		this(System.getProperty("user.dir"), application, Integer.MAX_VALUE);
	}

	/**
	 * Reads the <code>.gvtProject</code> found in <code>path</code> or in its parents.
	 * @param path the file itself, or the directory where the search starts
	 * @param application name of the application that reads the resources
	 * @param levels number of directories searched: the given one, then its parent, and so on
	 */
	public GVTProject(String path, String application, int levels) throws GVTProjectException {
		application_ = application;
		file_ = find(new File(path), levels);
		load();
	}

	private static File find(File path, int levels) throws GVTProjectException {
		// A path that is a file is taken as is; levels is then ignored.
		if (path.isFile())
			return path;
		File dir = path.getAbsoluteFile();
		// With levels 0 or less no directory is searched, and the exception follows.
		for (int i = 0; i < levels && dir != null; i++, dir = dir.getParentFile()) {
			File f = new File(dir, FILE_NAME);
			if (f.isFile())
				return f;
		}
		throw new GVTProjectException("No " + FILE_NAME + " file in " + path + " or its parents");
	}

	private void load() throws GVTProjectException {
		Map<String, String> qualified = new HashMap<String, String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file_))) {
			String line;
			int lineNo = 0;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("!"))
					continue;
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new GVTProjectException(file_ + " @ line " + lineNo + ": missing ':' separator");
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				// lastIndexOf: "A*B*Home" gives application "A*B" and key "Home".
				int star = key.lastIndexOf('*');
				if (star < 0)
					resources_.put(key, value);
				else if (star == 0)
					resources_.put(key.substring(1), value);
				else if (key.substring(0, star).equals(application_))
					qualified.put(key.substring(star + 1), value);
			}
		} catch (IOException ex) {
			throw new GVTProjectException("Cannot read " + file_ + ": " + ex.getMessage(), ex);
		}
		// Applied last, so a qualified key wins whatever the line order. Among plain keys, the
		// later line wins.
		resources_.putAll(qualified);
	}

	/**
	 * @return the value of a resource, null if the file does not hold it
	 */
	public String getRessourceString(String key) {
		return resources_.get(key);
	}

	/**
	 * @return the directory that holds the <code>.gvtProject</code> file
	 */
	public String getGVTProjectFilePath() {
		// getAbsoluteFile, so a file given by a bare relative name still has a parent.
		return file_.getAbsoluteFile().getParentFile().getPath();
	}

	/**
	 * Resolves a path read from the file: a leading '~' is the user's home, $NAME and ${NAME} are environment
	 * variables (or, failing them, system properties).
	 * @throws GVTProjectException if a variable is not defined
	 */
	public static String analysePath(String path) throws GVTProjectException {
		// Only "~" or "~/" is expanded; "~user" is left as written.
		if (path.equals("~") || path.startsWith("~/"))
			path = System.getProperty("user.home") + path.substring(1);
		Matcher m = VARIABLE.matcher(path);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			String value = System.getenv(name);
			if (value == null)
				value = System.getProperty(name);
			if (value == null)
				throw new GVTProjectException("Undefined variable $" + name + " in path " + path);
			// quoteReplacement keeps '$' and '\' in a value literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
