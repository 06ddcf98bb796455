/*
 * Table model for the parameter view: it shows six columns only once the view holds data, and it
 * limits which cells may be edited.
 */
package ru.telbeza.planner.component.parameter.view;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.SortTableTableModel;

public class ParameterTableModel extends SortTableTableModel {
	public ParameterTableModel(ParameterView view, String header[]) {
		super(view,header);
	}

	public int getColumnCount() {
		int nbdata = _view.getNbData();
		return (nbdata > 0 ? 6 : 0);
	}

	public boolean isCellEditable(int rindex, int cindex) {
		Object data = _view.getData(_indexRV[rindex],0);
		// Columns 0, 1 and 5 are never editable. Neither is a row whose lock value (column 0, read
		// through the sort index _indexRV) differs from the view's user. Every other cell follows
		// the project's editable flag.
		return (cindex == 0 || cindex == 1 || cindex == 5 || !data.equals(_view.getUser()) ? false : ((GDContext)_view.getContext()).isProjectEditable());
	}
}
