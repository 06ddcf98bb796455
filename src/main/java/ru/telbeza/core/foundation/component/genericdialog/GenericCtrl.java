package ru.telbeza.core.foundation.component.genericdialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.utils.Translator;

/**
 * <h3>GenericCtrl </h3>
 * <p>This is controller for generic dialog (<code>GenericDialog</code>). This controller is associate with 
 * <code>GenericDialog</code> GUI</p>
 * 
 */
public class GenericCtrl extends GUIController {
	private static final Logger LOGGER = Logger.getLogger(GenericCtrl.class);

	private String message_ = "Sorry, no help is available at the moment";
	private ValidatorI validator_;
	/**
	 * Closing the window through the title bar goes through the same path as the Cancel button.
	 */
	private WindowListener windowListener_ = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			doCancel(null);
		}
	};

	/**
	 * Creates a GenericCtrl
	 */
	public GenericCtrl() {
	}

	/**
	 * Creates a GenericCtrl
	 */
	public GenericCtrl(GUIComponent parGUI) {
		super(parGUI);
	}

	/**
	 * Wires the four dialog buttons to the do* methods, using the checkEnable* methods as their
	 * enable checks, and binds Escape to cancel and Enter to OK anywhere in the focused window.
	 */
	public void initActions() {
		// connection action/target
		GenericDialog gd = (GenericDialog) getGUI();
		addTargetAction(this, "doOk", "checkEnableOk", gd.getOkButton(), false);
		addTargetAction(this, "doApply", "checkEnableApply", gd.getApplyButton(), false);
		addTargetAction(this, "doCancel", "checkEnableCancel", gd.getCancelButton(), false);
		addTargetAction(this, "doHelp", "checkEnableHelp", gd.getHelpButton(), false);

		// connection window event
		gd.addWindowListener(windowListener_);

		// Add keyboard action
		KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		gd.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doCancel(evt);
			}
		}, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Enter calls doOk directly, so validation still runs before the dialog closes.
		gd.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doOk(evt);
			}
		}, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Default implementation for <code>ok</code> action. This method return allways <code>true</code><br>
	 * 
	 * @return <code>true</code>
	 */
	public boolean checkEnableOk() {
		return true;
	}

	/**
	 * Default implementation for <code>apply</code> action. This method return allways <code>true</code><br>
	 * 
	 * @return <code>true</code>
	 */
	public boolean checkEnableApply() {
		return true;
	}

	/**
	 * Default implementation for <code>cancel</code> action. This method return allways <code>true</code><br>
	 * 
	 * @return <code>true</code>
	 */
	public boolean checkEnableCancel() {
		return true;
	}

	/**
	 * Default implementation for <code>help</code> action. This method return allways <code>true</code><br>
	 * 
	 * @return <code>true</code>
	 */
	public boolean checkEnableHelp() {
		return true;
	}

	/**
	 * Target method associate with <code>OK</code> dialog buttons. Default implementation close dialog. 
	 * @param evt
	 */
	public void doOk(ActionEvent evt) {
		// The dialog stays open while the validator rejects its fields.
		if (validate()) {
			dispose();
		}
	}

	/**
	 * Target method associate with <code>Apply</code> dialog buttons.
	 * @param evt
	 */
	public void doApply(ActionEvent evt) {
		// to be overloaded !
		LOGGER.warn("Apply Action not implemented");
	}

	/**
	 * Target method associate with <code>Cancel</code> dialog buttons. Default implementation close dialog. 
	 * @param evt
	 */
	public void doCancel(ActionEvent evt) {
		dispose();
	}

	/**
	 * Target method associate with <code>Help</code> dialog buttons. A message box is display. 
	 * @param evt
	 */
	public void doHelp(ActionEvent evt) {
		// Assumes the event source is a JButton; calling this with a null event, or from a key
		// binding, would fail on the cast.
		JOptionPane.showConfirmDialog((JButton) evt.getSource(), message_,
				Translator.translate("HELP"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Return the help message
	 * @return a String
	 */
	public String getMessage() {
		return message_;
	}

	/**
	 * Set the help message. The help message is display when user request help (press the help button)
	 * @param parMessage
	 */
	public void setMessage(String parMessage) {
		message_ = parMessage;
	}

	/**
	 * Returns true when no validator is set, otherwise the result of the validator.
	 */
	protected boolean validate() {
		// Returns true when no validator is set, so OK always closes in that case.
		return validator_ == null || validator_.validate();
	}

	protected ValidatorI getValidator() {
		return validator_;
	}

	protected void setValidator(ValidatorI parValidator) {
		this.validator_ = parValidator;
	}

	/**
	 * Removes the closing listener before passivating, so a later window close does not run
	 * doCancel a second time.
	 */
	private void dispose() {
		GenericDialog gd = (GenericDialog) getGUI();
		if (windowListener_ != null) gd.removeWindowListener(windowListener_);
		passivate();
	}


}
