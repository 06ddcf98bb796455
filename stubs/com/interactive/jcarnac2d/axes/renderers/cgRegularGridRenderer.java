// Stand-in for com.interactive.jcarnac2d.axes.renderers.cgRegularGridRenderer (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes.renderers;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;

public class cgRegularGridRenderer implements cgGridRenderer {
	private final cgGraphicAttribute attribute;

	public cgRegularGridRenderer(cgGraphicAttribute attribute) {
		this.attribute = attribute;
	}

	public void render(Graphics2D g, double[] xs, double[] ys, Rectangle2D area) {
		g.setColor(attribute.getLineColor());
		g.setStroke(attribute.getStroke());
		for (double x : xs)
			g.draw(new Line2D.Double(x, area.getMinY(), x, area.getMaxY()));
		for (double y : ys)
			g.draw(new Line2D.Double(area.getMinX(), y, area.getMaxX(), y));
	}
}
