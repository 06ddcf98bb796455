package ru.telbeza.planner.component.production.gui.prod;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Row selection model shared by the locked and the scrolled table of a {@link FrozenTable}, so a
 * row selected in one is selected in the other. Several intervals can be selected.
 */
public class FrozenTableSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	public FrozenTableSelectionModel() {
		// For example, rows 1 to 3 and row 7 can be selected together, and both tables show the
		// same rows selected.
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
