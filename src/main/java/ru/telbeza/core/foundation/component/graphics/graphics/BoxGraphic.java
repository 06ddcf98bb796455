package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;

import ru.telbeza.core.foundation.component.graphics.Style;

/**
 * Box graphic.
 * 
 */
public class BoxGraphic extends RoundRectangleGraphic {
    /**
     * Builds new instance of the BoxGraphic.
     * 
     * @param x
     *            The x coordinate
     * @param y
     *            The y coordinate
     * @param width
     *            The width
     * @param height
     *            The height
     */
    public BoxGraphic(final int x, final int y, final int width, final int height) {
        // The style is set before its colour; it is the same object, so the black foreground still
        // takes effect.
        super(x, y, width, height);
        Style style = new Style();
        setStyle(style);
        style.setFgColor(Color.BLACK);
    }
}
