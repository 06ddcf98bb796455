package ru.telbeza.core.component.tapesmanagement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.utils.Translator;

/**
 * Table of the tapes (label and parameters) edited by the tapes management component. It works on
 * its own list, handed back to the manager when the component dumps; rows are editable only when
 * the manager is in shared (Admin) mode.
 */
public class TapesManagementTableModel extends Model implements DynamicTableModelI {

	public final static String MODIFICATIONS_TAPES_SIGNAL = TapesManagementComponent.MODIFICATIONS_TAPES_SIGNAL;

	public final static String NO_ALLOWED_MODIF_SIGNAL = TapesManagementComponent.NO_ALLOWED_MODIF_SIGNAL;

	private TapesParamMgr tapesParamMgr_;

	private List<TapesParam> paramList_;

	public TapesManagementTableModel(TapesParamMgr tapesParamMgr) {
		tapesParamMgr_ = tapesParamMgr;
		// The list is a copy but its entries are the manager's objects. Label and parameter edits
		// reach the manager's entries at once; only added and removed rows stay local until the
		// list is handed back.
		paramList_ = new ArrayList<TapesParam>(tapesParamMgr.getTapesList());
	}

	public List<TapesParam> getParamList() {
		return paramList_;
	}

	public void setParamList(List<TapesParam> paramList) {
		// The given list is kept as is, not copied.
		paramList_ = paramList;
	}

	/**
	 * @return the row of the manager's default tapes, or -1 when it is not among the rows.
	 */
	public int getRowDefaultTapes() {
		// TapesParam does not override equals, so only the manager's own default object is found.
		// After the manager reloads, its entries are new objects and this gives -1.
		return tapesParamMgr_.getTapesDefault() != null ? paramList_.indexOf(tapesParamMgr_.getTapesDefault()) : -1;
	}

	public void insertRowsAt(int index, int nbRows) {
		if (!tapesParamMgr_.isSharedMode()) {
			notify(NO_ALLOWED_MODIF_SIGNAL);
			return;
		}
		for (int i = 0; i < nbRows; i++) {
			TapesParam param = new TapesParam();
			// Empty strings rather than null: loading skips entries whose label is null.
			param.setLabel("");
			param.setParam("");
			// The new rows are consecutive from index. The index must be within 0..size, or the
			// list throws IndexOutOfBoundsException.
			paramList_.add(index + i, param);
		}
		notify(MODIFICATIONS_TAPES_SIGNAL);
	}

	public int insertColumnsAt(int index, int nbColumns, Class type) {
		// The columns are fixed at two, so none are added.
		return 0;
	}

	/**
	 * Only the Admin (shared mode) may delete tapes; otherwise nothing is removed and the warning
	 * signal is sent.
	 */
	public void deleteRowsAt(int[] index) {
		if (!tapesParamMgr_.isSharedMode()) {
			notify(NO_ALLOWED_MODIF_SIGNAL);
			return;
		}
		// The indexes are sorted, so removing from the last keeps the others valid.
		for (int i = index.length - 1; i >= 0; i--) {
			// The int argument selects List.remove(int), which removes by position, not by value.
			paramList_.remove(index[i]);
		}
		notify(MODIFICATIONS_TAPES_SIGNAL);
	}

	public void deleteColumnsAt(int[] index) {
		// not used
	}

	public boolean isReadOnlyColumn(int column) {
		return false;
	}

	public void changeColumnName(int column, String newColumnName) {
		// not used
	}

	public boolean isOneColumnReadOnly() {
		return false;
	}

	public int getRowCount() {
		return paramList_.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int columnIndex) {
		// Every column other than 0 is the parameters column.
		return columnIndex == 0 ? Translator.translate("LABEL") : Translator.translate("PARAMETERS");
	}

	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return tapesParamMgr_.isSharedMode();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		TapesParam p = paramList_.get(rowIndex);
		return columnIndex == 0 ? p.getLabel() : p.getParam();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Outside shared mode, edits are dropped without the warning signal that insert and delete
		// send.
		if (!isCellEditable(rowIndex, columnIndex)) {
			return;
		}
		TapesParam p = paramList_.get(rowIndex);
		if (columnIndex == 0) {
			// A value that is not a String throws ClassCastException.
			p.setLabel((String) aValue);
		} else {
			p.setParam((String) aValue);
		}
		notify(MODIFICATIONS_TAPES_SIGNAL);
	}

	/**
	 * Table listeners are not kept here; the spreadsheet table model is refreshed explicitly.
	 */
	public void addTableModelListener(TableModelListener l) {
		// not used.
	}

	public void removeTableModelListener(TableModelListener l) {
		// not used.
	}
}
