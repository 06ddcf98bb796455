package ru.telbeza.toolkit.gct.scanner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scanner of the Libris GR files (the grid of a survey): origin <code>XOR</code>, <code>YOR</code>, azimuths
 * <code>AZX</code>, <code>AZY</code>, steps <code>DCDP</code> and <code>DLINE</code>, each written
 * <code>NAME value,</code>. A missing value reads as NaN.
 */
public class LGRScanner extends FileScanner {

	/**
	 * \b keeps these names from matching inside longer words; the value runs up to the next comma
	 * or blank.
	 */
	private static final Pattern ENTRY = Pattern.compile("\\b(XOR|YOR|AZX|AZY|DCDP|DLINE)\\s+([^,\\s]+)");

	private final Map<String, String> values_ = new HashMap<String, String>();

	public LGRScanner() {
		super(FULL_SCAN);
	}

	@Override
	protected void reset() {
		values_.clear();
	}

	@Override
	protected void parse(List<String> lines) {
		for (String line : lines) {
			Matcher m = ENTRY.matcher(line);
			while (m.find())
				values_.put(m.group(1), m.group(2));
		}
	}

	private double get(String key) {
		String value = values_.get(key);
		try {
			// Missing and unparsable values both read as NaN, so test results with Double.isNaN.
			return value == null ? Double.NaN : Double.parseDouble(value);
		} catch (NumberFormatException ex) {
			return Double.NaN;
		}
	}

	public double getXor() {
		return get("XOR");
	}

	public double getYor() {
		return get("YOR");
	}

	public double getAzx() {
		return get("AZX");
	}

	public double getAzy() {
		return get("AZY");
	}

	/** @return the step between CDPs */
	public float getDx() {
		// NaN remains NaN after the cast to float.
		return (float) get("DCDP");
	}

	/** @return the step between lines */
	public float getDy() {
		return (float) get("DLINE");
	}
}
