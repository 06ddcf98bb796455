package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.Graphics;

/**
 *
 * <p>Title: RoundRectangleRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws a RoundRectangle.</p>
 *
 */
public class RoundRectangleRenderer
    extends RectangleRenderer
{
    /**
     * Matches RectangleRenderer, which already rounds its corners with the same arc size of 10.
     */
    protected void fillRectangle (Graphics g, int x, int y, int width, int height)
    {
        g.fillRoundRect (x, y, width, height, 10, 10);
    }

    protected void drawRectangle (Graphics g, int x, int y, int width, int height)
    {
        g.drawRoundRect (x, y, width, height, 10, 10);
    }

}
