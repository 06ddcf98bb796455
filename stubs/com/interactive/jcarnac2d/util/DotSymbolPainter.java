// Stand-in for com.interactive.jcarnac2d.util.DotSymbolPainter (commercial 2D plotting toolkit, not served): paints a round dot.
package com.interactive.jcarnac2d.util;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;

public class DotSymbolPainter {

	/** Рисует точку с центром (x, y) размером w x h в координатах устройства. */
	public void paint(Graphics2D g, double x, double y, double w, double h, cgGraphicAttribute attr, boolean filled) {
		Ellipse2D dot = new Ellipse2D.Double(x - w / 2, y - h / 2, w, h);
		if (filled && attr.getFillColor() != null) {
			g.setColor(attr.getFillColor());
			g.fill(dot);
		}
		g.setColor(attr.getLineColor());
		g.setStroke(attr.getStroke());
		g.draw(dot);
	}
}
