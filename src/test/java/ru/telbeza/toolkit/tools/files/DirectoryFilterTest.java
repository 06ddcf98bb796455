/*
 * Checks that DirectoryFilter lists the files whose names end in a suffix, ignoring case. The
 * depth counts the starting directory as level 1, subdirectories are searched only when asked, and
 * a directory that does not exist gives an empty list.
 */
package ru.telbeza.toolkit.tools.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryFilterTest {

    @TempDir
    Path root;

    /**
     * Makes paths relative to the root with / as separator, so the expected lists hold on any
     * platform.
     */
    private List<String> names(List<File> files) {
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(root.relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        }
        return names;
    }

    @Test
    void listsMatchingFilesDownToTheDepth() throws IOException {
        Files.createDirectories(root.resolve("sub/deeper"));
        // These are decoys: a directory named dir.lhz, c.lhz.bak, a bare lhz and e.lmu must never
        // be listed.
        Files.createDirectories(root.resolve("dir.lhz"));
        for (String f : new String[] {"b.lhz", "A.LHZ", "c.lhz.bak", "lhz", "sub/d.lhz", "sub/e.lmu",
                "sub/deeper/f.lhz"}) {
            Files.createFile(root.resolve(f));
        }
        // Depth 2 reaches sub but not sub/deeper.
        assertEquals(Arrays.asList("A.LHZ", "b.lhz", "sub/d.lhz"),
                names(new DirectoryFilter(".lhz", true, 2).getContents(root.toFile())));
        assertEquals(Arrays.asList("A.LHZ", "b.lhz", "sub/d.lhz", "sub/deeper/f.lhz"),
                names(new DirectoryFilter(".lhz", true, 3).getContents(root.toFile())));
        // With recursion off, even a depth of 3 does not reach sub.
        assertEquals(Arrays.asList("A.LHZ", "b.lhz"),
                names(new DirectoryFilter(".lhz", false, 3).getContents(root.toFile())));
        assertEquals(Arrays.asList(),
                names(new DirectoryFilter(".lhz", true, 2).getContents(root.resolve("missing").toFile())));
    }
}
