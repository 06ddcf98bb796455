// Stand-in for com.interactive.util.axes.TickGenerator (commercial 2D plotting toolkit, not served).
package com.interactive.util.axes;

public interface TickGenerator {
	/** Значения делений на отрезке [min, max], занимающем length пикселей. */
	double[] getTicks(double min, double max, double length);
}
