/*
 * Draws a graphic's box at its transformed origin in four steps: set the stroke from the style's
 * line style and width, fill with the background color or a gradient, outline in the foreground
 * color, then restore g's color. The shape comes from the fillRectangle and drawRectangle hooks,
 * which subclasses override; here both draw rounded corners with arc size 10. Only the origin goes
 * through the transform; the width and height are used as they are.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

/**
 *
 * <p>Title: RectangleRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws a Rectangle.</p>
 *
 */
public class RectangleRenderer
    extends GraphicRenderer
{
    private Point2D _srcPoint = new Point2D.Double();
    private Point2D _dstPoint = new Point2D.Double();

    public void draw (Graphics g)
    {
        AffineTransform trans = getTransform();
        _srcPoint.setLocation (_graphic.getX(), _graphic.getY());
        _dstPoint.setLocation (_graphic.getX(), _graphic.getY());
        if (trans != null)
        {
            trans.transform (_srcPoint, _dstPoint);
        }
        else
        {
            _dstPoint = _srcPoint;
        }
        int x = (int)_dstPoint.getX();
        int y = (int)_dstPoint.getY();
        Style style = _graphic.getStyle();
        if (style != null)
        {
            Color c = g.getColor();
            Color bgcolor = style.getBgColor();
            int ls = style.getLineStyle();
            int lw = style.getLineWidth();
            // The stroke is dashed when both line style and width are non-zero and solid when only
            // the width is; zero width keeps g's current stroke. The stroke is set before the
            // fill, but only the outline uses it.
            if (ls != 0 && lw != 0)
            {
                float[] dashPattern = getPattern (ls);;
                ((Graphics2D)g).setStroke (new BasicStroke (lw, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f));
            }
            else if (lw != 0)
            {
                ((Graphics2D)g).setStroke (new BasicStroke (lw));
            }
            if (bgcolor != null)
            {
                Color gc = (style.getGradiantColor() == null) ? new Color (bgcolor.getRGB()) :
                    style.getGradiantColor();
                // If brightening three times leaves the color unchanged, as with pure white, white
                // is used instead.
                gc = gc.brighter().brighter().brighter();
                if (gc.equals (bgcolor))
                {
                    gc = Color.WHITE;
                }
                // The gradient runs from the background color at the top-left to the brightened
                // color at the bottom-right; otherwise the fill is flat.
                if (getGraphicMode() == 2 && style.isGradiantPaint())
                {
                    ((Graphics2D)g).setPaint (new GradientPaint (x, y, bgcolor,
                        (int)(x + ((RectangleGraphic)_graphic).getWidth()),
                        (int)(y + ((RectangleGraphic)_graphic).getHeight()), gc));
                }
                else
                {
                    g.setColor (bgcolor);
                }
                fillRectangle (g, x, y, (int)((RectangleGraphic)_graphic).getWidth(),
                    (int)((RectangleGraphic)_graphic).getHeight());
            }
            Color fgcolor = style.getFgColor();
            if (fgcolor != null)
            {
                g.setColor (fgcolor);
                drawRectangle (g, x, y, (int)((RectangleGraphic)_graphic).getWidth(),
                    (int)((RectangleGraphic)_graphic).getHeight());
            }
            // Restores the color read at the start, which also replaces a gradient paint; the
            // stroke is not restored.
            g.setColor (c);
        }
    }


    protected void fillRectangle (Graphics g, int x, int y, int width, int height)
    {
        g.fillRoundRect (x, y, width, height, 10, 10);
    }

    protected void drawRectangle (Graphics g, int x, int y, int width, int height)
    {
        g.drawRoundRect (x, y, width, height, 10, 10);
    }

}
