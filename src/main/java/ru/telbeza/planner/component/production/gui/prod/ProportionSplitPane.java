package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane whose divider keeps its proportion: a proportional location given before the pane
 * has a size is applied at the first layout, and the proportion is kept when the pane is resized.
 */
public class ProportionSplitPane extends JSplitPane {

	private static final long serialVersionUID = 1L;

	/** Proportion of the divider, from 0.0 (top/left) to 1.0 (bottom/right). */
	private double proportion_ = -1;
	/**
	 * Size at the last layout, or -1 before the first layout with a size. A proportion_ of -1
	 * means none is known yet.
	 */
	private int lastSize_ = -1;

	public ProportionSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	@Override
	public void setDividerLocation(double proportionalLocation) {
		if (proportionalLocation < 0.0 || proportionalLocation > 1.0) {
			throw new IllegalArgumentException("proportional location must be between 0.0 and 1.0.");
		}
		proportion_ = proportionalLocation;
		// Before the pane has a size, JSplitPane would place the divider from a size of 0. The
		// proportion is kept and applied in doLayout instead.
		if (extent() > 0) {
			super.setDividerLocation(proportionalLocation);
		}
	}

	@Override
	public void doLayout() {
		int size = extent();
		// The proportion is applied only when the size changes, so a layout at the same size keeps
		// a divider the user moved.
		if (size > 0 && size != lastSize_) {
			// With no proportion given, the first resize takes it from the current divider.
			// Example: last size 505, divider size 5 and location 200 give 200 / 500 = 0.4.
			if (proportion_ < 0 && lastSize_ > 0) {
				proportion_ = Math.min(1.0, Math.max(0.0, getDividerLocation() / (double) (lastSize_ - getDividerSize())));
			}
			lastSize_ = size;
			if (proportion_ >= 0) {
				super.setDividerLocation(proportion_);
			}
		}
		super.doLayout();
	}

	/** The divider moved by the user gives the new proportion. */
	@Override
	public void setLastDividerLocation(int newLastLocation) {
		super.setLastDividerLocation(newLastLocation);
		// The divider's current location is read, not the argument. This runs only while the pane
		// is shown and has a size.
		int size = extent() - getDividerSize();
		if (size > 0 && isShowing()) {
			proportion_ = Math.min(1.0, Math.max(0.0, getDividerLocation() / (double) size));
		}
	}

	private int extent() {
		return (getOrientation() == VERTICAL_SPLIT) ? getHeight() : getWidth();
	}
}
