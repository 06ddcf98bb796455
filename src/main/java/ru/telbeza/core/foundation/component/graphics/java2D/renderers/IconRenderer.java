/*
 * Draws the IconGraphic's image at the graphic's transformed origin, shifted according to the
 * style's alignment.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.IconGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

/**
 * <p>Title: IconRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws an Icon and Text.</p>
 *
 */
public class IconRenderer
    extends GraphicRenderer
{
    /**
     * Shared by all instances and filled only on the first styled draw, from that Graphics and its
     * font at the time; draw does not read it.
     */
    protected static FontMetrics _fm = null;
    private Point2D _srcPoint = new Point2D.Double();
    private Point2D _dstPoint = new Point2D.Double();

    public void compute()
    {
        super.compute();
        _graphic.getStyle();
    }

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
        Image icon = ((IconGraphic)_graphic).getIcon();
        int x = (int)(_dstPoint.getX());
        // Starts at the graphic's bottom edge; with no style, or with an alignment other than the
        // two below, the image's top-left corner is placed there.
        int y = (int)(_dstPoint.getY() + _graphic.getHeight());
        Style style = _graphic.getStyle();
        if (style != null)
        {
            Font font = style.getFont();
            if (font != null) g.setFont (font);
            if (_fm == null) _fm = g.getFontMetrics();
            // alignment 1000 is centered, 1001 is left
            if (style.getAlignment() == 1000)
            {
                // Centered case: a 64x44 graphic moves x right by 20 and y up by 40, which puts
                // the image 4 pixels below the top.
                x = (int)(x + _graphic.getWidth()/3.2F);
                y = (int)(y - _graphic.getHeight()/1.1F);
            }
            else if (style.getAlignment() == 1001)
            {
                // Left case: moves back to the top edge, so the image sits at the origin.
                y -= _graphic.getHeight();
            }
        }

        g.drawImage (icon, x, y, null);
    }
}
