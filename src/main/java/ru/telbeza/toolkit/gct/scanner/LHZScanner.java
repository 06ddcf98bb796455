package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scanner of the Libris HZ files (time pickings of horizons along CDPs): each horizon starts with a line ending
 * with <code>NAME =</code>, followed by lines of <code>time( cdp), </code> entries.
 */
public class LHZScanner extends FileScanner {

	/**
	 * A horizon name is the last word before an '=' that ends the line; spaces around the '=' are
	 * allowed.
	 */
	private static final Pattern NAME = Pattern.compile("(\\S+)\\s*=\\s*$");
	/**
	 * The time is the text before '(' with no blank or comma; e.g. '1.25( 300),' gives time 1.25
	 * at CDP 300.
	 */
	private static final Pattern ENTRY = Pattern.compile("([^\\s,(]+)\\(\\s*(-?\\d+)\\)");

	private final Map<String, List<Integer>> cdps_ = new LinkedHashMap<String, List<Integer>>();
	private final Map<String, List<Float>> times_ = new LinkedHashMap<String, List<Float>>();

	public LHZScanner(int scanMode) {
		super(scanMode);
	}

	@Override
	protected void reset() {
		cdps_.clear();
		times_.clear();
	}

	@Override
	protected void parse(List<String> lines) {
		List<Integer> cdps = null;
		List<Float> times = null;
		for (String line : lines) {
			Matcher name = NAME.matcher(line);
			// A repeated name replaces the earlier lists but keeps the first position in the
			// order, since the maps are LinkedHashMaps.
			if (name.find()) {
				cdps = new ArrayList<Integer>();
				times = new ArrayList<Float>();
				cdps_.put(name.group(1), cdps);
				times_.put(name.group(1), times);
			} else if (cdps != null && scanMode_ == FULL_SCAN) {
				Matcher m = ENTRY.matcher(line);
				while (m.find()) {
					times.add(Float.valueOf(m.group(1)));
					cdps.add(Integer.valueOf(m.group(2)));
				}
			}
		}
	}

	@Override
	public String[] getElementsName() {
		// Horizons are returned in file order; the header type is not used for this format.
		return cdps_.keySet().toArray(new String[0]);
	}

	/**
	 * @return the CDPs of a horizon, null if the file has no such horizon
	 */
	public int[] getCDPBuffer(String name) {
		List<Integer> cdps = cdps_.get(name);
		return cdps == null ? null : toIntArray(cdps);
	}

	/**
	 * @return the times of a horizon, null if the file has no such horizon
	 */
	public float[] getTimeBuffer(String name) {
		List<Float> times = times_.get(name);
		return times == null ? null : toFloatArray(times);
	}
}
