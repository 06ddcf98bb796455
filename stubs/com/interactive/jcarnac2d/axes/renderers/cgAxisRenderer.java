// Stand-in for com.interactive.jcarnac2d.axes.renderers.cgAxisRenderer (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes.renderers;

import java.awt.Graphics2D;

public interface cgAxisRenderer {
	/**
	 * Рисует ось вдоль кромки компонента width x height, обращённой к графику: side 1 - ось сверху
	 * графика, 2 - снизу, 3 - слева, 4 - справа. positions - пиксели делений вдоль оси, values - их значения.
	 */
	void render(Graphics2D g, int side, int width, int height, double[] positions, double[] values);
}
