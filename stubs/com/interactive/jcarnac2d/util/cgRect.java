// Stand-in for com.interactive.jcarnac2d.util.cgRect (commercial 2D plotting toolkit, not served): a rectangle by two corners.
package com.interactive.jcarnac2d.util;

public class cgRect {
	private final double left, top, right, bottom;

	public cgRect(double x1, double y1, double x2, double y2) {
		left = x1;
		top = y1;
		right = x2;
		bottom = y2;
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}

	public double getRight() {
		return right;
	}

	public double getBottom() {
		return bottom;
	}

	public double getWidth() {
		return Math.abs(right - left);
	}

	public double getHeight() {
		return Math.abs(bottom - top);
	}
}
