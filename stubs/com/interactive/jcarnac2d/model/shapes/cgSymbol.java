// Stand-in for com.interactive.jcarnac2d.model.shapes.cgSymbol (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import com.interactive.jcarnac2d.util.DotSymbolPainter;

/** Символ в точке модели (x, y); размер width x height задан в пикселях, если sizeInModel не задан. */
public class cgSymbol extends cgAbstractShape {
	private final double x, y, width, height;
	private final DotSymbolPainter painter;
	private final boolean sizeInModel;
	private final boolean filled;

	public cgSymbol(double x, double y, double width, double height, int type, DotSymbolPainter painter,
			boolean sizeInModel, boolean filled) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.painter = painter;
		this.sizeInModel = sizeInModel;
		this.filled = filled;
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		Point2D p = toDevice.transform(new Point2D.Double(x, y), null);
		double w = sizeInModel ? Math.abs(width * toDevice.getScaleX()) : width;
		double h = sizeInModel ? Math.abs(height * toDevice.getScaleY()) : height;
		painter.paint(g, p.getX(), p.getY(), w, h, attr(), filled);
	}
}
