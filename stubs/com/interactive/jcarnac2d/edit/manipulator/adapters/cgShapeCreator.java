// Stand-in for com.interactive.jcarnac2d.edit.manipulator.adapters.cgShapeCreator (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.edit.manipulator.adapters;

import com.interactive.jcarnac2d.model.layers.cgShapeListLayer;

/** Слой, в который манипулятор кладёт созданные фигуры (перекрестье только показывается и в слой не попадает). */
public class cgShapeCreator {
	private final cgShapeListLayer layer;

	public cgShapeCreator(cgShapeListLayer layer) {
		this.layer = layer;
	}
}
