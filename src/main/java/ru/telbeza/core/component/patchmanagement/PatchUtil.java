package ru.telbeza.core.component.patchmanagement;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.telbeza.core.component.patchmanagement.moduledictionary.AppModulePattern;

/**
 * Helpers of the patch management: default (latest) patch of a module, tooltip text, documents.
 */
public class PatchUtil {

	/**
	 * Runs of decimal digits, compared as numbers.
	 */
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	private PatchUtil() {
	}

	/**
	 * A patch is the default one of its module when no other patch of the same module and level in
	 * the directory has a higher version.
	 *
	 * @param directory the directory holding the patches
	 * @param patchName the patch name, e.g. "AB_CORE0012_v1r2"
	 * @return true if the patch is the latest of its module, false otherwise or if the name does
	 *         not follow the naming convention
	 */
	public static Boolean isDefault(URI directory, String patchName) {
		// Groups 2, 3 and 4 are taken as module, level and version. A name that does not match the
		// whole pattern is never the default.
		Matcher m = AppModulePattern.getMyPattern().matcher(patchName);
		if (!m.matches()) {
			return Boolean.FALSE;
		}
		String module = m.group(2);
		String level = m.group(3);
		String version = m.group(4);
		// list gives null when the URI is not a readable directory; the patch then counts as the
		// default.
		String[] names = new File(directory).list();
		if (names != null) {
			for (String name : names) {
				Matcher other = AppModulePattern.getMyPattern().matcher(name);
				// The comparison is strict, so the patch itself, or another with an equal version,
				// does not make it lose. Two equal latest patches are both default.
				if (other.matches() && module.equals(other.group(2)) && level.equals(other.group(3))
						&& compareVersions(other.group(4), version) > 0) {
					return Boolean.FALSE;
				}
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Compares two versions by their numbers in order ("v1r10" is after "v1r9"), then as text.
	 */
	static int compareVersions(String v1, String v2) {
		Matcher m1 = NUMBER.matcher(v1);
		Matcher m2 = NUMBER.matcher(v2);
		while (m1.find()) {
			if (!m2.find()) {
				// Having more numbers wins, e.g. "v1r2" is after "v1".
				return 1;
			}
			// Numeric comparison makes "v1r10" come after "v1r9", and "007" equal to "7". A digit
			// run beyond the long range throws NumberFormatException.
			int c = Long.valueOf(m1.group()).compareTo(Long.valueOf(m2.group()));
			if (c != 0) {
				return c;
			}
		}
		// Equal numbers fall back to text, e.g. "v01" against "v1".
		return m2.find() ? -1 : v1.compareTo(v2);
	}

	/**
	 * Wraps a text on word boundaries into lines of at most width characters (a longer word stays
	 * whole), as an HTML text for a tooltip.
	 *
	 * @param text the text, may be null
	 * @param width the maximum line length
	 * @return the HTML text, or the text itself when null
	 */
	public static String wrapText(String text, int width) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder("<html>");
		int lineLength = 0;
		// Blank text gives one empty word and so "<html></html>".
		for (String word : text.trim().split("\\s+")) {
			// The joining space counts. With width 10, "hello" then "world" needs 5 + 1 + 5 = 11,
			// so it breaks the line.
			if (lineLength > 0 && lineLength + 1 + word.length() > width) {
				result.append("<br>");
				lineLength = 0;
			} else if (lineLength > 0) {
				result.append(' ');
				lineLength++;
			}
			// Escaping comes after the length is counted, so the width counts raw characters.
			result.append(word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			lineLength += word.length();
		}
		return result.append("</html>").toString();
	}

	/**
	 * Opens a PDF document with the desktop viewer.
	 *
	 * @param path the document path
	 * @throws IOException if no desktop viewer can open it
	 */
	public static void showPDF(String path) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			throw new IOException("No desktop viewer to open " + path);
		}
		Desktop.getDesktop().open(new File(path));
	}

	/**
	 * Starts a command line (program and arguments separated by spaces) without waiting for it.
	 *
	 * @param command the command line
	 * @throws IOException if the command cannot be started
	 */
	public static void executeCommand(String command) throws IOException {
		// There is no quoting, so an argument cannot contain spaces. The process is not waited on
		// and its output is not read.
		Runtime.getRuntime().exec(command.trim().split("\\s+"));
	}
}
