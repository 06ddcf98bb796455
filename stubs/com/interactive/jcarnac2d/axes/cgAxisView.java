// Stand-in for com.interactive.jcarnac2d.axes.cgAxisView (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import com.interactive.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.interactive.jcarnac2d.util.cgTransformation;
import com.interactive.jcarnac2d.view.cgView;
import com.interactive.util.axes.TickGenerator;

/**
 * Ось значений [from, to], размеченная через преобразование вида: side 1 - ось над графиком, 2 -
 * под ним, 3 - слева, 4 - справа. Прокручивается вместе с графиком, к которому привязана.
 */
public class cgAxisView extends cgView {
	private final int side;
	private final double from;
	private final double to;
	private final TickGenerator ticks;
	private final cgAxisRenderer renderer;

	public cgAxisView(int side, double from, double to, TickGenerator ticks, cgAxisRenderer renderer) {
		this.side = side;
		this.from = from;
		this.to = to;
		this.ticks = ticks;
		this.renderer = renderer;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		cgTransformation tr = getTransformation();
		if (tr == null)
			return;
		boolean horizontal = side == 1 || side == 2;
		double offset = horizontal ? getViewPosition().x : getViewPosition().y;
		double lo = Math.min(from, to);
		double hi = Math.max(from, to);
		double length = Math.abs(device(tr, hi, horizontal) - device(tr, lo, horizontal));
		double[] values = ticks.getTicks(lo, hi, length);
		double[] positions = new double[values.length];
		for (int i = 0; i < values.length; i++)
			positions[i] = device(tr, values[i], horizontal) - offset;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getForeground() != null ? getForeground() : Color.BLACK);
		renderer.render(g2, side, getWidth(), getHeight(), positions, values);
		g2.dispose();
	}

	private static double device(cgTransformation tr, double value, boolean horizontal) {
		Point2D p = horizontal ? new Point2D.Double(value, 0) : new Point2D.Double(0, value);
		p = tr.transform(p, null);
		return horizontal ? p.getX() : p.getY();
	}
}
