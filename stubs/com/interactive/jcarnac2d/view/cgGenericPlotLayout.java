// Stand-in for com.interactive.jcarnac2d.view.cgGenericPlotLayout (commercial 2D plotting toolkit, not served): the plot layout.
package com.interactive.jcarnac2d.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollBar;

/**
 * Вид в центре, по сторонам аннотации (оси, подписи), снаружи полосы прокрутки. Аннотации и полосы
 * занимают ту же ширину (высоту), что и вид, так что деления осей стоят против точек вида.
 */
public class cgGenericPlotLayout implements LayoutManager2 {
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String EAST = "East";
	public static final String WEST = "West";
	public static final String CENTER = "Center";

	private final Map<String, Component> annotations = new HashMap<String, Component>();
	private final Map<String, Component> scrollbars = new HashMap<String, Component>();
	private Component center;

	public void addLayoutComponent(Component comp, Object constraints) {
		String side = constraints == null ? CENTER : constraints.toString();
		if (CENTER.equals(side))
			center = comp;
		else if (comp instanceof JScrollBar)
			scrollbars.put(side, comp);
		else
			annotations.put(side, comp);
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == center)
			center = null;
		annotations.values().remove(comp);
		scrollbars.values().remove(comp);
	}

	private int w(Map<String, Component> map, String side) {
		Component c = map.get(side);
		return c == null || !c.isVisible() ? 0 : c.getPreferredSize().width;
	}

	private int h(Map<String, Component> map, String side) {
		Component c = map.get(side);
		return c == null || !c.isVisible() ? 0 : c.getPreferredSize().height;
	}

	private Dimension size(Container parent, boolean withCenter) {
		Insets in = parent.getInsets();
		Dimension c = center != null && withCenter ? center.getPreferredSize() : new Dimension();
		int width = c.width + w(annotations, WEST) + w(annotations, EAST) + w(scrollbars, EAST) + in.left + in.right;
		int height = c.height + h(annotations, NORTH) + h(annotations, SOUTH) + h(scrollbars, SOUTH) + in.top + in.bottom;
		return new Dimension(width, height);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int west = w(annotations, WEST);
		int east = w(annotations, EAST);
		int vbar = w(scrollbars, EAST);
		int north = h(annotations, NORTH);
		int south = h(annotations, SOUTH);
		int hbar = h(scrollbars, SOUTH);
		int x = in.left + west;
		int y = in.top + north;
		int cw = Math.max(0, parent.getWidth() - in.left - in.right - west - east - vbar);
		int ch = Math.max(0, parent.getHeight() - in.top - in.bottom - north - south - hbar);
		place(center, x, y, cw, ch);
		place(annotations.get(NORTH), x, in.top, cw, north);
		place(annotations.get(SOUTH), x, y + ch, cw, south);
		place(scrollbars.get(SOUTH), x, y + ch + south, cw, hbar);
		place(annotations.get(WEST), in.left, y, west, ch);
		place(annotations.get(EAST), x + cw, y, east, ch);
		place(scrollbars.get(EAST), x + cw + east, y, vbar, ch);
	}

	private static void place(Component c, int x, int y, int w, int h) {
		if (c != null)
			c.setBounds(x, y, w, h);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
