/*
 * Builds a jcarnac2d plot of sampled data. initPlot sets up a model rectangle, a device rectangle
 * and the transformation between them, a shape layer holding a dashed grid, a black view, and axes
 * with key labels around it; subclasses then add images or dot sets to that layer. initPlot must
 * run before drawImage, setAnnotationsVisibility, setFullCacheEnabled and initMouseManipulator,
 * because it creates the layer, view, plot and annotations they use. A mouse listener turns
 * pointer positions into model coordinates, moves a crosshair, reports positions to a ViewerCtrl,
 * and switches the view's cache mode as the pointer enters and leaves.
 */
package ru.telbeza.core.component.sampleviewer;

import com.interactive.jcarnac2d.axes.cgAxisView;
import com.interactive.jcarnac2d.axes.cgGridShape;
import com.interactive.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.interactive.jcarnac2d.axes.renderers.cgFixedSizeAxisRenderer;
import com.interactive.jcarnac2d.axes.renderers.cgGridRenderer;
import com.interactive.jcarnac2d.axes.renderers.cgRegularGridRenderer;
import com.interactive.jcarnac2d.edit.manipulator.adapters.cgShapeCreator;
import com.interactive.jcarnac2d.edit.manipulator.creation.cgCrossHairCreationManipulator;
import com.interactive.jcarnac2d.edit.manipulator.palette.cgManipulatorAttributePalette;
import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;
import com.interactive.jcarnac2d.model.models.cgContainerModel;
import com.interactive.jcarnac2d.model.shapes.cgCompositeShape;
import com.interactive.jcarnac2d.model.shapes.cgImage;
import com.interactive.jcarnac2d.model.shapes.cgSymbol;
import com.interactive.jcarnac2d.util.DotSymbolPainter;
import com.interactive.jcarnac2d.util.cgRect;
import com.interactive.jcarnac2d.util.cgTransformation;
import com.interactive.jcarnac2d.view.cgGenericPlotLayout;
import com.interactive.jcarnac2d.view.cgLabelView;
import com.interactive.jcarnac2d.view.cgPlot;
import com.interactive.jcarnac2d.view.cgPlotView;
import com.interactive.jcarnac2d.view.cgView;
import com.interactive.util.axes.NumericAdaptiveTickGenerator;
import com.interactive.util.axes.TickGenerator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;

public class INTGraphics
{
	/**
	 * Holds the four axis views and the two labelled plots that wrap the first horizontal and
	 * first vertical axis. setVisible attaches them to plot_ (north, west, south, east) or
	 * detaches them.
	 */
	private class Annotations
	{
		cgPlot northplot_;
		cgPlot westplot_;
		cgAxisView haxis1_;
		cgAxisView vaxis1_;
		cgAxisView haxis2_;
		cgAxisView vaxis2_;
		
		private boolean visible_;

		protected void setVisible (boolean visible)
		{
			// Acting only on a change avoids adding the annotations twice or removing ones that
			// are not there. visible_ starts false, so the first setVisible(true) attaches them.
			if (visible_ != visible)
			{
				if (visible)
				{
					plot_.addAnnotation (cgGenericPlotLayout.NORTH, northplot_, true);
					plot_.addAnnotation (cgGenericPlotLayout.WEST, westplot_, true);
					plot_.addAnnotation (cgGenericPlotLayout.SOUTH, haxis2_, true);
					plot_.addAnnotation (cgGenericPlotLayout.EAST, vaxis2_, true);
				}
				else
				{
					plot_.removeAnnotation (cgGenericPlotLayout.NORTH);
					plot_.removeAnnotation (cgGenericPlotLayout.WEST);
					plot_.removeAnnotation (cgGenericPlotLayout.SOUTH);
					plot_.removeAnnotation (cgGenericPlotLayout.EAST);
				}
				
				visible_ = visible;
			}
		}
	}
	
	/**
	 * deviceSpace_ has the same width and height as modelSpace_ but starts at 0,0; e.g. x0=100,
	 * width=500 gives a model span of 100..600 and a device span of 0..500.
	 */
	private cgRect modelSpace_;
	private cgRect deviceSpace_;
	
	private cgTransformation tr_;

	protected cgPlotView view_;
	protected cgPlot plot_;
	
	protected cgShapeListLayer layer_;
	
	private cgManipulatorAttributePalette palette_ = new cgManipulatorAttributePalette();

	private Annotations annotations_;
	
	/**
	 * Pixel area of the scrollable view below which full caching uses mode 1. For example, 4000 x
	 * 4000 equals the limit, so it is not below it and gets mode 2.
	 */
	private static final int CACHE_LIMIT = 16000000;
	
	/**
	 * Replaced on each initMouseManipulator call; the previous instance is unregistered first so
	 * events are not handled twice.
	 */
	private MouseManipulator mouseManipulator;
	
	protected INTGraphics () { }

	/**
	 * Makes one blue 2x2 symbol for each non-NaN sample at (key, value) and returns them as one
	 * composite shape without adding it to the layer. The loop runs to the geometry's capacity, so
	 * buf must hold at least that many values. All dots share one attribute and one painter.
	 */
	protected cgShape makeDotSet (BufferI buf, Geometry1D g, boolean swapDims)
	{
		int capacity = (int)g.getCapacity ();
		cgGraphicAttribute attr = new cgGraphicAttribute ();
		attr.setLineColor (Color.blue);
		attr.setFillColor (Color.blue);
		attr.setLineWidth ((float)1.0);
		cgCompositeShape result = new cgCompositeShape ();
		
		DotSymbolPainter dotPainter = new DotSymbolPainter ();
		
		for (int i = 0; i < capacity; i++)
		{
			float value = ImageBuilder.getDataAsFloat (buf, i);
			// Only NaN is unequal to itself, so gaps in the data produce no dot.
			if (value != value)
			{
				continue;
			}

			double x = g.getKey (i);
			double y = value;

			// Swapping puts the value on the horizontal axis; e.g. key 3.0 with value 7.5 becomes
			// a dot at (7.5, 3.0).
			if (swapDims)
			{
				double swap = x;
				x = y;
				y = swap;
			}

			cgSymbol dot = new cgSymbol (x, y, 2.0, 2.0,
					5, dotPainter, false, true);

			dot.setAttribute (attr);
			
			result.addShape (dot);
		}

		return result;
	}

	protected cgTransformation getTransformation ()
	{
		return tr_;
	}

	public cgPlot getPlot ()
	{
		return plot_;
	}

	public cgPlotView getPlotView  ()
	{
		return view_;
	}
	
	/**
	 * Places the image at (x0, y0) in model coordinates, with each pixel covering stepx by stepy
	 * model units. For example, a 200-pixel-wide image with stepx 4 spans 800 units.
	 */
	protected void drawImage (BufferedImage img, int x0, int y0, int stepx, int stepy)
	{
		cgGraphicAttribute attr = new cgGraphicAttribute ();
		cgImage image = new cgImage (x0, y0, img.getWidth () * stepx,
				img.getHeight () * stepy, img, false, false);
		image.setAttribute (attr);
		layer_.addShape (image);
	}
	
	protected void setAnnotationsVisibility (boolean visible)
	{
		annotations_.setVisible (visible);
	}
	
	/**
	 * Order matters here: the rectangles and tr_ come first, then the model and layer, the grid
	 * and the view. buildLabelAxisView comes last because it reads modelSpace_ and tr_ and wraps
	 * view_ in plot_. key1 and key2 become the horizontal and vertical axis labels.
	 */
	protected void initPlot (double x0, double y0, double width, double height,
			String key1, String key2)
	{
		modelSpace_ = new cgRect (x0, y0, x0 + width, y0 + height);
		deviceSpace_ = new cgRect (0, 0, width, height);
		
		tr_ = new cgTransformation (modelSpace_, deviceSpace_, false, false);

		cgContainerModel model = new cgContainerModel ();
		model.setBoundingBox (modelSpace_);

		layer_ = new cgShapeListLayer ();
		model.addLayer (layer_);
		
		TickGenerator htg;
		TickGenerator vtg;
		
		htg = new NumericAdaptiveTickGenerator (50);
		vtg = new NumericAdaptiveTickGenerator (50);
		
		cgGraphicAttribute gridAttr = new cgGraphicAttribute ();
		gridAttr.setLineColor (Color.gray);
		gridAttr.setLineStyle (4);
		cgGridRenderer gr = new cgRegularGridRenderer (gridAttr);
		
		// The grid covers exactly the model rectangle, and its tick generators are separate from
		// those of the axis views.
		cgGridShape grid = new cgGridShape (modelSpace_, htg, vtg, gr);
		layer_.addShape (grid);
		
		view_ = new cgPlotView ();
		view_.setModel (model);
		view_.setTransformation (tr_);
		view_.setBackground (Color.BLACK);
		view_.setCursor (new Cursor (Cursor.CROSSHAIR_CURSOR));

		buildLabelAxisView (key1, key2);
	}
	
	/**
	 * Enabling picks cache mode 1 or 2 depending on the scrollable area compared with CACHE_LIMIT;
	 * disabling sets mode 3. The mouse listener calls this on enter and exit.
	 */
	protected void setFullCacheEnabled(boolean enabled)
	{
		if (enabled)
		{
			/* Enable full caching only if its size does not exceed limit */
			Dimension scrollableArea = view_.getScrollableAmount ();
			if ((scrollableArea.height * scrollableArea.width) < CACHE_LIMIT)
			{
				view_.setCacheMode (1);
			}
			else
			{
				view_.setCacheMode (2);
			}
		}
		else
		{
			view_.setCacheMode (3);
		}
	}
	
	/**
	 * Needs plot_, layer_ and view_ from initPlot. Each call builds a new crosshair and listener
	 * bound to ctrl, replacing any earlier ones.
	 */
	protected void initMouseManipulator (ViewerCtrl ctrl)
	{
		palette_.getCrossHairAttribute ().setLineColor (Color.GRAY);
		
		if (mouseManipulator != null)
		{
			view_.removeMouseListener (mouseManipulator);
			view_.removeMouseMotionListener (mouseManipulator);
		}

		cgCrossHairCreationManipulator 
			crossHair_ = new cgCrossHairCreationManipulator (palette_.getCrossHairAttribute (), plot_);

		// Shapes the crosshair manipulator creates go into layer_, the same layer as the grid and
		// the data.
		crossHair_.setAdapter (new cgShapeCreator (layer_));

		mouseManipulator = new MouseManipulator (view_, ctrl);
		
		// The crosshair is started at (-1, -1) before it is handed to the listener that moves it.
		crossHair_.start (-1, -1);
		mouseManipulator.setManipulator (crossHair_);

		this.view_.addMouseMotionListener (mouseManipulator);
		this.view_.addMouseListener (mouseManipulator);
	}
	
	/**
	 * Builds the four axis views; each uses tr_, so they follow the plot's transformation. The
	 * horizontal axes span the model rectangle from left to right and the vertical axes from
	 * bottom to top. key1 is placed above the first horizontal axis and key2 to the left of the
	 * first vertical axis, each inside its own small plot.
	 */
	private void buildLabelAxisView (String key1, String key2)
	{
		NumberFormat nf = NumberFormat.getInstance ();
		
		cgAxisRenderer ar = new cgFixedSizeAxisRenderer (5.0, 15.0, 3.0, nf);
		
		TickGenerator htg1;
		TickGenerator htg2;
		TickGenerator vtg1;
		TickGenerator vtg2;
			
		htg1 = new NumericAdaptiveTickGenerator (50);
		htg2 = new NumericAdaptiveTickGenerator (50);
		vtg1 = new NumericAdaptiveTickGenerator (50);
		vtg2 = new NumericAdaptiveTickGenerator (50);
				
		this.annotations_ = new Annotations ();
		this.annotations_.haxis1_ = new cgAxisView (1, modelSpace_.getLeft (), modelSpace_.getRight (), htg1, ar);
		
		this.annotations_.haxis1_.setPreferredSize (new Dimension (400, 40));
		this.annotations_.haxis1_.setTransformation (tr_);
		
		this.annotations_.haxis2_ = new cgAxisView (2, modelSpace_.getLeft (), modelSpace_.getRight (), htg2, ar);
		this.annotations_.haxis2_.setPreferredSize (new Dimension (400, 40));
		this.annotations_.haxis2_.setTransformation (tr_);
			
		this.annotations_.vaxis1_ = new cgAxisView (3, modelSpace_.getBottom (), modelSpace_.getTop (), vtg1, ar);
		this.annotations_.vaxis1_.setPreferredSize (new Dimension (50, 400));
		this.annotations_.vaxis1_.setTransformation (tr_);
		
		this.annotations_.vaxis2_ = new cgAxisView (4, modelSpace_.getBottom (), modelSpace_.getTop (), vtg2, ar);
		this.annotations_.vaxis2_.setPreferredSize (new Dimension (50, 400));
		this.annotations_.vaxis2_.setTransformation (tr_);
		
		cgGraphicAttribute labelAttr = new cgGraphicAttribute ();

		labelAttr.setLineColor (Color.gray);
		cgLabelView hlabel = new cgLabelView (key1, cgLabelView.NORTH);
		hlabel.setPreferredSize (new Dimension (400, 20));
		hlabel.setLabelAttribute (labelAttr);
		cgLabelView vlabel = new cgLabelView (key2, cgLabelView.WEST);
		vlabel.setPreferredSize (new Dimension (20, 400));
		vlabel.setLabelAttribute (labelAttr);
		this.annotations_.northplot_ = new cgPlot (this.annotations_.haxis1_);
		this.annotations_.westplot_ = new cgPlot (this.annotations_.vaxis1_);
		// plot_ must exist before setVisible(true) below, because Annotations attaches its views
		// to plot_.
		plot_ = new cgPlot (view_);
				
		this.annotations_.northplot_.addAnnotation (cgGenericPlotLayout.NORTH, hlabel);
		this.annotations_.westplot_.addAnnotation (cgGenericPlotLayout.WEST, vlabel);

		this.annotations_.setVisible (true);
		
		plot_.addScrollbar (cgGenericPlotLayout.SOUTH);
		plot_.addScrollbar (cgGenericPlotLayout.EAST);
	}
	
	/**
	 * Converts mouse positions in the view into model coordinates, lets the controller adjust
	 * them, then moves the crosshair and updates the info panel, or shows point details on a
	 * click.
	 */
	private class MouseManipulator implements MouseMotionListener, MouseListener
	{
		private cgCrossHairCreationManipulator manipulator_;

		private cgView thePlot_;

		/**
		 * @param manipulator
		 *            the manipulator to set
		 */
		public void setManipulator (cgCrossHairCreationManipulator manipulator)
		{
			manipulator_ = manipulator;
		}

		private ViewerCtrl ctrl_;
		
		public MouseManipulator (cgView view, ViewerCtrl ctrl)
		{
			super ();
			this.thePlot_ = view;
			ctrl_ = ctrl;
			manipulator_ = null;
		}

		public void mouseMoved (MouseEvent me)
		{
			// Until setManipulator is called, moves are ignored.
			if (manipulator_ == null)
			{
				return;
			}
			double xmouse = me.getX ();
			double ymouse = me.getY ();

			// Event coordinates are relative to the visible area, so adding the scroll position
			// gives device coordinates in the whole scrollable plot; e.g. mouse (10, 20) with the
			// view scrolled to (300, 0) gives (310, 20).
			Point2D pt = new Point2D.Double (xmouse + thePlot_.getViewPosition ().x,
					ymouse + thePlot_.getViewPosition ().y);
			Point2D p;
			double x;
			double y;
			try
			{
				// If the transformation cannot be inverted, the stack trace is printed and neither
				// the crosshair nor the info panel changes.
				p
						= thePlot_.getTransformation ().inverseTransform (pt,
								null);
				x = p.getX ();
				y = p.getY ();
				
				// x and y are read back from p afterwards, so whatever the controller writes into
				// p becomes the crosshair position.
				ctrl_.getCrosshairLocation (x, y, p);
				x = p.getX ();
				y = p.getY ();
				
				
				manipulator_.move (x, y);
				
				ctrl_.updateInfoPanel (x, y);
			}
			catch (NoninvertibleTransformException ex)
			{
				ex.printStackTrace ();
			}
		}

		public void mouseDragged (MouseEvent me)
		{
		}

		public void mouseClicked (MouseEvent me)
		{
			double xmouse = me.getX ();
			double ymouse = me.getY ();

			Point2D pt = new Point2D.Double (xmouse + thePlot_.getViewPosition ().x,
					ymouse + thePlot_.getViewPosition ().y);
			Point2D p;
			double x;
			double y;
			try
			{
				p
						= thePlot_.getTransformation ().inverseTransform (pt,
								null);
				x = p.getX ();
				y = p.getY ();
				
				ctrl_.getCrosshairLocation (x, y, p);
				x = p.getX ();
				y = p.getY ();

				// A click reports the adjusted point, as mouseMoved does, but does not move the
				// crosshair.
				ctrl_.displayPointInfo (x, y);
			}
			catch (NoninvertibleTransformException ex)
			{
				ex.printStackTrace ();
			}

			// The click is consumed so later listeners on the view see it as handled.
			me.consume ();
		}

		public void mousePressed (MouseEvent event)
		{

		}

		public void mouseReleased (MouseEvent event)
		{
		}

		public void mouseEntered (MouseEvent event)
		{
			/* Disable full caching when mouse is located inside the viewer */
			setFullCacheEnabled(false);
		}

		public void mouseExited (MouseEvent event)
		{
			/* Enable full caching when mouse is moved out of the viewer */
			setFullCacheEnabled(true);
			// Negative infinity places the crosshair outside any model rectangle; the repaint then
			// clears its last drawn position.
			manipulator_.move (Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			view_.repaint ();
		}
	}
	
}
