package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;

/**
 * Single-line text editor; subclasses supply the field and parse its text, and an optional
 * formatter controls how values are displayed.
 */
public abstract class AbstractTextFieldEditor implements PropertyEditorI
{
    /**
     * Build a text field.
     * 
     * @return a new text field
     */
    abstract public JTextField buildTextField();

    /**
     * Retrieves the value from the field.
     * 
     * @param text
     *        the field's content
     * @return the value
     */
    abstract public Object getValue(String text);

    /** The actual field. */
    private JTextField field_;

    /** The observer. */
    private PropertyEditorObserverI master_;

    /** The default value. */
    private Object defaultValue_;

    /** A user object. */
    private Object userObject_;

    /** The document listener. */
    private DocumentListener docListener_;

    /** The action listener. */
    private ActionListener actionListener_;

    /** The focus listener. */
    private FocusListener focusListener_;

    /** Is active. */
    private boolean active_ = true;

    /** A formatter. */
    private ValueFormatter valueFormatter_ = null;

    /**
     * Instantiates the editor.
     */
    public AbstractTextFieldEditor()
    {
        field_ = buildTextField();
        field_.setPreferredSize(new Dimension(500, 25));
        field_.setMinimumSize(new Dimension(500, 25));
        // Done in the constructor, so the popup is installed even if init is never called.
        DefaultPopupInstaller.hook(field_);
    }

    /**
     * Gets the text field.
     * 
     * @return the embedded text field
     */
    protected JTextField getTextField()
    {
        return field_;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getValue()
     */
    @Override
    public Object getValue()
    {
        String text = field_.getText();
        return getValue(text);
    }

    /**
     * Sets the value.
     * 
     * @param o
     *        value
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object o)
    {
        // Null falls back to the property type's default value, which is null until init has run;
        // String.valueOf then shows the text "null".
        if (o == null)
            o = defaultValue_;

        // When the property type provides a formatter it decides the displayed text; otherwise
        // toString is used.
        if (valueFormatter_ != null)
            field_.setText(valueFormatter_.getDisplayableText(o));
        else
            field_.setText(String.valueOf(o));
    }

    /**
     * Checks if is valid.
     * 
     * @return true, if is valid
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#isValid()
     */
    @Override
    public boolean isValid()
    {
        return field_.getText() != null;
    }

    /**
     * Sets whether edition is allowed.
     * 
     * @param b
     *        true, if edition is allowed
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#allowEdition(boolean)
     */
    @Override
    public void allowEdition(boolean b)
    {
        field_.setEditable(b);
    }

    /**
     * Gets the editor component.
     * 
     * @return the editor
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getEditorComponent()
     */
    @Override
    public Component getEditorComponent()
    {
        return field_;
    }

    /**
     * Perform initialization.
     * 
     * @param observer
     *        observer
     * @param pt
     *        property type
     * @param parentGUI
     *        parent GUI
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#init(ru.telbeza.core.foundation.common.property.PropertyEditorObserverI,
     *      ru.telbeza.core.foundation.common.property.PropertyType,
     *      java.lang.Object)
     */
    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt,
                     Object parentGUI)
    {
        // Default value and formatter are read from the property type here, so setValue only uses
        // them after init.
        defaultValue_ = pt.getDefaultValue();
        valueFormatter_ = pt.getFormatter();

        // The preferred height drops from 25 to 24 here, while the minimum size set in the
        // constructor stays at 500 by 25.
        field_.setPreferredSize(new Dimension(500, 24));
        master_ = observer;
        actionListener_ = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Enter in the field sends flag 1, the same flag the multi-line editor sends on
                // focus loss.
                notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION);
            }
        };

        docListener_ = new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                notifyMaster(PropertyEditorObserverI.VALUE_CHANGED);
            }
        };

        focusListener_ = new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // Unlike the multi-line editor, focus loss sends only flag 256; commit with flag 1
                // comes from Enter.
                notifyMaster(PropertyEditorObserverI.FOCUS_LOST);
            }
        };

        field_.addFocusListener(focusListener_);
        field_.addActionListener(actionListener_);
        field_.getDocument().addDocumentListener(docListener_);
    }

    /**
     * Checks for fixed height.
     * 
     * @return true, if field's height is fixed
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#hasFixedHeight()
     */
    @Override
    public boolean hasFixedHeight()
    {
        return true;
    }

    /**
     * Reset.
     * 
     * @param pt
     *        property type
     * @param value
     *        value to set up
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#reset(ru.telbeza.core.foundation.common.property.PropertyType,
     *      java.lang.Object)
     */
    @Override
    public void reset(PropertyType pt, Object value)
    {
        // Suppresses notifications while the field is filled programmatically; see notifyMaster.
        active_ = false;
        setValue(value);
        active_ = true;
    }

    /**
     * Gets the user object.
     * 
     * @return the user object
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getUserObject()
     */
    @Override
    public Object getUserObject()
    {
        return userObject_;
    }

    /**
     * Sets the user object.
     * 
     * @param userObj
     *        user object
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setUserObject(java.lang.Object)
     */
    @Override
    public void setUserObject(Object userObj)
    {
        userObject_ = userObj;
    }

    /**
     * Gets the content formatter
     * 
     * @return a ValueFormatter or null
     */
    protected ValueFormatter getValueFormatter()
    {
        return valueFormatter_;
    }

    /**
     * Notify master.
     *
     * @param flags
     *        the flags
     */
    private void notifyMaster(int flags)
    {
        // Updates are dropped during reset and while editing is disallowed.
        if (active_ && field_.isEditable())
            master_.notifyUpdate(this, flags);
    }
}
