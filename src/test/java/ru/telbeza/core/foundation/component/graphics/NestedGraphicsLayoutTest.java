/*
 * Checks the geometry of nested graphics without any mouse input. A child's bounds stay in its
 * parent's coordinates while its transform follows the parent. The selection marquee is kept as
 * the first child and tracks the parent's size. The GraphicManager extent covers all graphics and
 * sets the preferred size, and LinkGraphic ends sit on the facing sides of the graphics they join.
 */
package ru.telbeza.core.foundation.component.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.component.graphics.graphics.GraphicMarquee;
import ru.telbeza.core.foundation.component.graphics.graphics.LinkGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.TextGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRenderer;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicRendererFactory;

/**
 * Bounds and layout of nested graphics: children placed relative to their parent, the selection
 * marquee, the extent of the chart and the ends of links.
 */
class NestedGraphicsLayoutTest {

	@Test
	void childrenAreDrawnRelativeToTheirParentWhereverItMoves() {
		RectangleGraphic parent = new RectangleGraphic(100, 50, 120, 40);
		// The text's bounds are relative to the parent, so they stay the same when the parent
		// moves.
		TextGraphic text = new TextGraphic(28, 0, 92, 24, "node");
		parent.addGraphic(text);
		assertSame(parent, text.getParent());

		// getBounds truncates 130.5 to 130 while getX keeps the fraction.
		parent.setX(130.5);
		parent.setY(60);
		assertEquals(new Rectangle(130, 60, 120, 40), parent.getBounds());
		assertEquals(130.5, parent.getX());

		GraphicRenderer renderer = new GraphicRendererFactory().getRenderer(text);
		// The child's transform translates by the parent's integer position, (130, 60).
		assertEquals(AffineTransform.getTranslateInstance(130, 60), text.getTransform());
		assertEquals(new Rectangle(28, 0, 92, 24), text.getBounds());
		assertSame(renderer.getTransform(), text.getTransform());
	}

	@Test
	void theMarqueeStaysFirstChildAndFollowsTheBounds() {
		RectangleGraphic g = new RectangleGraphic(10, 10, 100, 40);
		g.addGraphic(new RectangleGraphic(0, 0, 100, 40));
		g.setSelected(true);
		GraphicMarquee marquee = g.getSelector();
		assertSame(marquee, g.getGraphics().get(0));
		// The marquee sits 2 units outside the 100 by 40 graphic and is 5 wider and 5 higher.
		assertEquals(new Rectangle(-2, -2, 105, 45), marquee.getBounds());

		// a rebuild (clear, new bounds, new children) keeps the marquee in front and resizes it
		g.clear();
		g.setBounds(new Rectangle(10, 10, 100, 65));
		g.addGraphic(new RectangleGraphic(0, 0, 100, 65));
		assertEquals(2, g.getGraphics().size());
		assertSame(marquee, g.getGraphics().get(0));
		// The new height of 65 plus 5 gives a 70-high marquee.
		assertEquals(70, (int) marquee.getHeight());

		// Deselecting removes the marquee, leaving only the one child rectangle.
		g.setSelected(false);
		assertEquals(1, g.getGraphics().size());
		assertTrue(g.getSelector() == null);
	}

	@Test
	void theManagerExtentCoversAllGraphics() {
		FlowChartCp chart = new FlowChartCp(new JPanel(), null);
		GraphicManager manager = chart.getGraphicManager();
		// With no graphics, adjustBounds leaves _maxx at 0.
		manager.adjustBounds();
		assertEquals(0.0, manager._maxx);
		manager.addGraphic(new RectangleGraphic(40, 30, 100, 20));
		manager.addGraphic(new RectangleGraphic(-10, 200, 20, 50));
		// The extent spans x from -10 (second rectangle) to 140 (40 + 100), and y from 30 to 250
		// (200 + 50).
		manager.adjustBounds();
		assertEquals(-10.0, manager._minx);
		assertEquals(30.0, manager._miny);
		assertEquals(140.0, manager._maxx);
		assertEquals(250.0, manager._maxy);

		// The preferred size here works out as the maximum coordinate times the zoom plus one: 140
		// × 2 + 1 = 281 and 250 × 2 + 1 = 501.
		chart.setNewZoomLevel(2.0);
		assertEquals(281, chart.getGraphicComponent().getPreferredSize().width);
		assertEquals(501, chart.getGraphicComponent().getPreferredSize().height);
	}

	@Test
	void linksJoinTheFacingSidesOfTheirEnds() {
		final RectangleGraphic a = new RectangleGraphic(0, 0, 100, 40);
		final RectangleGraphic right = new RectangleGraphic(200, 100, 60, 20);
		final RectangleGraphic below = new RectangleGraphic(20, 100, 60, 20);
		final LinkGraphic toRight = new LinkGraphic(a, right, null);
		final LinkGraphic toBelow = new LinkGraphic(a, below, null);
		final LinkGraphic back = new LinkGraphic(right, a, null);
		FlowChartCp chart = new FlowChartCp(new JPanel(), null);
		chart.setGraphicFactory(o -> (Graphic) o);
		chart.setDataAccessor(parent -> Arrays.asList(a, right, below, toRight, toBelow, back));
		// updateView builds the chart from the accessor, which is when the link ends get their
		// positions.
		chart.updateView();

		// right lies to the right of a, so the link runs from the midpoint of a's right edge (100,
		// 20) to the midpoint of right's left edge (200, 110).
		assertEquals(Arrays.asList(100, 20, 200, 110), Arrays.asList(toRight.getX1(), toRight.getY1(), toRight.getX2(), toRight.getY2()));
		// below lies under a, so the link runs from a's bottom midpoint (50, 40) to below's top
		// midpoint (50, 100).
		assertEquals(Arrays.asList(50, 40, 50, 100), Arrays.asList(toBelow.getX1(), toBelow.getY1(), toBelow.getX2(), toBelow.getY2()));
		// The reverse link gets the same points swapped, and its bounds span (100, 20) to (200,
		// 110).
		assertEquals(Arrays.asList(200, 110, 100, 20), Arrays.asList(back.getX1(), back.getY1(), back.getX2(), back.getY2()));
		assertEquals(new Rectangle(100, 20, 100, 90), back.getBounds());

		// moving an end and updating the links moves the link
		right.setY(0);
		// right now spans y 0 to 20, so the midpoint of its left edge is at y 10.
		chart.updateLinks();
		assertEquals(10, toRight.getY2());
	}
}
