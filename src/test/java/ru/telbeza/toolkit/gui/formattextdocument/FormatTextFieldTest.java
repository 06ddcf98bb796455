/*
 * Checks the typed text fields. Each character goes through the document, which drops what cannot
 * belong to the value and refuses inserts that overflow the type or pass the length bound.
 * getValue stays null for empty or unfinished text.
 */
package ru.telbeza.toolkit.gui.formattextdocument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class FormatTextFieldTest {

    /** Types the text at the end of the field, as the keyboard does. */
    private static void type(FormatTextField field, String text) throws BadLocationException {
        // Inserting one character at a time at the end makes the document judge each keystroke
        // against the text so far.
        for (char c : text.toCharArray()) {
            field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(c), null);
        }
    }

    @Test
    void integerFieldRejectsNonDigitsOverflowAndTooLongText() throws BadLocationException {
        IntegerTextField field = new IntegerTextField();
        // Only the leading minus and the digits pass, while the a and the point are dropped,
        // giving -125.
        type(field, "-1a2.5");
        assertEquals("-125", field.getText());
        assertEquals(-125, field.getValue());
        // At Integer.MAX_VALUE one more digit would overflow, so the insert is refused.
        field.setText("2147483647");
        type(field, "0");
        assertEquals("2147483647", field.getText());

        // The bound 3 keeps only the first three digits.
        IntegerTextField bounded = new IntegerTextField(3);
        type(bounded, "12345");
        assertEquals("123", bounded.getText());
        // Text with no digit leaves the field empty, and an empty field has no value.
        bounded.setText("x");
        assertEquals("", bounded.getText());
        assertNull(bounded.getValue());
    }

    @Test
    void shortAndLongFieldsKeepToTheirRange() throws BadLocationException {
        ShortTextField s = new ShortTextField();
        // 32767 is the short maximum, so the final 9 would pass it and is refused.
        type(s, "327679");
        assertEquals("32767", s.getText());
        assertEquals((short) 32767, s.getValue());
        LongTextField l = new LongTextField();
        l.setValue(9223372036854775807L);
        type(l, "1");
        assertEquals(9223372036854775807L, l.getValue());
    }

    @Test
    void decimalFieldsTakeExponentsButNotASecondPoint() throws BadLocationException {
        DoubleTextField d = new DoubleTextField();
        // The second point is dropped, while the e and the minus after it are kept as an exponent,
        // and the x is dropped.
        type(d, "-1.5.2e-3x");
        assertEquals("-1.52e-3", d.getText());
        assertEquals(-1.52e-3, d.getValue());
        // Unfinished numbers stay in the field but have no value.
        d.setText("1.5e");
        assertEquals("1.5e", d.getText());
        assertNull(d.getValue());
        d.setText("-");
        assertNull(d.getValue());

        FloatTextField f = new FloatTextField();
        // 1e39 is beyond the float range, so the field has no value.
        f.setText("1e39");
        assertNull(f.getValue());
        f.setValue(2.5f);
        assertEquals(2.5f, f.getValue());
    }

    @Test
    void stringFieldTakesAnyTextWithinItsLength() throws BadLocationException {
        StringTextField separator = new StringTextField(1);
        // Length 1 keeps only the first character.
        type(separator, ";,");
        assertEquals(";", separator.getValue());
        StringTextField free = new StringTextField();
        free.setText("a b;c");
        assertEquals("a b;c", free.getValue());
    }
}
