/*
 * Reads a CST seismic file through the AppSeismicReader base class. It works out the record layout
 * and sample format from the first trace header, detects byte order from the validity word, and
 * exposes each per-trace header word as a named attribute. loadSamples calls readCstIfNeeded,
 * which fills datasetInfo_ through getDataInfo, takes attribute buffers from loadAttributes,
 * builds a two-key irregular 2D geometry and wraps everything in one Sample. Attribute buffers and
 * the sample set are cached in loadedAttBuff_ and listDataSamples_, so later calls return the same
 * objects. Every attribute column comes from readAttribute, which reads one header word across all
 * traces.
 */
package ru.telbeza.core.business.io.file.cst;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.seismic.AppSeismicReader;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;

public class AppCstReader extends AppSeismicReader {

    private static final Logger LOGGER = Logger.getLogger(AppCstReader.class);
    private FileURIConfig uriConfig_;
    /**
     * Holds the single Sample built by readCstIfNeeded; it stays null until that method finishes.
     */
    private SampleSet listDataSamples_;
    private SampleSet partialDataSamples_;
    /**
     * Cache for loadAttributes; once set, it is returned without rereading the headers.
     */
    private BufferSet loadedAttBuff_ = null;
    /**
     * Set only at the very end of readCstIfNeeded, so a failed read leaves it false and the next
     * call tries again.
     */
    private boolean hasReadData_ = false;
    private CstDatasetInfo datasetInfo_;
    /**
     * Built lazily by getDataStructure and reused afterwards.
     */
    private DataStructure _dataStructure;

    public AppCstReader() {
        super();
        datasetInfo_ = new CstDatasetInfo();
        _headerFormat = new CstStandardFormat();
    }

    public AppCstReader(String filename) throws FileNotFoundException, LoadCstException {
        super(filename);
        datasetInfo_ = new CstDatasetInfo();
        _headerFormat = new CstStandardFormat();
    }

    public AppCstReader(String filename, CstStandardFormat fmt) throws FileNotFoundException, LoadCstException {
        super(filename, fmt);
        _headerFormat = fmt;
        datasetInfo_ = new CstDatasetInfo();
    }

    @Override
    protected void initMetaDataFromFormat(SeismicMetaData metaData) {
        // Selector 2 takes the path in getDataFormat that reads the format from header words 10
        // and 2; the sample size and packing factor then follow from that code.
        setDataFormat(getDataFormat(2));
        setSampleSize(CstStandardFormat.getSampleSize(getDataFormat()));
        int pf = CstStandardFormat.getPackingFactor(getDataFormat());
        // Record length is 64 header words plus the packed samples, at 4 bytes per word, rounded
        // up to a multiple of 512. Example: 1000 samples with packing factor 1 give (64+1000)*4 =
        // 4256, then (4256+511)/512 = 9 and 9*512 = 4608 bytes. The integer division of samples by
        // the packing factor truncates.
        int recordLength = ((64 + getNumberOfSamplesPerTrace(metaData) / pf) * 4 + 511) / 512 * 512;
        setRecordLength(recordLength);
        // One record per block, so the block length equals the record length.
        setBlockingFactor(1);
        setBlockLength(getBlockingFactor() * getRecordLength());
    }

    @Override
    protected void performSwapIfNeeded() {
        int byteOrderWord = getHeaderWordValue(0, 0);
        changeEndianness(byteOrderWord);
        byteSwapNeeded(false);
        // The low 16 bits of the validity word are expected to be 7 or 0 when the bytes are in the
        // right order; any other value triggers a retry with the bytes swapped.
        int statusWord = getHeaderWordValue(0, CstStandardFormat.CST_CHF_VALIDITY);
        int validStatus = statusWord & 65535;

        if (validStatus != 7 && validStatus != 0) {
            int swappedStatusWord = changeEndianness(statusWord);
            int swappedValidStatus = swappedStatusWord & 65535;

            // When neither byte order gives 7 or 0, only a message is printed and the reader
            // carries on unswapped.
            if (swappedValidStatus != 7 && swappedValidStatus != 0) {
                System.err.println("Incorrect CST file ?");
                return;
            } else {
                // The swapped value is valid, so the swap flag is set and the loaded data is
                // swapped.
                byteSwapNeeded(true);
                swap();
            }
        }
    }

    /**
     *
     * @return <em>long</em> offset of the header in bytes
     */
    @Override
    protected long computeHeaderOffset(int traceId) {
        // The cast to long happens before the multiply, so large trace indexes do not overflow
        // int. Example: trace 1000 with 4608-byte records lies 4,608,000 bytes past the line
        // header.
        return _headerFormat.getLineHeaderLenght(0) + (long) traceId * this.getRecordLength();
    }

    /**
     * Dummy method, may not need to be used.
     */
    @Override
    protected int computeBlockOffset() {
        return 0;
    }

    /**
     *
     * @return <em>long</em> offset of the trace in bytes
     */
    @Override
    protected long computeTraceOffset(int traceId) {
        // Unlike computeHeaderOffset, this does not add the line header length.
        return (long) traceId * this.getRecordLength();
    }

    @Override
    protected int getBufferSize() {
        return this.getRecordLength() * this.getBlockingFactor();
    }

    @Override
    protected int getNumberOfBlocks() {
        // Counts whole blocks only; the integer division drops the remainder, which
        // getLastBlockSize returns. Example: a 10000-byte file with 4608-byte blocks gives 2
        // blocks and a last block of 784 bytes.
        return (int) (getFileLength() / getBlockLength());
    }

    @Override
    protected int getLastBlockSize() {
        return (int) (getFileLength() - getNumberOfBlocks() * getBlockLength());
    }
    

    /**
     * Reads the header of a trace; the list of header fields is ignored.
     */
    @Override
    public void readTraceHeader(int traceId, Hashtable dataValues, Vector headerFields) {
        readTraceHeader(traceId, dataValues);
    }

    @Override
    public void readTraceHeader(int traceId, Hashtable dataValues) {

        // Words below CST_CHF_MAXIMUM are stored as Integer, with the validity word cut to its low
        // 16 bits. The word at CST_CHF_MAXIMUM is stored as a Float, and the words after it up to
        // CST_CHF_HEADLENGTH are stored as Integer again. All keys come from CstIdentFactory.
        int indexMaxi = CstStandardFormat.CST_CHF_MAXIMUM;
        int indexVali = CstStandardFormat.CST_CHF_VALIDITY;
        int headLengt = CstStandardFormat.CST_CHF_HEADLENGTH;

        for (int i = 0; i < indexMaxi; i++) {

            int val = getHeaderWordValue(traceId, i);

            if (i == indexVali) {
                val = val & 0xffff;
            }

            dataValues.put(CstIdentFactory.getHeaderIdent(i), new Integer(val));
        }

        // The raw int bits are reinterpreted as an IEEE float rather than converted by value.
        dataValues.put(CstIdentFactory.getHeaderIdent(indexMaxi), new Float(Float.intBitsToFloat(getHeaderWordValue(traceId, indexMaxi))));

        for (int i = indexMaxi+1; i < headLengt; i++) {
            dataValues.put(CstIdentFactory.getHeaderIdent(i), new Integer(getHeaderWordValue(traceId, i)));
        }
    }

    /**
     * Gets the trace data Values for ALL the traces
     */
    @Override
    public SampleSet loadSamples() throws IOException {
        // On the first call this fills listDataSamples_; the null check covers the case where that
        // did not happen.
        readCstIfNeeded();
        if (listDataSamples_ == null)
            throw new IOException("No data read.");
        return listDataSamples_;
    }

    /**
     * Gets the attributes Values for ALL the traces
     */
    @Override
    public BufferSet loadAttributes() throws IOException {
        if (loadedAttBuff_ != null) {
            return loadedAttBuff_;
        } else {
            // Dataset info is rebuilt only when the field is null or reports no structure; the
            // exception is reached only if getDataInfo returns false.
            if (datasetInfo_ == null || datasetInfo_.getDataStructure() == null) {
                datasetInfo_ = new CstDatasetInfo();
                if (!getDataInfo(datasetInfo_)) {
                    LOGGER.error("Informations not read");
                    throw new IOException("Informations not read");
                }
            }
            // Attributes Buffer Creation
            BufferSet bufferMap = new BufferArray();
            AttributeDesc[] attributeDescs = datasetInfo_.getAttributes();
            // Only int-typed fields get a buffer, holding one value per trace. A buffer is dropped
            // when its min and max are reported at the same index and its first value is 0.
            // Dropped and non-int fields are simply absent from the returned set.
            for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
                AttributeDesc attributeDesc = attributeDescs[i];
                String attributeName = attributeDesc.getName();
                Class attributeType = attributeDesc.getType();
                boolean isGeometricKey = attributeDesc.isGeometricKey();
                Buffer buff = null;
                if (attributeType.equals(int.class)) {
                    int[] bufInt = loadAttributeI(attributeName);
                    buff = new Buffer(bufInt);
                    if ((buff.getIndexOfMinInt() == buff.getIndexOfMaxInt())&&(buff.getInt(0L) == 0)){
                        buff = null;
                    }
                }
                if (buff != null) {
                    buff.setAttributeType(attributeType.getName());
                    buff.setName(attributeName);
                    bufferMap.addBuffer(buff);
                }
            }
            loadedAttBuff_ = bufferMap;
            return bufferMap;
        }
    
    }
    

    /**
     * Runs once per reader. It combines the attribute buffers with a fresh buffer for each int
     * geometric key, derives the geometry from that combined list, and stores one Sample holding
     * the attribute set and that geometry.
     */
    private void readCstIfNeeded() throws IOException {
        if (!hasReadData_) {
            // Set Properties
            listDataSamples_ = null;
            partialDataSamples_ = null;
            listDataSamples_ = new SampleSet();
            if (datasetInfo_ == null || datasetInfo_.getDataStructure() == null) {
                datasetInfo_ = new CstDatasetInfo();
                if (!getDataInfo(datasetInfo_)) {
                    LOGGER.error("Informations not read");
                    throw new IOException("Informations not read");
                }
            }
            // Buffers Creation
            List<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());
            // loadAttributes returns its cached set, so the Sample shares the same buffer objects
            // as any earlier caller.
            BufferSet bufferMap = loadAttributes();
            AttributeDesc[] attributeDescs = datasetInfo_.getAttributes();
            values.addAll(bufferMap.toCollection());
            for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
                AttributeDesc attributeDesc = attributeDescs[i];
                String attributeName = attributeDesc.getName();
                Class attributeType = attributeDesc.getType();
                boolean isGeometricKey = attributeDesc.isGeometricKey();
                Buffer buff = null;
                // Geometric keys are read again from the headers and appended after the attribute
                // buffers, with the same rule for dropping a buffer as in loadAttributes.
                if (isGeometricKey) {
                    if (attributeType.equals(int.class)) {
                        int[] bufInt = loadAttributeI(attributeName);
                        buff = new Buffer(bufInt);
                    }
                    if ((buff.getIndexOfMinInt() == buff.getIndexOfMaxInt())&&(buff.getInt(0L) == 0)){
                        buff = null;
                    }
                    if (buff != null) {
                        buff.setAttributeType(attributeType.getName());
                        buff.setName(attributeName);
                        values.add(buff);
                    }
                }
            }
            // The geometry is null when the structure does not have exactly two geometric keys,
            // and the Sample is built with it anyway.
            Geometry geometry = getGeometryFromReadData(values, datasetInfo_);
            Sample sample = new Sample(bufferMap, geometry);
            try {
                listDataSamples_.addSample(sample);
            } catch (DataConsistencyException e) {
                // Only the message of the consistency error is carried into the IOException.
                throw new IOException(e.getMessage());
            }
            this.hasReadData_ = true;
        }
    }

    /**
     * Needs exactly two geometric keys, otherwise it returns null. It finds the buffer for each
     * key by name; if a name occurs more than once in the list, the later entry wins. Each key
     * must be present and must have a min and max at different indexes, or an IOException is
     * thrown. The two int arrays then become an IrregularGeometry2D. With getDataStructure, the
     * keys are header words 3 and 18.
     */
    private Geometry getGeometryFromReadData(List<BufferI> readValues, CstDatasetInfo datasetInfo) throws IOException {
        Geometry geometry = null;

        AttributeDesc[] attributes = datasetInfo.getAttributes();
        int geometricKeyCount = datasetInfo.getGeometricNbKeys();
        AttributeDesc[] keyDescs = datasetInfo.getGeometricKeys();

        if (geometricKeyCount != 2) {
            return null;
        } else {

            String key1_name = keyDescs[0].getName();
            String key2_name = keyDescs[1].getName();


            Class key1_type = keyDescs[0].getType();
            Class key2_type = keyDescs[1].getType();

            Buffer key1_buffer = null;
            Buffer key2_buffer = null;
            for (int i = 0; i < readValues.size(); i++) {
                // Every entry in the list must be a Buffer, or this cast fails.
                Buffer buffer = (Buffer) readValues.get(i);
                if (buffer.getName() == key1_name) {
                    key1_buffer = buffer;
                } else if (buffer.getName() == key2_name) {
                    key2_buffer = buffer;
                }
            }
            if (key1_buffer == null) {
                LOGGER.error("Key \"" + key1_name + "\" values are null");
                throw new IOException("Key \"" + key1_name + "\" values are null");
            } else if (key2_buffer == null) {
                LOGGER.error("Key \"" + key2_name + "\" values are null");
                throw new IOException("Key \"" + key2_name + "\" values are null");
            } else if (key1_buffer.getIndexOfMinInt() == key1_buffer.getIndexOfMaxInt()) {
                LOGGER.error("Key \"" + key1_name + "\" has only ONE value");
                throw new IOException("Key \"" + key1_name + "\" has only ONE value");
            } else if (key2_buffer.getIndexOfMinInt() == key2_buffer.getIndexOfMaxInt()) {
                LOGGER.error("Key \"" + key2_name + "\" has only ONE value");
                throw new IOException("Key \"" + key2_name + "\" has only ONE value");
            } else if (!(key1_buffer.getType() == int.class) && !(key2_buffer.getType() == int.class)){
                LOGGER.error("The nature of the keys is not integer values");
                throw new IOException("The nature of the keys is not integer values");
            } else {
                geometry = new IrregularGeometry2D(key1_buffer.toIntArray(), key2_buffer.toIntArray());
                ((IrregularGeometry2D) geometry).setKeyNames(key1_name, key2_name);
                ((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1_name, key2_name);
            }
        }
        return geometry;
    }


    /**
     * The attribute name is mapped to its position in the format's trace word labels, and that
     * position is used as the header word index. A name that is not found gives -1.
     */
    private int[] loadAttributeI(String attribute_name) {
        String[] attr_labels = _headerFormat.getTraceWordLabels();
        List<String> names = Arrays.asList(attr_labels);
        return readAttribute(names.indexOf(attribute_name));

    }

    /**
     * Returns one value per trace, in trace order, and an empty array when there are no traces.
     * The validity word is cut to its low 16 bits here, as in readTraceHeader.
     */
    public int[] readAttribute(int wordIndex) {

        int indexVali = CstStandardFormat.CST_CHF_VALIDITY;
        int[] bufInt = new int[getNumberOfTraces()];
        for (int i = 0; i < getNumberOfTraces(); i++) {
            int val = this.getHeaderWordValue(i, wordIndex);
            if (wordIndex == indexVali) {
                val = val & 0xffff;
            }
            bufInt[i] = val;
        }
        return bufInt;
    }

    /**
     * Return the sample rate in seconds, getting it from the sample rate field
     * (microseconds above 64, milliseconds otherwise) unless the field value is 0,
     * in which case the sample rate is set to 4 ms.
     * 
     * @param metaData
     * @return <em>double</em> sample rate in seconds
     */
    @Override
    protected double getSampleRate(SeismicMetaData metaData) {

        // Example: a field of 2000 is taken as microseconds and gives 0.002 s, and a field of 2 is
        // taken as milliseconds and gives 0.002 s too.
        Hashtable dataValues = metaData.getHeaderValues();
        Integer samp = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_SI));
        int samps = samp.intValue();
        if (samps == 0) {
            return 0.004000000189989805; // 4 ms in the case that the sampling rate is not present in the information or has a value of 0
        }
        double ss = 0;
        if (samps > 64) {
            ss = (double) samps / 1000000;
        } else {
            ss = (double) samps / 1000;
        }
        return ss;
    }

    /**
     * Return the number of samples per trace (sample by trace), getting it from the trace lenght field
     * and the sample rate field.
     *
     * @param metaData
     * @return <em>int</em> number of samples per trace
     */
    @Override
    protected int getNumberOfSamplesPerTrace(SeismicMetaData metaData) {
        // The trace length field is used in milliseconds in both branches. Example: length 4000
        // with rate 2000 µs gives 4000*1000/2000 = 2000 samples, and with rate 2 ms gives 4000/2 =
        // 2000. Fractions are truncated by the int cast.
        int numberOfSamples = 0;

        Hashtable dataValues = metaData.getHeaderValues();

        Integer tl_i = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_LENGTH));
        int tl = tl_i.intValue();
        Integer ss_i = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_SI));
        int ss = ss_i.intValue();
        // A zero rate takes the same 4 ms default as getSampleRate.
        if (ss == 0) {
            ss = 4;
        }

        if (ss > 64) {
            numberOfSamples = (int) ( ((double) tl * 1000) / (double) ss);
        } else {
            // The rate here is in milliseconds and is never zero, as that case is defaulted above.
            numberOfSamples = (int) (tl / (float) ss);
        }
        return numberOfSamples;
    }

    /**
     * Return the start of the trace from header word 15, converted from microseconds
     *
     * @return <em>double</em> starTime in seconds
     */
    public double getStartValue() {
        // Reads the cached metadata header map, whereas parseStartValue reads word
        // CST_CHF_START_TIME of trace 0 directly. Example: 250000 gives 0.25 s.
        Hashtable dataValues = this.getMetaData().getHeaderValues();
        Integer startTime_i = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_START_TIME));
        int startTime = startTime_i.intValue();

        return ((double) startTime / 1000000);
    }

    public double parseStartValue() {
        double ss = (double) getHeaderWordValue(0, CstStandardFormat.CST_CHF_START_TIME) / 1000000;
        return ss;
    }


    public int parseTraceStatus(int traceId) {
        // The trace header is loaded first so that the word read next belongs to traceId.
        getHeaderData(traceId);
        int ts = getHeaderWordValue(traceId, CstStandardFormat.CST_CHF_VALIDITY);
        return (ts & 65535);
    }

     public double getTraceStatus() {
        // Takes the status from the metadata header map and returns the low 16 bits, widened to
        // double.
        Hashtable dataValues = this.getMetaData().getHeaderValues();
        Integer status_i = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_VALIDITY));
        int status = status_i.intValue();

        int ivalid = (status & 65535);

        return ivalid;
    }


    /**
     * Selector 1 takes the low 4 bits of word 15. Any other selector takes bits 20 and up of word
     * 10, shifted with the sign kept; if that is 0, it uses word 2 with the remap 3→7, 4→17, 5→18,
     * 6→19, 8→21. For a non-zero word 10 the same remaps apply, then any remaining value from 5 to
     * 16 gets 16 added, so 7 becomes 23. A final 0 becomes 7.
     */
    protected int getDataFormat(int formatSelector) {
        int df = 0;
        if (formatSelector == 1) {
            int headerWord = this.getHeaderWordValue(0, 15);
            df = headerWord & 0xf;
        } else {
            int headerWord = this.getHeaderWordValue(0, 10);
            df = headerWord >> 20;
            if (df == 0) {
                headerWord = this.getHeaderWordValue(0, 2);
                df = headerWord >> 20;
                switch (df) {
                    case 3:
                        df = 7;
                        break;
                    case 4:
                        df = 17;
                        break;
                    case 5:
                        df = 18;
                        break;
                    case 6:
                        df = 19;
                        break;
                    case 8:
                        df = 21;
                        break;
                    default:
                        break;
                }
            } else {
                if (df == 4) {
                    df = 17;
                }
                if (df == 5) {
                    df = 18;
                }
                if (df == 6) {
                    df = 19;
                }
                if (df == 8) {
                    df = 21;
                }
                if (df > 4 && df <= 16) {
                    df += 16;
                }
                if (df == 3) {
                    df = 7;
                }

            }
            
        }
        if (df == 0) {
            df = 7;
        }
        return df;
    }


    /**
     * Copies the sample rate, length and start time from the header map into the dataset
     * properties, sets 64 elements, and stores the structure under "Data structure", the key
     * CstDatasetInfo.getDataStructure reads. As shown, it always returns true.
     */
    private boolean getDataInfo(CstDatasetInfo datasetInfo) {
        SeismicMetaData metaData = this.getMetaData();
        String[] attr_labels = _headerFormat.getTraceWordLabels();
        Hashtable dataValues = metaData.getHeaderValues();
        Integer samp = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_SI));
        Integer start_time = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_START_TIME));
        Integer lenght = (Integer) dataValues.get(CstIdentFactory.getHeaderIdent(CstStandardFormat.CST_CHF_LENGTH));
        datasetInfo.setNbElements(64);
        datasetInfo.setProperty(CstDatasetInfo.SAMPLE_RATE, samp);
        datasetInfo.setProperty(CstDatasetInfo.LENGHT, lenght);
        datasetInfo.setProperty(CstDatasetInfo.FIRST_TIME, start_time);
        datasetInfo.setProperty("Data structure", this.getDataStructure());
        return true;
    }

    @Override
    protected DataStructure getDataStructure() {
        // Built once: 64 labelled header words, with words 3 and 18 as geometric keys (the label
        // is passed as both names) and every other word as an int attribute. The label array must
        // have at least 64 entries.
        if (_dataStructure == null) {
            _dataStructure = new DataStructure();
            String[] attr_labels = _headerFormat.getTraceWordLabels();
            for (int i = 0; i < 64; i++) {
                if ((i == 3) || (i == 18)) {    /*inline and xiline*/
                    _dataStructure.addGeometricKey(attr_labels[i], attr_labels[i]);
                } else {
                    _dataStructure.addAttribute(attr_labels[i], int.class);
                }
            }
        }
        return _dataStructure;
    }
}
