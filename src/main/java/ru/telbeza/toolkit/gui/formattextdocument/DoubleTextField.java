package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Double values in decimal notation with an optional exponent, such as "-12.5" or
 * "1.5e-3".
 */
public class DoubleTextField extends DecimalTextField {

    public DoubleTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public DoubleTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    Double valueOf(String text) {
        // "1e309" gives infinity, which parse refuses.
        return Double.valueOf(text);
    }
}
