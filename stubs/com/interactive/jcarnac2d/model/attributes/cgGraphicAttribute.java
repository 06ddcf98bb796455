// Stand-in for com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.attributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Line and fill attributes of a shape. Line styles: 0 and 1 solid, 2 and 3 dashed, 4 dotted, 5
 * dash-dot.
 */
public class cgGraphicAttribute {
	private Color lineColor = Color.BLACK;
	private Color fillColor;
	private float lineWidth = 1f;
	private int lineStyle;

	public void setLineColor(Color color) {
		lineColor = color;
	}

	public void setFillColor(Color color) {
		fillColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setLineStyle(int style) {
		lineStyle = style;
	}

	public Color getLineColor() {
		return lineColor == null ? Color.BLACK : lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Stroke getStroke() {
		float w = Math.max(lineWidth, 0f);
		switch (lineStyle) {
		case 2:
		case 3:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f);
		case 4:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 1f, 3f }, 0f);
		case 5:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 3f, 1f, 3f }, 0f);
		default:
			return new BasicStroke(w);
		}
	}
}
