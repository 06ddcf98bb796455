// Stand-in for com.interactive.jcarnac2d.axes.renderers.cgGridRenderer (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes.renderers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface cgGridRenderer {
	/** Рисует вертикальные линии в xs и горизонтальные в ys (пиксели) в пределах area. */
	void render(Graphics2D g, double[] xs, double[] ys, Rectangle2D area);
}
