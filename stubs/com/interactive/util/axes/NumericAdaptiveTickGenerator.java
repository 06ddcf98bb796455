// Stand-in for com.interactive.util.axes.NumericAdaptiveTickGenerator (commercial 2D plotting toolkit, not served).
package com.interactive.util.axes;

/** Деления с "круглым" шагом (1, 2, 5 x 10^n), не ближе заданного числа пикселей друг к другу. */
public class NumericAdaptiveTickGenerator implements TickGenerator {
	private final int spacing;

	public NumericAdaptiveTickGenerator(int spacing) {
		this.spacing = Math.max(1, spacing);
	}

	public double[] getTicks(double min, double max, double length) {
		double lo = Math.min(min, max);
		double hi = Math.max(min, max);
		if (!(hi > lo) || !(length > 0) || Double.isInfinite(hi - lo))
			return new double[0];
		double raw = spacing * (hi - lo) / length;
		double step = Math.pow(10, Math.floor(Math.log10(raw)));
		if (step * 2 >= raw)
			step *= 2;
		else if (step * 5 >= raw)
			step *= 5;
		else
			step *= 10;
		long first = (long) Math.ceil(lo / step - 1e-9);
		int count = (int) Math.min(10000, Math.floor(hi / step + 1e-9) - first + 1);
		double[] ticks = new double[Math.max(0, count)];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = (first + i) * step;
		return ticks;
	}
}
