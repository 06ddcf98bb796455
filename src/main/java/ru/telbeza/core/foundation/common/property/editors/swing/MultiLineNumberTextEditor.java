/*
 * Supplies a ten-row monospaced text area, with line numbers drawn by its left border, to the
 * shared multi-line editor base class. Returns the typed text as the value, with null turned into
 * an empty string.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Font;

import javax.swing.JTextArea;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractMultiLineTextEditor;
import ru.telbeza.toolkit.gui.LineNumberedBorder;

/**
 * {@link String} editor (text area version).
 *
 */
public class MultiLineNumberTextEditor extends AbstractMultiLineTextEditor {

    @Override
    public JTextArea buildTextField () {
        JTextArea area = new JTextArea();

        LineNumberedBorder lnb = new LineNumberedBorder(LineNumberedBorder.LEFT_SIDE, LineNumberedBorder.LEFT_JUSTIFY);

        area.setBorder(lnb);

        area.setRows(10);
        area.setFont(Font.decode("Monospaced"));
        return area;
    }


    @Override
    public Object getValue (String text) {
        return (text == null) ? "" : text;
    }
}
