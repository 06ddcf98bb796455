/*
 * A JDialog whose content pane uses a BorderLayout, with a fixed row of four buttons along the
 * bottom and up to four caller-supplied components in the centre, west, east and north regions.
 * Every constructor calls the matching JDialog constructor first and then initComponents, so the
 * buttons exist before any getter is used. A controller fetches the buttons through the getters to
 * attach its actions. The side-component setters both remember a component and place it in its
 * region.
 */
package ru.telbeza.core.foundation.component.genericdialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import ru.telbeza.utils.Translator;

/**
 * <h3>GenericDialog</h3>
 * <p>GenericDialog is a simple generic graphic dialog (<code>JDialog</code> subclass.<br>
 * The dialog contains 4 buttons : OK, CANCEL, APPLY, HELP, a main panel (center) and three optionnal 
 * panel : left : at left side of main panel<br> 
 * 		   right: at right side of main panel<br>
 * 		   north: at top side of main panel<br>
 * This is a simple Graphic component to decorate <code>JPanel</code>
 * <p><strong>{@link GenericCtrl}</strong> is defined as controller
 * </p>
 * 
 */
public class GenericDialog extends JDialog {

	/**
	 * Holds the latest component passed to the matching setter, so the matching remove method
	 * knows what to take out of the content pane.
	 */
	private Component centerComponent_;
	private Component leftComponent_;
	private Component rightComponent_;
	private Component northComponent_;
	/**
	 * Created and added to the button row in initComponents; the getters hand these buttons to the
	 * controller for action wiring.
	 */
	private JButton okButton_;
	private JButton applyButton_;
	private JButton cancelButton_;
	private JButton helpButton_;

	public GenericDialog() throws HeadlessException {
		super();
		initComponents();
	}

	public GenericDialog(Dialog owner) throws HeadlessException {
		super(owner);
		initComponents();
	}

	public GenericDialog(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		initComponents();
	}

	public GenericDialog(Frame owner) throws HeadlessException {
		super(owner);
		initComponents();
	}

	public GenericDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		initComponents();
	}

	public GenericDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		initComponents();
	}

	public GenericDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	public GenericDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		initComponents();
	}

	public GenericDialog(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	public GenericDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc)
			throws HeadlessException {
		super(owner, title, modal, gc);
		initComponents();
	}

	public GenericDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		initComponents();
	}

	public JButton getApplyButton() {
		return applyButton_;
	}

	public JButton getCancelButton() {
		return cancelButton_;
	}

	public JButton getHelpButton() {
		return helpButton_;
	}

	public JButton getOkButton() {
		return okButton_;
	}

	/**
	 * @return Returns the centerComponent.
	 */
	public Component getCenterComponent() {
		return centerComponent_;
	}

	/**
	 * @return Returns the leftComponent.
	 */
	public Component getLeftComponent() {
		return leftComponent_;
	}

	/**
	 * @return Returns the rightComponent.
	 */
	public Component getRightComponent() {
		return rightComponent_;
	}

	public Component getNorthComponent() {
		return northComponent_;
	}

	/**
	 * Only replaces the stored reference: the new button is not added to the button row, and the
	 * button created in initComponents stays on screen.
	 */
	public void setApplyButton(JButton parButton) {
		applyButton_ = parButton;
	}

	public void setCancelButton(JButton parButton) {
		cancelButton_ = parButton;
	}

	public void setHelpButton(JButton parButton) {
		helpButton_ = parButton;
	}

	public void setOkButton(JButton parButton) {
		okButton_ = parButton;
	}

	/**
	 * @param parComponent 
	 *            Specify the new centerComponent. 
	 */
	public void setCenterComponent(Component parComponent) {
		// Stores the component and adds it under BorderLayout.CENTER; the left, right and north
		// setters do the same for WEST, EAST and NORTH.
		centerComponent_ = parComponent;
		getContentPane().add(centerComponent_, BorderLayout.CENTER);
	}

	/**
	 * @param parComponent
	 *            The leftComponent to set.
	 */
	public void setLeftComponent(Component parComponent) {
		leftComponent_ = parComponent;
		getContentPane().add(leftComponent_, BorderLayout.WEST);
	}

	/**
	 * @param parComponent 
	 *            Specify the new rightComponent. 
	 */
	public void setRightComponent(Component parComponent) {
		rightComponent_ = parComponent;
		getContentPane().add(rightComponent_, BorderLayout.EAST);
	}

	public void setNorthComponent(Component parComponent) {
		northComponent_ = parComponent;
		getContentPane().add(northComponent_, BorderLayout.NORTH);
	}

	/**
	 * Detaches the component from the content pane but keeps the field, so getLeftComponent still
	 * returns it afterwards. The right, north and center removers behave the same way, and each
	 * does nothing when no component was ever set.
	 */
	public void removeLeftComponent() {
		if (leftComponent_ != null) {
			getContentPane().remove(leftComponent_);
		}
	}

	public void removeRightComponent() {
		if (rightComponent_ != null) {
			getContentPane().remove(rightComponent_);
		}
	}

	public void removeNorthComponent() {
		if (northComponent_ != null) {
			getContentPane().remove(northComponent_);
		}
	}

	public void removeCenterComponent() {
		if (centerComponent_ != null) {
			getContentPane().remove(centerComponent_);
		}
	}

	/**
	 * Initialise la fenetre.
	 */
	private void initComponents() {
		// Sets a BorderLayout so that the region constraints used by the setters take effect.
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());

		JPanel buttons = new JPanel();
		buttons.setBorder(BorderFactory.createEmptyBorder());
		// OK keeps a fixed label, while Apply, Cancel and Help take their text from Translator by
		// key.
		okButton_ = new JButton("OK");
		applyButton_ = new JButton(Translator.translate("APPLY"));
		cancelButton_ = new JButton(Translator.translate("CANCEL"));
		helpButton_ = new JButton(Translator.translate("HELP"));

		// The panel's default flow layout shows the buttons left to right in this order.
		buttons.add(okButton_);
		buttons.add(applyButton_);
		buttons.add(cancelButton_);
		buttons.add(helpButton_);

		cp.add(buttons, BorderLayout.SOUTH);

		// Closing from the title bar disposes the window; GenericCtrl also listens for the closing
		// event and routes it to its cancel handling.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

}
