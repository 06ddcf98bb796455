package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Long values: an optional minus sign and digits, within the range of Long.
 */
public class LongTextField extends FormatTextField {

    public LongTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public LongTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    protected boolean isAcceptedText(String text) {
        if (text.isEmpty() || text.equals("-")) {
            return true;
        }
        try {
            parse(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected Object parse(String text) {
        return Long.valueOf(text);
    }
}
