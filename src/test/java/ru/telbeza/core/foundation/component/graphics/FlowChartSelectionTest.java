/*
 * Drives FlowChartCtrl with synthetic mouse events on a FlowChartCp holding three rectangles. It
 * checks which graphics get picked, selected, moved or resized, and which signals follow. setUp
 * rebuilds the chart for every test, feeding it the rectangles through a casting graphic factory
 * and a fixed data accessor. Selection, move, resize and stop-drag signals all go into one list,
 * so tests can assert both state and signal order. Controller coordinates are screen pixels; at
 * zoom 2 they are halved to get model units.
 */
package ru.telbeza.core.foundation.component.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.component.graphics.graphics.ArrowGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicMarquee;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Hit testing and mouse selection of a flow chart: the graphic under a point, the selection
 * rectangle, moving and resizing, and the signals they send.
 */
class FlowChartSelectionTest {

	/**
	 * Filled by all four connected listeners in arrival order; tests clear it to look only at a
	 * later gesture.
	 */
	private final List<SignalEvent> signals = new ArrayList<SignalEvent>();
	private FlowChartCp chart;
	private FlowChartCtrl ctrl;
	private RectangleGraphic big;
	private RectangleGraphic small;
	private RectangleGraphic other;

	@BeforeEach
	void setUp() {
		// big contains small entirely; other lies apart to the right, spanning x 300 to 340 and y
		// 40 to 80.
		big = new RectangleGraphic(0, 0, 200, 200);
		small = new RectangleGraphic(50, 50, 20, 20);
		other = new RectangleGraphic(300, 40, 40, 40);
		chart = new FlowChartCp(new JPanel(), null);
		// The data accessor already returns Graphic objects, so the factory only casts them.
		chart.setGraphicFactory(o -> (Graphic) o);
		chart.setDataAccessor(parent -> Arrays.asList(big, small, other));
		// The component has no window, so it is given an 800 by 600 size by hand.
		chart.getGraphicComponent().setSize(new Dimension(800, 600));
		chart.setVisible(true);
		ctrl = (FlowChartCtrl) chart.getController();
		SignalListener listener = signals::add;
		GraphicUIAccessorI accessor = chart.getUIAccessor();
		accessor.connectChangeSelectionListener(listener);
		accessor.connectGraphicMovedListener(listener);
		accessor.connectGraphicResizededListener(listener);
		accessor.connectStopDragListener(listener);
	}

	private MouseEvent mouse(int id, int x, int y, int modifiers) {
		JComponent c = chart.getGraphicComponent();
		// BUTTON1_DOWN_MASK is added to every event, so each one reads as a left-button gesture
		// with a click count of 1.
		return new MouseEvent(c, id, 0L, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/**
	 * The controller sees a press, two drags (the midpoint, then the end point) and a release at
	 * the end point.
	 */
	private void drag(int x1, int y1, int x2, int y2) {
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 0));
		ctrl.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		ctrl.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0));
		ctrl.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0));
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (SignalEvent ev : signals) {
			names.add(ev.getName());
		}
		return names;
	}

	@Test
	void theSmallestGraphicUnderThePointIsPickedInModelCoordinates() {
		// At (55, 55) both small and big contain the point, and the smaller one is picked; (150,
		// 150) lies only in big and (250, 250) in none.
		assertSame(small, chart.getGraphic(55, 55));
		assertSame(big, chart.getGraphic(150, 150));
		assertNull(chart.getGraphic(250, 250));

		chart.setNewZoomLevel(2.0);
		// screen (110, 110) is model (55, 55)
		assertSame(small, chart.getGraphic(110, 110));
		// Screen (55, 55) is model (27.5, 27.5), outside small, so big is picked.
		assertSame(big, chart.getGraphic(55, 55));
	}

	@Test
	void aBoxYieldsToTheGraphicsItHolds() {
		RectangleGraphic box = new RectangleGraphic(0, 0, 20, 20);
		RectangleGraphic inner = new RectangleGraphic(0, 0, 20, 20);
		box.setisBox(true);
		// A box scores lower than a plain rectangle with the same bounds at the same point, so
		// graphics inside it win, but above zero so it can still be picked; outside the bounds the
		// score is 0.
		assertTrue(box.getSelectionPotential(5, 5) < inner.getSelectionPotential(5, 5));
		assertTrue(box.getSelectionPotential(5, 5) > 0.0);
		assertEquals(0.0, inner.getSelectionPotential(25, 5));
	}

	@Test
	void anArrowIsPickedNearItsCurveOnly() {
		ArrowGraphic arrow = new ArrowGraphic();
		arrow.setCoordinates(0, 0, 100, 0);
		// Points near the horizontal arrow along y = 0 score above 1, and the score drops with
		// distance until it is 0 at 10 units; the bounds of a horizontal arrow have zero height.
		assertTrue(arrow.getSelectionPotential(50, 2) > 1.0);
		assertTrue(arrow.getSelectionPotential(50, 0) > arrow.getSelectionPotential(50, 3));
		assertEquals(0.0, arrow.getSelectionPotential(50, 10));
		assertEquals(new java.awt.Rectangle(0, 0, 100, 0), arrow.getBounds());
	}

	@Test
	void clickSelectsOneGraphicAndCtrlClickTogglesIt() {
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 55, 55, 0));
		assertEquals(Arrays.asList(small), chart.getSelections());
		assertTrue(small.isSelected());
		// A selected graphic gains a GraphicMarquee as its first child, and deselecting removes it
		// again.
		assertTrue(small.getGraphics().get(0) instanceof GraphicMarquee);

		// Ctrl-click at (310, 50) adds other; the next Ctrl-click on small removes it.
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 310, 50, InputEvent.CTRL_DOWN_MASK));
		assertEquals(Arrays.asList(small, other), chart.getSelections());
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 55, 55, InputEvent.CTRL_DOWN_MASK));
		assertEquals(Arrays.asList(other), chart.getSelections());
		assertFalse(small.isSelected());
		assertTrue(small.getGraphics().isEmpty());

		// A plain click on empty space clears the selection; the four presses gave four signals,
		// the last a CHANGE_SELECTION_SIGNAL.
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 500, 500, 0));
		assertTrue(chart.getSelections().isEmpty());
		assertEquals(4, names().size());
		assertEquals("CHANGE_SELECTION_SIGNAL", names().get(3));
	}

	@Test
	void theSelectionRectangleSelectsTheGraphicsItHoldsWhole() {
		chart.setNewZoomLevel(2.0);
		// screen (90, 70)-(700, 200) is model (45, 35)-(350, 100): small and other, not big
		drag(700, 200, 90, 70);
		// The drag runs from lower right to upper left, and the rectangle still spans the two
		// corners; it is cleared after the release.
		assertEquals(Arrays.asList(small, other), chart.getSelections());
		assertNull(chart.getSelectionRectangle());
		assertEquals(Arrays.asList("CHANGE_SELECTION_SIGNAL", "CHANGE_SELECTION_SIGNAL"), names());
	}

	@Test
	void inAddModeTheRectangleIsHandedOverOnStopDrag() {
		// In ADD_BOX_MODE a drag draws a rectangle without selecting anything.
		chart.setMode(FlowChartCp.ADD_BOX_MODE);
		final RectangleGraphic[] seen = new RectangleGraphic[1];
		// The rectangle is read inside the stop-drag listener because it is null once the release
		// has been handled.
		chart.getUIAccessor().connectStopDragListener(ev -> seen[0] = chart.getSelectionRectangle());
		drag(400, 300, 430, 350);
		// From (400, 300) to (430, 350) gives width 30 and height 50; at zoom 1, screen and model
		// coordinates coincide.
		assertEquals(new java.awt.Rectangle(400, 300, 30, 50), seen[0].getBounds());
		assertTrue(chart.getSelections().isEmpty());
		assertNull(chart.getSelectionRectangle());
	}

	@Test
	void draggingASelectedGraphicMovesTheSelectionInModelUnits() {
		chart.setNewZoomLevel(2.0);
		// A press and release at screen (620, 100), model (310, 50), selects other; the Ctrl-press
		// at model (60, 60) then adds small.
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 620, 100, 0));
		ctrl.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 620, 100, 0));
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 120, 120, InputEvent.CTRL_DOWN_MASK));
		// Clearing drops the selection signals, so the indexes below refer to the drag alone.
		signals.clear();
		// a press on a selected graphic keeps the whole selection and moves it
		drag(620, 100, 640, 140);
		// The drag moves 20 by 40 screen pixels, which is 10 by 20 model units at zoom 2: other
		// goes from (300, 40) to (310, 60) and small from (50, 50) to (60, 70).
		assertEquals(310.0, other.getX());
		assertEquals(60.0, other.getY());
		assertEquals(new java.awt.Rectangle(60, 70, 20, 20), small.getBounds());
		assertEquals("GRAPHIC_MOVED_SIGNAL", names().get(1));
		SignalEvent stop = signals.get(signals.size() - 1);
		assertEquals("STOP_DRAG_SIGNAL", stop.getName());
		// the pressed graphic became the last selected
		assertEquals(Arrays.asList(small, other), stop.getContent());
		assertSame(other, chart.getLastSelection());
	}

	@Test
	void draggingTheEdgeOfTheMarqueeResizesTheGraphic() {
		// The click inside other selects it and gives it the marquee whose east edge the drag
		// below grabs.
		ctrl.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 320, 60, 0));
		signals.clear();
		// the east edge of other's marquee is at x = 300 - 2 + 45
		drag(340, 60, 370, 60);
		// The 30-pixel drag at zoom 1 widens other from 40 to 70, and the marquee stays 5 wider at
		// 75.
		assertEquals(70.0, other.getWidth());
		assertEquals(new java.awt.Rectangle(300, 40, 70, 40), other.getBounds());
		assertEquals(75, (int) other.getSelector().getWidth());
		assertEquals("GRAPHIC_RESIZED_SIGNAL", names().get(0));
		// The last signal carries the resized graphic.
		assertEquals(Arrays.asList(other), signals.get(signals.size() - 1).getContent());
	}

	@Test
	void resizingFromTheWestStopsAtTheMinimumSizeAndKeepsTheEastEdge() {
		RectangleGraphic g = new RectangleGraphic(100, 100, 80, 40);
		g.setMinimumSize(new Dimension(50, 24));
		// Offsets (60, 30) would leave an 80 by 40 graphic at 20 by 10, below the 50 by 24
		// minimum, so the size is clamped. The far edges stay at x 180 and y 140, giving x = 180 -
		// 50 = 130 and y = 140 - 24 = 116.
		FlowChartCtrl.resize(g, 7, new Rectangle2D.Double(100, 100, 80, 40), 60, 30);
		assertEquals(130.0, g.getX());
		assertEquals(116.0, g.getY());
		assertEquals(50.0, g.getWidth());
		assertEquals(24.0, g.getHeight());
		// Handle 5 with (10, -5) adds 10 to the width and takes 5 off the height, leaving the
		// origin at (100, 100): 90 by 35.
		FlowChartCtrl.resize(g, 5, new Rectangle2D.Double(100, 100, 80, 40), 10, -5);
		assertEquals(new java.awt.Rectangle(100, 100, 90, 35), g.getBounds());
	}
}
