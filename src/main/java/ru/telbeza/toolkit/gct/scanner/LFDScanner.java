package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Scanner of the Libris FD files (water bottom): entries <code>(cdp)=value, </code>, grouped by
 * <code>LINEk,</code> in 3D.
 */
public class LFDScanner extends KeyedScanner {

	private final List<Float> values_ = new ArrayList<Float>();

	public LFDScanner(int scanMode) {
		// The lookbehind takes only the text right after a ')=' key, up to a comma or blank, as
		// group 5.
		super(scanMode, "(?<=\\)=)([^,\\s]+)");
	}

	@Override
	protected void reset() {
		super.reset();
		values_.clear();
	}

	@Override
	protected boolean value(Matcher m) {
		// In header mode the first value stops the scan.
		if (scanMode_ != FULL_SCAN)
			return false;
		addKeys();
		values_.add(Float.valueOf(m.group(5)));
		return true;
	}

	/** @return the water bottom of each CDP */
	public float[] getWaterBottomBuffer() {
		return toFloatArray(values_);
	}
}
