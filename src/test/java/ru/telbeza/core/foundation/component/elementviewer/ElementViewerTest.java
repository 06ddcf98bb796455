package ru.telbeza.core.foundation.component.elementviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under Xvfb). */
class ElementViewerTest {

    /** A viewer made without content takes content later and reports its (empty) selection. */
    @Test
    void aViewerMadeWithoutContentTakesContentLater() throws Exception {
        Object[] selection = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            ElementViewer viewer = new ElementViewer(new JPanel(), true);
            viewer.setContent(new HashMap<String, ElementModelI>(), "Names");
            selection[0] = viewer.getSelection();
        });
        assertTrue(((List<?>) selection[0]).isEmpty());
    }
}
