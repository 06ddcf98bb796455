/*
 * Edits a short in a ShortTextField, with blank or null text read as zero.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.ShortTextField;

/** Property editor devoted to shorts. */
public class ShortEditor extends AbstractTextFieldEditor {

    public JTextField buildTextField() {
        return new ShortTextField();
    }

    // ================================================ INVERSE
    public Object getValue(String text) {
        // Non-blank text is parsed by the Short constructor, so "-12" gives -12 and text outside
        // the short range throws NumberFormatException.
        return (text != null && text.trim().length() > 0) ? (Object) new Short(text).shortValue() : (Object) (short) 0;
    }

    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }
}
