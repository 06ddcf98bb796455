/*
 * Checks the FileUtils helpers against real files under a JUnit temporary folder: copying a single
 * file and a whole directory tree, copying one stream to another, detecting symbolic links,
 * deleting recursively, reading extensions and reading first lines. Each test builds its inputs
 * with the write helper, so every path is resolved against root.
 */
package ru.telbeza.core.business.io.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path root;

    /**
     * Writes the text as UTF-8 to a path under root and returns that path for further use. It
     * creates any missing parent folders first, because names such as src/sub/b.txt nest two
     * levels deep.
     */
    private Path write(String name, String text) throws IOException {
        Path p = root.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
        return p;
    }

    @Test
    void copiesAFileAndADirectoryTree() throws IOException {
        Path a = write("src/a.txt", "alpha");
        write("src/sub/b.txt", "beta");
        // A fixed timestamp in milliseconds is set on the source. The check after the copy then
        // shows that copyFile, called with true, gives the copy this same time.
        a.toFile().setLastModified(1000000000000L);

        // The folder out/new does not exist yet, so copyFile has to create the parent folders of
        // the target itself.
        File copy = root.resolve("out/new/a.txt").toFile();
        FileUtils.copyFile(a.toFile(), copy, true);
        assertEquals("alpha", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals(1000000000000L, copy.lastModified());

        // Copies src recursively. With false, only the content of the nested file is checked, not
        // its time.
        FileUtils.copyDirectory(root.resolve("src").toFile(), root.resolve("dst").toFile(), false);
        assertEquals("beta", new String(Files.readAllBytes(root.resolve("dst/sub/b.txt")), StandardCharsets.UTF_8));
        // A source that does not exist must raise an IOException.
        assertThrows(IOException.class,
                () -> FileUtils.copyFile(root.resolve("missing").toFile(), root.resolve("x").toFile(), false));
    }

    @Test
    void copyClosesBothStreams() throws IOException {
        File target = root.resolve("t.bin").toFile();
        byte[] data = {1, 2, 3};
        FileOutputStream out = new FileOutputStream(target);
        // copy returns the number of bytes it moved, 3 here. It must also close the output: the
        // write on the same stream that follows is expected to fail.
        assertEquals(3, FileUtils.copy(new ByteArrayInputStream(data), out));
        assertThrows(IOException.class, () -> out.write(4));
        // The file holds exactly the three bytes written before the stream was closed.
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    void deletesATreeButNotWhatItsLinksPointTo() throws IOException {
        Path kept = write("kept/k.txt", "keep");
        write("tree/sub/c.txt", "gamma");
        // tree/link points at the kept folder, which lies outside the tree. Deleting the tree must
        // remove the link itself without descending into kept.
        Path link = Files.createSymbolicLink(root.resolve("tree/link"), root.resolve("kept"));
        assertTrue(FileUtils.isSymLink(link.toFile()));
        assertFalse(FileUtils.isSymLink(root.resolve("kept").toFile()));

        FileUtils.recursiveDelete(root.resolve("tree").toFile());
        // NOFOLLOW_LINKS makes exists look at the tree entry itself rather than at the target of
        // any link.
        assertFalse(Files.exists(root.resolve("tree"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        // The target of the link survives, so recursiveDelete did not follow the link.
        assertTrue(Files.exists(kept));
    }

    @Test
    void extensionsAndFirstLines() throws IOException {
        // The dot in the folder name a.b plays no part; only the file name's extension counts, and
        // its case is kept.
        assertEquals("PNG", FileUtils.getExtension("/a.b/pic.PNG"));
        // A file name without a dot gives null, even when a parent folder has a dot in its name.
        assertEquals(null, FileUtils.getExtension("/a.b/README"));
        // Only the text before the first newline comes back, without the line break.
        assertEquals("http://host:8080", FileUtils.loadFirstLine(write(".plannerServer", "http://host:8080\nnext").toFile()));
    }
}
