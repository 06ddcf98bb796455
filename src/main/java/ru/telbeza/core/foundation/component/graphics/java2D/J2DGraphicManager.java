/*
 * Turns the manager's graphics into an ordered renderer list and paints it on a Swing panel.
 * Renderers come from a pluggable factory, optionally cached per graphic, and compute rebuilds the
 * list. draw sets antialiasing, grows the panel to the zoomed content, computes if needed, draws
 * the selection rectangle unscaled, then draws every renderer under the zoom and restores the
 * caller's clip.
 */
package ru.telbeza.core.foundation.component.graphics.java2D;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicManager;
import ru.telbeza.core.foundation.component.graphics.GraphicView;

/**
 * Менеджер обрабатывающий список графических объектов
 *
 */
//======================================================================
public class J2DGraphicManager extends GraphicManager
{
    //{ attribute
    private boolean _antialiasing = (getGraphicMode() > 0) ? true : false;

    /**
     * Paint order, filled by compute: each top-level graphic's renderer followed by its direct
     * children's, so children are drawn on top.
     */
    private ArrayList<GraphicRenderer> _renderers;
    private GraphicRendererFactoryI _factory;
    private Map _renderersMap;

    //{ constructor
    public J2DGraphicManager(GraphicView view)
    {
        super(view);
    }
    //}

    //{ method
    public void setAntiAliasing(boolean antialiasing)
    {
        // Only graphic mode 1 lets the flag change; in any other mode it keeps the value taken
        // when the object was built.
        if (getGraphicMode() == 1)
            _antialiasing = antialiasing;
    }

    public void setGraphicRendererFactory(GraphicRendererFactoryI factory)
    {
        _factory = factory;
    }

    /**
     * Returns the cached renderer when a cache map exists; otherwise asks the factory, copies this
     * manager's graphic mode onto a new renderer and stores the result, even a null, in the map.
     * With no factory and no cached entry it returns null.
     */
    private GraphicRenderer getRenderer(Graphic graphic)
    {
        GraphicRenderer renderer = null;
        if (_renderersMap != null)
            renderer = (GraphicRenderer)_renderersMap.get(graphic);
        
        if (renderer == null && _factory != null) 
        {
            renderer = _factory.getRenderer(graphic);
            if (renderer != null)
                renderer.setGraphicMode(getGraphicMode());
            if (_renderersMap != null)
                _renderersMap.put(graphic,renderer);
        }
        return renderer;
    }
    
    protected void adjustBounds()
    {
        super.adjustBounds();
        // Marks the bounds as adjusted so the next draw skips adjustBounds; draw then clears the
        // flag, so when draw is the only caller, adjustment runs on every other paint.
        adjasted = true;
        Component panel = _view.getGraphicComponent();
        Rectangle bounds = new Rectangle();
        // Content always starts at the origin, so the needed extent is just the content maxima
        // times zoom.
        bounds.setRect(0, 0, _maxx * zoomLevel, _maxy * zoomLevel);

        if (panel != null && bounds != null) 
        {
          
           double width = (double)panel.getWidth();
           double height = (double)panel.getHeight();
       
           // The panel only grows to hold the zoomed content extent (_maxx, _maxy); it never shrinks
           // below its current size.
           if (panel.getWidth() < bounds.getX()+bounds.getWidth())
           {
             width = (int)(bounds.getX()+bounds.getWidth());
           }
           if (panel.getHeight() < bounds.getY()+bounds.getHeight())
           {
             height =  (int)(bounds.getY()+bounds.getHeight());          
           }
           if (((int)width != panel.getWidth()) || ((int)height != panel.getHeight()))
           {             
             // The extent is already zoomed. With content 800x600, a 500x500 panel
             // and zoom 2, the size becomes 1600x1200.
             
             Dimension dim = new Dimension((int)width, (int)height);
             panel.setPreferredSize(dim);
             panel.setSize(dim);
           }
        }        
    }

    public void compute()
    {
        // A fresh list on each call drops renderers of graphics no longer present, and every
        // renderer is recomputed so its transform follows its parent's current position.
        _renderers = new ArrayList<GraphicRenderer>();
        Iterator iter = getGraphics().iterator();
        for(; iter.hasNext();) 
        {
            Graphic graphic = (Graphic)iter.next();
            GraphicRenderer renderer = getRenderer(graphic);
            if (renderer != null) 
            {
                renderer.compute();
                _renderers.add(renderer);
            }
            else if( !graphic.isSelected() ) // удалить селектор с невыделенного объекта без рендерера
                graphic.removeSelector();
            
            // добавим рендереры вложенных графических объектов
            List graphics = graphic.getGraphics();
            // Only one level of nesting is walked; grandchildren get no renderer here, and
            // children without a renderer keep their selector.
            if (graphics != null) 
            {
                for (Iterator it = graphics.iterator(); it.hasNext();) 
                {
                    Graphic graphic2 = (Graphic)it.next();
                    renderer = getRenderer(graphic2);
                    if (renderer != null) 
                    {
                        renderer.compute();
                        _renderers.add(renderer);
                    }
                }
            }
        }
    }
    protected double zoomLevel = 1.0;

    
    /**
     * Takes effect on the next draw, which uses it both for the panel size and for scaling;
     * nothing is recomputed here.
     */
    public void setZoomLevel(double z)
    {
        zoomLevel = z;
    } 

    private boolean adjasted = false;
    
    public void draw(Graphics g)
    {
        if (_antialiasing) 
        {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
            );
        }
        else
        {
            
                Graphics2D g2 = (Graphics2D)g;
                g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF 
                );
        }
        if (!adjasted) adjustBounds();
            else adjasted = false;
        if (!_computed)
            compute();       
        
        Shape clip = g.getClip();
        
        if (_clip != null) 
            g.setClip(_clip.x, _clip.y, _clip.width, _clip.height);
        
        if (_view._selectionRectangle != null) 
        {
        	GraphicRenderer renderer = getRenderer(_view._selectionRectangle);
        	renderer.draw(g);        	
        }
        Graphics2D g2D = (Graphics2D)g;
        AffineTransform at = g2D.getTransform();
        // Scales on top of the existing transform; with zoom 2, a graphic at (10, 10) paints at
        // (20, 20).
        at.scale(zoomLevel, zoomLevel); 
        // при масштабировании координаты мыши нужно соответственно пересчитывать
        g2D.setTransform(at);
       
        for(GraphicRenderer renderer : _renderers)
		{
			renderer.draw(g);
		}
        // Passes null to the manager's clip before putting back the clip saved from g at the
        // start.
        clip(null);
        g.setClip(clip);
    }
    
    public void repaintView() {
        _view.repaint();

    }
    //}
}
//{ end class
//======================================================================
