// Stand-in for com.interactive.jcarnac2d.view.cgPlotView (commercial 2D plotting toolkit, not served): draws the model's layers.
package com.interactive.jcarnac2d.view;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;
import com.interactive.jcarnac2d.model.models.cgContainerModel;
import com.interactive.jcarnac2d.util.cgRect;

public class cgPlotView extends cgView {
	private cgContainerModel model;
	private int cacheMode;

	public cgPlotView() {
		setOpaque(true);
	}

	public void setModel(cgContainerModel model) {
		this.model = model;
		model.addChangeListener(e -> repaint());
		repaint();
	}

	public cgContainerModel getModel() {
		return model;
	}

	/** Режим кэширования изображения; здесь вид всегда рисуется заново. */
	public void setCacheMode(int mode) {
		cacheMode = mode;
	}

	public void notifyViewListeners() {
		repaint();
	}

	/** Размер охватывающего прямоугольника модели в пикселях устройства. */
	public Dimension getScrollableAmount() {
		cgRect box = model == null ? null : model.getBoundingBox();
		if (box == null || getTransformation() == null)
			return super.getScrollableAmount();
		Rectangle2D r = new Rectangle2D.Double();
		r.setFrameFromDiagonal(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
		Rectangle2D d = getTransformation().createTransformedShape(r).getBounds2D();
		return new Dimension((int) Math.ceil(d.getMaxX()), (int) Math.ceil(d.getMaxY()));
	}

	protected void paintView(Graphics2D g, AffineTransform toDevice) {
		if (model == null)
			return;
		for (cgShapeListLayer layer : model.getLayers())
			for (cgShape shape : layer.getShapes())
				shape.draw(g, toDevice);
	}
}
