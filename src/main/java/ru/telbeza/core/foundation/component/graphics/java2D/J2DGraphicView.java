package ru.telbeza.core.foundation.component.graphics.java2D;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicTransferHandler;
import ru.telbeza.core.foundation.component.graphics.GraphicView;
import ru.telbeza.core.foundation.component.graphics.graphics.BoxContainerGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicMarquee;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.planner.data.Node;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

/**
 * 
 * Предстваление список графических объектов
 * 
 */
// ======================================================================
public class J2DGraphicView extends GraphicView
{

	/**
	 * If set, this variable turns off some experimental selection code. The code
	 * experiments with different ways of selecting graphic objects, so turning off
	 * the code returns to the standard selection method.
	 */
	private static final boolean USE_LEGACY_SELECTION_CODE;
	/**
	 * The system property is read once at class load; changing it later has no effect.
	 */
	static
	{
		// can be adjusted to toggle code
		USE_LEGACY_SELECTION_CODE = System.getProperty("planner.graphic.selection_system",
				"new").equals("legacy");
	}

	// {attribute
	protected GraphicPanel _panel;
	protected JScrollPane _pane;
	protected DropImporterI<String> dropHandler_;
	private boolean drawFullArea_;

	// }

	// {constructor
	public J2DGraphicView()
	{}

	public J2DGraphicView(Container parent, DropImporterI<String> dropHandler)
	{
		super(parent);
		initComponent(parent, dropHandler);
	}

	public J2DGraphicView(GraphicPanel panel, DropImporterI<String> dropHandler)
	{
		super(panel);
		initComponent(panel, dropHandler);
	}

	protected void initComponent(Container parent, DropImporterI<String> dropHandler)
	{
		// Given a GraphicPanel, it is used directly with no scroll pane, and _pane stays null.
		// Scroll-position methods then work through the panel's visible rectangle.
		if (parent instanceof GraphicPanel)
		{
			dropHandler_ = dropHandler;
			setPanel((GraphicPanel) parent);
			_graphicManager = new J2DGraphicManager(this);
			setGraphicRendererFactory(new GraphicRendererFactory());
		}
		else
		{
			dropHandler_ = dropHandler;
			_panel = new GraphicPanel("");
			_pane = new JScrollPane();
			_pane.setViewportView(_panel);
			_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// The horizontal bar is always shown; the vertical one only when needed.
			_pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			if (parent != null)
			{
				parent.add(_pane);
			}
			setPanel(_panel);
			_graphicManager = new J2DGraphicManager(this);
			setGraphicRendererFactory(new GraphicRendererFactory());
		}
	}

	// }

	// {method
	public void setParent(Container parent)
	{
		if (parent == null || _panel == null)
			return;
		super.setParentGUI(parent);
		// The scroll pane is added when there is one; otherwise the bare panel is added.
		getParentGUI().add(_pane == null ? _panel : _pane);
	}

	public void scrollRectToVisible(int dx, int dy)
	{
		Rectangle rect = _panel.getVisibleRect();
		// The visible rectangle is shifted by (dx, dy) and then asked to scroll into view. For
		// example, dx = 20 scrolls right by up to 20 pixels.
		rect.x += dx;
		rect.y += dy;
		_panel.scrollRectToVisible(rect);
	}

	public JComponent getGraphicComponent()
	{
		return _panel;
	}

	protected Component createSource(Object parent)
	{
		return _pane == null ? _panel : _pane;
	}

	protected void initView()
	{
		super.initView();
		_panel.validate();
		if (_pane != null)
		{
			_pane.validate();
		}
	}

	public void hideView()
	{
		_panel.setVisible(false);
		if (_pane != null)
			_pane.setVisible(false);
	}

	public void showView()
	{
		_panel.setVisible(true);
		if (_pane != null)
			_pane.setVisible(true);
	}

	public Graphic getGraphic(int x, int y)
	{
		// Screen coordinates are divided by the zoom to reach model space. At zoom 2, point (100,
		// 40) tests (50, 20).
		if (USE_LEGACY_SELECTION_CODE) return legacyGetGraphic((int) (x / zoom),
				(int) (y / zoom));

		List<Graphic> graphics = _graphicManager.getGraphics();

		Graphic theOne = null;
		// Only a strictly positive potential can pick a graphic. On ties the earlier graphic wins.
		double maxPotential = 0.0;

		for (Graphic g : graphics)
		{
			double potential = g.getSelectionPotential((int) (x / zoom), (int) (y / zoom));
			if (potential > maxPotential)
			{
				// A container is picked only when the point lies over its title bar, so clicks on
				// its body can reach the graphics inside it.
				if (g instanceof BoxContainerGraphic)
				{
					//test if coordinates are over ContainerGraphic's title bar (i.e. first RectangleGraphic component)

					// TODO: search for RectangleGraphic differently; this code assumes the RectangleGraphic
					// component is at index 2 if the BoxContainerGraphic has a GraphicMarquee as component 0,
					// or at index 1 otherwise
					int num = 1;
					if (g.getGraphics().get(0) instanceof GraphicMarquee)
					{
						num = 2;
					}
					//get (seemingly) first RectangleGraphic component of BoxContainerGraphic
					RectangleGraphic t = (RectangleGraphic) g.getGraphics().get(num);

					// Получить область, которую занимает заголовок контейнера
					java.awt.Rectangle test = t.getBounds().getBounds();
					// The title rectangle is placed at the container's x and at its y plus the
					// title's own y offset.
					test.setLocation(new java.awt.Point((int) g.getX(),
							(int) (g.getY() + t.getY())));

					if (test.contains(x / zoom, y / zoom))
					{
						theOne = g;
						maxPotential = potential;
					}
				}
				else
				{
					theOne = g;
					maxPotential = potential;
				}
			}
		}

		return theOne;
	}

	@Override
	public Graphic getGraphic(int x, int y, String name)
	{

		List<Graphic> graphics = _graphicManager.getGraphics();
		Graphic theOne = null;
		for (Graphic g : graphics)
		{
			// This returns the first graphic whose Node user data has the given name; x and y are
			// not used. It returns null when none matches.
			if (g.getUserData() instanceof Node)
			{
				String nodeName = ((Node) g.getUserData()).getName();
				if (nodeName.equals(name))
				{
					return g;
				}
			}
		}
		return theOne;
	}

	private Graphic legacyGetGraphic(int x, int y)
	{
		List<Graphic> graphics = _graphicManager.getGraphics();
		java.util.Iterator<Graphic> iter = graphics.iterator();
		java.util.List<Graphic> boxes = new java.util.ArrayList<Graphic>();
		Graphic g = null;
		boolean go = true;
		while (iter.hasNext() && go)
		{

			Graphic graphic = iter.next();
			{

				// A single graphic without bounds ends the search with null, even if a later one
				// would match.
				if (graphic.getBounds() == null)
					return null;
				java.awt.Rectangle rect = new java.awt.Rectangle(graphic.getBounds()
						.getBounds());
				if (rect != null)
				{
					// коробки откладываются и проверяются после остальных объектов
					if (graphic.isBox())
					{
						boxes.add(graphic);
					}
					else if (rect.contains(x, y))
					{
						g = graphic;
						go = false;
					}
				}
				if (!go)
				{
					break;
				}

			}
		}
		// ничего другого не найдено: проверить коробки
		if (g == null && boxes.size() > 0)
		{
			for (Graphic box : boxes)
			{
				if (box.getBounds().contains(x, y))
					return box;
			}
		}
		return g;
	}

	public void repaint()
	{
		super.repaint();
		getGraphicComponent().repaint();
	}

	protected void setPanel(GraphicPanel panel)
	{
		if (panel != null)
		{
			_panel = panel;
			_panel.setRenderer(this);

			// The panel becomes the view's source and receives this view as its renderer, so Swing
			// paints go through draw.
			setSource(_panel);
			if (dropHandler_ != null)
			{
				_panel.setTransferHandler(new GraphicTransferHandler(dropHandler_));
			}
		}
	}

	public GraphicPanel getGraphicPanel()
	{
		return _panel;
	}

	public void draw(Graphics g)
	{
		if (_panel != null && _graphicManager != null)
		{
			Rectangle bounds;
			if (drawFullArea_)
			{
				// In full-area mode the whole panel is cleared and drawn; otherwise only the
				// visible part is.
				bounds = new Rectangle(_panel.getSize());
			}
			else
			{
				bounds = _panel.getVisibleRect();
			}
			// The clip is set before the manager draws, because the manager narrows the Graphics
			// to it; it is cleared again afterwards.
			_graphicManager.clip(bounds);
			g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
			((J2DGraphicManager) _graphicManager).draw(g);
			_graphicManager.clip(null);
		}
	}

	public void setGraphicRendererFactory(GraphicRendererFactoryI factory)
	{
		((J2DGraphicManager) _graphicManager).setGraphicRendererFactory(factory);
	}

	@Override
	public ControllerI getGraphicController()
	{
		return null;
	}

	/**
	 * Get the current horizontal and vertical scroll bar values.
	 * @return the current horizontal (x coordinate) and vertical (y coordinate) scroll bar
	 *         values, as a {@link Point}.
	 */
	public Point getScrollPosition()
	{
		if (_pane == null)
			return _panel.getVisibleRect().getLocation();
		return new Point(_pane.getHorizontalScrollBar().getValue(), _pane
				.getVerticalScrollBar().getValue());
	}

	/**
	 * Set the new horizontal and vertical scroll bar values.
	 * @param p a {@link Point} whose x coordinate is to be assigned to the horizontal
	 *        scroll bar, and whose y coordinate is to be assigned to the vertical
	 *        scroll bar.
	 */
	public void setScrollPosition(Point p)
	{
		if (_pane == null)
		{
			Rectangle rect = _panel.getVisibleRect();
			rect.setLocation(p);
			_panel.scrollRectToVisible(rect);
			return;
		}
		_pane.getHorizontalScrollBar().setValue(p.x);
		_pane.getVerticalScrollBar().setValue(p.y);
	}

	protected void setDrawFullArea(boolean drawFullArea)
	{
		this.drawFullArea_ = drawFullArea;
	}

	// }
}
// {end class
// ======================================================================
