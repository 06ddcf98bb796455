package ru.telbeza.toolkit.gui.formattextdocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that refuses an insertion when the text it would give is longer than the maximum
 * length or is not accepted by the field's format. Removals are not checked.
 */
public class FormatTextDocument extends PlainDocument {

    private final FormatTextField field_;

    private final int maxLength_;

    /**
     * @param field the field whose format decides which texts are accepted
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public FormatTextDocument(FormatTextField field, int maxLength) {
        field_ = field;
        maxLength_ = maxLength;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // An empty insertion changes nothing, so it needs no check.
        if (str == null || str.isEmpty()) {
            return;
        }
        // Refusing means returning without inserting, so the text stays as it was.
        String current = getText(0, getLength());
        // The check looks at the text as it would be after the insertion. Inserting "." at 1 into
        // "12" tests "1.2".
        String result = current.substring(0, offs) + str + current.substring(offs);
        if (maxLength_ > 0 && result.length() > maxLength_) {
            return;
        }
        // A replacement, as setText does, removes first and then inserts through here. A refused
        // new text therefore leaves the field empty, not with its old text.
        if (!field_.isAcceptedText(result)) {
            return;
        }
        super.insertString(offs, str, a);
    }
}
