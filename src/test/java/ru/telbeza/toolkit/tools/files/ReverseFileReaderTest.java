/*
 * Checks that ReverseFileReader returns a file's lines from last to first with their line
 * terminators stripped. Each case goes through readBackwards, which writes the given text as UTF-8
 * into a JUnit temporary directory, calls readLine until it returns null, closes the reader and
 * hands back the collected lines for comparison. One test covers CRLF endings, blank lines, a
 * missing final terminator, an empty file and a lone newline. The other builds a 3000-line file
 * whose line lengths vary.
 */
package ru.telbeza.toolkit.tools.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReverseFileReaderTest {

    /**
     * JUnit fills this instance field with a fresh directory before each test method and deletes
     * it afterwards, so tests never see each other's files.
     */
    @TempDir
    Path dir;

    private List<String> readBackwards(String content) throws IOException {
        // Every call uses the same name. Files.write truncates an existing file, so a later call
        // in the same test overwrites the earlier content. That works only because each call reads
        // the file to the end before returning.
        Path file = dir.resolve("list");
        // No terminator is added, so the content string alone decides whether the last line ends
        // in a newline.
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        ReverseFileReader reader = new ReverseFileReader(file.toString());
        List<String> lines = new ArrayList<String>();
        // A null from readLine means the reader has passed the start of the file, and the loop
        // stops there. Lines equal to "" are kept, because the loop tests for null and not for
        // emptiness.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        reader.closeFile();
        return lines;
    }

    @Test
    void linesComeLastFirstWithTheirLineEndsRemoved() throws IOException {
        // Each "\r\n" pair is dropped as one terminator, and the empty middle line comes back as
        // "". The trailing "\r\n" closes the last line without adding an element, so three lines
        // come back, not four.
        assertEquals(Arrays.asList("GeoMaspro quit session 12", "", "GeoMaspro begin session 12"),
                readBackwards("GeoMaspro begin session 12\r\n\r\nGeoMaspro quit session 12\r\n"));
        // Trace: there is no final newline, so "c" comes first. Then "b", the empty line between
        // "a" and "b", and "a". The leading "\n" ends an empty first line, so the list ends with
        // "".
        assertEquals(Arrays.asList("c", "b", "", "a", ""), readBackwards("\na\n\nb\nc"));
        // For an empty file, the first readLine already returns null.
        assertEquals(Arrays.asList(), readBackwards(""));
        // A file holding a single newline has one empty line.
        assertEquals(Arrays.asList(""), readBackwards("\n"));
    }

    @Test
    void linesAcrossReadBlocksStayWhole() throws IOException {
        StringBuilder content = new StringBuilder();
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 3000; i++) {
            String line = "line " + i + " " + "x".repeat(i % 13);
            content.append(line).append('\n');
            // Inserting at index 0 keeps the expected list in last-first order while the content
            // is built first-to-last.
            expected.add(0, line);
        }
        assertEquals(expected, readBackwards(content.toString()));
    }
}
