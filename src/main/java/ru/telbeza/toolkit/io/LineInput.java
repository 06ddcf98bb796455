package ru.telbeza.toolkit.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream filter that bounds the length of the lines: of each line (ended by '\n') only the
 * first bytes, up to the maximum length, are passed on; the rest of the line is skipped, its
 * line end kept. It guards line readers against huge lines, such as binary data.
 */
public class LineInput extends FilterInputStream {

    private final int maxLineLength_;

    private final byte[] buffer_;

    /**
     * buffer_[pos_, count_) holds the bytes read from the underlying stream that have not been
     * filtered yet.
     */
    private int pos_;

    private int count_;

    /** Number of bytes of the current line already passed on. */
    private int lineLength_;

    /**
     * @param in the stream to read
     * @param maxLineLength the maximum number of bytes kept of each line, line end excluded
     */
    public LineInput(InputStream in, int maxLineLength) {
        super(in);
        maxLineLength_ = maxLineLength;
        buffer_ = new byte[8192];
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads go through the same filter, so lines stay bounded. They return -1 at
        // the end of the stream.
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return (n <= 0) ? -1 : (b[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        while (n < len) {
            if (pos_ >= count_) {
                // Waits for more input only when nothing has been passed on yet.
                if (n > 0 && in.available() <= 0) {
                    break;
                }
                // A count of zero or less from the underlying stream ends the call. Bytes already
                // passed on are still returned.
                count_ = in.read(buffer_, 0, buffer_.length);
                pos_ = 0;
                if (count_ <= 0) {
                    count_ = 0;
                    break;
                }
            }
            byte c = buffer_[pos_++];
            // '\n' is always passed on and resets the count, so a cut line keeps its end.
            if (c == '\n') {
                lineLength_ = 0;
                b[off + n++] = c;
            } else if (lineLength_ < maxLineLength_) {
                // Dropped bytes do not count toward len, so one call may scan many bytes of a long
                // line.
                lineLength_++;
                b[off + n++] = c;
            }
        }
        // -1 only when nothing was passed on. A call may return fewer than len bytes.
        return (n == 0) ? -1 : n;
    }

    /**
     * Skipping goes through the filter, so it counts filtered bytes, not raw bytes of the stream.
     */
    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }

    /**
     * Reports 0, since how many buffered bytes the filter would drop is not known before reading
     * them.
     */
    @Override
    public int available() throws IOException {
        return 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
