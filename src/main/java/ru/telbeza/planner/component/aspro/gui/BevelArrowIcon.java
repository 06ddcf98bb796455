/*
 * Paints an 11-pixel triangle pointing up or down, with bevelled edges. The constructor picks the
 * edge and fill colours once from the UIManager palette, according to the raised and pressed
 * flags. paintIcon fills the triangle, then draws the left edge in edge1 and the other two edges
 * in edge2.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Small bevelled triangle of a sort header button, pointing up or down.
 */
public class BevelArrowIcon implements Icon {
	public static final int UP = 0;
	public static final int DOWN = 1;

	private static final int DEFAULT_SIZE = 11;

	private final Color edge1;
	private final Color edge2;
	private final Color fill;
	private final int size;
	private final int direction;

	/**
	 * @param direction UP (0) or DOWN (1).
	 * @param isRaisedView light edge on top when true, sunken look otherwise.
	 * @param isPressedView darker colours of a pressed button.
	 */
	public BevelArrowIcon(int direction, boolean isRaisedView, boolean isPressedView) {
		// Any key the look and feel leaves unset falls back to a fixed AWT colour, so no colour is
		// null.
		Color light = UIManager.getColor("controlLtHighlight");
		Color shadow = UIManager.getColor("controlShadow");
		Color dark = UIManager.getColor("controlDkShadow");
		Color face = UIManager.getColor("control");
		if (light == null) light = Color.white;
		if (shadow == null) shadow = Color.gray;
		if (dark == null) dark = Color.darkGray;
		if (face == null) face = Color.lightGray;
		// A pressed button darkens both edges. Otherwise a raised view gives a light left edge and
		// a shadowed rest, and a sunken view swaps the two.
		if (isRaisedView) {
			edge1 = isPressedView ? dark : light;
			edge2 = isPressedView ? dark : shadow;
		} else {
			edge1 = isPressedView ? dark : shadow;
			edge2 = isPressedView ? dark : light;
		}
		fill = isPressedView ? shadow : face;
		this.size = DEFAULT_SIZE;
		this.direction = direction;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int[] xs;
		int[] ys;
		// With size 11, DOWN spans the top from x to x+10, with its apex at (x+5, y+10). UP puts
		// the apex at (x+5, y) and spans the base along y+10.
		if (direction == DOWN) {
			xs = new int[] { x, x + size - 1, x + size / 2 };
			ys = new int[] { y, y, y + size - 1 };
		} else {
			xs = new int[] { x + size / 2, x + size - 1, x };
			ys = new int[] { y, y + size - 1, y + size - 1 };
		}
		g.setColor(fill);
		g.fillPolygon(xs, ys, 3);
		g.setColor(edge1);
		// In both directions, vertex 2 to vertex 0 is the left side.
		g.drawLine(xs[2], ys[2], xs[0], ys[0]);
		g.setColor(edge2);
		g.drawLine(xs[0], ys[0], xs[1], ys[1]);
		g.drawLine(xs[1], ys[1], xs[2], ys[2]);
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
