package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scanner of the Libris ST files (statics): entries <code>&lt;prefix&gt;&lt;key&gt;=&lt;value&gt;,</code> where the
 * prefix names the statics and their domain: CM by CDP (2D), CP by source point (SRC), CS by receiver point (RCV).
 */
public class LSTScanner extends FileScanner {

	/**
	 * The key and value are optional, so a bare prefix still names statics; e.g. 'CP101=2.5,'
	 * gives 2.5 at source point 101.
	 */
	private static final Pattern ENTRY = Pattern.compile("\\b(CM|CP|CS)(?:(-?\\d+)=([^,\\s]+))?");

	private final Map<String, List<Integer>> keys_ = new LinkedHashMap<String, List<Integer>>();
	private final Map<String, List<Float>> values_ = new LinkedHashMap<String, List<Float>>();

	public LSTScanner(int scanMode) {
		super(scanMode);
	}

	@Override
	protected void reset() {
		keys_.clear();
		values_.clear();
	}

	@Override
	protected void parse(List<String> lines) {
		for (String line : lines) {
			Matcher m = ENTRY.matcher(line);
			while (m.find()) {
				String name = m.group(1);
				// Statics are created at their first prefix, even in header mode or with no entry,
				// so getElementsName lists them in file order.
				if (!keys_.containsKey(name)) {
					keys_.put(name, new ArrayList<Integer>());
					values_.put(name, new ArrayList<Float>());
				}
				if (m.group(2) != null && scanMode_ == FULL_SCAN) {
					keys_.get(name).add(Integer.valueOf(m.group(2)));
					values_.get(name).add(Float.valueOf(m.group(3)));
				}
			}
		}
	}

	@Override
	public String[] getElementsName() {
		return keys_.keySet().toArray(new String[0]);
	}

	/** @return the statics of that name, or the first ones of the file for a null name */
	private String resolve(String name) {
		// A null name means the first statics of the file. If the file has none, the name stays
		// null and every lookup finds nothing.
		if (name == null && !keys_.isEmpty())
			return keys_.keySet().iterator().next();
		return name;
	}

	/**
	 * @return "2D", "SRC" or "RCV"; null if the file holds no such statics
	 */
	public String getDomain(String name) {
		name = resolve(name);
		if (!keys_.containsKey(name))
			return null;
		// Only CM, CP and CS can be keys, so any name other than CM or CP is CS.
		return name.equals("CM") ? "2D" : name.equals("CP") ? "SRC" : "RCV";
	}

	public String getKeyName(String name) {
		String domain = getDomain(name);
		// Unknown statics fall back to the CDP key, as CM does.
		return "SRC".equals(domain) ? "Source" : "RCV".equals(domain) ? "Receiver" : "CDP";
	}

	public String getKeyType(String name) {
		String domain = getDomain(name);
		return "SRC".equals(domain) ? "SPN" : "RCV".equals(domain) ? "RPN" : "CDP";
	}

	/** @return the keys of the statics, null if the file holds no such statics */
	public int[] getKeyBuffer(String name) {
		List<Integer> keys = keys_.get(resolve(name));
		return keys == null ? null : toIntArray(keys);
	}

	/** @return the values of the statics, null if the file holds no such statics */
	public float[] getStaticsBuffer(String name) {
		List<Float> values = values_.get(resolve(name));
		return values == null ? null : toFloatArray(values);
	}
}
