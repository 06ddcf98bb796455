// Stand-in for com.interactive.jcarnac2d.model.shapes.cgPolyline (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

public class cgPolyline extends cgAbstractShape {
	private final Path2D.Double path = new Path2D.Double();

	public cgPolyline(int count, double[] x, double[] y) {
		for (int i = 0; i < count; i++) {
			if (i == 0)
				path.moveTo(x[i], y[i]);
			else
				path.lineTo(x[i], y[i]);
		}
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		g.setColor(attr().getLineColor());
		g.setStroke(attr().getStroke());
		g.draw(toDevice.createTransformedShape(path));
	}
}
