package ru.telbeza.core.component.sampleviewer;

import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.util.cgTransformation;
import com.interactive.jcarnac2d.view.cgPlot;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.AttributeData;
import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry1DRequest;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.utils.Translator;

public class ViewerCtrl extends GenericCtrl
{
	private static final Logger LOGGER = Logger.getLogger(ViewerCtrl.class);
	
	// Constants standing for the items of the combo list.
	private String X_AXIS_LABEL = "X";
	private String Y_AXIS_LABEL = "Y";
	private String XY_AXIS_LABEL = "XY";
	
	
	// Contains the plot and the layers, plus high-level methods to manipulate
	// both together.
	private INTGraphics	graph_;
	// The currently displayed sample.
	private Sample sample_;
	// The attribute structure of the currently displayed sample.
	private DataStructure struct_;
	
	// The two axes attributes of the currently configured plot.
	private AttributeDesc xField_;
	private AttributeDesc yField_;
	
	
	private DisplayConfig displayConfig_;
	
	private FreeKeysConfig freeKeysConfig_;
	
	// Editor and listener for the left panel containing the axes and the
	// free keys configuration.
	private ConfigEditor axesConfigEditor_;
	private ConfigEditor freeKeysEditor_;
	
	private AxesConfigListener axesConfigListener_ = new AxesConfigListener();
	private FreeKeysListener freeKeysListener_ = new FreeKeysListener();
	
	
	// Describes the variety of plot displayed. 1 => profile, 2 => map.
	private int plotDimension_;


	// Base zoom factors applied by the manual zoom, updated when a map is drawn.
	private double baseFactorX_ = 1.0;
	private double baseFactorY_ = 1.0;

	// Reference point for the map zoom, cached because zooming is an often used
	// command.
	private Point2D centerPix = new Point2D.Double();
	private Point2D centerModel = new Point2D.Double();

	
	
	// The data present in the buffer displayed on the main panel.
	private AttributeData currentAttribute_;


	/**
	 * Sets the sample to display and configures the plot for it.
	 * @param s
	 */
	protected void setSample(Sample s)
	{
		// 2D irregular samples are converted to regular samples,
		// because the display is easier that way.
		if(s.getGeometry().getNbKeys() == 2 && !s.getGeometry().isRegular()) {
			s = Sample.createRegularGeometry2DSampleFrom(s.getBufferSet(), (IrregularGeometry2D) s.getGeometry());
		}
		sample_ = s;
		struct_ = s.getDataStructure();
		graph_ = new INTGraphics();
		
		ComboBoxModel m = new DefaultComboBoxModel(struct_.getAttributeFields());
		ViewerPanel gui = (ViewerPanel) getGUI();
		gui.getAttrList().setModel(m);
		gui.getAttrList().revalidate();
		
		displayConfig_ = new DisplayConfig(struct_.getFieldsList());
		axesConfigEditor_.setConfig(displayConfig_);
		// Runs before redraw because redraw needs the free keys config and plot dimension that
		// this call sets.
		reconfigurePlot(displayConfig_.getFieldOnX(), displayConfig_.getFieldOnY());
		
		redraw();
	}
	
	
	@Override
	public boolean activate()
	{
		boolean result = super.activate();
		if(!result) LOGGER.warn("parent activate() returned false");
		
		ViewerPanel gui = (ViewerPanel) getGUI();
		gui.getAxisButton().setSelected(true);
		
		// Items are appended each time activate runs, so calling it twice would list them twice.
		gui.getZoomAxisComboBox().addItem(X_AXIS_LABEL);
		gui.getZoomAxisComboBox().addItem(Y_AXIS_LABEL);
		gui.getZoomAxisComboBox().addItem(XY_AXIS_LABEL);
		gui.getZoomAxisComboBox().setSelectedItem(XY_AXIS_LABEL);
		
		// Creates the editor and the listener for the panel
		// containing the axes configuration.
		axesConfigEditor_ = new ConfigEditor(gui);
		axesConfigEditor_.setDirectEditionMode(true);
		axesConfigEditor_.connectEditionListener(axesConfigListener_);
		gui.getAxesConfigPanel().add(axesConfigEditor_.getGUI(), BorderLayout.CENTER);
		
		
		// Creates the editor and the listener for the panel
		// containing the free keys configuration.
		freeKeysEditor_ = new ConfigEditor(gui);
		
		freeKeysEditor_.setDirectEditionMode(true);
		freeKeysEditor_.connectEditionListener(freeKeysListener_);
		gui.getFreeKeysPanel().add(freeKeysEditor_.getGUI(), BorderLayout.CENTER);
		
		
		return result;
	}

	
	/**
	 * Binds the panel controls to the handler methods of this controller.
	 */
	public void initActions()
	{
		ViewerPanel gui = (ViewerPanel) getGUI();
		
		addTargetAction(this, "doZoomIn", gui.getZinButton());
		addTargetAction(this, "doZoomOut", gui.getZoutButton());
		addTargetAction(this, "doAxisVisibility", gui.getAxisButton());
		addTargetAction(this, "doAttributeChoice", gui.getAttrList());
		addTargetAction(this, "doManualZoom", gui.getZoomSlider(), ChangeEvent.class, "stateChanged");
		
		// Full caching is disabled while the zoom slider is being dragged.
		gui.getZoomSlider().addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e)
			{
				// Full caching is turned off while the slider is dragged and turned back on when
				// the mouse is released.
				graph_.setFullCacheEnabled(false);
			}

			public void mouseReleased(MouseEvent e)
			{
				graph_.setFullCacheEnabled(true);
			}
		});
		
		// The graphics panel can be scrolled using the mouse wheel.
		gui.getGraphicsPanel().addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				// Five pixels per scroll unit, applied to the vertical scrollbar if it is enabled,
				// otherwise to the horizontal one.
				int amount = 5 * e.getUnitsToScroll();
				Point p = graph_.plot_.getViewPosition();
				int amountX = 0;
				int amountY = 0;
				if(graph_.plot_.getVerticalScrollbar().isEnabled())	{
					amountY = amount;
				} else if(graph_.plot_.getHorizontalScrollbar().isEnabled()) {
					amountX = amount;
				}
				graph_.plot_.setViewPosition((int) p.getX() + amountX, (int) p.getY() + amountY);
			}
			
		});
		
		
	}


	/**
	 * Signal called when panels configuration are notified to be locally modified.
	 * @param event
	 */
	public void propertyModified(SignalEvent event)	{
		LOGGER.debug("Display config modified." + "   X = " + displayConfig_.getProperty("X axis") + "   Y = " +displayConfig_.getProperty("Y axis"));
	}
	
	
	// Received signals are ignored.
	public void signalPerformed(SignalEvent event) {
	}
	
	
	
	/**
	 * Called when the zoom in button is pressed. Zooms in of a factor 2.0.
	 * If X or Y is selected below the zoom buttons, the factor is applied only
	 * to the targetted axis.
	 * @param e
	 */
	public void doZoomIn(ActionEvent e)
	{
		// Resets the caching method to the default.
		graph_.setFullCacheEnabled(true);
		zoomOnSelectedDimensions(2.0);
	}
	
	
	/**
	 * Analoguous to doZoomIn, but decreases the size of the view
	 * (so in a sense, zooms out...)
	 * @param e
	 */
	public void doZoomOut(ActionEvent e)
	{
		// Resets the caching method to the default.
		graph_.setFullCacheEnabled(true);
		zoomOnSelectedDimensions(0.5);
	}
	
	
	
	public void doManualZoom(ChangeEvent e)
	{
		ViewerPanel gui = (ViewerPanel) getGUI();
		// Slider units are tenths of a scale: a value of 25 means a scale of 2.5.
		double scale = gui.getZoomSlider().getValue() / 10.0;
		String axis = (String) gui.getZoomAxisComboBox().getSelectedItem();
		
		// Factor relative to the current transformation scale, so the slider sets an absolute
		// scale rather than adding to the current one.
		double xfactor = scale / graph_.getTransformation().getScaleX();
		double yfactor = scale / graph_.getTransformation().getScaleY();
		
		// The user selected a specific axis rather than both.
		// => the other axis keeps a factor of 1.0.
		if(axis.equals(X_AXIS_LABEL)) {
			yfactor = 1.0 / baseFactorY_;
		} else if(axis.equals(Y_AXIS_LABEL)) {
			xfactor = 1.0 / baseFactorX_;
		}
		
		zoom(xfactor * baseFactorX_, yfactor * baseFactorY_);
	}
	
	

	/**
	 * Handler for the axis checkbox below the zoom buttons.
	 * @param e
	 */
	public void doAxisVisibility(ActionEvent e)
	{
		ViewerPanel gui = (ViewerPanel) getGUI();
		boolean visible = gui.getAxisButton().isSelected();
		graph_.setAnnotationsVisibility(visible);
		graph_.getPlotView().repaint();
		gui.getGraphicsPanel().revalidate();
	}
	
	
	public void doAttributeChoice(ActionEvent e)
	{
		LOGGER.debug("doAttributeChoice" + e);
		redraw();
	}
	
	
	/**
	 * Called by doZoomIn and doZoomOut to perform the actual zoom of the viewer.
	 * If X or Y is specified in the corresponding combo box
	 * (to the left of the zoom buttons), the zoom factor is applied
	 * only on this axis.
	 * @param factor
	 */
	private void zoomOnSelectedDimensions(double factor)
	{
		ViewerPanel gui = (ViewerPanel) getGUI();
		
		String axis = (String) gui.getZoomAxisComboBox().getSelectedItem();
		
		double xfactor = 1.0;
		double yfactor = 1.0;
		
		// The user selected a specific axis rather than both.
		// => the other axis keeps a factor of 1.0.
		if(axis.equals(X_AXIS_LABEL)) {
			xfactor = factor;
		} else if(axis.equals(Y_AXIS_LABEL)) {
			yfactor = factor;
		} else if(axis.equals(XY_AXIS_LABEL)) {
			yfactor = factor;
			xfactor = factor;
		}
		
		zoom(xfactor, yfactor);
	}
	
	
	
	/**
	 * Given x and y scale factor, performs a zoom on the map, centering an view.
	 * @param xfactor
	 * @param yfactor
	 */
	private void zoom(double xfactor, double yfactor)
	{
		cgTransformation transfo = graph_.getTransformation();
		cgPlot plot = graph_.getPlot();
		
		double minX = plot.getViewPosition().getX();
		double minY = plot.getViewPosition().getY();
		double deltaX = plot.getVisibleAmount().getWidth();
		double deltaY = plot.getVisibleAmount().getHeight();
		
		// The view center is converted to model coordinates so that it stays fixed during the
		// zoom.
		double centerX = minX + deltaX / 2;
		double centerY = minY + deltaY / 2;
		
		centerPix.setLocation(centerX, centerY);
		
		try
		{
			transfo.inverseTransform(centerPix, centerModel);
		}
		catch (NoninvertibleTransformException e)
		{
			// A transform that cannot be inverted leaves the plot unchanged.
			LOGGER.error("Failed to rescale plot", e);
			return;
		}
		
		plot.scaleTo(centerModel.getX(), centerModel.getY(), xfactor, yfactor);
		
		plot.repaint();
	}
	
	
	
	
	protected void reconfigurePlot(AttributeDesc fX, AttributeDesc fY)
	{
		// Choosing the same attribute on both axes is taken as a swap request: whichever axis did
		// not change takes the field the other axis held before. If both match the previous
		// fields, nothing is swapped.
		if(fX == fY) {
			LOGGER.info("Swapping axes");
			// Identity comparison: the editor is expected to hand back the same descriptor
			// instances held in xField_ and yField_.
			if(fX != xField_)	{
				// Only fY modified...
				fY = xField_;
			} else if (fY != yField_) {
				// Only fX modified...
				fX = yField_;
			}
		}
		
		ViewerPanel gui = (ViewerPanel) getGUI();
		xField_ = fX;
		yField_ = fY;
		displayConfig_.setFieldOnX(xField_);
		displayConfig_.setFieldOnY(yField_);
		
		axesConfigEditor_.setConfig(displayConfig_);
		gui.getAxesConfigPanel().revalidate();
		
		
		// Get the bounds of each axis attribute, to compute the
		// plot boundaries.
		double minX, maxX, minY, maxY;
		if(fX.isGeometricKey())	{
			int[] bounds = sample_.getGeometry().getKeyBounds(fX.getAttrType());
			minX = bounds[0];
			maxX = bounds[1];
		} else {
			BufferI buf = sample_.getBuffer(fX);
			double[] bounds = BufferServices.getMinMax(buf);
			minX = bounds[0];
			maxX = bounds[1];
		}
		
		if(fY.isGeometricKey()) {
			int[] bounds = sample_.getGeometry().getKeyBounds(fY.getAttrType());
			minY = bounds[0];
			maxY = bounds[1];
		} else {
			BufferI buf = sample_.getBuffer(fY);
			double[] bounds = BufferServices.getMinMax(buf);
			minY = bounds[0];
			maxY = bounds[1];
		}
		
		
		if(fX.isGeometricKey() && fY.isGeometricKey()) {
			// 2D: we need the combo box of attributes.
			gui.getAttrDisplayPanel().setVisible(true);
			gui.getFreeKeysPanel().setVisible(false);
		} else {
			// Only 1D: no need for the combo box.
			gui.getAttrDisplayPanel().setVisible(false);
			gui.getFreeKeysPanel().setVisible(true);
		}
		
		
		// Adds a margin for a better viewing experience (1/20 of the range).
		double marginX = (maxX - minX) / 20.0;
		double marginY = (maxY - minY) / 20.0;
		maxX += marginX;
		minX -= marginX;
		maxY += marginY;
		minY -= marginY;
		
		if(fX.isGeometricKey() && fY.isGeometricKey())	{
			// X and Y : 2D map
			plotDimension_ = 2;
		} else {
			// X or Y : 1D profile
			plotDimension_ = 1;
		}
		
		
		double spanY = maxY - minY;
		double spanX = maxX - minX;
		gui.getGraphicsPanel().removeAll();
		
		graph_.initPlot(minX, minY, spanX, spanY, fX.getName(), fY.getName());
		
		gui.getGraphicsPanel().add(graph_.plot_, BorderLayout.CENTER);
		
		
		// Prepares the config editor for the free keys panel.
		AttributeDesc[] keys = struct_.getGeometricKeyFields();
		// Free keys are the geometric keys placed on neither axis; each starts at the lower bound
		// of its key range.
		List<AttributeDesc> freeKeys = new ArrayList(keys.length);
		for(int i = 0; i < keys.length; ++i) {
			AttributeDesc key = keys[i];
			if(!key.equals(fX) && !key.equals(fY)) {
				freeKeys.add(key);
			}
		}
		
		// Builds the actual editable free keys configuration.
		freeKeysConfig_ = new FreeKeysConfig(sample_.getGeometry());
		// Fills it with default values.
		for(AttributeDesc k : freeKeys) {
			int value = sample_.getGeometry().getKeyBounds(k.getAttrType())[0];
			freeKeysConfig_.setProperty(k.getAttrType(), value);
		}
		
		// Builds its editor.
		freeKeysEditor_.setConfig(freeKeysConfig_);
		
		
		gui.getFreeKeysPanel().revalidate();
		
		gui.getGraphicsPanel().revalidate();
		
		// Reapplies the axis checkbox state to the newly built plot, which would otherwise ignore
		// it; a null event is accepted because the handler does not read it.
		doAxisVisibility(null);
		
		
		// Rescales the plot to best fit the window.
		if(fX.isGeometricKey() && !fY.isGeometricKey() && spanY != 0) {
			double plotHeight = gui.getGraphicsPanel().getHeight();
			double factor = plotHeight / spanY;
			zoom(1.0, factor);
		} else if(!fX.isGeometricKey() && fY.isGeometricKey() && spanX != 0) {
			double plotWidth = gui.getGraphicsPanel().getWidth();
			double factor = plotWidth / spanX;
			zoom(factor, 1.0);
		} else if(fX.isGeometricKey() && fY.isGeometricKey()) {
			RegularGeometry2D rg2d = (RegularGeometry2D) sample_.getGeometry();
			zoom(1.0 / rg2d.getKey1Step(), 1.0 / rg2d.getKey2Step());
		}
		
		// Activates caching.
		graph_.view_.setCacheMode(1);
	}

	
	
	/**
	 * Redraws the plot, restricted to the selected free key value if any.
	 */
	protected void redraw()
	{
		// Let's focus on a given freeKey value.
		Sample s = sample_;
		// Does nothing until a plot has been configured, since the free keys config is built by
		// reconfigurePlot.
		if(freeKeysConfig_ != null) {
			
			Iterator it = freeKeysConfig_.getKeys();
				
			// Only the first free key is applied; the sample is cut to the 1D slice at that key
			// value before drawing.
			if (it.hasNext()) {
				graph_.layer_.removeAllShapes();

				String attType = (String) it.next();
				// The config guarantees values are numbers.
				
				Object o = freeKeysConfig_.getProperty(attType);
				Integer keyValue = (Integer) o; 
				int k = keyValue;
				// The key value is retained only if it is actually within key bounds.
				int[] bounds = s.getGeometry().getKeyBounds(attType);
				// An out-of-range key value leaves the previous drawing in place and skips
				// redrawing.
				if(k < bounds[0] || k > bounds[1]) {
					LOGGER.info("Ignoring value "+k);
					return;
				}

				Geometry1DRequest req = Geometry1DRequest.createRequest(s.getDataStructure(), attType, k);
				try
				{
					s = s.extract(req);
				}
				catch(DataAccessException e)
				{
					LOGGER.error("Failed to extract data from the source sample", e);
					return;
				}
			}
		
			drawSubSample(s);
			
			// The mouse manipulator is reattached after every redraw.
			graph_.initMouseManipulator(this);
			
		}
	}
	
	
	
	/**
	 * Draws the given sample as a profile or a map, depending on the plot dimension.
	 * @param s
	 */
	private void drawSubSample(Sample s)
	{
		switch(plotDimension_) {
		case 1:
			drawProfile(s);
			break;
		case 2:
			drawMap(s);
			break;
		default:
			LOGGER.error("Bug in the viewer controller: unknown plot dimension.");
			return;
		}
	}
	
	/**
	 * Draws the selected attribute of a 2D sample as an image.
	 * @param s
	 */
	public void drawMap(Sample s)
	{
		ViewerPanel gui = (ViewerPanel) getGUI();
		SampleViewer component = (SampleViewer) getView();
		
		JComboBox attrList = gui.getAttrList();
		
		if(attrList.getModel().getSize() == 0) {
			LOGGER.info("No attribute to display");
		} else {
			// Retrieve the selected attribute for two dimension case
			if (attrList.getSelectedItem() == null) {
				attrList.setSelectedIndex(0);
			}

			int index = attrList.getSelectedIndex();
			currentAttribute_ = s.getAttributeData(index);
			BufferI buf = s.getBuffer(index);
			RegularGeometry2D geom2d = (RegularGeometry2D) s.getGeometry();
			
			// Prepares some properties of the image that will be created.
			int width = geom2d.getSizeKey2();
			int height = geom2d.getSizeKey1();
			int x0 = geom2d.getMinKey2();
			int y0 = geom2d.getMinKey1();
			int stepx = geom2d.getKey2Step();
			int stepy = geom2d.getKey1Step();
			
			
			boolean flipDim1 = false;
			boolean flipDim2 = false;
			boolean swapDims = false;
			
			// When key 1 lies on the X axis, origin, size and step are swapped so the image
			// columns follow the X field.
			if (displayConfig_.getFieldOnX().getName().equals(geom2d.getKey1Name())) {
				swapDims = true;
				int swap = x0; x0 = y0; y0 = swap;
				swap = width; width = height; height = swap;
				swap = stepx; stepx = stepy; stepy = swap;
			}

			
			// Base zoom factors used by the manual zoom.
			baseFactorX_ = 0.25 / stepx;
			baseFactorY_ = 0.25 / stepy;
			
			BufferedImage img = ImageBuilder.makeBufferedImage(buf, width, height, swapDims, flipDim1, flipDim2, component.getARGBConverter());
			
			graph_.layer_.removeAllShapes();
			graph_.drawImage(img, x0, y0, stepx, stepy);
			
			gui.getGraphicsPanel().revalidate();
		}
	}
	
	
	/**
	 * Draws the non-key attribute of a 1D sample as a set of dots.
	 * @param s
	 */
	public void drawProfile(Sample s)
	{
		AttributeDesc attr = xField_.isGeometricKey() ? yField_ : xField_;
		currentAttribute_ = s.getAttributeData(attr);
		
		graph_.layer_.removeAllShapes();
		
		BufferI buf = s.getBuffer(attr);
		Geometry1D geom1d = (Geometry1D) s.getGeometry();
		
		graph_.layer_.removeAllShapes();
		
		boolean swapDims = false;
		if (displayConfig_.getFieldOnY().getName().equals(geom1d.getKeyName())) {
			swapDims = true;
		}
		

		cgShape shape = graph_.makeDotSet(buf, geom1d, swapDims);
		graph_.layer_.addShape(shape);
		
		((ViewerPanel)getGUI()).getGraphicsPanel().revalidate();
	}

	protected void updateInfoPanel(double x, double y)
	{
		((ViewerPanel)getGUI()).getInfoText().setText(getPointInfo(x, y));
	}
	
	
	
	/**
	 * Computes the location of the crosshair used to display
	 * a location on both 1D profile and 2D map plots.
	 * @param mapX
	 * @param mapY
	 * @param destination
	 */
	protected void getCrosshairLocation(double mapX, double mapY, Point2D destination)
	{
		switch(plotDimension_) {
		case 1:
		{
			// 1D dimension: one of mapX and mapY is a relevant value.
			Geometry1D geom = (Geometry1D) currentAttribute_.getGeometry();
			int key;
			if(xField_.isGeometricKey()) {
				key = (int) mapX;
			} else {
				key = (int) mapY;
			}
			
			// Retrieves the index of the key along the geometric axis.
			long index = geom.indexOf(key);
			
			// The key may not be contained in the current geometry,
			// which is valid but must be handled carefully...
			if(index > -1 && index < currentAttribute_.getBuffer().getSize()) {
				float value = ImageBuilder.getDataAsFloat(currentAttribute_.getBuffer(), index);
				if(xField_.isGeometricKey()) {
					destination.setLocation(key, value);
				} else {
					destination.setLocation(value, key);
				}
			} else {
				// Not in a buffer: treate specially
				destination.setLocation(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			}
			
			break;
		}
		case 2:
			// 2D: both axes are relevant, returns the exact value
			// corresponding to the values measured on the map.
			destination.setLocation(mapX, mapY);
			break;
		default:
			destination.setLocation(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			LOGGER.error("Bug in the viewer controller: unknown plot dimension.");
		}
	}
	
	
	/**
	 * Displays a dialog box containing information about the point
	 * targeted by the caller. The dialog location is determined by
	 * the system.
	 * @param x x-location in map units
	 * @param y y-location in map units
	 */
	protected void displayPointInfo(double x, double y)
	{
		String info = getPointInfo(x, y);
		JOptionPane.showMessageDialog(getGUI(), info, Translator.translate("POINT_INFO"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	private String getPointInfo(double x, double y)
	{
		StringBuffer info = new StringBuffer();
		
		
		
		// Get K1 and K2 from this point
		// (it has relevancy ONLY if the sample is regular).
				
		String labelX = xField_.getName();
		String labelY = yField_.getName();
		// Swap dimension K1 ans K2
		if( !xField_.getName().equals(struct_.getGeometricKeyFields()[0].getName())) {
			// Swap x and y because we do not have the first field on the x-axis.
			double swap = x;
			x = y; y = swap;
			String swapLabel = labelX;
			labelX = labelY; labelY = swapLabel;
		}
		
		if(plotDimension_ == 1) {
			// Geometry1D
			info.append(labelX).append('=').append(x).append('\n');
			info.append(labelY).append('=').append(y).append('\n');
		} else if(plotDimension_ == 2) {
			// Geometry2D
			RegularGeometry2D g = (RegularGeometry2D) sample_.getGeometry();
			// Finds the actual sample location closest to the point.
			int stepx = g.getKey1Step();
			long minx = g.getMinKey1();
			int stepy = g.getKey2Step();
			long miny = g.getMinKey2();
			// Rounds the given coordinates to the eaxact locaion of the closest sample.
			x = minx + stepx * ((int)(2 * (x - minx) + stepx) / (2 * stepx));
			// Same rounding along the key-2 grid, using its own origin and step.
			y = miny + stepy * ((int)(2 * (y - miny) + stepy) / (2 * stepy));
			
			// Casting the specified location from a double to an int.
			int key1 = (int) x;
			int key2 = (int) y;
			
			info.append(labelX).append('=').append(key1).append('\n');
			
			info.append(labelY).append('=').append(key2).append('\n');
			
			// Using index computation to retrieve the value at this location.
			
			Iterator it = sample_.getBufferSet().iterator();
			Geometry geom = sample_.getGeometry();
			// The index can fall outside a buffer when the point lies beyond the sampled area;
			// each buffer is checked below instead of failing here.
			long index = geom.indexOf(key1, key2);
			
			while(it.hasNext())	{
				BufferI buf = (BufferI) it.next();
				String attrName = buf.getName();
				
				info.append(attrName);
				// A negative or too-large index marks the buffer as out of area rather than
				// reading past its end.
				if(index >= 0 && index < buf	.getSize()) {
					float value = ImageBuilder.getDataAsFloat(buf, index);
					info.append('=').append(value);
					if(attrName.equals(currentAttribute_.getBuffer().getName())) {
						info.append(" (shown)");
					}
				} else {
					info.append(": out of area");
				}
				
				
				// next line
				info.append('\n');
			}
		}
		
		return info.toString();
	}
	
	
	INTGraphics getINTGraphics() {
		return graph_;
	}


	
	/**
	 * Listener for the axes configuration.
	 * Each time a modification is made, the plot is reconfigured and redrawn.
	 *
	 */
	public class AxesConfigListener implements EditionListener
	{
		public void propertyEdited(EditionInfo info)
		{
			reconfigurePlot(displayConfig_.getFieldOnX(), displayConfig_.getFieldOnY());
			redraw();
		}
	}
	

	/**
	 * Listener for the free keys configuration.
	 * Each time a modification is made, the view is redrawn
	 * with the data from the selected free key values.
	 *
	 */
	public class FreeKeysListener implements EditionListener
	{
		public void propertyEdited(EditionInfo info)
		{
			redraw();
		}
	}


}
