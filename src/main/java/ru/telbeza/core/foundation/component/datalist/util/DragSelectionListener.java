package ru.telbeza.core.foundation.component.datalist.util;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Selects the items of a list swept by the mouse: dragging from the pressed item selects the
 * interval up to the item under the mouse (added to the selection with Ctrl).
 */
public class DragSelectionListener extends MouseInputAdapter {

	private int anchor_ = -1;

	@Override
	public void mousePressed(MouseEvent e) {
		JList list = (JList) e.getSource();
		// Only the left button starts a sweep; any other press cancels one.
		anchor_ = SwingUtilities.isLeftMouseButton(e) ? list.locationToIndex(e.getPoint()) : -1;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (anchor_ < 0) {
			return;
		}
		JList list = (JList) e.getSource();
		int index = list.locationToIndex(e.getPoint());
		if (index < 0) {
			return;
		}
		if (e.isControlDown()) {
			// With Ctrl the swept interval is added to the selection, and without it the interval
			// replaces the selection.
			list.addSelectionInterval(anchor_, index);
		} else {
			list.setSelectionInterval(anchor_, index);
		}
		// Scrolls the list while the mouse is dragged past its visible edge.
		list.ensureIndexIsVisible(index);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Cleared so that a drag without a new press selects nothing.
		anchor_ = -1;
	}
}
