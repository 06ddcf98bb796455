/*
 * Presents the model's register list as a two-column spreadsheet of name and description, where
 * only the description can be edited. New rows get generated names, and deleted rows are collected
 * in a list that can be read afterwards. Edits with an empty or already used description are
 * rejected with a message. The list is taken from the model at construction and again by
 * updateRegisters; changes act on that list, and table listeners are neither stored nor notified.
 */
package ru.telbeza.planner.component.aspro.views;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

/**
 * Table model used to edit the registers of an aspro table.
 */
public class EditRegisterTableModel implements DynamicTableModelI {

	private List<Register> _register;

	private List<Register> _regToDelete;

	private AsproModel _model = null;

	private EditRegisterView _view;

	/**
	 * @param model
	 * @param view
	 */
	public EditRegisterTableModel(AsproModel model, EditRegisterView view) {

		_model = model;
		_register = _model.getAsproRegisters();
		_view = view;

	}

	public void update(Register reg) {

		// Copies only the description onto the first register with the same ident; without a match
		// nothing changes.
		int idRef = reg.getIdent_register();

		for (Register r : _register) {

			int id = r.getIdent_register();
			if (idRef == id) {

				r.setDescription(reg.getDescription());
				break;
			}
		}
	}

	public void updateRegisters() {

		_register = _model.getAsproRegisters();
	}

	@Override
	public int getRowCount() {

		// The null check reads the model's current list, but the count comes from the list held
		// here, which can differ until updateRegisters runs.
		return _model.getAsproRegisters() != null ? _register.size() : 0;
	}

	@Override
	public int getColumnCount() {

		return 2;
	}

	@Override
	public String getColumnName(int cindex) {

		if (cindex == 0) {
			return "Name";
		} else if (cindex == 1) {
			return "Description";
		} else {
			return "";
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		Register reg = _register.get(rowIndex);
		if (columnIndex == 0) {
			return reg.getName();
		} else if (columnIndex == 1) {
			return reg.getDescription();
		} else {
			return "";
		}
	}
	
	@Override
	public boolean isCellEditable(int rindex, int cindex) {

		return (cindex != 0);
	}

	@Override
	public void insertRowsAt(int rowIndex, int count) {

		// Rows are appended at the end whatever rowIndex is, and their numbers continue from the
		// row count plus one: with 3 rows and count 2 they are R4/free4 and R5/free5.
		int lastIndex = getRowCount() + 1;

		for (int i = 0; i < count; i++) {
			Register r = new Register();
			int indexReg = lastIndex + i;
			r.setName("R" + indexReg);
			r.setDescription("free" + indexReg);
			r.setIdent_table(_model.getTable().getIdent_table());
			_register.add(r);
		}

	}

	@Override
	public int insertColumnsAt(int columnIndex, int count, Class type) {

		return 0;
	}

	@Override
	public void deleteRowsAt(int[] rows) {

		// The list is rebuilt on every call. If any chosen row is R1, the method returns after the
		// message and before removeAll, so no row is deleted, though the list keeps the registers
		// collected before R1.
		_regToDelete = new ArrayList<Register>();

		for (int i = 0; i < rows.length; i++) {
			Register reg = _register.get(rows[i]);

			// the first register can never be removed
			if (reg.getName().equals("R1")) {

				GenericDialog dial = (GenericDialog) _view.getMask().getRootComponent();
				JOptionPane.showMessageDialog(dial, Translator.translate("ASPRO_CANT_SUPPRESS_FIRST_REGISTER_MSG"),
						Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			_regToDelete.add(reg);
		}
		_register.removeAll(_regToDelete);

	}

	@Override
	public void deleteColumnsAt(int[] columns) throws DataAccessException {

	}

	@Override
	public boolean isReadOnlyColumn(int columnIndex) {

		return false;
	}

	@Override
	public void changeColumnName(int columnIndex, String name) {

	}

	@Override
	public boolean isOneColumnReadOnly() {

		return false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {

		return String.class;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		// A null value passes checkValue and then hits the early return, so it is ignored without
		// a message; the column index is not checked, because only column 1 is editable.
		boolean status = checkValue((String) aValue);
		if (!status) {
			JOptionPane.showMessageDialog(_view.getGUI(),
					Translator.translate("ASPRO_EMPTY_OR_DUPLICATE_REGISTER_DESC_MSG"), Translator.translate("ERROR"),
					JOptionPane.ERROR_MESSAGE);
		} else {
			if (aValue == null || aValue.equals("")) {

				return;
			}

			Register reg = _register.get(rowIndex);
			reg.setDescription((String) aValue);
		}
	}

	public boolean checkValue(String value) {

		// The check also covers the register being edited, so entering its current description
		// again is reported as a duplicate.
		if ("".equals(value)) {
			return false;
		}
		for (Register reg : _register) {
			if (reg.getDescription().equals(value)) {
				return false;
			}
		}
		return true;

	}

	@Override
	public void addTableModelListener(TableModelListener listener) {

	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {

	}

	/**
	 * @return the register
	 */
	public List<Register> getRegister() {

		return _register;
	}

	/**
	 * @param register
	 *            the register to set
	 */
	public void setRegister(List<Register> register) {

		this._register = register;
	}

	/**
	 * Replaces the register at row in place; row must be inside the list.
	 */
	public void setRegister(Register r, int row) {

		_register.set(row, r);
	}

	/**
	 * @return the regToDelete
	 */
	public List<Register> getRegToDelete() {

		return _regToDelete;
	}

	/**
	 * @param regToDelete
	 *            the regToDelete to set
	 */
	public void setRegToDelete(List<Register> regToDelete) {

		this._regToDelete = regToDelete;
	}

}
