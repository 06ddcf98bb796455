/*
 * Swing table model that reads and writes cells through a SortTableView, mapping each table row to
 * a view data index through _indexRV. updateRVIndices resets that mapping to identity sized to the
 * view's current count; it must be called again whenever that count changes, since getRowCount
 * reads the live count while the array keeps its old length.
 */
package ru.telbeza.planner.component.common;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public abstract class SortTableTableModel extends AbstractTableModel {

	private static final Logger LOGGER =
		Logger.getLogger(SortTableTableModel.class);

	private String[] _header = null;

	public int[] _indexRV = null;

	protected SortTableView _view;

	public SortTableTableModel(SortTableView view, String[] header) {
		_view = view;
		_header = header;
		updateRVIndices();
	}

	public void updateRVIndices() {
		int nb = _view.getNbData();
		_indexRV = new int[nb];
		for (int i = 0; i < nb; i++) {
			_indexRV[i] = i;
		}
	}

	public String getColumnName(int cindex) {
		int nbdata = _view.getNbData();
		// Headers show as empty strings while the view has no data.
		return (nbdata > 0 && _header != null) ? _header[cindex] : "";
	}

	public abstract int getColumnCount();

	public int getRowCount() {
		return _view.getNbData();
	}

	public Object getValueAt(int rindex,int cindex) {
		try {
			// Failures, including a row past the end of the mapping array, are logged and yield
			// null.
			return _view.getData(_indexRV[rindex], cindex);
		} catch (Exception e) {
			LOGGER.error("Cannot get value at line "+ rindex +" and column "+ cindex,e);
		}
		return null;
	}

	public abstract boolean isCellEditable(int rindex, int cindex);

	public void setValueAt(Object o,int rindex, int cindex) { 
		_view.setData(_indexRV[rindex], cindex, o);
	}

	public int getIndexRVAt(int index) {
		return (_indexRV == null) ? -1 : _indexRV[index];
	}

	/**
	 * Reverse lookup by linear search: with _indexRV {2, 0, 1}, view index 0 sits at table row 1;
	 * returns -1 if absent.
	 */
	public int getIndexOfTable(int rindex) {
		for (int i = 0; i < _indexRV.length; i++) {
			if (_indexRV[i] == rindex) { 
				return i;
			}
		} 
		return -1;
	}
}
