package ru.telbeza.core.component.databoard.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.utils.Translator;

/**
 * This dialog displays controls to check data before paste them in another data store.
 * It contains a spreadsheet to display check results for each dataset.
 * 
 */
public class CheckDataDialog extends GenericDialog {
	
	/**
	 * The center panel containing the spreadsheet.
	 */
	JPanel centerComponent_;
	
	/**
	 * Basic constructor.
	 * @throws HeadlessException
	 * 			  if GraphicsEnvironment.isHeadless returns true
	 */
	public CheckDataDialog() throws HeadlessException {
		super();
		initComponents();
	}

	/**
	 * @throws HeadlessException
	 * 			  if GraphicsEnvironment.isHeadless returns true
	 * @see javax.swing.JDialog#JDialog(java.awt.Dialog, java.lang.String, boolean)
	 */
	public CheckDataDialog(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	/**
	 * @throws HeadlessException
	 * 			  if GraphicsEnvironment.isHeadless returns true
	 * @see javax.swing.JDialog#JDialog(java.awt.Frame, java.lang.String, boolean)
	 */
	public CheckDataDialog(Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	/**
	 * Sets the component that contains the check results (spreadsheet)
	 * to be displayed in the center area of the check data dialog.
	 * @param ssCompo
	 * 		  spreadsheet component to put in the center.
	 */
	public void setSpreadSheetComponent(Component ssCompo) {

		// Placed in the center of the panel whose north area holds the instruction label; a second
		// call takes that center slot instead.
		centerComponent_.add(ssCompo,BorderLayout.CENTER);
		
	}

	/**
	 * Creates some component and hide buttons which are not used.
	 */
	private void initComponents() {
		centerComponent_ = new JPanel(new BorderLayout());
		JLabel label = new JLabel(Translator.translate("CHECK_SELECTED_DATA_BEFORE_PASTE_THEM"));
		centerComponent_.add(label,BorderLayout.NORTH);
		setCenterComponent(centerComponent_);
		// Help is hidden, Ok pastes the rows that passed, and Apply re-runs the check.
		getHelpButton().setVisible(false);
		getOkButton().setText(Translator.translate("PASTE_VALID_DATA"));
		getApplyButton().setText(Translator.translate("RE_CHECK"));
	}
}
