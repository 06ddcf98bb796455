package ru.telbeza.toolkit.gui.formattextdocument;

import java.util.regex.Pattern;

/**
 * Text field for Double values in decimal notation with an optional exponent, such as "-12.5" or
 * "1.5e-3".
 */
public class DoubleTextField extends FormatTextField {

    /** A decimal number, or the start of one. */
    private static final Pattern PARTIAL = Pattern.compile("[-+]?\\d*(\\.\\d*)?([eE][-+]?\\d*)?");

    /** A whole decimal number. */
    private static final Pattern WHOLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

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
    protected boolean isAcceptedText(String text) {
        return PARTIAL.matcher(text).matches();
    }

    @Override
    protected Object parse(String text) {
        if (!WHOLE.matcher(text).matches()) {
            throw new NumberFormatException("Not a decimal number: " + text);
        }
        Double value = Double.valueOf(text);
        if (value.isInfinite()) {
            throw new NumberFormatException("Out of range: " + text);
        }
        return value;
    }
}
