// Stand-in for com.interactive.jcarnac2d.model.shapes.cgRectangle (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/** Прямоугольник по двум углам (x1, y1) и (x2, y2). */
public class cgRectangle extends cgAbstractShape {
	private final Rectangle2D.Double rect = new Rectangle2D.Double();

	public cgRectangle(double x1, double y1, double x2, double y2) {
		rect.setFrameFromDiagonal(x1, y1, x2, y2);
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		Shape d = toDevice.createTransformedShape(rect);
		if (attr().getFillColor() != null) {
			g.setColor(attr().getFillColor());
			g.fill(d);
		}
		g.setColor(attr().getLineColor());
		g.setStroke(attr().getStroke());
		g.draw(d);
	}
}
