package ru.telbeza.toolkit.gui.formattextdocument;

/**
 * Text field for String values: any text, within the maximum length.
 */
public class StringTextField extends FormatTextField {

    public StringTextField() {
        this(0);
    }

    /**
     * @param maxLength the maximum number of characters; 0 or less for no limit
     */
    public StringTextField(int maxLength) {
        super(maxLength);
    }

    @Override
    protected boolean isAcceptedText(String text) {
        // Any text is accepted; only the maximum length limits it.
        return true;
    }

    @Override
    protected Object parse(String text) {
        return text;
    }

    /**
     * @return the text, empty rather than null
     */
    @Override
    public Object getValue() {
        // An empty field gives "", not null as the other fields give.
        return getText();
    }
}
