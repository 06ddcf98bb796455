// Stand-in for com.interactive.jcarnac2d.view.cgPlot (commercial 2D plotting toolkit, not served): a view with axes and scrollbars.
package com.interactive.jcarnac2d.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import com.interactive.jcarnac2d.util.cgTransformation;

/**
 * График: вид в центре, аннотации по сторонам и полосы прокрутки. Привязанные аннотации (оси)
 * прокручиваются вместе с видом: северные и южные по X, западные и восточные по Y.
 */
public class cgPlot extends JComponent {
	private cgView view;
	private final Map<String, Component> annotations = new HashMap<String, Component>();
	private final Set<Component> linked = new HashSet<Component>();
	private JScrollBar hbar;
	private JScrollBar vbar;
	private boolean syncing;

	public cgPlot() {
		setLayout(new cgGenericPlotLayout());
	}

	public cgPlot(cgView view) {
		this();
		setView(view);
	}

	public void setView(cgView view) {
		if (this.view != null)
			remove(this.view);
		this.view = view;
		add(view, cgGenericPlotLayout.CENTER);
		revalidate();
	}

	public cgView getView() {
		return view;
	}

	public void addAnnotation(String side, Component annotation) {
		addAnnotation(side, annotation, false);
	}

	/** @param scrolled аннотация прокручивается вместе с видом */
	public void addAnnotation(String side, Component annotation, boolean scrolled) {
		removeAnnotation(side);
		annotations.put(side, annotation);
		if (scrolled)
			linked.add(annotation);
		add(annotation, side);
		Point p = getViewPosition();
		follow(side, annotation, p.x, p.y);
		revalidate();
		repaint();
	}

	public void removeAnnotation(String side) {
		Component annotation = annotations.remove(side);
		if (annotation != null) {
			linked.remove(annotation);
			remove(annotation);
			revalidate();
			repaint();
		}
	}

	public void addScrollbar(String side) {
		boolean horizontal = cgGenericPlotLayout.SOUTH.equals(side) || cgGenericPlotLayout.NORTH.equals(side);
		JScrollBar bar = new JScrollBar(horizontal ? JScrollBar.HORIZONTAL : JScrollBar.VERTICAL);
		bar.setUnitIncrement(10);
		bar.addAdjustmentListener(e -> {
			if (!syncing) {
				Point p = getViewPosition();
				setViewPosition(hbar != null ? hbar.getValue() : p.x, vbar != null ? vbar.getValue() : p.y);
			}
		});
		if (horizontal)
			hbar = bar;
		else
			vbar = bar;
		add(bar, side);
		updateScrollbars();
		revalidate();
	}

	public JScrollBar getHorizontalScrollbar() {
		return hbar;
	}

	public JScrollBar getVerticalScrollbar() {
		return vbar;
	}

	public Point getViewPosition() {
		return view == null ? new Point() : view.getViewPosition();
	}

	/** Видимая часть поля устройства, в пикселях. */
	public Dimension getVisibleAmount() {
		return view == null ? new Dimension() : view.getSize();
	}

	/** Прокручивает вид; позиция ограничена полем устройства. */
	public void setViewPosition(int x, int y) {
		if (view == null)
			return;
		Dimension all = view.getScrollableAmount();
		Dimension visible = getVisibleAmount();
		x = Math.max(0, Math.min(x, all.width - visible.width));
		y = Math.max(0, Math.min(y, all.height - visible.height));
		follow(x, y);
		updateScrollbars();
	}

	/**
	 * Умножает масштаб преобразования вида на xfactor, yfactor и ставит точку модели (x, y) в центр
	 * видимой части.
	 */
	public void scaleTo(double x, double y, double xfactor, double yfactor) {
		cgTransformation tr = view == null ? null : view.getTransformation();
		if (tr == null)
			return;
		tr.preConcatenate(AffineTransform.getScaleInstance(xfactor, yfactor));
		Point2D center = tr.transform(new Point2D.Double(x, y), null);
		Dimension visible = getVisibleAmount();
		setViewPosition((int) Math.round(center.getX() - visible.width / 2.0),
				(int) Math.round(center.getY() - visible.height / 2.0));
		revalidate();
		repaint();
	}

	public void doLayout() {
		super.doLayout();
		// a plot with scrollbars keeps its position inside the new visible size; the others follow it
		if (hbar != null || vbar != null) {
			Point p = getViewPosition();
			setViewPosition(p.x, p.y);
		}
	}

	void follow(int x, int y) {
		view.setViewPosition(x, y);
		for (Map.Entry<String, Component> e : annotations.entrySet())
			follow(e.getKey(), e.getValue(), x, y);
	}

	private void follow(String side, Component annotation, int x, int y) {
		if (!linked.contains(annotation))
			return;
		boolean horizontal = cgGenericPlotLayout.NORTH.equals(side) || cgGenericPlotLayout.SOUTH.equals(side);
		int ax = horizontal ? x : 0;
		int ay = horizontal ? 0 : y;
		if (annotation instanceof cgPlot && ((cgPlot) annotation).view != null)
			((cgPlot) annotation).follow(ax, ay);
		else if (annotation instanceof cgView)
			((cgView) annotation).setViewPosition(ax, ay);
	}

	private void updateScrollbars() {
		if (view == null)
			return;
		Dimension all = view.getScrollableAmount();
		Dimension visible = getVisibleAmount();
		Point p = view.getViewPosition();
		syncing = true;
		if (hbar != null) {
			hbar.setValues(p.x, visible.width, 0, Math.max(all.width, visible.width));
			hbar.setBlockIncrement(Math.max(1, visible.width * 9 / 10));
			hbar.setEnabled(all.width > visible.width);
		}
		if (vbar != null) {
			vbar.setValues(p.y, visible.height, 0, Math.max(all.height, visible.height));
			vbar.setBlockIncrement(Math.max(1, visible.height * 9 / 10));
			vbar.setEnabled(all.height > visible.height);
		}
		syncing = false;
	}
}
