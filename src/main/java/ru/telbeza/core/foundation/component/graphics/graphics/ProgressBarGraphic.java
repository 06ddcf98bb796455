package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Rectangle;

/**
 * Rectangle that keeps position and size in sync with its display bounds. The status argument is
 * accepted but not stored.
 */
public class ProgressBarGraphic extends RectangleGraphic
{
    public ProgressBarGraphic()
    {
    }

    public ProgressBarGraphic(double x, double y, double width, double height)
    {
        setRectangle(x, y, width, height);
    }

    public ProgressBarGraphic(int x, int y, int width, int height, double status)
    {
        setRectangle(x, y, width, height);
    }

    @Override
    public void setRectangle(double x, double y, double width, double height)
    {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        // Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));
    }

    @Override
    public void setRectangle(int x, int y, int width, int height)
    {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        // Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));
    }

    @Override
    public void setRectangle(Rectangle rect)
    {
        // Coordinates are truncated to ints, matching the bounds set below.
        _x = (int) rect.getX();
        _y = (int) rect.getY();
        _width = (int) rect.getWidth();
        _height = (int) rect.getHeight();
        // Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));
    }
}
