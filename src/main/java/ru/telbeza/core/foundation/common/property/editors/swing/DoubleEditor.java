/*
 * A numeric text editor: the base class supplies the field behaviour, and this class supplies a
 * DoubleTextField and the conversion from text to double.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.DoubleTextField;

public class DoubleEditor extends AbstractTextFieldEditor {

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }

    @Override
    public JTextField buildTextField() {
        return new DoubleTextField();
    }

    @Override
    public Object getValue(String text) {
        // Null or blank text yields 0.0, so a blank field reads as 0.0 and 2.5 reads as 2.5, and
        // the result is boxed as a Double.
        return (text != null) && (text.trim().length() > 0) ? new Double(text).doubleValue() : 0.0;
    }
}
