package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Scrollable multi-line text editor; subclasses supply the text area and turn its text into a
 * value.
 */
public abstract class AbstractMultiLineTextEditor implements PropertyEditorI {

	/**
	 * Gets custom components.
	 *
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getCustomComponents()
	 */
	public Component[] getCustomComponents() {
		return new Component[0];
	}

	/**
	 * Build a text area.
	 * 
	 * @return a new text area
	 */
	abstract public JTextArea buildTextField();

	/**
	 * Retrieves the value from the field.
	 * 
	 * @param text
	 *            the field's content
	 * @return the value
	 */
	abstract public Object getValue(String text);

	/** The actual field. */
	private JTextArea field_;

	/** The observer. */
	private PropertyEditorObserverI master_;

	/** A user object. */
	private Object userObject_;

	/** The document listener. */
	private DocumentListener docListener_;

	/** The focus listener. */
	private FocusListener focusListener_;

	/** Is active. */
	private boolean active_ = true;

	/** Place intern text area into a scroller. */
	private JScrollPane scroll_;

	/** A set button, never initialized. */
	private JButton setButton;

	/**
	 * Instantiates the editor.
	 */
	public AbstractMultiLineTextEditor() {
		// buildTextField is abstract and runs here, from the constructor, so subclass fields are
		// not yet initialised when it is called.
		field_ = buildTextField();
		scroll_ = new JScrollPane(field_);
		scroll_.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll_.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The fixed preferred size of 500 by 150 goes on the scroll pane, not on the area, so long
		// text scrolls instead of growing the editor.
		scroll_.setPreferredSize(new Dimension(500, 150));
		
	}

	/**
	 * Gets the text field.
	 * 
	 * @return the embedded text field
	 */
	protected JTextArea getTextArea() {
		return field_;
	}


	/**
	 * Sets whether edition is allowed.
	 *
	 * @param b
	 *            true, if edition is allowed
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#
	 * allowEdition(boolean)
	 */
	public void allowEdition(boolean b) {
		field_.setEditable(b);
	}

	/**
	 * Gets the editor component.
	 *
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getEditorComponent()
	 */
	public Component getEditorComponent() {
		return scroll_;
	}

	/**
	 * Gets the user object.
	 * 
	 * @return the user object
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getUserObject()
	 */
	public Object getUserObject() {
		return userObject_;
	}

	/**
	 * Gets the value.
	 *
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getValue()
	 */
	public Object getValue() {
		String text = field_.getText();
		return getValue(text);
	}

	/**
	 * Checks for fixed height.
	 * 
	 * @return true, if field's height is fixed
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#hasFixedHeight()
	 */
	public boolean hasFixedHeight() {
		return false;
	}

	/**
	 * Perform initialization.
	 *
	 * @param observer
	 *            observer
	 * @param pt
	 *            property type
	 * @param parentGUI
	 *            parent GUI
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#init(
	 * ru.telbeza.core.foundation.common.property.
	 * PropertyEditorObserverI, ru.telbeza.core.foundation.common.property.
	 * PropertyType, java.lang.Object)
	 */
	public void init(PropertyEditorObserverI observer, PropertyType pt,
			Object parentGUI) {
		master_ = observer;

		// Flag 16 is sent on every document change, so the observer hears about each keystroke.
		docListener_ = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
			}

			public void insertUpdate(DocumentEvent e) {
				notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
			}

			public void removeUpdate(DocumentEvent e) {
				notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
			}
		};

		focusListener_ = new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			// Losing focus sends flag 256 and then flag 1 as two separate calls, in that order.
			public void focusLost(FocusEvent e) {
				notifyMaster(PropertyEditorObserverI.FOCUS_LOST);
				notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION);
			}
		};

		// Listeners are attached only in init, so no update is sent before init, and calling init
		// twice attaches them twice.
		field_.addFocusListener(focusListener_);
		field_.getDocument().addDocumentListener(docListener_);
	}

	/**
	 * Checks if is valid.
	 * 
	 * @return true, if is valid
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#isValid()
	 */
	public boolean isValid() {
		// This is true whenever the area returns any text, so an empty field counts as valid.
		return field_.getText() != null;
	}

	/**
	 * Reset.
	 *
	 * @param pt
	 *            property type
	 * @param value
	 *            value to set up
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#reset(
	 * ru.telbeza.core.foundation.common.property.PropertyType,
	 * java.lang.Object)
	 */
	public void reset(PropertyType pt, Object value) {
		// Clearing active_ around setValue stops the document events caused by the programmatic
		// change from reaching the observer.
		active_ = false;
		setValue(value);
		active_ = true;
	}

	/**
	 * Sets the user object.
	 *
	 * @param userObj
	 *            user object
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setUserObject(java.lang.Object)
	 */
	public void setUserObject(Object userObj) {
		userObject_ = userObj;
	}

	/**
	 * Sets the value.
	 *
	 * @param o
	 *            value
	 * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setValue(java.lang.Object)
	 */
	public void setValue(Object o) {
		// Null is shown as an empty field, so getValue later receives "" rather than null.
		if (o == null)
			o = "";
		field_.setText(String.valueOf(o));
	}

	/**
	 * Notify master.
	 * 
	 * @param flags
	 *            the flags
	 */
	private void notifyMaster(int flags) {
		// Nothing is sent while a reset is running or while the field is read-only.
		if (active_ && field_.isEditable())
			master_.notifyUpdate(this, flags);
	}
}
