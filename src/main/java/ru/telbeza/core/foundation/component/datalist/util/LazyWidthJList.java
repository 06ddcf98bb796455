/*
 * A JList that registers a DragSelectionListener for both mouse and mouse-motion events and lets
 * callers widen its fixed cell size from measured cell dimensions.
 */
package ru.telbeza.core.foundation.component.datalist.util;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListModel;

public class LazyWidthJList extends JList {

	private static final long	serialVersionUID				= -4335218052274726295L;

	private Dimension				referenceCellDim_;

	public LazyWidthJList() {
		super();
		DragSelectionListener dragListener = new DragSelectionListener();
		addMouseMotionListener(dragListener);
		addMouseListener(dragListener);
	}

	public LazyWidthJList(final ListModel dataModel) {
		super(dataModel);
		DragSelectionListener dragListener = new DragSelectionListener();
		addMouseMotionListener(dragListener);
		addMouseListener(dragListener);
	}

	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
	}

	/**
	 * The first call only records the reference size; later calls widen the
	 * fixed cell size when a wider cell is reported.
	 */
	public void updateReferenceCell(final Dimension d) {
		if (referenceCellDim_ == null) {
			// Copies d, so later changes by the caller do not alter the reference; the first call
			// sets no fixed size. Example: 50x16 is recorded, then 80x18 fixes cells at 80x18,
			// then 70x20 is ignored because it is not wider.
			referenceCellDim_ = new Dimension(d);
		} else if (referenceCellDim_.width < d.width) {
			setFixedCellHeight(d.height);
			setFixedCellWidth(d.width);
			referenceCellDim_.width = d.width;
		}
	}

}
