/*
 * Fills and outlines an ellipse whose top-left corner is the graphic's origin passed through the
 * renderer's transform; the graphic's width and height are used as they are. The fill and the
 * outline are each drawn only when the style supplies the matching color, and with no style
 * nothing is drawn.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

/**
 *
 * <p>Title: EllipseRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws an ellipse.</p>
 *
 */
public class EllipseRenderer
    extends GraphicRenderer
{
    /**
     * Reused on every draw instead of allocating; after a draw without a transform, _dstPoint and
     * _srcPoint are the same object, which AffineTransform.transform accepts as both source and
     * destination.
     */
    private Point2D _srcPoint = new Point2D.Double();
    private Point2D _dstPoint = new Point2D.Double();


    public void draw (Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;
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

        Ellipse2D ellipse = new Ellipse2D.Double (
            _dstPoint.getX(), _dstPoint.getY(),
            ((RectangleGraphic)_graphic).getWidth(), ((RectangleGraphic)_graphic).getHeight());

        Style style = _graphic.getStyle();
        if (style != null)
        {
            Color bgcolor = style.getBgColor();
            if (bgcolor != null)
            {
                // The gradient end color is the style's gradient color, or an opaque copy of the
                // background, brightened three times; if that leaves it unchanged, as with pure
                // white, it falls back to white.
                Color gc = (style.getGradiantColor() == null) ? new Color (bgcolor.getRGB()) :
                    style.getGradiantColor();
                gc = gc.brighter().brighter().brighter();
                if (gc.equals (bgcolor))
                {
                    gc = Color.WHITE;
                }
                if (getGraphicMode() == 2 && style.isGradiantPaint())
                {
                    // A diagonal gradient from the background color at the top-left corner to the
                    // brightened color at the bottom-right corner.
                    g2.setPaint (new GradientPaint((int)_dstPoint.getX(),
                        (int)_dstPoint.getY(), bgcolor,
                        (int)(_dstPoint.getX() + ((RectangleGraphic)_graphic).getWidth()),
                        (int)(_dstPoint.getY() + ((RectangleGraphic)_graphic).getHeight()), gc));
                }
                else
                {
                    g2.setColor (bgcolor);
                }
                g2.fill (ellipse);
            }

            Color fgcolor = style.getFgColor();
            if (fgcolor != null)
            {
                g2.setColor (fgcolor);
                // The stroke width comes from the style and stays on g afterwards.
                g2.setStroke (new BasicStroke (style.getLineWidth()));
                g2.draw (ellipse);
            }
        }
    }
}
