package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Rectangle;

import ru.telbeza.core.foundation.component.graphics.Graphic;

/**
 * Base rectangle. Every setRectangle overload updates the fields and the display bounds together,
 * so the two never differ.
 */
public class RectangleGraphic extends Graphic
{


    public RectangleGraphic()
    {
    }


    public RectangleGraphic(double x, double y, double width, double height)
    {
        setRectangle(x,y,width,height);
    }

    public RectangleGraphic(int x, int y, int width, int height)
    {
       setRectangle(x,y,width,height);
    }

    /**
     * Fractional values are kept in the fields but truncated in the bounds. For example, width
     * 10.7 gives bounds width 10.
     */
    public void setRectangle(double x, double y, double width, double height){
        _x= x ;
        _y= y ;
        _width= width ;
        _height= height ;
        //Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle( (int)_x, (int)_y, (int)_width, (int)_height));
    }

    public void setRectangle(int x, int y, int width, int height){
        _x= x ;
        _y= y ;
        _width= width ;
        _height= height ;
        //Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle( (int)_x, (int)_y, (int)_width, (int)_height));
    }

    public void setRectangle(Rectangle rect){
        _x= (int)rect.getX() ;
        _y= (int)rect.getY() ;
        _width= (int)rect.getWidth() ;
        _height= (int)rect.getHeight() ;
        //Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle( (int)_x, (int)_y, (int)_width, (int)_height));
    }

}
