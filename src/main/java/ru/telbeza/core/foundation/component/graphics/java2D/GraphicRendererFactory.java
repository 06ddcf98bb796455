/*
 * Chooses a concrete renderer for a Graphic by testing its runtime type, then binds the graphic to
 * it, which runs the renderer's compute and pushes its transform onto the graphic.
 * J2DGraphicManager calls this through GraphicRendererFactoryI whenever it has no cached renderer
 * for a graphic, and a null result leaves that graphic out of the manager's renderer list, so it
 * is not painted.
 */
package ru.telbeza.core.foundation.component.graphics.java2D;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.graphics.ArrowGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.BoxGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.EllipseGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.IconGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.PolylineGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.ProgressBarGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RoundRectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.TextGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.ArrowRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.EllipseRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.IconRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.PolylineRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.ProgressBarRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.RectangleRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.RoundRectangleRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.renderers.TextRenderer;

/**
 * 
 * Фабрика рендереров
 * 
 */
//======================================================================
public class GraphicRendererFactory implements GraphicRendererFactoryI
{
    //{ method
    public GraphicRenderer getRenderer(Graphic graphic)
    {
        GraphicRenderer renderer = null;
        
        // This test stands apart from the else-if chain below, so an ArrowGraphic that also
        // matches one of those types has its ArrowRenderer replaced by that branch's renderer.
        if(graphic instanceof ArrowGraphic) 
        {
            renderer = new ArrowRenderer();
            renderer.setGraphic(graphic);
        }
         
        // The chain is tested top to bottom and stops at the first match, so where one listed
        // class extends another, whichever branch comes first wins.
        if(graphic instanceof TextGraphic) 
        {
            renderer = new TextRenderer();
            renderer.setGraphic(graphic);
        } 
        else if(graphic instanceof IconGraphic) 
        {
            renderer = new IconRenderer();
            renderer.setGraphic(graphic);
        } 
        else if(graphic instanceof EllipseGraphic)
        {
            renderer = new EllipseRenderer();
            renderer.setGraphic(graphic);
        }   
        else if(graphic instanceof BoxGraphic) 
        {
            // BoxGraphic shares the rounded-rectangle renderer with RoundRectangleGraphic below.
            renderer = new RoundRectangleRenderer();
            renderer.setGraphic(graphic);
        }
        else if(graphic instanceof ProgressBarGraphic) 
        {
            renderer = new ProgressBarRenderer();
            renderer.setGraphic(graphic);
        }
        else if (graphic instanceof RoundRectangleGraphic) 
         {
             renderer = new RoundRectangleRenderer(); 
             renderer.setGraphic(graphic);  
         }
        else if(graphic instanceof RectangleGraphic) 
         {
           renderer = new RectangleRenderer();
           renderer.setGraphic(graphic);     
         }   
        else if(graphic instanceof PolylineGraphic)
        {
            renderer = new PolylineRenderer();
            renderer.setGraphic(graphic);
        }
        // Null when graphic is null or matches none of the listed types, since instanceof is false
        // for null.
        return renderer;
    }
    //}
}
//{ end class
//======================================================================
