/*
 * Strategy through which J2DGraphicManager obtains a renderer for each Graphic, so the
 * type-to-renderer mapping can be swapped.
 */
package ru.telbeza.core.foundation.component.graphics.java2D;

import ru.telbeza.core.foundation.component.graphics.Graphic;

//======================================================================
public interface GraphicRendererFactoryI
{
    GraphicRenderer getRenderer(Graphic graphic);
}
//{ end class
//======================================================================
