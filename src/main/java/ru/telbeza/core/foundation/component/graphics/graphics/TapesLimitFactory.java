/*
 * Builds a RectangleGraphic from one TapesLimitData, using its color as the foreground and keeping
 * the data object as user data; the argument must be a TapesLimitData or the cast throws
 * ClassCastException.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicFactoryI;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.data.TapesLimitData;

/**
 * Factory de RectangleGraphic a partir de TapesLimitData
 *
 */
public class TapesLimitFactory implements GraphicFactoryI {

	@Override
	public Graphic getGraphic(Object cart) {
		TapesLimitData crd = (TapesLimitData) cart;
		Style style=new Style();
		style.setFgColor(crd.getColor());
		
		// Each side is widened by half a unit: bounds 2 to 5 give x 1.5 and width 4, and equal
		// bounds 3 to 3 still give width 1.
		double minX = crd.getMinX() - 0.5;
		double maxX = crd.getMaxX() + 0.5;
		double minY = crd.getMinY() - 0.5;
		double maxY = crd.getMaxY() + 0.5;
		
		double width = maxX - minX;
		double height = maxY - minY;

		RectangleGraphic rect = new RectangleGraphic( minX, minY, width, height);
		rect.setStyle( style);
		rect.setUserData( cart);
		
		return rect;
	}
}
