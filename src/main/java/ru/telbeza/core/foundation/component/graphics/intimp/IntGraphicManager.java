package ru.telbeza.core.foundation.component.graphics.intimp;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;
import com.interactive.jcarnac2d.model.shapes.cgPolyline;
import com.interactive.jcarnac2d.model.shapes.cgRectangle;
import com.interactive.jcarnac2d.util.cgRect;
import com.interactive.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.util.List;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicManager;
import ru.telbeza.core.foundation.component.graphics.GraphicView;
import ru.telbeza.core.foundation.component.graphics.graphics.PolylineGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;

public class IntGraphicManager extends GraphicManager
{
    /** model coordinates of a graphic */
    private cgRect _modelSpace;

    /** device coordinates of a graphic */
    private cgRect _deviceSpace;

    /** transformation */
    private cgTransformation _transf;

    /** graphic margin, a fraction of the bound values */
    private double _margin;

    /**
     * Creates an instance of GraphicManager.
     *
     * @param view Graphic view object
     */
    public IntGraphicManager(GraphicView view)
    {
        super(view);
    }

    /**
     * Returns the models space.
     *
     * @return the models space
     */
    public cgRect getModelSpace()
    {
        return _modelSpace;
    }

    /**
     * Returns the device space.
     *
     * @return the device space
     */
    public cgRect getDeviceSpace()
    {
        return _deviceSpace;
    }

    /**
     * Returns the transformation.
     *
     * @return the transformation
     */
    public cgTransformation getTransformation()
    {
        return _transf;
    }

    /**
     * Sets the margin.
     *
     * @param margin a margin
     */
    public void setMargin(double margin)
    {
        _margin = margin;
    }

    /**
     * Adjusts the graphic area.
     */
    protected void adjustBounds()
    {
        super.adjustBounds();

        // Each bound is pushed outward by a fraction of its own absolute value, not of the range
        // width. With a margin of 0.1, minx -50 becomes -55 and maxx 200 becomes 220. A bound of 0
        // gets no margin at all.
        int minx = (int) (_minx - _margin * Math.abs(_minx));
        int miny = (int) (_miny - _margin * Math.abs(_miny));
        int maxx = (int) (_maxx + _margin * Math.abs(_maxx));
        int maxy = (int) (_maxy + _margin * Math.abs(_maxy));

        // The widened bounds are cast to int, so any fractional part is truncated toward zero
        // before the model rectangle is built.
        _modelSpace = new cgRect(minx, miny, maxx, maxy);
        // Device space is the fixed size given to the view's constructor, not the component's
        // current on-screen size.
        _deviceSpace = new cgRect(0, 0, ((IntGraphicView) _view).getWidth(), ((IntGraphicView) _view).getHeight());

        // The model rectangle, the container model and the stacked view all get fresh objects on
        // every call, so callers holding an older transformation see stale values.
        _transf = new cgTransformation(_modelSpace, _deviceSpace, true, false);

        IntGraphicView view = (IntGraphicView) _view;
        view.getContainerModel().setBoundingBox(_modelSpace);
        view.getStkView().setTransformation(_transf);

    }

    /**
     * updates the graphic.
     */
    public void draw()
    {
        // Bounds and the transformation are recomputed before any shape is added, so shapes are
        // laid out against the current extents.
        adjustBounds();

        cgShapeListLayer layer = ((IntGraphicView) _view).getLayer();
        if (layer != null)
        {
            // The existing layer is cleared and invalidated, so shapes built by earlier draws
            // are replaced by the current ones.
            layer.removeAllShapes();
            layer.invalidate();
            drawShapes(layer, getGraphics());
        }
    }

    /**
     * Draw shapes from a graphic list.
     *
     * @param graphics a graphic list.
     */
    protected void drawShapes(cgShapeListLayer layer, List graphics)
    {
        // Each element is cast to Graphic, so the list must hold only Graphic instances.
        for (int i = 0; i < graphics.size(); i++)
        {
            Graphic graphic = (Graphic) graphics.get(i);
            drawGraphic(layer, graphic);
        }
    }

    /**
     * Draw a shape from the graphic object.
     *
     * @param graphic a graphic object
     */
    protected cgShape drawGraphic(cgShapeListLayer layer, Graphic graphic)
    {
        // Returns null for graphic types other than rectangle and polyline; those graphics are not
        // drawn.
        cgShape shape = getShape(graphic);
        if (shape != null)
        {
            updateAttributes(graphic, shape);

            if (graphic.isSelected())
            {

            }

            // Add
            if (!layer.containsShape(shape))
            {
                layer.addShape(shape);
            }
        }
        return shape;
    }

    /**
     * Creates and returns a new cgShape object for a given graphic.
     *
     * @param graphic a graphic object
     * @return corresponding cgShape object
     */
    protected cgShape getShape(Graphic graphic)
    {
        cgShape shape = null;

        if (graphic instanceof RectangleGraphic)
        {// rectangle
            RectangleGraphic rect = (RectangleGraphic) graphic;
            // Converts origin plus size into the two corner points the rectangle shape takes.
            shape = new cgRectangle(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());
        }
        else if (graphic instanceof PolylineGraphic)
        { // polyline
            PolylineGraphic curve = (PolylineGraphic) graphic;
            // The point count comes from the X array, so the Y array must be at least as long.
            shape = new cgPolyline(curve.getXArray().length, curve.getXArray(), curve.getYArray());
        }

        return shape;
    }

    /**
     * Sets the attributes by the graphic style.
     *
     * @param graphic a graphic
     * @param shape a shape
     */
    protected void updateAttributes(Graphic graphic, cgShape shape)
    {
        // Reuses the shape's existing attribute when it has one; otherwise it starts from a new
        // default attribute.
        cgGraphicAttribute recatt = (cgGraphicAttribute) shape.getAttribute();
        if (recatt == null)
        {
            recatt = new cgGraphicAttribute();
        }

        Color lc = graphic.getStyle().getFgColor();
        Color fc = graphic.getStyle().getBgColor();

        // A missing foreground color falls back to black, but the fill color is passed through
        // unchanged, even when null.
        recatt.setLineColor((lc == null) ? Color.BLACK : lc);
        recatt.setFillColor((fc));

        recatt.setLineWidth(graphic.getStyle().getLineWidth());
        recatt.setLineStyle(getLineStyle(graphic.getStyle().getLineStyle()));

        shape.setAttribute(recatt);
    }

    /**
     * Returns the cgShape line style value.
     *
     * @param lineStyle a line style value of the graphic style.
     *
     * @return the corresponding cgGraphicAttribute line style value.
     */
    protected int getLineStyle(int lineStyle)
    {
        int cgLineStyle = 0;
        // Unrecognised style codes map to 0. Codes 2002 and 2003 both map to 5.
        if (lineStyle == 2000)
        {
            cgLineStyle = 1;
        }
        else if (lineStyle == 2001)
        {
            cgLineStyle = 3;
        }
        else if (lineStyle == 2002)
        {
            cgLineStyle = 5;
        }
        else if (lineStyle == 2003)
        {
            cgLineStyle = 5;
        }
        return cgLineStyle;
    }

}
