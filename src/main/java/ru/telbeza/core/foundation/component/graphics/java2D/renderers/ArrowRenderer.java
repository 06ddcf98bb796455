/*
 * Draws a connector for a graphic in one of three shapes. For a LinkGraphic whose link parent id
 * matches the parent id of exactly one end's element, with the other end absent or under another
 * parent, it draws a fixed 40-pixel diagonal stub at that end's box. The stub gets an arrowhead
 * and a small gray marker, and then the stub is stored on the LinkGraphic. Any other graphic is
 * read as an ArrowGraphic and drawn as a cubic curve ending in an arrowhead.
 */
package ru.telbeza.core.foundation.component.graphics.java2D.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.ArrowGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.ContainerGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.LinkGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;

/**
 *
 * <p>Title: ArrowRenderers</p>
 * <p>Description: Implements the Graphic Renderer interface and draws an Arrow.</p>
 *
 */
public class ArrowRenderer
    extends GraphicRenderer
{
    public void draw (Graphics g)
    {
        LinkGraphic linkGraphic = (LinkGraphic)_graphic;
        int x1, y1, x2, y2;
        if (linkGraphic != null)
        {
            ContainerGraphic cg1 = (ContainerGraphic)linkGraphic.getElement1();
            ContainerGraphic cg2 = (ContainerGraphic)linkGraphic.getElement2();
            // Outgoing case: element1 is under the link's parent, and element2 is missing or under
            // another parent.
            if ((cg2 == null && cg1 != null && linkGraphic.getLink().getParentId() == cg1.getElement().getParentId())
                    || ((cg1 != null && cg2 != null
                    && cg1.getElement().getParentId() == linkGraphic.getLink().getParentId())
                && (cg2.getElement().getParentId() != linkGraphic.getLink().getParentId())))
            {
                // The stub runs from cg1's bottom-right corner, 40 pixels right and 40 down: a box
                // at (100,50) sized 80x30 gives a stub from (180,80) to (220,120).
                x1 = (int)(cg1.getX() + cg1.getWidth());
                y1 = (int)(cg1.getY() + cg1.getHeight());
                x2 = x1 + 40;
                y2 = y1 + 40;
                Style style = _graphic.getStyle();
                if (style != null)
                {
                    Color fgColor = style.getFgColor();
                    g.setColor(fgColor);
                }
                g.drawLine(x1, y1, x2, y2);
                // y1 - y2 flips screen y into math orientation, so this stub gives atan2(-40, 40),
                // which is -45 degrees.
                double angle = Math.atan2(y1 - y2, x2 - x1);
                angle = angle * 180.0 / Math.PI;
                // A radius-20 wedge centered on the tip covers the reverse direction plus or minus
                // 15 degrees: for -45 it spans -240 to -210, pointing back up-left along the line.
                g.fillArc(x2 - 20, y2 - 20, 40, 40, (int)angle - 180 - 15, 30);
                // Drawing Arrow
                int width = 30;
                int height = 10;
                Graphics2D g2 = (Graphics2D)g;
                g2.setStroke(new BasicStroke(2.0f));
                g2.setColor(Color.GRAY.darker());
                // The marker at the far end is a dark 30x10 rounded outline with a 15-pixel upper
                // half circle near its middle, then lighter fills a pixel or so inside; this
                // stroke and color stay on g after draw.
                g2.drawRoundRect(x2, y2, width, height, 10, 10);
                g2.drawArc(x2 + width/2 + 1 - 7, y2 - 7, 15, 15, 0, 180);
                g.setColor(Color.GRAY.brighter());
                g.fillRoundRect(x2 + 2, y2 + 1, width - 3, height - 2, 8, 8);
                g.fillArc (x2 + width/2 + 2 - 7, y2 - 6, 13, 13, 0, 180);

                ((LinkGraphic)_graphic).setCoordinates(x1, y1, x2, y2);
                return;
            }
            else if ((cg1 == null && cg2 != null && linkGraphic.getLink().getParentId() == cg2.getElement().getParentId())
                    || ((cg1 != null && cg2 != null
                    && cg1.getElement().getParentId() != linkGraphic.getLink().getParentId())
                && (cg2.getElement().getParentId() == linkGraphic.getLink().getParentId())))
            {
                // Incoming case, mirrored: the stub ends at cg2's top-left corner and starts 40
                // pixels up and left of it, so the angle and arrowhead match the case above.
                x2 = (int)cg2.getX();
                y2 = (int)cg2.getY();
                x1 = x2 - 40;
                y1 = y2 - 40;
                Style style = _graphic.getStyle();
                if (style != null)
                {
                    Color fgColor = style.getFgColor();
                    g.setColor(fgColor);
                }
                g.drawLine(x1, y1, x2, y2);
                double angle = Math.atan2(y1 - y2, x2 - x1);
                angle = angle * 180.0 / Math.PI;
                g.fillArc(x2 - 20, y2 - 20, 40, 40, (int)angle - 180 - 15, 30);
                // Drawing Arrow
                int width = 30;
                int height = 10;
                Graphics2D g2 = (Graphics2D)g;
                g2.setStroke(new BasicStroke(2.0f));
                g2.setColor(Color.GRAY.darker());
                // Here the marker sits up-left of the stub's start, with its bottom-right corner
                // at (x1, y1).
                g2.drawRoundRect(x1 - width, y1 - height, width, height, 10, 10);
                g2.drawArc(x1 - width/2 + 1 - 7, y1 - height + 1 - 7, 15, 15, 0, 180);
                g.setColor(Color.GRAY.brighter());
                g.fillRoundRect(x1 - width + 2, y1 - height + 1, width - 3, height - 2, 8, 8);
                g.fillArc (x1 - width/2 + 2 - 7, y1 - height + 1 - 6, 13, 13, 0, 180);

                ((LinkGraphic)_graphic).setCoordinates(x1, y1, x2, y2);
                return;
            }
        } // (linkGraphic != null)
        // Reached for non-link graphics and for links that match neither case, for example when
        // both ends are under the link's parent.
        x1 = ((ArrowGraphic)_graphic).getX1();
        y1 = ((ArrowGraphic)_graphic).getY1();
        x2 = ((ArrowGraphic)_graphic).getX2();
        y2 = ((ArrowGraphic)_graphic).getY2();
        Style style = _graphic.getStyle();
        if (style != null)
        {
            Color fgColor = style.getFgColor();
            g.setColor(fgColor);
        }
        // The first control point keeps the start's y so the curve leaves level; the second lies
        // four fifths along the chord, truncated before the multiply: (0,0) to (99,50) gives
        // (76,40).
        int cx1 = (x2 - x1) / 2 + x1;
        int cx2 = (x2 - x1) / 5 * 4 + x1;
        int cy2 = (y2 - y1) / 5 * 4 + y1;
        CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(
            x1, y1, cx1, y1, cx2, cy2, x2, y2);
        Graphics2D g2 = (Graphics2D)g;
        // Reset to 1 pixel so an earlier stroke on g does not carry over; a null style or any
        // other line style keeps this stroke.
        g2.setStroke(new BasicStroke(1));
        // line style 1 is solid, 2 is dashed
        if (style != null && style.getLineStyle() == 1)
            g2.setStroke(new BasicStroke(style.getLineWidth()));
        else if (style != null && style.getLineStyle() == 2)
        {
            float[] array =
                { 8
            };
            g2.setStroke(new BasicStroke(style.getLineWidth(),
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 4, array, 0));
        }
        g2.draw(cubicCurve);
        // (cx2, cy2) lies on the chord, so this angle is the curve's end direction and the wedge
        // lines up with it.
        double angle = Math.atan2(cy2 - y2, x2 - cx2);
        angle = angle * 180.0 / Math.PI;
        g.fillArc(x2 - 20, y2 - 20, 40, 40, (int)angle - 180 - 15, 30);
    }
}
