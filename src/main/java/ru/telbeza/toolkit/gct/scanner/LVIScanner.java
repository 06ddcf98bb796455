package ru.telbeza.toolkit.gct.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Scanner of the Libris VI files (velocity laws): for each <code>(cdp)=</code>, entries <code>T&lt;time&gt;V&lt;velocity&gt;,
 * </code> or <code>T&lt;time&gt;P&lt;depth&gt;, </code>; grouped by <code>LINEk,</code> in 3D.
 */
public class LVIScanner extends KeyedScanner {

	private final List<Float> times_ = new ArrayList<Float>();
	private final List<Float> velocities_ = new ArrayList<Float>();
	private final List<Float> depths_ = new ArrayList<Float>();
	private boolean hasVelocity_;
	private boolean hasDepth_;

	public LVIScanner(int scanMode) {
		// Group 5 is the time, 6 the letter V or P, and 7 the value; e.g. 'T500V1800,' gives
		// velocity 1800 at time 500.
		super(scanMode, "T([^VP,\\s]+)([VP])([^,\\s]+)");
	}

	@Override
	protected void reset() {
		super.reset();
		times_.clear();
		velocities_.clear();
		depths_.clear();
		hasVelocity_ = false;
		hasDepth_ = false;
	}

	@Override
	protected boolean value(Matcher m) {
		// The kind of table is noted before the header-mode stop, so in header mode the flags
		// reflect the first value only.
		boolean velocity = m.group(6).equals("V");
		hasVelocity_ |= velocity;
		hasDepth_ |= !velocity;
		if (scanMode_ != FULL_SCAN)
			return false;
		addKeys();
		times_.add(Float.valueOf(m.group(5)));
		Float value = Float.valueOf(m.group(7));
		// Each time gets a slot in both lists, NaN for the kind it lacks, which keeps both lists
		// aligned with the times.
		velocities_.add(velocity ? value : Float.NaN);
		depths_.add(velocity ? Float.NaN : value);
		return true;
	}

	public boolean hasVelocityTable() {
		return hasVelocity_;
	}

	public boolean hasDepthTable() {
		return hasDepth_;
	}

	public float[] getTimeBuffer() {
		return toFloatArray(times_);
	}

	/** @return the velocity of each time, null if the file holds no velocity */
	public float[] getVelocitiesBuffer() {
		return hasVelocity_ ? toFloatArray(velocities_) : null;
	}

	/** @return the depth of each time, null if the file holds no depth */
	public float[] getDepthBuffer() {
		return hasDepth_ ? toFloatArray(depths_) : null;
	}

	/** @return the last velocity of the file, NaN if it has none */
	public float getFinalVelocity() {
		return last(velocities_);
	}

	/** @return the last depth of the file, NaN if it has none */
	public float getFinalDepth() {
		return last(depths_);
	}

	private static float last(List<Float> values) {
		// Searches backwards past the NaN slots left for the other kind.
		for (int i = values.size() - 1; i >= 0; i--)
			if (!values.get(i).isNaN())
				return values.get(i);
		return Float.NaN;
	}
}
