/*
 * Computes the pixel bounds of a polyline whose points are offsets from the object's position (_x,
 * _y). The constructor keeps the given arrays and calls update(). update() offsets each point,
 * grows a rectangle around the points, and stores that rectangle's size and bounds.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Rectangle;

import ru.telbeza.core.foundation.component.graphics.Graphic;

/**
 * Ломаная; точки задаются смещениями от положения объекта.
 */
public class PolylineGraphic extends Graphic
{
    private double[] _xArray = new double[0];
    private double[] _yArray = new double[0];

    public PolylineGraphic()
    {
    }

    /**
     * The caller's arrays are stored as given, not copied, so later changes to them show only
     * after the next update().
     */
    public PolylineGraphic(double[] x, double[] y)
    {
        _xArray = x;
        _yArray = y;
        update();
    }

    public double[] getXArray() { return _xArray; }

    public double[] getYArray() { return _yArray; }

    /**
     * Область охватывает все точки, сдвинутые на положение объекта.
     */
    @Override
    public void update()
    {
        Rectangle r = null;
        // Only pairs present in both arrays count, so a longer array's extra entries are ignored.
        for (int i = 0; i < _xArray.length && i < _yArray.length; i++)
        {
            // The int cast truncates toward zero: with _x = 10 and an offset of 5.7, px is 15.
            int px = (int) (_x + _xArray[i]);
            int py = (int) (_y + _yArray[i]);
            if (r == null)
                r = new Rectangle(px, py, 0, 0);
            else
                r.add(px, py);
        }
        // With no points the bounds are an empty rectangle at the object's own position.
        if (r == null)
            r = new Rectangle((int) _x, (int) _y, 0, 0);
        _width = r.width;
        _height = r.height;
        setBounds(r);
    }
}
