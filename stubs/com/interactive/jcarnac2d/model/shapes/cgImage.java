// Stand-in for com.interactive.jcarnac2d.model.shapes.cgImage (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/** Изображение, растянутое на прямоугольник модели (x, y, width, height). */
public class cgImage extends cgAbstractShape {
	private final Rectangle2D.Double rect;
	private final Image image;

	public cgImage(double x, double y, double width, double height, Image image, boolean keepAspect, boolean smooth) {
		this.rect = new Rectangle2D.Double(x, y, width, height);
		this.image = image;
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		Rectangle2D d = toDevice.createTransformedShape(rect).getBounds2D();
		g.drawImage(image, (int) Math.round(d.getX()), (int) Math.round(d.getY()), (int) Math.round(d.getWidth()),
				(int) Math.round(d.getHeight()), null);
	}
}
