/*
 * Long property editor: the base text-field editor works on the LongTextField built here, and
 * getValue(String) turns its text into a boxed Long. Null or blank text gives 0, and so does text
 * that Long.parseLong rejects, so no exception leaves this method.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.LongTextField;

/**
 * Allows to edit long property values.
 * <br/>Uses a {@link ru.telbeza.toolkit.gui.formattextdocument.LongTextField} instance as basic GUI component.
 */
public class LongEditor extends AbstractTextFieldEditor {

    @Override
    public JTextField buildTextField() {
        return new LongTextField();
    }

    @Override
    public Object getValue(String text) {
        if ((text == null) || (text.trim().length() <= 0)) {
            return 0L;
        }
        else {
            try {
                // parseLong does not trim, so text such as " 12" with a leading space is rejected
                // and the catch below returns 0.
                return Long.parseLong(text);
            }
            catch (NumberFormatException e) {
                return new Long(0L);
            }
        }
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
