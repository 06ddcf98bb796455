// Stand-in for com.interactive.jcarnac2d.model.shapes.cgCompositeShape (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import com.interactive.jcarnac2d.model.interfaces.cgShape;

public class cgCompositeShape extends cgAbstractShape {
	private final List<cgShape> shapes = new ArrayList<cgShape>();

	public void addShape(cgShape shape) {
		shapes.add(shape);
	}

	public void draw(Graphics2D g, AffineTransform toDevice) {
		for (cgShape shape : shapes)
			shape.draw(g, toDevice);
	}
}
