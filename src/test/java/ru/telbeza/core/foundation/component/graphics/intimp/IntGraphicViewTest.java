package ru.telbeza.core.foundation.component.graphics.intimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;

class IntGraphicViewTest {

	@Test
	void findsTheBarUnderADevicePointAlsoAfterScrolling() {
		JPanel panel = new JPanel();
		// 400 x 800 device pixels for bars spanning x 10..210 and y 0..400: two pixels per unit, Y up
		IntGraphicView view = new IntGraphicView(panel, 400, 800, "v", "h");
		view.setDataAccessor(parent -> {
			List<Integer> keys = new ArrayList<Integer>();
			for (int k = 0; k < 4; k++)
				keys.add(k);
			return keys;
		});
		view.setGraphicFactory(o -> {
			int k = (Integer) o;
			RectangleGraphic bar = new RectangleGraphic(10 + k * 50, 0, 50, (k + 1) * 100);
			bar.setStyle(new Style());
			bar.setUserData(o);
			return bar;
		});
		view.updateView();
		panel.setSize(300, 500);
		panel.validate();

		// pixel (30, 780) is model (25, 10): the foot of bar 0; pixel (30, 100) is model (25, 350), above it
		assertEquals(0, view.getGraphic(30, 780).getUserData());
		assertNull(view.getGraphic(30, 100));

		view.getPlot().setViewPosition(200, 0);
		// scrolled 200 pixels right: the same pixel is now model (125, 10), in bar 2
		assertEquals(2, view.getGraphic(30, 780).getUserData());
	}
}
