// Stand-in for the shape base of com.interactive.jcarnac2d (commercial 2D plotting toolkit, not served): holds the attribute.
package com.interactive.jcarnac2d.model.shapes;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.interactive.jcarnac2d.model.interfaces.cgShape;

public abstract class cgAbstractShape implements cgShape {
	private cgGraphicAttribute attribute;

	public Object getAttribute() {
		return attribute;
	}

	public void setAttribute(cgGraphicAttribute attribute) {
		this.attribute = attribute;
	}

	/** Атрибут для рисования: заданный или по умолчанию. */
	protected cgGraphicAttribute attr() {
		return attribute != null ? attribute : new cgGraphicAttribute();
	}
}
