/*
 * Binds Ctrl+C, Ctrl+V and Ctrl+Z on a JTable to copy, paste and undo. Copy turns a contiguous
 * selection into tab-separated text on the clipboard. Paste first checks the whole block without
 * writing anything (space, lock column, profile locks, R1 rules), then locks free profiles through
 * the "DATA" service. It then sorts each cell into insert, update or delete lists and records the
 * inverse values in the undo fields. Undo reads those fields, checks and takes locks by the same
 * rule, and sends the inverse operations, so it acts only after a paste has filled them.
 */
package ru.telbeza.planner.component.common;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.component.aspro.controllers.AsproTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

/**
 * The Class ExcelAdapter enables a vnd.ms-excel like copy/paste
 * feature on a jtable. The user selects a cell, or
 * a range of cells and hits ctrl+c. Then selects the cell
 * on a destination jtable(can be the same table) and
 * hits ctrl+v. If the senario is Excel -->jtable, then
 * the data should be tab separated and lined by rows.[CR][LF] or [LF] will do.
 */
@SuppressWarnings("unchecked")
public class ExcelAdapter implements ActionListener {
	private String rowstring, value;
	private StringSelection stsel;
	private JTable table;
	
	/**
	 * Undo state rebuilt by each paste: old values to reinsert, old values to rewrite, newly
	 * inserted values to delete, and profiles with their former names; undoUpdateValues being null
	 * means there is nothing to undo.
	 */
	private ArrayList<GValue> undoUpdateValues = null;
	private ArrayList<GValue> undoDeleteValues = null;
	private ArrayList<GValue> undoInsertValues = null;
	private ArrayList<Profil> undoUpdateProfiles = null;
	
	private AsproTableView _view = null;
	private AsproModel _model = null;
	private AsproTableController _controller;
	private Clipboard clipboard_;
	
	/**
	 * True only when the system property planner.exceladapter.clipboard equals "selection"; an
	 * absent property or any other value selects the system clipboard.
	 */
	private static final boolean USE_SYSTEM_SELECTION_OVER_CLIPBOARD = System.getProperty("planner.exceladapter.clipboard", "clipboard").equals("selection");
	private static final Logger LOGGER = Logger.getLogger(ExcelAdapter.class);

	/**
	 * Instantiates a new excel adapter.
	 *
	 * @param myJTable The table to attach this to
	 * 
	 * 
	 * @throws HeadlessException if the environment has no display
	 */
	public ExcelAdapter(JTable myJTable, AsproModel model, AsproTableView view, AsproTableController controller) {
		table = myJTable;
		_model = model;
		_view = view;
		_controller = controller;
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		// Identifying the copy KeyStroke user can modify this
		// to copy on some other Key combination.
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		// Identifying the Paste KeyStroke user can modify this
		//to copy on some other Key combination.
		KeyStroke undo = KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, false);
		// Identifying the undo KeyStroke user can modify this 
		// to undo on some other Key combination.
		
		table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		// Registered WHEN_FOCUSED, so the shortcuts fire only while the table itself has focus;
		// the command strings given here are the ones actionPerformed compares against.
		table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Undo", undo, JComponent.WHEN_FOCUSED);
		
		if (USE_SYSTEM_SELECTION_OVER_CLIPBOARD) {
		    clipboard_ = Toolkit.getDefaultToolkit().getSystemSelection(); 
		}	
		
		// getSystemSelection returns null on platforms without a system selection, so the system
		// clipboard is used there even when the selection was requested.
		if (clipboard_ == null) {
		    clipboard_ = Toolkit.getDefaultToolkit().getSystemClipboard();
		}
	}

	 public JTable getJTable() {
	    
	    return table;
	}	
	
	public void setJTable(JTable jTable) {
	    
	    table = jTable;
	}	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().compareTo("Copy") == 0) {
			StringBuffer sbf = new StringBuffer();
			// Check to ensure we have selected only a conting block of  
			// cells
			int numcols = table.getSelectedColumnCount();
			int numrows = table.getSelectedRowCount();
			int[] rowsselected = table.getSelectedRows();
			int[] colsselected = table.getSelectedColumns();
			// A block is contiguous when the span equals count minus one and the index arrays hold
			// count entries. Rows {2,3,4} give 3-1 == 4-2 and pass; rows {2,4} give 2-1 != 4-2 and
			// are rejected with a dialog. Columns are checked the same way.
			if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] 
			       && numrows == rowsselected.length) 
                    && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0] 
                                                                                    && numcols == colsselected.length))) {
				JOptionPane.showMessageDialog(null, Translator.translate("INVALID_COPY_SELECTION"),
						Translator.translate("INVALID_COPY_SELECTION"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Cells are joined by tabs and every row ends with a newline, so a 2x2 block copies as
			// "a\tb\nc\td\n".
			for (int i = 0; i < numrows; i++) {
				for (int j = 0; j < numcols; j++) {
					// A null cell is appended as empty text.
					Object cellValue = table.getValueAt(rowsselected[i], colsselected[j]);
					sbf.append(cellValue == null ? "" : cellValue);
					if (j < numcols - 1) {
						sbf.append("\t");
					}
				}
				sbf.append("\n");
			}
			stsel = new StringSelection(sbf.toString());
			clipboard_.setContents(stsel, null);
		}
		if (e.getActionCommand().compareTo("Paste") == 0) {
			try {
				// The paste anchor is the first selected row and column; with no selection,
				// reading index 0 throws and the outer catch only logs it.
				int startRow = table.getSelectedRows()[0];
				// first select cell
				int startCol = table.getSelectedColumns()[0];
				// first select cell
				boolean isLocked = false;
				boolean isLockColumn = false;
				boolean isNotComplet = false;
				boolean isFisrtColumn = false;
				Transferable transferable = clipboard_.getContents(this);
				if (transferable == null) {
					displayErrorMessage(Translator.translate("NO_TRANSFERABLE_DATA_IN_CLIPBOARD"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				String trstring = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				if (trstring == null) {
					displayErrorMessage(Translator.translate("NO_TRANSFERABLE_DATA_IN_CLIPBOARD"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				// String.split drops trailing empty strings, so the final newline written by copy
				// adds no extra row, and trailing tabs add no cells ("a\t\t" pastes one cell).
				String[] rows = trstring.split("\n");
				//checking access rights
				List<Profil> lockProfiles = new ArrayList<Profil>();
				// View position of model column 0, the lock column, whose cell holds the lock
				// owner of that row's profile.
				int fisrtCol = table.convertColumnIndexToView(0);
			
				// First pass only validates and gathers the profiles to lock. A row past the table
				// end stops the whole scan, but the column-level breaks only end the current row,
				// so later rows can still set flags.
				for (int i = 0, length = rows.length; i < length; i++) {
					
					String[] vals = rows[i].split("\t");
					int ncol = vals.length;
					
					if (startRow + i >= table.getRowCount()) {
					
						isNotComplet = true;
						break;
					}
					
					// An empty lock cell means the row is free and its profile must be locked
					// before writing; a lock held by the application user is accepted as is.
					if (table.getValueAt(startRow + i, fisrtCol).equals("")) {
						// Converts the view row to a model row so the locked profile is the right
						// one after sorting.
						int indexRow = _view.getSortTableModel().getIndexRVAt(startRow + i);
						lockProfiles.add(_model.getProfile(indexRow));
					} else {
						if (!table.getValueAt(startRow + i, fisrtCol).equals(_view.getUser())) {
							isLocked = true;
							break;
						}
					}
					
					for (int j = 0; j < ncol; j++) {
						
						int k = startCol + j;
						
						if (k >= table.getColumnCount()) {
							isNotComplet = true;
							break;
						}
						
						int colModel = table.convertColumnIndexToModel(k);
						
						// Model column 0 is the lock column and cannot receive data; pasting into
						// model column 1 brings in the extra checks below.
						if (colModel == 0) {
							isLockColumn = true;
							break;
						}
						
						if (colModel == 1) {
							isFisrtColumn = true;
						}					
					}
				}
				
				// The flags are reported in this order, so a foreign lock is shown even when space
				// also runs out.
				if (isLocked) {
					displayErrorMessage(Translator.
							translate("CANNOT_PASTE_DATA_SOME_PROFILIES_A_LOCKED_BY_ANOTHER_USER"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (isLockColumn) { 
					displayErrorMessage(Translator.translate("CANNOT_PASTE_DATA_FIRST_COLUMN_OF_TABLE_ISNT_EDITABLE"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (isNotComplet) {
					displayErrorMessage(Translator.translate("CANNOT_PASTE_DATA_THERE_ISNT_ENOUGH_SPACE_FOR_DATA"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (isFisrtColumn) {
					
					// Pasting into model column 1 is allowed only when getIdentAssociation returns
					// -1, and then only after the user answers OK to the warning.
					if (_model.getIdentAssociation() != -1) {
						displayErrorMessage(Translator.translate("CANNOT_CHANGE_REGISTER_1VALUE"),
								Translator.translate("INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {
						
						if (JOptionPane.showConfirmDialog((Component)
								_view.getMask().getRootComponent(), 
								Translator.translate("WARNING_PROFILE_NAMES_R1_WILL_BE_CHANGED")) != JOptionPane.OK_OPTION) {
						    
						    return;
						}		
					}
				}
				
				try {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					// Only profiles whose lock cell was empty are locked here; rows already held
					// by the user are not relocked. A failure stops the paste before isCopy is
					// set.
					dataservice.lock("" + _model.getNodeTable().getId(), lockProfiles);	
				} catch (Exception ex) {
					displayErrorMessage(Translator.translate("CANNOT_COPY_DATA_LOCK_PROBLEM"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				// isCopy stays true while the service calls below run and is reset both after them
				// and in the catch.
				_controller.setIsCopy(true);
				undoUpdateValues = new ArrayList<GValue>();
				undoDeleteValues = new ArrayList<GValue>();
				undoInsertValues = new ArrayList<GValue>();
				undoUpdateProfiles = new ArrayList<Profil>();
				List<GValue> insert = new ArrayList<GValue>();
				List<GValue> update = new ArrayList<GValue>();
				List<GValue> delete = new ArrayList<GValue>();
				List<Profil> updateProfiles = new ArrayList<Profil>();
				
				
				for (int i = 0; i < rows.length; i++) {
					rowstring = rows[i];
					String[] vals = rowstring.split("\t");
					
					for (int j = 0; j < vals.length; j++) {
						value = vals[j];
						if (startRow + i < table.getRowCount() && startCol + j < table.getColumnCount()) {
							int indR = startRow + i;
							int indC = startCol + j;
							int indexRow = _view.getSortTableModel().getIndexRVAt(indR);
							
							// Stops mid-paste without sending anything; the undo lists are dropped,
							// isCopy is reset and the profiles locked for this paste are released.
							if (indexRow == -1) {
								abortPaste(lockProfiles);
								return;
							}
							
							int indexCol = table.convertColumnIndexToModel(indC);
							Profil pr = _view.getProfile(indexRow);
							// Register index is the model column minus one, because model column 0
							// is the lock column; model column 3, for example, reads register 2.
							Register reg = _view.getRegister(indexCol - 1);
							
							if (reg == null) {
							    abortPaste(lockProfiles);
							    return;
							}
							
							// A value pasted into register R1 renames the profile: the new name
							// goes to updateProfiles and a copy carrying the current name goes to
							// undoUpdateProfiles. A blank R1 value aborts the paste.
							if (reg.getName().equals("R1")) {
								
								if (value.trim().equals("")) {
									displayErrorMessage(Translator.translate("CANNOT_COPY_DATA_FIRST_REGISTER_VALUE_ISNT_EMPTY"),
											Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
									abortPaste(lockProfiles);
									return;
								} else {							
									Profil profilToChange = new Profil();
									profilToChange.setName(value);
									profilToChange.setIdent_profile(pr.getIdent_profile());
									profilToChange.setIdent_table(pr.getIdent_table());
									updateProfiles.add(profilToChange);
								
									Profil oldProfile = new Profil();
									oldProfile.setIdent_profile(pr.getIdent_profile());
									oldProfile.setIdent_table(pr.getIdent_table());
									oldProfile.setName(pr.getName());
								
									undoUpdateProfiles.add(oldProfile);
								}
							}
							
							GValue val = new GValue();
							val.setIdent_profile(pr.getIdent_profile());
							val.setIdent_register(reg.getIdent_register());
							val.setIdent_table(pr.getIdent_table());
							val.setValue(value);

							GValue valOld;
							String oldValue = (String) table.getValueAt(indR, indC);
						
							// An old non-empty cell pasted with "" is deleted and its old value
							// kept for reinsertion, so "5" overwritten by "" is reinserted as "5"
							// on undo. A non-empty new value becomes an update with the old value
							// kept. An empty old cell with a non-blank value is inserted and kept
							// for deletion; a blank value there does nothing. The test here is
							// strict equals(""), so "  " over an existing value counts as an
							// update.
							if (oldValue != null && !oldValue.isEmpty()) {
								valOld = new GValue();
								valOld.setIdent_profile(pr.getIdent_profile());
								valOld.setIdent_register(reg.getIdent_register());
								valOld.setIdent_table(pr.getIdent_table());
								valOld.setValue(oldValue);
									
								if (value.equals("")) {
									delete.add(val);
									undoInsertValues.add(valOld);
								} else {
									update.add(val);							
									undoUpdateValues.add(valOld);
								}
								
								undoUpdateValues.add(valOld);
							} else {
								if (!value.trim().isEmpty()) {
									insert.add(val);
									undoDeleteValues.add(val);
								}																	
							}
						}
					}
				}
				
				// Changes go out in the order insert, update, delete, then profile renames; empty
				// lists are skipped.
				if (insert != null && !insert.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.insert(insert);
				}

				if (update != null && !update.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.update(update);
				}
				
				if (delete != null && !delete.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.delete(delete);
				}
				
				if (updateProfiles != null && !updateProfiles.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.update(updateProfiles);
				}
				
				_controller.setIsCopy(false);
			} catch (Exception ex) {
				_controller.setIsCopy(false);
				LOGGER.error("Excel adpater error, command paste", ex);
			}
		}
		if (e.getActionCommand().compareTo("Undo") == 0) {
			try {
				
				// Null after an undo or an aborted paste, so pressing Ctrl+Z again does nothing
				// until the next paste.
				if (undoUpdateValues == null) { 
					return;
				}
				
				ArrayList<Profil> lockProfiles = new ArrayList<Profil>();
				boolean isLocked = false;
				
				// Applies the paste lock rule to the profiles of rewritten values and then of
				// inserted values; a conflict in either loop shows a dialog before anything is
				// locked or sent.
				for (int i = 0; i < undoUpdateValues.size(); i++) {
					GValue valOld = undoUpdateValues.get(i);
					Profil pr = _view.getProfileByIdent(valOld.getIdent_profile());
					// Profiles must be free or held by the application user, the same rule as
					// paste.
					String lock = _model.getProfileLock(pr);

					if (lock.equals("")) {
						lockProfiles.add(pr);
					} else {
						if (!lock.equals(_view.getUser())) {
							isLocked = true;
							break;
						}
					}
				}
				
				for (int i = 0; i < undoDeleteValues.size(); i++) {
					GValue valOld = undoDeleteValues.get(i);
					Profil pr = _view.getProfileByIdent(valOld.getIdent_profile());
					String lock = _model.getProfileLock(pr);
					
					if (lock.equals("")) { 
						lockProfiles.add(pr);
					} else {
						if (!lock.equals(_view.getUser())) {
							isLocked = true;
							break;
						}
					}
				}

				if (isLocked) {
					displayErrorMessage(Translator.
							translate("CANNOT_UNDO_DATA_SOME_PROFILIES_A_LOCKED_BY_ANOTHER_USER"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				try {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.lock("" + _view.getAsproModel().getNodeTable().getId(), lockProfiles);	
				} catch (Exception ex) {
					displayErrorMessage(Translator.translate("CANNOT_UNDO_DATA_LOCK_PROBLEM"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				_controller.setIsUndo(true);
				
				// The inverse of paste: reinsert deleted cells, rewrite updated ones, delete
				// inserted ones, then restore the former profile names.
				if (undoInsertValues != null && !undoInsertValues.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.insert(undoInsertValues);
				}
				
				if (undoUpdateValues != null && !undoUpdateValues.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.update(undoUpdateValues);
				}
				
				if (undoDeleteValues != null && !undoDeleteValues.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.delete(undoDeleteValues);
				}

				if (undoUpdateProfiles != null && !undoUpdateProfiles.isEmpty()) {
					DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.update(undoUpdateProfiles);
				}

				undoUpdateValues = null;
				_controller.setIsUndo(false);
			} catch (Exception ex) {
				_controller.setIsUndo(false);
				LOGGER.error("Excel Adapter error", ex);
			}
		}
	}

	/**
	 * Ends a paste stopped before anything was sent: no undo, copy flag reset, and the profiles
	 * locked for it unlocked again.
	 */
	private void abortPaste(List<Profil> lockProfiles) {
		// Clears the pending undo and unlocks the collected profiles, using the same table id as
		// the lock call in paste.
		_controller.setIsCopy(false);
		undoUpdateValues = null;
		DataServiceI dataservice = (DataServiceI) _controller.getContext().getInput(ServiceManager.class).get("DATA");
		dataservice.unlock("" + _model.getNodeTable().getId(), lockProfiles);
	}

    /**
	 * <p>
	 * Affiche un message dans une boîte de dialogue.
	 * </p>
	 * 
	 * @param message
	 *            le message
	 * @param title
	 *            le titre
	 * @param messageType
	 *            le type de message.
	 */
    private void displayErrorMessage(String message, String title, int messageType) {

		// The dialog is parented on the mask's root component, so it is positioned over that
		// window instead of the screen.
		JOptionPane.showMessageDialog((Component)
				_view.getMask().getRootComponent(), message, title, messageType);
	} 

}
