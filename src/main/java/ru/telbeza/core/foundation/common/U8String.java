package ru.telbeza.core.foundation.common;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * This class encapsulates a string stored as UTF-8 encoded bytes.
 * Use
 * <code>getBytes()</code>
 * for retrieving the data
 * from this string.
 */
public class U8String implements Serializable, Comparable<U8String> {

    private static final long serialVersionUID = -105325516331768557L;

    /**
     * The UTF8 character encoding to use for the String binary buffers.
     */
    private static final Charset UTF8 = Charset
            .forName("UTF-8");
        /**
     * The internal string buffer holder.
     */
    private byte[] value_;
    /**
     * Cache the hash code for the string
     */
    private int hash_; // Default to 0

    /**
     * Constructs an empty binary string.
     */
    public U8String() {
        this.value_ = new byte[0];
    }

    /**
     * Constructs a binary string from a standard presentation
     * string. The string
     * <code>s</code> is encoded as UTF-8.
     * 
     * @param s
     *            a String to convert to binary form
     */
    public U8String(String s) {
        // A null argument throws NullPointerException here.
        this.value_ = s.getBytes(this.UTF8);
    }

    /**
     * Constructs a binary string as a copy of another binary string.
     * 
     * @param s
     *            a binary string to copy
     */
    public U8String(U8String s) {
        this.value_ = new byte[s.value_.length];
        System.arraycopy(s.value_, 0, this.value_, 0, this.value_.length);
    }

    /**
     * Returns the byte array of the binary string. The returned array is
     * the internal buffer, not a copy.
     * 
     * @return a reference to the byte array of this string buffer
     */
    public byte[] getBytes() {
        // The caller must not change the array: equals and compareTo read it directly, and the
        // cached hash would no longer match the bytes.
        return this.value_;
    }

    /**
     * Returns the
     * <code>java.lang.String</code> object from this binary string, decoding
     * the bytes as UTF-8.
     * 
     * @return a String that represents the character sequence in the
     *         binary string
     */
    @Override
    public String toString() {
        return new String(this.value_, this.UTF8);
    }

    @Override
    public int hashCode() {
        int h = this.hash_;
        if (h == 0) {
            final byte val[] = this.value_;
            final int len = this.value_.length;
            for (int i = 0; i < len; i++) {
                // Bytes are signed, so bytes of 0x80 and above add negative values; this hash
                // differs from String.hashCode for the same text.
                h = 31 * h + val[i];
            }
            this.hash_ = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof U8String) {
            U8String other = (U8String) anObject;
            final int n = this.value_.length;
            if (n == other.value_.length) {
                final byte v1[] = this.value_;
                final byte v2[] = other.value_;
                for (int k = 0; k < n; k++) {
                    if (v1[k] != v2[k]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(U8String anotherString) {
        final int len1 = this.value_.length;
        final int len2 = anotherString.value_.length;
        final int n = Math.min(len1, len2);
        final byte v1[] = this.value_;
        final byte v2[] = anotherString.value_;
        for (int k = 0; k < n; k++) {
            final byte c1 = v1[k];
            final byte c2 = v2[k];
            if (c1 != c2) {
                // The comparison is on signed bytes, so every byte of 0x80 and above (all bytes of
                // multi-byte UTF-8 characters) sorts before ASCII. This order differs from both
                // unsigned byte order and String.compareTo.
                return c1 - c2;
            }
        }
        // When one string is a prefix of the other, the shorter one sorts first.
        return len1 - len2;
    }

}
