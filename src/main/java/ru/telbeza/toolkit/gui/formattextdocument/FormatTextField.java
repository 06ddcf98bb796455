package ru.telbeza.toolkit.gui.formattextdocument;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Text field that only takes the texts of one format (see {@link FormatTextDocument}) and gives
 * its value typed. The text may be left unfinished while typing (for example "-" or "1.5e"): such
 * a text, like an empty one, gives a null value.
 */
public abstract class FormatTextField extends JTextField implements EditorI {

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    protected FormatTextField(int maxLength) {
        super();
        // Each insertion is checked against this field's isAcceptedText, so typing and setText
        // both go through the format.
        setDocument(new FormatTextDocument(this, maxLength));
    }

    /**
     * @return true when the text is a value of the format, or the start of one
     */
    protected abstract boolean isAcceptedText(String text);

    /**
     * @return the value of the text; throws NumberFormatException when the text is not a whole
     *         value
     */
    protected abstract Object parse(String text);

    @Override
    public Component getEditorComponent() {
        return this;
    }

    /**
     * @return the typed value of the text, or null when the text is empty or unfinished
     */
    @Override
    public Object getValue() {
        String text = getText();
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // An unfinished text, such as "-" or "1.5e", makes parse throw, and so gives null.
            return parse(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        // The text passes the document's check. A value whose toString is refused, such as NaN in
        // a decimal field or one over the maximum length, leaves the field empty.
        setText((value == null) ? "" : value.toString());
    }

    /**
     * A double click starts editing.
     */
    @Override
    public int getClickCountEditing() {
        return 2;
    }
}
