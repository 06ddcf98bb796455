package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Short values: an optional minus sign and digits, within the range of Short.
 */
public class ShortTextField extends IntegralTextField {

    public ShortTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public ShortTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    protected Object parse(String text) {
        // Short only holds -32768 to 32767, so typing a sixth digit or "32768" is refused.
        return Short.valueOf(text);
    }
}
