/*
 * Rectangle graphic built from integer bounds; adds no drawing or state.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

public class RoundRectangleGraphic extends RectangleGraphic
{


    public RoundRectangleGraphic(int x, int y, int width, int height)
    {
        super(x, y, width, height);
    }
}
