/*
 * Checks, on the Swing event thread, what a FontEditor reports when the first check box in its
 * component is clicked. The observer given to init records each reported value in a list. The list
 * is cleared after the initial setValue, so only reports caused by the click remain. After
 * invokeAndWait returns, the last recorded entry is expected to be a font whose style is
 * Font.BOLD.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under Xvfb). */
class FontEditorTest {

    /** Ticking a style box hands the edited font to the editor's observer. */
    @Test
    void tickingBoldReportsTheBoldFontToTheObserver() throws Exception {
        List<Object> reported = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            FontEditor editor = new FontEditor();
            editor.init((source, flags) -> reported.add(source.getValue()), null, null);
            editor.setValue(new Font(Font.DIALOG, Font.PLAIN, 12));
            // Drops whatever setValue reported, so the last entry can only come from the click.
            reported.clear();
            firstCheckBox((Container) editor.getEditorComponent()).doClick();
        });
        assertEquals(Font.BOLD, ((Font) reported.get(reported.size() - 1)).getStyle());
    }

    /**
     * Scans only the direct children of root, not nested containers, and fails the test if none of
     * them is a check box.
     */
    private static JCheckBox firstCheckBox(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JCheckBox) {
                return (JCheckBox) c;
            }
        }
        throw new AssertionError("no check box");
    }
}
