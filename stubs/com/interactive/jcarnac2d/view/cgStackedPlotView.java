// Stand-in for com.interactive.jcarnac2d.view.cgStackedPlotView (commercial 2D plotting toolkit, not served): overlaid views.
package com.interactive.jcarnac2d.view;

import java.awt.Component;
import java.awt.Dimension;

import com.interactive.jcarnac2d.util.cgTransformation;

/** Виды, наложенные друг на друга: общие преобразование и прокрутка. */
public class cgStackedPlotView extends cgView {

	void setViewPosition(int x, int y) {
		super.setViewPosition(x, y);
		for (Component c : getComponents())
			if (c instanceof cgView)
				((cgView) c).setViewPosition(x, y);
	}

	public void setTransformation(cgTransformation transformation) {
		super.setTransformation(transformation);
		for (Component c : getComponents())
			if (c instanceof cgView)
				((cgView) c).setTransformation(transformation);
	}

	public Dimension getScrollableAmount() {
		Dimension d = new Dimension();
		for (Component c : getComponents())
			if (c instanceof cgView) {
				Dimension s = ((cgView) c).getScrollableAmount();
				d.width = Math.max(d.width, s.width);
				d.height = Math.max(d.height, s.height);
			}
		return d;
	}

	public void doLayout() {
		for (Component c : getComponents())
			c.setBounds(0, 0, getWidth(), getHeight());
	}
}
