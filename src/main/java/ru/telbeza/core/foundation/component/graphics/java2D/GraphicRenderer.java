/*
 * Base for per-shape renderers: it binds one Graphic, keeps an AffineTransform for it and maps
 * line-style codes to dash patterns, leaving the actual drawing to subclasses. setGraphic must
 * come first, because compute and setTransform both dereference the bound graphic.
 */
package ru.telbeza.core.foundation.component.graphics.java2D;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;

import ru.telbeza.core.foundation.component.graphics.Graphic;

//======================================================================
public abstract class GraphicRenderer
{
    //{ attribute
     protected Graphic _graphic;
     protected AffineTransform _transform = new AffineTransform();
    //}

    //{ method
    public void setGraphic(Graphic graphic) 
    {
        _graphic = graphic;
        compute();
        _graphic.setTransform(_transform);
    }
    
    private int graphicMode_;

    public int getGraphicMode() {
        return graphicMode_;
    }
    public void setGraphicMode(int graphicMode) {
        this.graphicMode_ = graphicMode;
    }

    public void compute()
    {
        // Starts from identity on each call, so repeated calls never pile up offsets; a child
        // whose parent sits at (30, 40) gets a pure translation by (30, 40).
        _transform = new AffineTransform();
        Graphic parent = _graphic.getParent();
        if (parent != null) {
            _transform.translate(parent.getBounds().getX(), parent.getBounds().getY());
        }
        setTransform(_transform);
    }
    
    public abstract void draw(Graphics g);
    
    /**
     * Maps a line-style code to alternating dash and gap lengths; 2003 gives 5 on, 5 off, 1 on, 5
     * off, while 2000 and any unrecognised code give null.
     */
    protected float[] getPattern( int lineStyle )
    {
        float[] pattern = null;
        if (lineStyle == 2000) 
        {
            pattern = null; // Сплошная
        }
        else if (lineStyle == 2001) 
        {
            pattern = new float[] { 5.0f, 5.0f }; // Пунктир
        }
        else if (lineStyle == 2002) 
        {
            // Точки
            pattern = new float[] { 1.0f, 5.0f };
        }
        else if (lineStyle == 2003) 
        {
             // Тире-точка
            pattern = new float[] { 5.0f, 5.0f, 1.0f, 5.0f };
        }
        return pattern;
    }

    public AffineTransform getTransform() {
        return _transform;
    }

    public void setTransform(AffineTransform transform) {
        _transform = transform;
        _graphic.setTransform(_transform);
    }
    //}
}
//{ end class
//======================================================================
