/*
 * Supplies a plain four-row text area to the shared multi-line editor base class and returns its
 * text as the value, with null turned into an empty string.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import javax.swing.JTextArea;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractMultiLineTextEditor;

/**
 * {@link String} editor (text area version).
 *
 */
public class MultiLineTextEditor extends AbstractMultiLineTextEditor {

    @Override
    public JTextArea buildTextField () {
        JTextArea area = new JTextArea();
        area.setRows(4);
        return area;
    }


    @Override
    public Object getValue (String text) {
        return (text == null) ? "" : text;
    }
}
