/*
 * Draws a TextGraphic's string at the graphic's transformed origin, cut short with "..." to fit
 * the width and placed by the style's alignment. compute must run before draw, because it sets the
 * gradient start color that draw reads. The text is painted with whatever the background branch
 * sets, so the style's background color acts as the text color; without one, g's current color is
 * used.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.TextGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

/**
 * <p>Title: TextRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws Text.</p>
 *
 */
public class TextRenderer
    extends GraphicRenderer
{
    /**
     * Shared by all instances and taken from the Graphics on each styled draw, so the width test
     * below uses the current font.
     */
    protected static FontMetrics _fm = null;
    private Color _gc;
    private Point2D _srcPoint = new Point2D.Double();
    private Point2D _dstPoint = new Point2D.Double();

    public void compute()
    {
        super.compute();
        Style style = _graphic.getStyle();
        // White unless the style gives a gradient color.
        _gc = (style == null || style.getGradiantColor() == null) ? Color.WHITE : style.getGradiantColor();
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
        String text = ((TextGraphic)_graphic).getText();
        int x = (int)(_dstPoint.getX());
        // The baseline starts at the graphic's bottom edge. This is also the gradient's start
        // point, and the baseline stays there for alignments other than the two below.
        int y = (int)(_dstPoint.getY() + _graphic.getHeight());
        Style style = _graphic.getStyle();
        if (style != null)
        {
            Font font = style.getFont();
            if (font != null) g.setFont (font);
            _fm = g.getFontMetrics();
            // shorten the text with "..." until it fits the width
            int i = text.length() - 1;
            while (i >= 0 && ((TextGraphic)_graphic).getWidth() < _fm.stringWidth (text))
            {
                // Each pass keeps the first i characters and appends "...", so one more original
                // character is dropped each time: "Hello" becomes "Hell...", then "Hel...". The
                // loop ends at "..." even if that does not fit, and empty text skips it.
                text = text.substring (0, i) + "...";
                i--;
            }
            Color bgcolor = style.getBgColor();
            if (bgcolor != null)
            {
                // The gradient runs from _gc to the background color, whatever the graphic mode.
                if (style.isGradiantPaint())
                {
                    ((Graphics2D)g).setPaint (new GradientPaint (x, y, _gc,
                        (int)(x + _graphic.getWidth()), (int)(y + _graphic.getHeight()),
                        _graphic.getStyle().getBgColor()));
                }
                else
                {
                    g.setColor (bgcolor);
                }
            }
            // alignment 1000 is centered, 1001 is left
            if (style.getAlignment() == 1000)
            {
                // Centered case, where +0.5 rounds: width 100 and text 40 wide give x + 30; bottom
                // edge 120, height 20 and font height 15 give 120 - 10 + 5 + 0.5 = 115.5, so the
                // baseline is 115.
                x = (int)(x + _graphic.getWidth()/2.0 - _fm.stringWidth (text)/2.0F + 0.5);
                y = (int)(y - _graphic.getHeight()/2.0 + _fm.getHeight()/3.0F + 0.5);
            }
            else if (style.getAlignment() == 1001)
            {
                // Left case: the baseline is one font height below the top edge.
                y = (int)(y - _graphic.getHeight() + _fm.getHeight());
            }
        }

        g.drawString (text, x, y);
    }
}
