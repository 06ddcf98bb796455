// Stand-in for com.interactive.jcarnac2d.edit.manipulator.creation.cgCrossHairCreationManipulator (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.edit.manipulator.creation;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

import com.interactive.jcarnac2d.edit.manipulator.adapters.cgShapeCreator;
import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.interactive.jcarnac2d.model.shapes.cgAbstractShape;
import com.interactive.jcarnac2d.view.cgPlot;
import com.interactive.jcarnac2d.view.cgView;

/**
 * Перекрестье через точку модели на весь вид, рисуется поверх модели. Точка вне конечных значений
 * (например, -бесконечность) прячет перекрестье.
 */
public class cgCrossHairCreationManipulator {
	private final CrossHair crossHair = new CrossHair();
	private final cgView view;
	private cgShapeCreator adapter;
	private boolean started;

	/** @param target вид или график (cgPlot), над видом которого рисуется перекрестье */
	public cgCrossHairCreationManipulator(cgGraphicAttribute attribute, JComponent target) {
		crossHair.setAttribute(attribute);
		view = target instanceof cgPlot ? ((cgPlot) target).getView() : (cgView) target;
	}

	public void setAdapter(cgShapeCreator adapter) {
		this.adapter = adapter;
	}

	public void start(double x, double y) {
		if (!started) {
			view.addOverlay(crossHair);
			started = true;
		}
		move(x, y);
	}

	public void move(double x, double y) {
		crossHair.x = x;
		crossHair.y = y;
		view.repaint();
	}

	private static class CrossHair extends cgAbstractShape {
		double x = Double.NEGATIVE_INFINITY;
		double y = Double.NEGATIVE_INFINITY;

		public void draw(Graphics2D g, AffineTransform toDevice) {
			if (!Double.isFinite(x) || !Double.isFinite(y))
				return;
			Point2D p = toDevice.transform(new Point2D.Double(x, y), null);
			Rectangle clip = g.getClipBounds();
			if (clip == null)
				return;
			g.setColor(attr().getLineColor());
			g.setStroke(attr().getStroke());
			g.draw(new Line2D.Double(clip.getMinX(), p.getY(), clip.getMaxX(), p.getY()));
			g.draw(new Line2D.Double(p.getX(), clip.getMinY(), p.getX(), clip.getMaxY()));
		}
	}
}
