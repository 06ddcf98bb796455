package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the scanners of the Libris files whose values are keyed by CDP (2D) or by line and CDP (3D):
 * <ul>
 * <li><code>WORDn = </code> before a <code>LINE</code>: the Libris word of the line key; <code>WORDn,</code>: the word
 * of the CDP key;</li>
 * <li><code>LINEk,</code>: the line of the values that follow (3D);</li>
 * <li><code>(k)=</code>: the CDP of the values that follow.</li>
 * </ul>
 * Each subclass adds the pattern of its own values (groups from 5 on).
 */
abstract class KeyedScanner extends FileScanner {

	/**
	 * Groups 1-4 belong to the keys: 1 is the word number, 2 the '=' marking a line key word, 3
	 * the line, and 4 the CDP. Value patterns are appended after them, so their groups start at 5.
	 */
	private static final String KEYS = "WORD(\\d+)\\s*(=)?|LINE(-?\\d+)|\\((-?\\d+)\\)=";

	private final Pattern pattern_;

	private int key1Number_;
	private int key2Number_;
	protected boolean hasLine_;
	protected boolean hasGroupKey_;
	private int line_;
	private int groupKey_;
	private final List<Integer> key1_ = new ArrayList<Integer>();
	private final List<Integer> key2_ = new ArrayList<Integer>();

	KeyedScanner(int scanMode, String valuePattern) {
		super(scanMode);
		// At any position the key alternatives are tried before the value pattern, so text that
		// matches a key is never passed to value().
		pattern_ = Pattern.compile(KEYS + "|" + valuePattern);
	}

	@Override
	protected void reset() {
		// -1 means that the file did not name the word.
		key1Number_ = -1;
		key2Number_ = -1;
		hasLine_ = false;
		hasGroupKey_ = false;
		key1_.clear();
		key2_.clear();
	}

	@Override
	protected void parse(List<String> lines) {
		for (String line : lines) {
			Matcher m = pattern_.matcher(line);
			while (m.find()) {
				if (m.group(1) != null) {
					// 'WORDn =' always sets the first key. 'WORDn,' sets the first key before any
					// LINE and the CDP word after it.
					if (m.group(2) != null || !hasLine_)
						key1Number_ = Integer.parseInt(m.group(1));
					else
						key2Number_ = Integer.parseInt(m.group(1));
				} else if (m.group(3) != null) {
					hasLine_ = true;
					line_ = Integer.parseInt(m.group(3));
				} else if (m.group(4) != null) {
					hasGroupKey_ = true;
					groupKey_ = Integer.parseInt(m.group(4));
				} else if (!value(m)) {
					return;
				}
			}
		}
	}

	/**
	 * Handles a match of the value pattern.
	 * @return false to stop the scan
	 */
	protected abstract boolean value(Matcher m);

	/** Records the keys of one value. */
	protected void addKeys() {
		// In 3D the line is key 1 and the CDP is key 2; in 2D the CDP is key 1. The current line
		// and CDP apply until the next LINE or (k)= entry.
		if (hasLine_) {
			key1_.add(line_);
			if (hasGroupKey_)
				key2_.add(groupKey_);
		} else {
			key1_.add(groupKey_);
		}
	}

	/**
	 * @param name ignored: the file holds one data set
	 * @return "3D" if the values are keyed by lines, else "2D"; null if the last scan failed
	 */
	public String getDomain(String name) {
		if (type_ == null)
			return null;
		return hasLine_ ? "3D" : "2D";
	}

	/** @return the Libris word of the first key (the CDP in 2D, the line in 3D), -1 if the file does not give it */
	public int getKey1Number() {
		return key1Number_;
	}

	/** @return the Libris word of the CDP key in 3D, -1 if the file does not give it */
	public int getKey2Number() {
		return key2Number_;
	}

	/** @return the first key of each value (the CDP in 2D, the line in 3D), null if the last scan failed */
	public int[] getKey1Buffer() {
		return type_ == null ? null : toIntArray(key1_);
	}

	/** @return the CDP of each value in 3D, null in 2D */
	public int[] getKey2Buffer() {
		return type_ != null && hasLine_ && hasGroupKey_ ? toIntArray(key2_) : null;
	}
}
