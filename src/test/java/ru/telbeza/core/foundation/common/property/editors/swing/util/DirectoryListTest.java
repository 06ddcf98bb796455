/*
 * Tests that DirectoryList.refresh ties the selection to the selected File rather than to its row.
 * c is selected among the folders b and c, then a new folder a is created before refresh, and the
 * same File is expected to stay selected. After setDirectory moves the list to a folder that has
 * no c, refresh is expected to leave nothing selected. Every list call runs on the Swing event
 * thread.
 */
package ru.telbeza.core.foundation.common.property.editors.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryListTest {

    @TempDir
    Path dir;

    /** A refresh keeps the selected directory selected where it now stands, and drops it once it is gone. */
    @Test
    void refreshKeepsTheSelectedDirectoryNotItsIndex() throws Exception {
        Path parent = Files.createDirectories(dir.resolve("parent"));
        Files.createDirectories(parent.resolve("b"));
        Files.createDirectories(parent.resolve("c"));
        Path other = Files.createDirectories(dir.resolve("other"));
        // Holds the two selections read on the event thread, so the assertions can run after
        // invokeAndWait returns.
        Object[] seen = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            DirectoryList list = new DirectoryList(parent.toFile());
            list.setSelectedValue(parent.resolve("c").toFile(), false);
            parent.resolve("a").toFile().mkdir();
            list.refresh();
            seen[0] = list.getSelectedValue();
            list.setDirectory(other.toFile());
            list.refresh();
            seen[1] = list.getSelectedValue();
        });
        assertEquals(new File(parent.toFile(), "c"), seen[0]);
        assertNull(seen[1]);
    }
}
