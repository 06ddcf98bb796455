package ru.telbeza.toolkit.gct.gvtpatchsummary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The summary of a patch module: the file <code>Info/Summary</code> of its specification directory, one
 * <code>Key: value</code> a line (Format, Name, Level, Module, Description, STD, CopmpilDate, Author, TTNumber,
 * Library, Machines). A key given on several lines has several values. Blank lines and lines starting with '#'
 * are comments.
 */
public class GVTPatchSummary {

	/**
	 * LinkedHashMap keeps the keys in file order, and each list keeps its values in line order.
	 */
	private final Map<String, List<String>> entries_ = new LinkedHashMap<String, List<String>>();

	/**
	 * @param specPath the specification directory of the module
	 */
	public GVTPatchSummary(String specPath) throws GVTPatchSummaryException {
		File file = new File(specPath, "Info" + File.separator + "Summary");
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int colon = line.indexOf(':');
				// A colon at position 0 means an empty key, which is rejected like a missing
				// colon.
				if (colon <= 0)
					throw new GVTPatchSummaryException(file + ": missing ':' in \"" + line + "\"");
				String key = line.substring(0, colon).trim();
				// Only the first colon splits the line: "Machines: a:b" gives key "Machines" and
				// value "a:b".
				entries_.computeIfAbsent(key, k -> new ArrayList<String>()).add(line.substring(colon + 1).trim());
			}
		} catch (IOException ex) {
			throw new GVTPatchSummaryException("Cannot read " + file + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * @return the first value of the key, null if the summary does not hold it
	 */
	public String getFirstRessourceString(String key) {
		List<String> values = entries_.get(key);
		// A list exists only after a value is added, so get(0) never fails.
		return values == null ? null : values.get(0);
	}

	/**
	 * @return the first value of the key as an integer
	 * @throws GVTPatchSummaryException if the key is missing or its value is not an integer
	 */
	public int getFirstRessourceInt(String key) throws GVTPatchSummaryException {
		String value = getFirstRessourceString(key);
		if (value == null)
			throw new GVTPatchSummaryException("No " + key + " in the summary");
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new GVTPatchSummaryException(key + " is not an integer: " + value, ex);
		}
	}

	/**
	 * @return all the values of the key, an empty array if the summary does not hold it
	 */
	public String[] getRessourceStrings(String key) {
		List<String> values = entries_.get(key);
		// Returns a new array; changing it does not change the summary.
		return values == null ? new String[0] : values.toArray(new String[0]);
	}
}
