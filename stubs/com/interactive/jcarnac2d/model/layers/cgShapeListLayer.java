// Stand-in for com.interactive.jcarnac2d.model.layers.cgShapeListLayer (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.model.layers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.interactive.jcarnac2d.model.interfaces.cgShape;

/** Слой фигур; каждое изменение извещает слушателей (модель), чтобы виды перерисовались. */
public class cgShapeListLayer {
	private final List<cgShape> shapes = new CopyOnWriteArrayList<cgShape>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public void addShape(cgShape shape) {
		shapes.add(shape);
		invalidate();
	}

	public boolean containsShape(cgShape shape) {
		return shapes.contains(shape);
	}

	public void removeAllShapes() {
		shapes.clear();
		invalidate();
	}

	public void invalidate() {
		for (ChangeListener l : listeners)
			l.stateChanged(new ChangeEvent(this));
	}

	public List<cgShape> getShapes() {
		return new ArrayList<cgShape>(shapes);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
}
