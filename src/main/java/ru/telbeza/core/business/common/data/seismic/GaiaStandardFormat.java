/*
 * Describes a seismic header layout: the labels and types of line and trace header words, lengths
 * and sizes per format, and decoding of raw samples into floats. AppSeismicReader sizes header
 * reads with getTraceHeaderSize(0) and decodes traces through convert.
 */
package ru.telbeza.core.business.common.data.seismic;

import java.nio.ByteBuffer;

public abstract class GaiaStandardFormat {
    public static final int CHF_SHIFT = 12;

    public GaiaStandardFormat() {
    }

    public abstract String[] getTraceWordLabels();

    public abstract String[] getLineWordLabels();

    public abstract int[] getTraceWordTypes();

    public abstract int[] getLineWordTypes();

    public abstract int getWordSize(int wordType);

    public abstract void convert(int dataFormat, ByteBuffer buffer, int numSamples, float[] dataArray, int shift);

    public abstract int getLineHeaderFormatsNumber();

    public abstract int getTraceHeaderFormatsNumber();

    public abstract int getLineHeaderLenght(int format);

    public abstract int getTraceHeaderLenght(int format);

    public abstract int getLineHeaderSize(int format);

    public abstract int getTraceHeaderSize(int format);
}
