/*
 * Wraps a mutable byte count and renders it as scaled text through SizeConverter, or parses such
 * text back into a number. Ordering, equality and hashing all depend only on the stored long, so
 * the three agree. The value can be changed after construction, so an instance used as a hash key
 * must not be resized while stored.
 */
package ru.telbeza.core.foundation.common;

/**
 * Class representing data size, like memory and storage which are measured in byte-based multiples.
 *
 */
public class GDataSize implements Comparable<GDataSize> {
    private long size_;

    public GDataSize (long size) {
        this.size_ = size;
    }

    public long getSize () {
        return this.size_;
    }

    public void setSize (long size) {
        this.size_ = size;
    }

    @Override
    public String toString() {
        return buildText(this.size_, false, true, "B");
    }

    /**
     * Binary mode picks the 1024-based factors, otherwise the 1000-based ones. With includeLong
     * the exact count is appended in parentheses, unless the scaled text already ends in " B".
     */
    public static String buildText(long value, boolean includeLong, boolean binaryMode, String unit) {
        String text = new SizeConverter(
                binaryMode ? SizeConverter.Standard.IEC_1024 : SizeConverter.Standard.SI_1000,
                SizeConverter.Compactness.IncludeUnit). convertValueToText(value);

        if (includeLong && (!text.endsWith(" B"))) {
            text += " (" + value + ")";
        }
        return text;
    }

    /**
     * A null argument returns -1, so this instance ranks before null.
     */
    public int compareTo (GDataSize other) {
        if (other == null) {
            return -1;
        }

        long osize = other.getSize();
        long size = getSize();

        return (size < osize) ? -1 : ((size == osize) ? 0 : 1);
    }
    
    /**
     * Always uses the 1024-based factors; text the converter cannot match or parse yields 0.
     */
    public static double parseSize (String sizeSpec) {
        return new SizeConverter(
                SizeConverter.Standard.IEC_1024,
                SizeConverter.Compactness.IncludeUnit).convertTextToValue(sizeSpec);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits into the low 32 with XOR, as Long.hashCode does, so sizes
        // differing only in their upper half still spread across buckets.
        result = prime * result + (int) (size_ ^ (size_ >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The instanceof test lets a subclass with the same size compare equal.
        if (!(obj instanceof GDataSize)) {
            return false;
        }
        GDataSize other = (GDataSize) obj;
        if (size_ != other.size_) {
            return false;
        }
        return true;
    }
    
    
}
