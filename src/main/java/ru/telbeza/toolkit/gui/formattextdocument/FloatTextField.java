package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for Float values in decimal notation with an optional exponent, such as "-12.5" or
 * "1.5e-3".
 */
public class FloatTextField extends DecimalTextField {

    public FloatTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public FloatTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    Float valueOf(String text) {
        // Float's range is smaller than Double's: "1e39" already gives infinity, which parse
        // refuses.
        return Float.valueOf(text);
    }
}
