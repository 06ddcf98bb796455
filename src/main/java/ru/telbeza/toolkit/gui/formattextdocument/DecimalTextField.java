package ru.telbeza.toolkit.gui.formattextdocument;

import java.util.regex.Pattern;

/**
 * Text field for decimal numbers with an optional exponent, such as "-12.5" or "1.5e-3", within
 * the range of the type that {@link #valueOf(String)} of the subclass gives.
 */
abstract class DecimalTextField extends FormatTextField {

    /** A decimal number, or the start of one. */
    private static final Pattern PARTIAL = Pattern.compile("[-+]?\\d*(\\.\\d*)?([eE][-+]?\\d*)?");

    /** A whole decimal number. */
    private static final Pattern WHOLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    DecimalTextField(int maxLength) {
        super(maxLength);
    }

    /**
     * @return the value of a whole decimal number, infinite when it is out of range
     */
    abstract Number valueOf(String text);

    @Override
    protected boolean isAcceptedText(String text) {
        return PARTIAL.matcher(text).matches();
    }

    @Override
    protected Object parse(String text) {
        // The pattern also rules out the "NaN", "Infinity" and hex forms that Double.valueOf would
        // take.
        if (!WHOLE.matcher(text).matches()) {
            throw new NumberFormatException("Not a decimal number: " + text);
        }
        Number value = valueOf(text);
        // Too large a number parses to infinity, so it is refused here. Too small a number parses
        // to 0 and is kept.
        if (Double.isInfinite(value.doubleValue())) {
            throw new NumberFormatException("Out of range: " + text);
        }
        return value;
    }
}
