package ru.telbeza.toolkit.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Buffered reader whose lines are bounded: {@link #readLine()} keeps at most the maximum number
 * of characters of each line and skips the rest of it, so that a huge line (binary data, for
 * instance) cannot fill the memory.
 */
public class BoundedBufferedReader extends BufferedReader {

    /** Maximum line length used when none is given. */
    public static final int DEFAULT_MAX_LINE_LENGTH = 2048;

    /**
     * Only this many characters of a line are kept. The rest are consumed but not stored.
     */
    private final int maxLineLength_;

    public BoundedBufferedReader(Reader in) {
        this(in, DEFAULT_MAX_LINE_LENGTH);
    }

    /**
     * @param in the reader to read
     * @param maxLineLength the maximum number of characters kept of each line
     */
    public BoundedBufferedReader(Reader in, int maxLineLength) {
        super(in);
        maxLineLength_ = maxLineLength;
    }

    /**
     * Reads a line ended by '\n', '\r' or "\r\n".
     *
     * @return the line without its end, cut to the maximum length; null at the end of the stream
     */
    @Override
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        // Reading one character before the loop tells the end of the stream (null) apart from an
        // empty line ("").
        int c = read();
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n' && c != '\r') {
            // Characters past the limit are still read and dropped, so the next call starts at the
            // next line.
            if (line.length() < maxLineLength_) {
                line.append((char) c);
            }
            c = read();
        }
        if (c == '\r') {
            // A '\n' right after '\r' belongs to the same line end. Mark and reset put any other
            // character back, so the next line starts with it.
            mark(1);
            if (read() != '\n') {
                reset();
            }
        }
        return line.toString();
    }
}
