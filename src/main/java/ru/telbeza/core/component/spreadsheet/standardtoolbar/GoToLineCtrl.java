package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.utils.Translator;

/**
 * This class is the controller of the {@link GoToLine} class.
 * It asks to go to a line when the ok button is pushed.
 * 
 * @see GoToLine
 * @see GoToLineDialog
 */
public class GoToLineCtrl extends GenericCtrl {
	/**
	 * Sends a signal to go to the selected line if everything is OK,
	 * <br>displays a warning if not.
	 */
	@Override
	public void doOk(ActionEvent e) {
		GoToLineDialog gui = (GoToLineDialog) getGUI();
		GoToLine view = (GoToLine) getView();
		// Empty or non-numeric text, as in the cleared field, gets the warning for a line below 1.
		int line;
		try {
			line = Integer.parseInt(gui.getLineNumberTextField().getText());
		} catch (NumberFormatException ex) {
			line = 0;
		}

		// The range is 1 to nbLines inclusive, matching the "(1..n)" prompt.
		if (line <= 0) { // verify if the value is correct
			JOptionPane.showMessageDialog(
					gui,
					Translator.translate("THE_LINE_NUMBER_MUST_BE_GREATER_THAN_0"),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);

			return; // do not proceed
		}

		if (line > view.getNbLines()) { // verify if the value is correct
			JOptionPane.showMessageDialog(
					gui,
					Translator.translate("THE_LINE_NUMBER_MUST_BE_LESS_THAN") + " " + view.getNbLines() + ".",
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);

			return; // do not proceed
		}

		// Converts to a zero-based index: entering 1 sends 0, and entering nbLines sends nbLines -
		// 1.
		send(GoToLine.GO_TO_LINE_SIGNAL, line - 1);

		// close the dialog
		super.doOk(e);
	}
}
