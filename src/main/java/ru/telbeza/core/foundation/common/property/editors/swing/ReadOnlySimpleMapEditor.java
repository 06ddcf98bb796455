/*
 * Shows a Map as read-only text in a six-row monospaced area, one key per line, and returns the
 * stored map unchanged as the value.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Font;
import java.util.Map;

import javax.swing.JTextArea;

import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractMultiLineTextEditor;

public class ReadOnlySimpleMapEditor extends AbstractMultiLineTextEditor {

    // ===================================== FIELDS
    private Map<?, ?> map_;

    // ===================================== BUILD TEXT FIELD
    public JTextArea buildTextField() {
        JTextArea area = new JTextArea();
        area.setRows(6);
        area.setEditable(false);
        area.setFont(Font.decode("monospaced-12"));
        return area;
    }

    // ===================================== GET VALUE
    public Object getValue(String text) {
        // The text is ignored; the value is always the map last given to setValue, or null.
        return map_;
    }

    // ===================================== SET VALUE
    @Override
    public void setValue(Object o) {
        map_ = (Map<?, ?>) o;
        // A null map is passed on as null text instead of being formatted.
        String s = map_ == null ? null : buildStringRepresentation(map_);
        super.setValue(s);
    }

    // ===================================== BUILD REP
    private String buildStringRepresentation(Map<?, ?> m) {
        StringBuilder b = new StringBuilder();

        for (Map.Entry<?, ?> entry : m.entrySet()) {
            Object key = entry.getKey();
            String value = String.valueOf(entry.getValue());

            // Each later line of a multi-line value is indented by the key's length plus three,
            // lining it up after the separator: key "ab" with value "x\ny" becomes "ab : x" then
            // five spaces and "y".
            String prefix = String.valueOf(key).replaceAll(".", " ");
            value = value.replaceAll("\n", "\n   " + prefix);

            b.append(key).append(" : ").append(value).append("\n");
        }
        return b.toString();
    }

}
