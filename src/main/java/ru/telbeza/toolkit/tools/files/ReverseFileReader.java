package ru.telbeza.toolkit.tools.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the lines of a text file from the last one to the first, without reading the whole file:
 * blocks are read backwards from the end.
 */
public class ReverseFileReader {

    private static final int BLOCK_SIZE = 8192;

    /**
     * Opened read-only. closeFile releases it.
     */
    private final RandomAccessFile file_;

    /** Position in the file of the first byte of the block. */
    private long blockStart_;

    /**
     * Starts empty, so the first previousByte loads the last block of the file.
     */
    private byte[] block_ = new byte[0];

    /** Number of bytes of the block not read yet (they are at its start). */
    private int blockRemaining_;

    /**
     * The check of the file's final byte is done once, on the first call.
     */
    private boolean lastLineChecked_;

    private boolean moreLines_;

    /**
     * @param path the path of the file
     * @throws IOException when the file cannot be opened
     */
    public ReverseFileReader(String path) throws IOException {
        file_ = new RandomAccessFile(path, "r");
        blockStart_ = file_.length();
    }

    /**
     * @return the previous line, without its line end ("\n" or "\r\n"); null when the start of
     *         the file is reached
     * @throws IOException on a read error
     */
    public String readLine() throws IOException {
        if (!lastLineChecked_) {
            lastLineChecked_ = true;
            // A line end at the very end of the file ends the last line; it does not open an
            // empty one.
            int c = previousByte();
            // An empty file gives no lines at all.
            moreLines_ = (c >= 0);
            if (c >= 0 && c != '\n') {
                // That last byte is content of the last line, so it is put back to be read with
                // the line.
                pushBack();
            }
        }
        if (!moreLines_) {
            return null;
        }
        ByteArrayOutputStream reversed = new ByteArrayOutputStream();
        int c = previousByte();
        // The line's bytes arrive last to first and are reversed below.
        while (c >= 0 && c != '\n') {
            reversed.write(c);
            c = previousByte();
        }
        // A line end before this line means that another line, maybe empty, comes before it.
        moreLines_ = (c == '\n');
        byte[] bytes = reversed.toByteArray();
        int n = bytes.length;
        // Reverses in place. For example, collected 'c', 'b', 'a' become "abc".
        for (int i = 0; i < n / 2; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[n - 1 - i];
            bytes[n - 1 - i] = b;
        }
        // A '\r' ending the line is dropped, which handles "\r\n" ends.
        if (n > 0 && bytes[n - 1] == '\r') {
            n--;
        }
        // All bytes of the line are gathered before decoding with the platform charset, so a
        // character split across two blocks is still decoded whole.
        return new String(bytes, 0, n);
    }

    /**
     * Closes the file.
     */
    public void closeFile() throws IOException {
        file_.close();
    }

    private int previousByte() throws IOException {
        if (blockRemaining_ == 0) {
            if (blockStart_ == 0) {
                return -1;
            }
            // The first block read may be shorter. For example, a 10000-byte file reads 8192 bytes
            // at offset 1808, then 1808 bytes at offset 0.
            int size = (int) Math.min(BLOCK_SIZE, blockStart_);
            blockStart_ -= size;
            block_ = new byte[size];
            file_.seek(blockStart_);
            file_.readFully(block_);
            blockRemaining_ = size;
        }
        // Bytes are served from the end of the block toward its start.
        return block_[--blockRemaining_] & 0xff;
    }

    private void pushBack() {
        // Valid only right after previousByte returned a byte of the current block.
        blockRemaining_++;
    }
}
