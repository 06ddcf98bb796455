/*
 * Checks that BoundedBufferedReader cuts each line to its bound and skips the rest up to the line
 * end, for \r\n, \r and \n. Also checks that LineInput does the same on bytes beneath a plain
 * BufferedReader.
 */
package ru.telbeza.toolkit.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class BoundedBufferedReaderTest {

    private static String repeat(char c, int n) {
        return String.valueOf(c).repeat(n);
    }

    @Test
    void longLinesAreCutToTheBoundAndTheirRestSkipped() throws IOException {
        // The \r\n after the cut line must count as one line end, or an extra empty line would
        // appear. The empty line between the two \n is kept, and a last line without an end is
        // still returned.
        String text = repeat('a', 10) + "\r\n" + "short\r" + repeat('b', 3000) + "\n\nlast";
        BoundedBufferedReader reader = new BoundedBufferedReader(new StringReader(text), 4);
        assertEquals("aaaa", reader.readLine());
        assertEquals("shor", reader.readLine());
        assertEquals("bbbb", reader.readLine());
        assertEquals("", reader.readLine());
        assertEquals("last", reader.readLine());
        assertNull(reader.readLine());

        // The one-argument reader uses the default bound, which this check needs to be at most
        // 5000.
        BoundedBufferedReader byDefault = new BoundedBufferedReader(new StringReader(repeat('c', 5000) + "\nx"));
        assertEquals(BoundedBufferedReader.DEFAULT_MAX_LINE_LENGTH, byDefault.readLine().length());
        assertEquals("x", byDefault.readLine());
    }

    @Test
    void lineInputPassesOnlyTheStartOfEachLine() throws IOException {
        String text = repeat('a', 20000) + "\nJOBN=12\n" + repeat('z', 7) + "\n";
        // With bound 5, bytes past it are dropped but the newline passes, so 20000 a's give five
        // and JOBN=12 gives JOBN=.
        LineInput input = new LineInput(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), 5);
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.US_ASCII));
        assertEquals("aaaaa", reader.readLine());
        assertEquals("JOBN=", reader.readLine());
        assertEquals("zzzzz", reader.readLine());
        assertNull(reader.readLine());
    }
}
