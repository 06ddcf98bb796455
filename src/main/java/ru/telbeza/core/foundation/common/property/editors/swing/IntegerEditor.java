/*
 * Integer property editor: the base text-field editor works on the IntegerTextField built here,
 * and getValue(String) turns its text into a boxed Integer; it adds no custom components.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;

/**
 * Allows to edit integer property values.
 * <br/>Uses a {@link ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField} instance as basic GUI component.
 */
public class IntegerEditor extends AbstractTextFieldEditor {

    @Override
    public JTextField buildTextField() {
        return new IntegerTextField();
    }

    @Override
    public Object getValue(String text) {
        // Only null or zero-length text counts as empty and gives 0; any other text goes to
        // Integer.valueOf, so "42" gives 42.
        return (text == null) || (text.length() <= 0) ? 0 : Integer.valueOf(text).intValue();
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
