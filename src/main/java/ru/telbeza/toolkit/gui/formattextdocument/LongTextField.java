package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Long values: an optional minus sign and digits, within the range of Long.
 */
public class LongTextField extends IntegralTextField {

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
    protected Object parse(String text) {
        // Text past Long's range, such as "9223372036854775808", throws and is refused.
        return Long.valueOf(text);
    }
}
