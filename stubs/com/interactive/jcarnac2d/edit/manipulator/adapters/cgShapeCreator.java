// Stand-in for com.interactive.jcarnac2d.edit.manipulator.adapters.cgShapeCreator (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.edit.manipulator.adapters;

import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;

/** Кладёт в слой фигуры, созданные манипулятором. */
public class cgShapeCreator {
	private final cgShapeListLayer layer;

	public cgShapeCreator(cgShapeListLayer layer) {
		this.layer = layer;
	}

	public void shapeCreated(cgShape shape) {
		layer.addShape(shape);
	}
}
