package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

import ru.telbeza.core.component.spreadsheet.GaiaCell;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.utils.Translator;

public class FindReplaceCtrl extends GUIController {

	private String message_;

	private Pattern pattern_;

	/**************************************************************************
	 * Initialize actions of dialog controller.
	 */
	protected void initActions () {

		FindReplaceDialog gui = (FindReplaceDialog)getGUI();

		// Find combo box has additional listener targets
		this.addTargetAction(this, "doSetFind",
				gui.getFindCombobox().getEditor().getEditorComponent(),
				KeyEvent.class);

		this.addTargetAction(this, "doChangeFind",
				gui.getFindCombobox() , ItemEvent.class);

		// Bound to 'Find'
		this.addTargetAction(this, "doFind", gui.getFindButton());

		// Bound to 'Replace/Find'
		this.addTargetAction(this, "doReplaceFind",
				"checkEnableReplace", gui.getReplaceFindButton(), false);

		// Bound to 'Replace'
		this.addTargetAction(this, "doReplace",
				"checkEnableReplace", gui.getReplaceButton(), false);

		// Bound to 'Replace all'
		this.addTargetAction(this, "doReplaceAll", gui.getReplaceAllButton());

		// Bound to 'Close'
		this.addTargetAction(this, "doClose", gui.getCloseButton());

		// Bound to 'Help'
		this.addTargetAction(this, "doHelp", gui.getHelpButton());


		// Close the dialog by clicking the window's X close button
		gui.addWindowListener(new WindowAdapter() {
			// Routes the window X button through the same passivate path as the Close button.
			public void windowClosing (WindowEvent we) {
				doClose(null);
			}
		});

	} // EO initActions ()

	/**************************************************************************
	 * Enable condition of the 'Replace' and 'Replace/Find' buttons.
	 */
	public boolean checkEnableReplace () {
		FindReplaceModel model = (FindReplaceModel)this.getView().getModel();
		return model.isReplaceValid();
	}

	/**************************************************************************
	 * @param  e KeyEvent
	 * Invalidate the 'Replace' button when the user is modifying the find string
	 * in the combo-box editor.  That is:  without pressing the 'Find' button at
	 * least once.
	 */
	public void doSetFind (KeyEvent e) {
		// Only KEY_TYPED counts as a text change. Pressed and released events arrive here too and
		// are ignored, so arrow keys and similar keys do not invalidate a match.
		if ( e.getID() == KeyEvent.KEY_TYPED ) {
			FindReplaceModel model = (FindReplaceModel)getView().getModel();
			model.setReplaceValid(false);
			this.checkEnable();
		}
	}

	/**************************************************************************
	 * @param e ItemEvent
	 * Invalidate the 'Replace' button when the user is selecting a different
	 * find string from the combo-box list.  That is:  without pressing the
	 * 'Find' button at least once.
	 */
	public void doChangeFind (ItemEvent e) {
		// JComboBox fires DESELECTED for the old item as well. Acting only on SELECTED avoids
		// doing the work twice.
		if ( e.getStateChange() == ItemEvent.SELECTED ) {
			FindReplaceModel model = (FindReplaceModel)getView().getModel();
			model.setReplaceValid(false);
			this.checkEnable();
		}
	}

	/**
	 * @param e ActionEvent
	 * Help button pressed
	 */
	public void doHelp (ActionEvent e) {
		try {
			URL DocURL = DocViewerService.extractTargetLocation(DocViewerService.PDF, SpreadSheet.class.getResource("resources/properties/doc.properties"));
			DocViewerService.instance().view(DocURL, "FindReplaceSection", DocViewerService.PDF);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(getGUI(), ex.getMessage(), Translator.translate("CAN_NOT_OPEN_DOC"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**************************************************************************
	 * @param e ActionEvent
	 * Find button pressed
	 */
	public void doFind (ActionEvent e) {

		FindReplaceModel model = (FindReplaceModel)getView().getModel();
		FindReplaceDialog gui = (FindReplaceDialog)getGUI();
		updateModelFromGUI(gui, model);

		// An empty find string is rejected before searching, because an empty string would match
		// every cell.
		if (model.getFind().length() <= 0) {
			Toolkit.getDefaultToolkit().beep();
			model.setReplaceValid(false);
			gui.getMessageLabel().setText(Translator.translate("ENTER_A_STRING_TO_FIND"));

		} else {

			GaiaCell cell = findCell();
			if (cell == null) {
				Toolkit.getDefaultToolkit().beep();
				model.setReplaceValid(false);
				gui.getMessageLabel().setText(message_);

			} else {

				// A match in a locked cell is still selected, but Replace stays disabled so the
				// locked text is never sent for replacement.
				SpreadSheetTableModel tableModel =
						((FindReplace) getView()).getTableModel();
				boolean cellEditable =
						tableModel.isCellEditable(cell.getRow(), cell.getColumn());
				if (cellEditable) {
					gui.getMessageLabel().setText("");
					model.setReplaceValid(true);
				} else {
					gui.getMessageLabel().setText(
							Translator.translate("THIS_CELL_IS_LOCKED"));
					model.setReplaceValid(false);
				}

				// The match is selected, so the next Find continues from this cell rather than
				// finding it again.
				send ("SELECT_CELL_SIGNAL", cell);
			}

			FindReplaceComboBoxModel comboboxModel =
					(FindReplaceComboBoxModel)gui.getFindCombobox().getModel();
			String find = model.getFind();
			// Adds the string to the history only once, then selects it so the editor keeps
			// showing it.
			if (! comboboxModel.contains(find))
				comboboxModel.addElement(find);
			comboboxModel.setSelectedItem(find);
		}

		this.checkEnable();
	} // EO doFind ()


	/**************************************************************************
	 * @param e ActionEvent
	 * Replace/Find button pressed
	 */
	public void doReplaceFind (ActionEvent e) {

		// The replacement comes first, so the following find starts from the cell just changed.
		doReplace(null);
		doFind (null);
	}


	/**************************************************************************
	 * @param e ActionEvent
	 * Replace button pressed
	 */
	public void doReplace (ActionEvent e) {

		FindReplaceModel model = (FindReplaceModel)getView().getModel();
		FindReplaceDialog gui = (FindReplaceDialog)getGUI();
		FindReplace findReplace = (FindReplace)getView();
		updateModelFromGUI(gui, model);

		SpreadSheetTableModel tableModel = findReplace.getTableModel();
		// Replace acts on whatever cell is currently selected, not on the last match. Editability
		// is checked again because the selection may have changed since Find ran.
		GaiaCell selectedCell = findReplace.getUIAccessor().getSelectedCell();
		if (selectedCell != null) {
			if (tableModel.isCellEditable(selectedCell.getRow(),selectedCell.getColumn()) ) {
				gui.getMessageLabel().setText("");
				send("REPLACE_CELL_SIGNAL", model.getReplace());
			} else {
				Toolkit.getDefaultToolkit().beep();
				gui.getMessageLabel().setText(Translator.translate("NOT_EDITABLE_CELL"));
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
			gui.getMessageLabel().setText(Translator.translate("NO_SELECTED_CELL"));
		}

		// Runs even when nothing was replaced, so the replace string still enters the history.
		keepReplaceString(gui, model);
	} // EO doReplace ()


	/**************************************************************************
	 * @param e ActionEvent
	 * Replace All button pressed
	 */
	public void doReplaceAll (ActionEvent e) {

		FindReplaceModel model = (FindReplaceModel)getView().getModel();
		FindReplaceDialog gui = (FindReplaceDialog)getGUI();

		// The wait cursor is reset at the end of this method. If an exception is thrown in
		// between, the cursor stays as a wait cursor.
		gui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		updateModelFromGUI(gui, model);
		GaiaCell cell;
		int count = 0;

		if (model.getFind().length() <= 0) {
			Toolkit.getDefaultToolkit().beep();
			model.setReplaceValid(false);
			gui.getMessageLabel().setText(Translator.translate("ENTER_A_STRING_TO_FIND"));

		} else {

			while (true) {
				// Counts loop passes, not replacements; the final pass that finds nothing also
				// adds one, so the message below reports count - 1.
				count++;
				cell = findCell();
				if (cell == null)
					break;

				send("SELECT_CELL_SIGNAL", cell);
				// Each pass selects the match and then replaces it, so the next findCell starts
				// after that cell. If a replacement still matches, or the cell is not editable,
				// the loop can revisit cells; a wrap-around search would not end on its own
				// because findCell returns null only when the scan runs off the table.
				doReplace(null);
			}

			Toolkit.getDefaultToolkit().beep();
			model.setReplaceValid(false);
			gui.getMessageLabel().setText(
					(count - 1) + " " + Translator.translate("REPLACED_CELLS"));

			FindReplaceComboBoxModel comboboxModel =
					(FindReplaceComboBoxModel)gui.getFindCombobox().getModel();
			String find = model.getFind();
			if (! comboboxModel.contains(find))
				comboboxModel.addElement(find);
			comboboxModel.setSelectedItem(find);

			this.checkEnable();
		}

		gui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	} // EO doReplaceAll ()


	/**************************************************************************
	 * @param e ActionEvent
	 * Close button pressed
	 */
	public void doClose (ActionEvent e) {

		this.passivate();
	}


	/**************************************************************************
	 * Get parameters of search and replacing from the dialog
	 * @param gui - replace dialog
	 * @param model - replace model
	 */
	private void updateModelFromGUI (
			FindReplaceDialog gui, FindReplaceModel model)
	{

		// A combo box the user never typed in has no selected item: that is an empty find string.
		String find = (String)gui.getFindCombobox().getSelectedItem();
		model.setFind(find == null ? "" : find);

		model.setReplace((String)gui.getReplaceCombobox().getSelectedItem());

		model.setForward(gui.getForwardRadioButton().isSelected());

		model.setByRows(gui.getByRowsRadioButton().isSelected());

		model.setCaseSensitive(gui.getCaseSensitiveCheck().isSelected());
		// When matching ignores case, the find string is stored in lower case. isGoodValue relies
		// on this when it compares against value.toLowerCase(). A regex pattern is kept as typed
		// and compiled case-insensitively instead.
		if (! model.isCaseSensitive() && ! gui.getRegexCheck().isSelected()) {
			model.setFind(model.getFind().toLowerCase());
		}

		model.setWrapSearch(gui.getWrapSearchCheck().isSelected());

		model.setWholeWord(gui.getWholeWordCheck().isSelected());

		model.setRegex(gui.getRegexCheck().isSelected());

	} // EO updateModelFromGUI ()


	/**************************************************************************
	 * Traverse the JTable and return the next cell to be selected.
	 * The find string and search options are taken from the FindReplaceModel.
	 * @return next cell GaiaCell
	 */
	private GaiaCell findCell () {

		FindReplace findReplace = (FindReplace)this.getView();
		FindReplaceModel model = (FindReplaceModel)findReplace.getModel();
		SpreadSheetTableModel tableModel = findReplace.getTableModel();
		GaiaCell selectedCell = findReplace.getUIAccessor().getSelectedCell();

		int rowCount = tableModel.getRowCount();
		int colCount = tableModel.getColumnCount();

		String find = model.getFind();

		boolean forward = model.isForward();

		// With no selection, the start is one step before the first cell, or one step after the
		// last cell going backward. The scans begin one step past it, so (0,0) going forward, or
		// the bottom-right cell going backward, is tested first.
		if (selectedCell == null) {
			if (forward) {
				selectedCell = model.isByRows() ? new GaiaCell(0, -1, null) : new GaiaCell(-1, 0, null);
			}
			else {
				// On an empty table the backward loops end at once.
				selectedCell = model.isByRows() ? new GaiaCell(rowCount-1, colCount, null)
						: new GaiaCell(rowCount, colCount-1, null);
			}
		}

		// pattern_ is rebuilt on every call while regex is on. isGoodValue uses it without a null
		// check, so that method must only run after this point.
		if (model.isRegex()) {
			try {
				pattern_ = model.isCaseSensitive() ? Pattern.compile(find)
						: Pattern.compile(find, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			} catch (PatternSyntaxException pse) {
				message_ = Translator.translate("REGEX_NOT_VALID");
				return null;
			}
		}

		int i, j;

		// Scan starting next to the selected cell
			if (forward) {
				if (model.isByRows()) {
					i = selectedCell.getRow();
					j = selectedCell.getColumn() + 1;
					while (i < rowCount) {
						while (j < colCount) {
							if ( isGoodValue(tableModel, model, i, j) )
								return new GaiaCell(i, j, null);
							j++;
						}
						// Resetting j to 0 only after the first row means only the first row
						// starts right after the selected column.
						i++; j = 0;
					}
				}
				else {
					i = selectedCell.getRow() + 1;
					j = selectedCell.getColumn();
					while (j < colCount ) {
						while (i < rowCount ) {
							if ( isGoodValue(tableModel, model, i, j) )
								return new GaiaCell(i, j, null);
							i++;
						}
						j++; i = 0;
					}
				}
			}
			else { // backward
				if (model.isByRows()) {
					i = selectedCell.getRow();
					j = selectedCell.getColumn() - 1;
					while (i >= 0) {
						while (j >= 0) {
							if ( isGoodValue(tableModel, model, i, j) )
								return new GaiaCell(i, j, null);
							j--;
						}
						i--; j = colCount-1;
					}
				}
				else {
					i = selectedCell.getRow() - 1;
					j = selectedCell.getColumn();
					while (j >= 0) {
						while (i >= 0) {
							if ( isGoodValue(tableModel, model, i, j) )
								return new GaiaCell(i, j, null);
							i--;
						}
						j--; i = rowCount-1;
					}
				}
			}

		// Left for doFind to show, since returning null alone cannot tell "not found" apart from a
		// bad pattern.
		message_ = Translator.translate("STRING_NOT_FOUND");
		return null;
	} // EO findCell ()


	/**************************************************************************
	 * Test data for compliance with search request
	 */
	private boolean isGoodValue (SpreadSheetTableModel tableModel,
			FindReplaceModel model, int row, int col) {

		// Throws if the data value is null; every cell must hold a non-null value.
		String value = tableModel.getDataValueAt(row, col).toString();
		if (model.isRegex()) {
			// With regex, "whole word" means the pattern must match the entire cell text, not just
			// a word inside it.
			if (model.isWholeWord()) {
				if (pattern_.matcher(value).matches()) return true;
			} else {
				if (pattern_.matcher(value).find()) return true;
			}
		} else {
			if (model.isCaseSensitive()) {
				if (model.isWholeWord()) {
					if (model.getFind().equals(value)) return true;
				} else {
					if (value.indexOf(model.getFind()) >= 0) return true;
				}
			} else {
				if (model.isWholeWord()) {
					// find is already lower case here, so whole-cell equality ignores case on both
					// sides.
					if (model.getFind().equalsIgnoreCase(value)) return true;
				} else {
					if (value.toLowerCase().indexOf(model.getFind())>=0) return true;
				}
			}
		}
		return false;
	}


	/**************************************************************************
	 * Add the replace string to the combo box list if absent and select it
	 */
	private void keepReplaceString (FindReplaceDialog gui, FindReplaceModel model) {

		FindReplaceComboBoxModel comboboxModel =
				(FindReplaceComboBoxModel)gui.getReplaceCombobox().getModel();
		String replace = model.getReplace();
		if (! comboboxModel.contains(replace))
			comboboxModel.addElement(replace);
		comboboxModel.setSelectedItem(replace);

	}

} // EO FindReplaceCtrl class
