package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;

/**
 * This class is a dialog to go to a line.
 * It is instantiated by the {@link GoToLine} class.
 * <p>
 * ControllerI : {@link GoToLineCtrl}.<br>
 * 
 * @see GoToLine
 */
public class GoToLineDialog extends GenericDialog {
	private JLabel	enterLineLabel_;
	private IntegerTextField lineNumberTextField_;

	/**
	 * Constructs a new instance with the Dialog that will own the Dialog,
	 * its title and its modality.
	 *
	 * @param owner the Dialog from which the dialog is displayed.
	 * @param title the String to display in the dialog's title bar.
	 * @param modal specifies whether dialog blocks user input to other top-level windows when shown (modal dialog).
	 * @throws java.awt.HeadlessException if GraphicsEnvironment.isHeadless() returns true.
	 */
	public GoToLineDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	/**
	 * Constructs a new instance with the Frame that will own the Frame,
	 * its title, and its modality.
	 *
	 * @param owner the Frame from which the dialog is displayed.
	 * @param title the String to display in the dialog's title bar.
	 * @param modal specifies whether dialog blocks user input to other top-level windows when shown (modal dialog).
	 * @throws java.awt.HeadlessException if GraphicsEnvironment.isHeadless() returns true.
	 */
	public GoToLineDialog(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	/**
	 * Returns the {@link javax.swing.JLabel} used to display the enter line message.
	 * 
	 * @return the {@link javax.swing.JLabel}.
	 */
	public JLabel getEnterLineLabel() {
		return enterLineLabel_;
	}

	/**
	 * Returns the {@link IntegerTextField} in which the line number is entered.
	 * 
	 * @return the {@link IntegerTextField}.
	 */
	public IntegerTextField getLineNumberTextField() {
		return lineNumberTextField_;
	}

	/**
	 * The apply button is hidden, leaving only the OK path, where the controller validates the
	 * line and sends the signal.
	 */
	private void initComponents() {
		// hide the apply button
		getApplyButton().setVisible(false);

		// create the center component for the dialog
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		
		// enter line label
		enterLineLabel_ = new JLabel();
		c.gridx = 0;
		c.gridy = 0;
		centerPanel.add(enterLineLabel_, c);
		
		// text field for line number
		lineNumberTextField_ = new IntegerTextField();
		// Fixed width keeps the field usable even though it starts empty; pack() in
		// GoToLine.updateView honours this size.
		lineNumberTextField_.setPreferredSize(new Dimension(150, 24));
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(6, 0, 0, 0);
		centerPanel.add(lineNumberTextField_, c);
		
		setCenterComponent(centerPanel);
	}
}
