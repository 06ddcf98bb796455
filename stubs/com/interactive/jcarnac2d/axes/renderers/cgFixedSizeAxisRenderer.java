// Stand-in for com.interactive.jcarnac2d.axes.renderers.cgFixedSizeAxisRenderer (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes.renderers;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.NumberFormat;

/** Деления постоянной длины и подписи постоянного размера шрифта. */
public class cgFixedSizeAxisRenderer implements cgAxisRenderer {
	private final double tickLength;
	private final double fontSize;
	private final double gap;
	private final NumberFormat format;

	public cgFixedSizeAxisRenderer(double tickLength, double fontSize, double gap, NumberFormat format) {
		this.tickLength = tickLength;
		this.fontSize = fontSize;
		this.gap = gap;
		this.format = format;
	}

	public void render(Graphics2D g, int side, int width, int height, double[] positions, double[] values) {
		g.setFont(g.getFont().deriveFont(Font.PLAIN, (float) Math.max(6, fontSize * 0.8)));
		FontMetrics fm = g.getFontMetrics();
		int tick = (int) tickLength;
		boolean horizontal = side == 1 || side == 2;
		// the edge that faces the plot
		int edge = side == 1 ? height - 1 : side == 3 ? width - 1 : 0;
		int dir = (side == 1 || side == 3) ? -1 : 1;
		if (horizontal)
			g.drawLine(0, edge, width, edge);
		else
			g.drawLine(edge, 0, edge, height);
		for (int i = 0; i < positions.length; i++) {
			int p = (int) Math.round(positions[i]);
			String text = format.format(values[i]);
			int tw = fm.stringWidth(text);
			int end = edge + dir * tick;
			int label = (int) (end + dir * gap);
			if (horizontal) {
				g.drawLine(p, edge, p, end);
				g.drawString(text, Math.max(0, Math.min(width - tw, p - tw / 2)), dir > 0 ? label + fm.getAscent() : label);
			} else {
				g.drawLine(edge, p, end, p);
				g.drawString(text, dir > 0 ? label : label - tw,
						Math.max(fm.getAscent(), Math.min(height, p + fm.getAscent() / 2)));
			}
		}
	}
}
