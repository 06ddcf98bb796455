// Stand-in for com.interactive.jcarnac2d.util.cgTransformation (commercial 2D plotting toolkit, not served): model to device mapping.
package com.interactive.jcarnac2d.util;

import java.awt.geom.AffineTransform;

/**
 * Affine transformation from model to device coordinates; it maps the model rectangle onto the
 * device rectangle. The views scale it in place when zooming.
 */
public class cgTransformation extends AffineTransform {

	/**
	 * @param yUp   the model Y axis points up (the largest Y is at the device top)
	 * @param xLeft the model X axis points left
	 */
	public cgTransformation(cgRect model, cgRect device, boolean yUp, boolean xLeft) {
		double sx = model.getWidth() == 0 ? 1 : device.getWidth() / model.getWidth();
		double sy = model.getHeight() == 0 ? 1 : device.getHeight() / model.getHeight();
		double mx0 = Math.min(model.getLeft(), model.getRight());
		double mx1 = Math.max(model.getLeft(), model.getRight());
		double my0 = Math.min(model.getTop(), model.getBottom());
		double my1 = Math.max(model.getTop(), model.getBottom());
		double dx0 = Math.min(device.getLeft(), device.getRight());
		double dy0 = Math.min(device.getTop(), device.getBottom());
		double a = xLeft ? -sx : sx;
		double d = yUp ? -sy : sy;
		double tx = xLeft ? dx0 + mx1 * sx : dx0 - mx0 * sx;
		double ty = yUp ? dy0 + my1 * sy : dy0 - my0 * sy;
		setTransform(a, 0, 0, d, tx, ty);
	}
}
