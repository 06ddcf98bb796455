package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for whole numbers: an optional minus sign and digits, within the range that
 * {@link #parse(String)} of the subclass gives.
 */
abstract class IntegralTextField extends FormatTextField {

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    IntegralTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    protected boolean isAcceptedText(String text) {
        // The empty text and a lone minus sign are let through so the field can be cleared and a
        // negative number started. parse still fails on both, so their value is null.
        if (text.isEmpty() || text.equals("-")) {
            return true;
        }
        try {
            // An insertion is kept only if the whole result parses. Typing can therefore never go
            // beyond the subclass's range.
            parse(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
