// Stand-in for com.interactive.jcarnac2d.edit.manipulator.palette.cgManipulatorAttributePalette (commercial 2D plotting toolkit, not served).
package com.interactive.jcarnac2d.edit.manipulator.palette;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;

public class cgManipulatorAttributePalette {
	private final cgGraphicAttribute crossHair = new cgGraphicAttribute();

	public cgGraphicAttribute getCrossHairAttribute() {
		return crossHair;
	}
}
