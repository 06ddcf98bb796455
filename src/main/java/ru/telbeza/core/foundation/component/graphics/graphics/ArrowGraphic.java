package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

import ru.telbeza.core.foundation.component.graphics.Graphic;

/**
 * Стрелка от точки (x1, y1) к точке (x2, y2), рисуемая кривой (см. ArrowRenderer).
 */
public class ArrowGraphic extends Graphic
{
    /** Расстояние в пикселях, на котором щелчок ещё выбирает стрелку. */
    private static final double TOLERANCE = 4.0;

    private int _x1;
    private int _y1;
    private int _x2;
    private int _y2;

    public int getX1() { return _x1; }

    public int getY1() { return _y1; }

    public int getX2() { return _x2; }

    public int getY2() { return _y2; }

    /**
     * Задаёт концы стрелки; область - прямоугольник, охватывающий оба конца.
     */
    public void setCoordinates(int x1, int y1, int x2, int y2)
    {
        _x1 = x1;
        _y1 = y1;
        _x2 = x2;
        _y2 = y2;
        // Rectangle.add grows the area to include the second end. Ends (10, 50) and (40, 20) give
        // x 10, y 20, width 30, height 30.
        Rectangle r = new Rectangle(x1, y1, 0, 0);
        r.add(x2, y2);
        _x = r.x;
        _y = r.y;
        _width = r.width;
        _height = r.height;
        setBounds(r);
    }

    @Override
    public void update()
    {
        // Rebuilt from the ends, so position and size set directly through the fields are
        // replaced.
        setCoordinates(_x1, _y1, _x2, _y2);
    }

    /**
     * Стрелка выбирается вблизи своей кривой (той же, что рисует ArrowRenderer): чем ближе точка,
     * тем больше значение, от 1 на расстоянии TOLERANCE до 2 на самой кривой.
     */
    @Override
    public double getSelectionPotential(int x, int y)
    {
        // Integer division: with x1 0 and x2 7, the first control x is 3 and the second is 7/5*4 =
        // 4, not 5.6.
        CubicCurve2D curve = new CubicCurve2D.Double(_x1, _y1, (_x2 - _x1) / 2 + _x1, _y1,
                (_x2 - _x1) / 5 * 4 + _x1, (_y2 - _y1) / 5 * 4 + _y1, _x2, _y2);
        // Seeded with the distance to the start, so the start point counts even before any
        // segment.
        double min = Math.hypot(x - _x1, y - _y1);
        double[] c = new double[6];
        double px = _x1;
        double py = _y1;
        // Flatness 1.0 keeps every straight piece within one pixel of the curve.
        for (PathIterator it = new FlatteningPathIterator(curve.getPathIterator(null), 1.0); !it.isDone(); it.next())
        {
            // A move step only sets the previous point.
            if (it.currentSegment(c) == PathIterator.SEG_LINETO)
            {
                min = Math.min(min, Line2D.ptSegDist(px, py, c[0], c[1], x, y));
            }
            px = c[0];
            py = c[1];
        }
        // Distance 0 gives 2, distance 2 gives 1.5 and distance 4 gives 1. All of these are at
        // least the largest value an area-based graphic can get, so a nearby arrow wins.
        return min > TOLERANCE ? 0.0 : 2.0 - min / TOLERANCE;
    }
}
