package ru.telbeza.core.foundation.common.property.editors.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under Xvfb). */
class ListEditorTest {

    /** An unset value, as a config gives for a list property it has no value for, empties the list shown. */
    @Test
    void anUnsetValueEmptiesTheList() throws Exception {
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            ListEditor editor = new ListEditor();
            editor.init(null, null, null);
            editor.setValue(List.of("alice", "bob"));
            editor.setValue(null);
            value[0] = editor.getValue();
        });
        assertEquals(List.of(), value[0]);
    }
}
