/*
 * Float property editor: the base text-field editor works on the FloatTextField built here, and
 * getValue(String) turns its text into a boxed Float; it adds no custom components.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.FloatTextField;

/**
 * Allows to edit float property values.
 * <br/>Uses a {@link ru.telbeza.toolkit.gui.formattextdocument.FloatTextField} instance as basic GUI component.
 */
public class FloatEditor extends AbstractTextFieldEditor {

    @Override
    public JTextField buildTextField() {
        return new FloatTextField();
    }

    @Override
    public Object getValue(String text) {
        // Null text, or text that is only spaces, gives 0.0f; otherwise Float.valueOf parses it,
        // so "2.5" gives 2.5f.
        return (text == null) || (text.trim().length() <= 0) ? 0.0f : Float.valueOf(text).floatValue();
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
