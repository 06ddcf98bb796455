package ru.telbeza.core.foundation.component.graphics.intimp;

import com.interactive.jcarnac2d.axes.cgAxisView;
import com.interactive.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.interactive.jcarnac2d.axes.renderers.cgFixedSizeAxisRenderer;
import com.interactive.jcarnac2d.edit.manipulator.adapters.cgShapeCreator;
import com.interactive.jcarnac2d.edit.manipulator.creation.cgCrossHairCreationManipulator;
import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;
import com.interactive.jcarnac2d.model.models.cgContainerModel;
import com.interactive.jcarnac2d.util.cgRect;
import com.interactive.jcarnac2d.view.cgGenericPlotLayout;
import com.interactive.jcarnac2d.view.cgLabelView;
import com.interactive.jcarnac2d.view.cgPlot;
import com.interactive.jcarnac2d.view.cgPlotView;
import com.interactive.jcarnac2d.view.cgStackedPlotView;
import com.interactive.util.axes.NumericAdaptiveTickGenerator;
import com.interactive.util.axes.TickGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicDataInfoI;
import ru.telbeza.core.foundation.component.graphics.GraphicView;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.planner.data.Node;

public class IntGraphicView extends GraphicView
{

    private static final Logger LOGGER = Logger.getLogger(IntGraphicView.class);
    /** container model object */
    private cgContainerModel _model;

    /** shape layer */
    private cgShapeListLayer _graphicLayer;

    /** plot view */
    private cgPlotView _view;

    /** plot object */
    private cgPlot _plot;

    /** stack plot view */
    private cgStackedPlotView _stkView;

    /** horizontal axis */
    private cgAxisView _haxis;

    /** west axis */
    private cgAxisView _vlaxis;

    private int _width;
    private int _height;
    private String _vlabel;
    private String _hlabel;
    private JLabel _label;

    /** crosshair creation manipulator for cursor */
    protected cgCrossHairCreationManipulator _cursor = null;

    /**
     * These points are shared between calls, so the Point2D returned by getUserCoordinates is
     * overwritten by the next call.
     */
    Point2D.Double src = new Point2D.Double();
    Point2D.Double dest = new Point2D.Double();

    /**
     * Within the pattern, spaces are literal characters and the part after the semicolon formats
     * negatives. Two digits are always shown after the decimal separator.
     */
    DecimalFormat fmt = new DecimalFormat("# ### ##0.00;-# ### ##0.00");

    public IntGraphicView(JPanel panel, int width, int height, String vlabel, String hlabel)
    {
        super(panel);
        _width = width;
        _height = height;
        _vlabel = vlabel;
        _hlabel = hlabel;
        // The manager must exist before createView, since later calls cast it to
        // IntGraphicManager.
        _graphicManager = new IntGraphicManager(this);
        _showCoordinates = true;
        _showCursor = true;
        createView();
    }

    public void setMargin(double margin)
    {
        IntGraphicManager mgr = (IntGraphicManager) _graphicManager;
        mgr.setMargin(margin);
    }

    public void initCursor()
    {
        // Starts the crosshair at (-1, -1).
        _cursor.start(-1, -1);
    }

    public void stopCursor()
    {
        // Stopping moves the crosshair to (-1, -1) instead of ending the manipulator.
        _cursor.move(-1, -1);
    }

    /**
     * Returns a graphic component.
     *
     * @return the graphic component.
     */
    public JComponent getGraphicComponent()
    {
        return _stkView;
    }

    /**
     * Return a width of a graphic area.
     *
     * @return a width of a graphic area.
     */
    public int getWidth()
    {
        return _width;
    }

    /**
     * Return a height of a graphic area.
     *
     * @return a height of a graphic area.
     */
    public int getHeight()
    {
        return _height;
    }

    /**
     * Returns the container model object.
     *
     * @return the container model object.
     */
    public cgContainerModel getContainerModel()
    {
        return _model;
    }

    /**
     * Returns the layer.
     *
     * @return the layer.
     */
    public cgShapeListLayer getLayer()
    {
        return _graphicLayer;
    }

    /**
     * Returns the plot object.
     *
     * @return the plot object.
     */
    public cgPlot getPlot()
    {
        return _plot;
    }

    /**
     * Returns the stack plot view.
     *
     * @return the stack plot view.
     */
    public cgStackedPlotView getStkView()
    {
        return _stkView;
    }

    /**
     * Creates source a component.
     *
     * @return source a component
     */
    protected Component createSource(Object parent)
    {
        return (Component) getSource();
    }

    /**
     * Creates a plot view.
     */
    public void createView()
    {
        // Create initial model, layer and view
        _model = new cgContainerModel();
        _graphicLayer = new cgShapeListLayer();
        _model.addLayer(_graphicLayer);

        _view = new cgPlotView();
        _stkView = new cgStackedPlotView();
        Cursor crs = new Cursor(Cursor.CROSSHAIR_CURSOR);
        _view.setCursor(crs);
        _view.setModel(_model);
        _stkView.add(_view);

        // Creates and adds the manipulator
        cgGraphicAttribute lAttr = new cgGraphicAttribute();
        lAttr.setLineColor(Color.BLACK);
        lAttr.setLineStyle(1);

        // adds the cursor
        _cursor = new cgCrossHairCreationManipulator(lAttr, _view);
        _cursor.setAdapter(new cgShapeCreator(_graphicLayer));

        // creates the plot object
        _plot = new cgPlot();
        _plot.setView(_stkView);
        // Thirty pixels of the requested height are reserved below the plot for the coordinate
        // label panel.
        _plot.setPreferredSize(new Dimension(_width, _height - 30));
        _plot.setSize(_width, _height - 30);
        // Adds the scrollbars, then the plot to the panel

        _plot.addScrollbar("South");
        _plot.addScrollbar("East");

        _label = new JLabel();
        _label.setText(" ");
        JPanel p = new JPanel();
        p.add(_label);
        p.setBackground(Color.WHITE);
         
        // This replaces any layout the parent panel already had and stacks the plot above the
        // label panel.
        BoxLayout boxLayout = new BoxLayout(getParentGUI(), BoxLayout.Y_AXIS);
        getParentGUI().setLayout(boxLayout);
        getParentGUI().add(_plot);
        getParentGUI().add(p);
         
    }

    protected void createAxisAndGrid()
    {
        // Axes are built only once, from the model space at the time of the first update. Later
        // changes to the bounds give the axes a new transformation only if they are rebuilt.
        if (_haxis == null)
        {
            // Creates generators of ticks for axis
            TickGenerator xtg = new NumericAdaptiveTickGenerator(200);
            TickGenerator vtg = new NumericAdaptiveTickGenerator(100);
            DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
            cgAxisRenderer ar = new cgFixedSizeAxisRenderer(10, 15, 5, nf);

            IntGraphicManager mgr = (IntGraphicManager) _graphicManager;

            cgRect modelSpace = mgr.getModelSpace();
            cgRect deviceSpace = mgr.getDeviceSpace();
            // creates the horizontal axis
            _haxis = new cgAxisView(2, modelSpace.getLeft(), modelSpace.getRight(), xtg, ar);
            _haxis.setTransformation(mgr.getTransformation());
            _haxis.setPreferredSize(new Dimension(0, 50));

            // creates the west axis.
            _vlaxis = new cgAxisView(3, modelSpace.getTop(), modelSpace.getBottom(), vtg, ar);
            _vlaxis.setTransformation(mgr.getTransformation());
            _vlaxis.setPreferredSize(new Dimension(100, 0));

            // creates the label view
            cgLabelView wlabel = new cgLabelView(_vlabel, cgLabelView.WEST);
            // Label sizes follow the device-space dimensions, so updateView must run draw before
            // this method.
            wlabel.setPreferredSize(new Dimension(20, (int) deviceSpace.getHeight()));

            // creates the west plot
            cgPlot westPlot = new cgPlot(_vlaxis);
            westPlot.addAnnotation(cgGenericPlotLayout.WEST, wlabel);
            _plot.addAnnotation(cgGenericPlotLayout.WEST, westPlot, true);

            // creates the south plot
            cgPlot southPlot = new cgPlot(_haxis);
            cgLabelView slabel = new cgLabelView(_hlabel, cgLabelView.NORTH);
            slabel.setPreferredSize(new Dimension((int) deviceSpace.getWidth(), 20));
            southPlot.addAnnotation(cgGenericPlotLayout.SOUTH, slabel, false);
            _plot.addAnnotation(cgGenericPlotLayout.SOUTH, southPlot, true);
            _plot.validate();
        }
    }

    /**
     * Transforms the device coordinates to user coordinates.
     *
     * @param x an abscissa value of a device coordinate.
     * @param y an ordinate value of a device coordinate.
     *
     */
    Point2D getUserCoordinates(int x, int y)
    {
        // The scroll offset of the plot viewport is added so the point is transformed in full-view
        // device coordinates.
        src.x = x + _plot.getViewPosition().getX();
        src.y = y + _plot.getViewPosition().getY();

        try
        {
            IntGraphicManager mgr = (IntGraphicManager) _graphicManager;

            // If the inverse transform fails, the error is logged and the previous contents of
            // dest are returned.
            mgr.getTransformation().inverseTransform(src, dest);
        }
        catch (Exception e)
        {
            LOGGER.error("Cannot transform the coordiantes", e);
        }

        // The shared dest object is returned, not a copy.
        return dest;
    }

    /**
     * Sets the coordinates of a cursor.
     *
     * @param x an abscissa value of the cursor coordinate.
     * @param y a ordinate value of the cursor coordinate.
     */
    public void setCoordinates(int x, int y)
    {
        Point2D p = getUserCoordinates(x, y);
        // sets the cursor coordinates
        _x = p.getX();
        _y = p.getY();

        GraphicDataInfoI ginfo = getDataInfo();
        // The lookup passes false, so the hover test uses the exact graphic bounds with no 5-unit
        // widening.
        Graphic graphic = getGraphic(x, y, false);
        String info="";
        if (ginfo != null && graphic != null)
        {
            info = ginfo.getInfo(graphic);
        }
        // When no graphic is under the point, or no data info is set, only the formatted
        // coordinates are shown.
        _label.setText(info + "( "+fmt.format(_x) + ", " + fmt.format(_y)+")");
        setCursor(_x, _y);
    }

    private void setCursor(double x, double y)
    {
        // The crosshair is moved in user coordinates, not device coordinates.
        _cursor.move(x, y);
    }

    /**
     * Updates the graphic view.
     */
    public void updateView()
    {
        super.updateView();
        if (_graphicManager != null)
        {

            ((IntGraphicManager) _graphicManager).draw();
            createAxisAndGrid();
        }

        _view.repaint();
        _view.notifyViewListeners();
        _stkView.repaint();
        _view.getModel().invalidateModel();
        _view.validate();
        _plot.repaint();
    }

    /**
     * Returns the graphic at the device coordinates.
     *
     * @param x an abscissa value the device coordinate.
     * @param y an ordinate value of the device coordinate.
     *
     * @return the graphic at the device coordinates.
     */
    public Graphic getGraphic(int x, int y)
    {
        return getGraphic(x, y, true);
    }

    
    /**
     * The x and y arguments are not used. The match is made by the user-data name alone, and every
     * graphic's user data must be a Node with a non-null name.
     */
    public Graphic getGraphic(int x, int y, String name){
        List graphics = _graphicManager.getGraphics();
        Iterator iter = graphics.iterator();
        while (iter.hasNext())
        {
            Graphic graphic = (Graphic) iter.next();
            Node ud = (Node) graphic.getUserData();
            if (ud.getName().equals(name))
               return graphic;
        }
        return null;
    }
    /**
     * Returns the graphic at the device coordinates.
     *
     * @param x an abscissa value the device coordinate.
     * @param y an ordinate value of the device coordinate.
     * @param userange if true then the graphic bounds are widened by 5 on each side.
     *
     * @return the graphic at the device coordinates.
     */
    private Graphic getGraphic(int x, int y, boolean userange)
    {
        List graphics = _graphicManager.getGraphics();
        Iterator iter = graphics.iterator();
        Point2D p = getUserCoordinates(x, y);
        double x2 = p.getX();
        double y2 = p.getY();

        Graphic g = null;

        boolean go = true;
        while (iter.hasNext() && go)
        {
            Graphic graphic = (Graphic) iter.next();
            // A graphic with no bounds stops the whole search and returns null, even if a later
            // graphic would match.
            if (graphic.getBounds() == null)
                return null;

            // The bounds are turned into an integer rectangle, and the hit test compares user
            // coordinates against it.
            Rectangle rect = new Rectangle(graphic.getBounds().getBounds());

            // grow regions     
            if (rect != null)
            {
                if (userange)
                    rect.grow(5, 5);
                if (rect.contains(x2, y2))
                {
                    // The first graphic in list order that contains the point wins.
                    g = graphic;
                    go = false;
                }
            }

            if (!go)
            {
                break;
            }
        }
        return g;
    }

    /**
     * Returns a graphics controller.
     *
     * @return the graphics controller.
     */
    public ControllerI getGraphicController()
    {
        return null;
    }

}
