/*
 * Caches metadata that is read lazily through the subclass's readMetaData. Builds multi-trace
 * reads on top of the single-trace readTraceData by copying each trace into consecutive slices of
 * one output array. loadSamples takes the metadata's header values, drops entries equal to zero
 * and caches its result.
 */
package ru.telbeza.core.business.common.data.seismic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;

public abstract class SeismicReader extends SampleSetReader {
    private static final Logger LOGGER = Logger.getLogger(SeismicReader.class);
    /**
     * Null until the first getMetaData call that gets a non-null result from readMetaData.
     */
    public SeismicMetaData _metaData;
    public GaiaStandardFormat _headerFormat;
    private SampleSet _dataSamples;

    public SeismicReader() {
    }

    /**
     * Goes through getMetaData, so the first call reads the file's metadata.
     */
    public GaiaStandardFormat getSeismicFormat() {
        return this.getMetaData().getSeismicFormat();
    }

    /**
     * A null result from readMetaData, as when the file cannot be opened, is not cached, so the
     * next call tries again.
     */
    public SeismicMetaData getMetaData() {
        if (this._metaData == null) {
            this._metaData = this.readMetaData(this._metaData);
        }

        return this._metaData;
    }

    public abstract SeismicMetaData readMetaData(SeismicMetaData metaData);

    public abstract boolean readTraceData(int traceId, int traceOffset, int numSamples, float[] dataArray);

    /**
     * Trace i of the range lands at dataArray[numSamples * i], so dataArray needs nbTraceId *
     * numSamples elements; for example, 3 traces of 100 samples fill indexes 0 to 299. A failing
     * trace returns false at once and leaves earlier traces written.
     */
    public boolean readTraceData(int firstTraceId, int nbTraceId, int firstSample, int numSamples, float[] dataArray) {
        float[] tmpdataArray = new float[numSamples];

        for(int i = 0; i < nbTraceId; ++i) {
            int offset = numSamples * i;
            if (!this.readTraceData(i + firstTraceId, firstSample, numSamples, tmpdataArray)) {
                return false;
            }

            for(int j = 0; j < numSamples; ++j) {
                dataArray[j + offset] = tmpdataArray[j];
            }
        }

        return true;
    }

    /**
     * Uses the same packing as the range form, following the order of TracesId; a null or empty
     * array returns false without reading anything.
     */
    public boolean readTraceData(int[] TracesId, int firstSample, int numSamples, float[] dataArray) {
        float[] tmpdataArray = new float[numSamples];
        if (TracesId != null && TracesId.length != 0) {
            int nbTraceId = TracesId.length;

            for(int i = 0; i < nbTraceId; ++i) {
                int offset = numSamples * i;
                if (!this.readTraceData(TracesId[i], firstSample, numSamples, tmpdataArray)) {
                    return false;
                }

                for(int j = 0; j < numSamples; ++j) {
                    dataArray[j + offset] = tmpdataArray[j];
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public abstract String getURI();

    public abstract void readTraceHeader(int traceId, Hashtable headerValues);

    public abstract void readTraceHeader(int traceId, Hashtable headerValues, Vector keys);

    @Override
    public SampleSet loadSamples() throws IOException {
        if (this._dataSamples != null) {
            return this._dataSamples;
        } else {
            SeismicMetaData metaData = this.getMetaData();
            Hashtable headerList = metaData.getHeaderValues();
            // Works on a copy, so the removals leave the metadata's header map unchanged.
            Hashtable validHeaderList = new Hashtable<>(headerList);
            Enumeration validHeaderKeys = validHeaderList.keys();
            Enumeration validHeaderElements = validHeaderList.elements();
            Object key = null;

            Object element;
            for(; validHeaderElements.hasMoreElements(); element = null) {
                element = validHeaderElements.nextElement();
                key = validHeaderKeys.nextElement();
                // equals(0) compares against a boxed Integer, so only Integer zeros are removed; a
                // Long or Double zero stays.
                if (element.equals(0)) {
                    validHeaderList.remove(key);
                    System.out.println("NOT Valid Key:" + key + "  Value:" + element);
                } else {
                    System.out.println("Valid Key:" + key + "  Value:" + element);
                }
            }

            this._dataSamples = new SampleSet();
            new ArrayList<>(validHeaderList.size());
            return this._dataSamples;
        }
    }

    public abstract BufferSet loadAttributes() throws IOException;
}
