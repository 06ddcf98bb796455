/*
 * Draws an open polyline whose points are offsets from the graphic's transformed origin, using the
 * style's foreground color and g's current stroke.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.graphics.PolylineGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

public class PolylineRenderer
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
        PolylineGraphic graphic = (PolylineGraphic)_graphic;

        double[] xl = graphic.getXArray();
        double[] yl = graphic.getYArray();

        // The style is dereferenced without a null check, so a PolylineGraphic drawn here needs a
        // style.
        g.setColor (graphic.getStyle().getFgColor());

        int[] x2 = new int[xl.length]; // pixels
        int[] y2 = new int[yl.length]; // pixels

        // The loop runs over the x array's length, so the y array must be at least as long. Each
        // offset is truncated to int before the origin is added: origin (10,20) and point
        // (5.7,3.2) give (15,23).
        for (int i = 0; i < x2.length; i++)
        {
            x2[i] = (int)xl[i] + x;
            y2[i] = (int)yl[i] + y;
        }
        g.drawPolyline (x2, y2, x2.length);
    }

}
