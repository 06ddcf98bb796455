package ru.telbeza.core.foundation.component.graphics.intimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;

class IntGraphicViewTest {

	/** 400 x 800 device pixels for bars spanning x 10..210 and y 0..400: two pixels per unit, Y up. */
	private static IntGraphicView barView(JPanel panel) {
		return barView(panel, new int[] { 100, 200, 300, 400 });
	}

	/** Bar k is heights[k] high; the array is read on each update. */
	private static IntGraphicView barView(JPanel panel, int[] heights) {
		// 400 pixels over 200 units and 800 pixels over 400 units: two pixels per model unit both
		// ways.
		IntGraphicView view = new IntGraphicView(panel, 400, 800, "v", "h");
		view.setDataAccessor(parent -> {
			List<Integer> keys = new ArrayList<Integer>();
			for (int k = 0; k < 4; k++)
				keys.add(k);
			return keys;
		});
		view.setGraphicFactory(o -> {
			int k = (Integer) o;
			// Bar k spans x 10 + 50k to 60 + 50k; heights[k] is read each time the factory runs.
			RectangleGraphic bar = new RectangleGraphic(10 + k * 50, 0, 50, heights[k]);
			bar.setStyle(new Style());
			bar.setUserData(o);
			return bar;
		});
		return view;
	}

	@Test
	void findsTheBarUnderADevicePointAlsoAfterScrolling() {
		JPanel panel = new JPanel();
		IntGraphicView view = barView(panel);
		view.updateView();
		// The panel is smaller than the plot, so the plot can be scrolled.
		panel.setSize(300, 500);
		panel.validate();

		// pixel (30, 780) is model (25, 10): the foot of bar 0; pixel (30, 100) is model (25, 350), above it
		assertEquals(0, view.getGraphic(30, 780).getUserData());
		assertNull(view.getGraphic(30, 100));

		view.getPlot().setViewPosition(200, 0);
		// scrolled 200 pixels right: the same pixel is now model (125, 10), in bar 2
		assertEquals(2, view.getGraphic(30, 780).getUserData());
	}

	@Test
	void crossHairAndCoordinatesFollowTheMouse() {
		JPanel panel = new JPanel();
		IntGraphicView view = barView(panel);
		view.setDataInfo(g -> "bar " + g.getUserData());
		view.setVisible(true);
		// without a window nothing lays the plot out: the view is given its size by hand
		Container c = (Container) view.getGraphicComponent();
		c.setSize(300, 400);
		c.doLayout();
		// The coordinate label is the first component of the panel's second child.
		JLabel label = (JLabel) ((JPanel) panel.getComponent(1)).getComponent(0);

		// The mouse enters before it moves, as it would in a window.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, 30, 200, 0, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, 30, 200, 0, false));
		// pixel (30, 200) is model (25, 300), above bar 0
		assertEquals("( " + view.fmt.format(25) + ", " + view.fmt.format(300) + ")", label.getText());
		assertTrue(crossHairAt(c, 30, 200));

		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, 30, 780, 0, false));
		// Over a bar the data info text precedes the coordinates; fmt is used so the expected
		// numbers match the view's own format.
		assertEquals("bar 0( " + view.fmt.format(25) + ", " + view.fmt.format(10) + ")", label.getText());
		// Moving on clears the cross-hair drawn at the old point.
		assertFalse(crossHairAt(c, 30, 200));

		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, 30, 200, 0, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_EXITED, 0, 0, 200, 600, 0, false));
		// Leaving the component removes the cross-hair.
		assertFalse(crossHairAt(c, 30, 200));
	}

	@Test
	void aRedrawShowsOnlyTheCurrentBars() {
		int[] heights = { 100, 200, 300, 400 };
		IntGraphicView view = barView(new JPanel(), heights);
		view.updateView();
		// Bar 1 drops from 200 to 100; the second update must replace the first bars, not add to
		// them.
		heights[1] = 100;
		view.updateView();
		Component c = view.getGraphicComponent();
		// Sized by hand to the view's device size, since no window lays it out.
		c.setSize(400, 800);
		((Container) c).doLayout();
		BufferedImage img = new BufferedImage(400, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		c.paint(g);
		g.dispose();

		// bar 1 spans pixels 100..200 across; its top is now at model 100 (pixel 600), no longer at 200 (pixel 400)
		assertTrue(dark(img, 150, 600));
		assertFalse(dark(img, 150, 400));
	}

	/** A cross-hair through (x, y) darkens the blank field above the point and to its right. */
	private static boolean crossHairAt(Component c, int x, int y) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		c.paint(g);
		g.dispose();
		// Samples 50 pixels above and 60 to the right: points on the cross-hair lines that fall on
		// blank field for the points used here.
		return dark(img, x, y - 50) && dark(img, x + 60, y);
	}

	private static boolean dark(BufferedImage img, int x, int y) {
		// A 3 x 3 neighbourhood allows a one-pixel offset of a thin line; only the low byte, blue,
		// is compared, with below 128 taken as dark.
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if ((img.getRGB(x + dx, y + dy) & 0xff) < 128)
					return true;
		return false;
	}
}
