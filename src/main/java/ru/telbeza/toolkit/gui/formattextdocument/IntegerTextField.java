package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Integer values: an optional minus sign and digits, within the range of Integer.
 */
public class IntegerTextField extends IntegralTextField {

    public IntegerTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public IntegerTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    protected Object parse(String text) {
        // Text past Integer's range, such as "2147483648", throws. IntegralTextField then refuses
        // the keystroke that would reach it.
        return Integer.valueOf(text);
    }
}
