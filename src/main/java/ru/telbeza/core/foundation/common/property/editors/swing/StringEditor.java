/*
 * Edits a String in a plain text field fixed at 500 by 25 pixels, turning null text into the empty
 * string.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;

public class StringEditor extends AbstractTextFieldEditor {
    JTextField field;

    public JTextField buildTextField() {
        field = new JTextField();
        // These client properties are set for the look and feel to read; by their keys they ask
        // that text not be selected in full on focus or on a mouse click.
        field.putClientProperty( "JTextField.selectAllOnFocusPolicy" , "never" );
        field.putClientProperty( "JTextField.selectAllOnMouseClick" , "false" );
        field.setPreferredSize( new Dimension( 500 , 25 ) );
        field.setMinimumSize( new Dimension( 500 , 25 ) );
        return field;
    }

    // ================================================ INVERSE
    public Object getValue(String text) {
        // Never yields null: missing text becomes "", while any other text, blank included, is
        // returned as is.
        return (text == null) ? (Object) "" : text;
    }

    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }
}
