/*
 * Draws a progress bar with the same stroke, color and gradient choices as RectangleRenderer, but
 * the fill is an 8-pixel band centered vertically in the graphic's box, and no outline is drawn.
 * draw repeats the parent's logic instead of calling it. It therefore keeps its own point fields,
 * since the parent's are private, and a change made to one draw does not reach the other.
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

/**
 *
 * <p>Title: ProgressBarRenderer</p>
 * <p>Description: Draws a progress bar as a thin filled band without outline.</p>
 *
 */
public class ProgressBarRenderer
    extends RectangleRenderer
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
            // A non-zero line style with a non-zero width gives a dashed stroke from getPattern, a
            // width alone gives a solid one, and zero width leaves g's stroke as it is. The stroke
            // is used only by drawRectangle, which draws nothing here.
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
                // Same end-color rule as the parent: the gradient color, or a copy of the
                // background, is brightened three times, with a fallback to white if it does not
                // change.
                Color gc = (style.getGradiantColor() == null) ? new Color (bgcolor.getRGB()) :
                    style.getGradiantColor();
                gc = gc.brighter().brighter().brighter();
                if (gc.equals (bgcolor))
                {
                    gc = Color.WHITE;
                }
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
            // Restores the color read at the start, which also replaces any gradient paint; the
            // stroke stays as set.
            g.setColor (c);
        }
    }


    /**
     * For y 100 and height 30, the band covers y 111 through 118, whatever the width.
     */
    protected void fillRectangle (Graphics g, int x, int y, int width, int height)
    {
        // 8 pixel high band, vertically centered
        g.fillRect (x, y + height/2 - 4, width, 8);
    }

    protected void drawRectangle (Graphics g, int x, int y, int width, int height)
    {
        // no outline
    }

}
