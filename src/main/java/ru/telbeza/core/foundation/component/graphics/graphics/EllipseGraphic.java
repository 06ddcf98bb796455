package ru.telbeza.core.foundation.component.graphics.graphics;

/**
 * Ellipse graphic.
 * 
 */
public class EllipseGraphic extends RectangleGraphic {
    /**
     * Builds new instance of the EllipseGraphic.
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
    public EllipseGraphic(final int x, final int y, final int width, final int height) {
        // Only the constructor is defined, so the bounds and style handling are those of
        // RectangleGraphic.
        super(x, y, width, height);
    }
}
