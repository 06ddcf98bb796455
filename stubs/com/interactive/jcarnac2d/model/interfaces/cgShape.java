// Stand-in for com.interactive.jcarnac2d.model.interfaces.cgShape (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.interfaces;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;

public interface cgShape {
	Object getAttribute();

	void setAttribute(cgGraphicAttribute attribute);

	/** Рисует фигуру; toDevice переводит координаты модели в пиксели компонента. */
	void draw(Graphics2D g, AffineTransform toDevice);
}
