// Stand-in for com.interactive.jcarnac2d.axes.cgGridShape (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.axes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.interactive.jcarnac2d.axes.renderers.cgGridRenderer;
import com.interactive.jcarnac2d.model.shapes.cgAbstractShape;
import com.interactive.jcarnac2d.util.cgRect;
import com.interactive.util.axes.TickGenerator;

/** Сетка по делениям генераторов внутри прямоугольника модели. */
public class cgGridShape extends cgAbstractShape {
	private final cgRect rect;
	private final TickGenerator htg;
	private final TickGenerator vtg;
	private final cgGridRenderer renderer;

	public cgGridShape(cgRect rect, TickGenerator htg, TickGenerator vtg, cgGridRenderer renderer) {
		this.rect = rect;
		this.htg = htg;
		this.vtg = vtg;
		this.renderer = renderer;
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		Rectangle2D model = new Rectangle2D.Double();
		model.setFrameFromDiagonal(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
		Rectangle2D area = toDevice.createTransformedShape(model).getBounds2D();
		double[] xs = htg.getTicks(model.getMinX(), model.getMaxX(), area.getWidth());
		double[] ys = vtg.getTicks(model.getMinY(), model.getMaxY(), area.getHeight());
		for (int i = 0; i < xs.length; i++)
			xs[i] = toDevice.transform(new Point2D.Double(xs[i], model.getMinY()), null).getX();
		for (int i = 0; i < ys.length; i++)
			ys[i] = toDevice.transform(new Point2D.Double(model.getMinX(), ys[i]), null).getY();
		renderer.render(g, xs, ys, area);
	}
}
