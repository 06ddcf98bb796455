// Stand-in for com.interactive.jcarnac2d.model.models.cgContainerModel (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;
import com.interactive.jcarnac2d.util.cgRect;

/** Модель: слои фигур и охватывающий прямоугольник, по которому вид считает область прокрутки. */
public class cgContainerModel {
	private final List<cgShapeListLayer> layers = new CopyOnWriteArrayList<cgShapeListLayer>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private cgRect boundingBox;

	public void setBoundingBox(cgRect box) {
		boundingBox = box;
		invalidateModel();
	}

	public cgRect getBoundingBox() {
		return boundingBox;
	}

	public void addLayer(cgShapeListLayer layer) {
		layers.add(layer);
		layer.addChangeListener(e -> invalidateModel());
		invalidateModel();
	}

	public List<cgShapeListLayer> getLayers() {
		return layers;
	}

	public void invalidateModel() {
		for (ChangeListener l : listeners)
			l.stateChanged(new ChangeEvent(this));
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
}
