package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Scanner of the Libris MU files (mute laws): entries <code>M&lt;mute&gt;X&lt;offset&gt;, </code>, after their keys
 * <code>LINEk,</code> and/or <code>(cdp)=</code>, and in the F2D and F3D domains after the water bottom
 * <code>(IQ&lt;depth&gt;)=</code>.
 */
public class LMUScanner extends KeyedScanner {

	private final List<Float> waterBottoms_ = new ArrayList<Float>();
	private final List<Float> offsets_ = new ArrayList<Float>();
	private final List<Float> mutes_ = new ArrayList<Float>();
	private boolean hasWaterBottom_;
	private float waterBottom_;

	public LMUScanner(int scanMode) {
		// Group 5 is the water bottom, 6 the mute and 7 the offset; e.g. 'M120X350,' gives mute
		// 120 at offset 350.
		super(scanMode, "\\(IQ([^)]+)\\)=|M([^X,\\s]+)X([^,\\s]+)");
	}

	@Override
	protected void reset() {
		super.reset();
		waterBottoms_.clear();
		offsets_.clear();
		mutes_.clear();
		hasWaterBottom_ = false;
	}

	@Override
	protected boolean value(Matcher m) {
		// A water bottom is recorded even in header mode, so getDomain can report F2D or F3D. It
		// applies to every following mute until the next one.
		if (m.group(5) != null) {
			hasWaterBottom_ = true;
			waterBottom_ = Float.parseFloat(m.group(5));
			return true;
		}
		if (scanMode_ != FULL_SCAN)
			return false;
		addKeys();
		// Each mute is stored with the water bottom in force, so the three lists always have equal
		// length.
		waterBottoms_.add(waterBottom_);
		mutes_.add(Float.valueOf(m.group(6)));
		offsets_.add(Float.valueOf(m.group(7)));
		return true;
	}

	/** @return the number of keys of the mutes: line and CDP, line or CDP, or none */
	public int getNbKeys() {
		// E.g. a 3D file keyed by line and CDP gives 2.
		return (hasLine_ ? 1 : 0) + (hasGroupKey_ ? 1 : 0);
	}

	/**
	 * @return "3D" or "2D", "F3D" or "F2D" with a water bottom; null if the last scan failed
	 */
	@Override
	public String getDomain(String name) {
		if (type_ == null)
			return null;
		return (hasWaterBottom_ ? "F" : "") + (hasLine_ ? "3D" : "2D");
	}

	public String getKey1Name() {
		return hasLine_ ? "Inline" : "CDP";
	}

	public String getKey1Type() {
		return hasLine_ ? "INL" : "CDP";
	}

	public String getKey2Name() {
		return "Crossline";
	}

	public String getKey2Type() {
		return "CRL";
	}

	public float[] getWaterBottomBuffer() {
		return toFloatArray(waterBottoms_);
	}

	public float[] getOffsetBuffer() {
		return toFloatArray(offsets_);
	}

	public float[] getMuteBuffer() {
		return toFloatArray(mutes_);
	}
}
