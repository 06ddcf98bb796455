/*
 * Reads seismic traces and their header words from a SEG-Y file through one read-only
 * RandomAccessFile that is opened lazily and shared by every method. readMetaData parses the line
 * headers into the SeismicMetaData header table, derives data format, samples per trace, sample
 * rate and trace count, and copies the format code into _dataFormat, which the trace readers use.
 * Trace positions are always computed as the total line header length plus traceId times the trace
 * length (header plus samples). Attributes come from reading one trace header word per trace and
 * are cached in loadedAttBuff_. loadSamples then builds a single Sample from those buffers and a
 * 2D geometry taken from the two geometric key buffers.
 */
package ru.telbeza.core.business.io.file.segy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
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
import ru.telbeza.core.business.common.data.seismic.SeismicReader;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.utils.Translator;

/**
 * Class for reading data from a SEG-Y file
 */

public class SegySeismicReader extends SeismicReader {
	private static final Logger LOGGER = Logger.getLogger(SegySeismicReader.class);

	private FileURIConfig uriConfig_;
	/**
	 * Created lazily by loadDataInfo or readSegyIfNeeded and then reused by later attribute and
	 * sample loads.
	 */
	private SegyDatasetInfo datasetInfo_ = null;
	/**
	 * Holds the one-sample set built by readSegyIfNeeded; hasReadData_ keeps it from being rebuilt
	 * on later calls.
	 */
	private SampleSet listDataSamples_;
	private boolean hasReadData_ = false;
	List<BufferI> values;
	/**
	 * Once set, loadAttributes returns this same set without touching the file again.
	 */
	private BufferSet loadedAttBuff_ = null;

	/**
	 * -1 marks "not yet computed"; getLineHeadersLength sums the line header lengths once and
	 * keeps the result.
	 */
	private int _lineHeadersLength = -1;
	private RandomAccessFile _inputFile;
	private boolean _opened = false;
	/**
	 * Only reported through readMetaData; readTraceData derives the byte width of a sample from
	 * the format code instead.
	 */
	private int _sampleSize = 4;

	/**
	 * The three block fields stay at -1 until initMetaDataFromFormat sets them; the record length
	 * changes only through setRecordLength.
	 */
	private int _recordLength = -1;
	private int _blockLength = -1;
	private int _blockingFactor = -1;
	private String _filename;
	private int _traceHeadersLength = -1;
	/**
	 * Reused across readTraceData calls and only ever grown, so only its first numBytes bytes are
	 * meaningful after a read.
	 */
	private byte[] _traceDataBuffer;
	/**
	 * Format code that picks the decoding branch in readTraceData; it is copied from the metadata
	 * by readMetaData.
	 */
	private int _dataFormat;
	private DataStructure _dataStructure;

	/**
	 * Leaves _filename and _headerFormat unset; init(URI) must supply them before any read.
	 */
	public SegySeismicReader() {
	}

	/**
	 * Creates segy reader for the segy file
	 * @param filename
	 * @throws FileNotFoundException
	 */
	public SegySeismicReader(final String filename) throws FileNotFoundException {
		// The file is not opened here; open() does that on first use.
		_filename = filename;
		_headerFormat = new SegyStandardFormat();
	}

	/**
	 * Later code casts _headerFormat to SegyStandardFormat, so the format passed here is used
	 * through that type.
	 */
	public SegySeismicReader(final String filename, final SegyStandardFormat format) throws FileNotFoundException {
		_filename = filename;
		_headerFormat = format;

	}

	@Override
	public String getURI() {
		return _filename;
	}

	/**
	 * _opened is set only after the file opens, so a failed attempt is retried on the next call.
	 */
	protected boolean open() {
		if (_opened)
			return true;
		try {
			// Read-only mode; any exception, including a missing file, is logged and reported as
			// false rather than thrown.
			_inputFile = new RandomAccessFile(_filename, "r");
			_opened = true;
		} catch (final Exception e) {
			LOGGER.error("Cannot create the reader on the file: " + _filename, e);
			return false;
		}

		return true;

	}

	/**
	 * Releases the file once the reader is no longer used.
	 */
	public void close() {
		// _opened is cleared even when close fails, so a later open() creates a fresh
		// RandomAccessFile.
		if (_opened) {
			try {
				_inputFile.close();
			} catch (final IOException e) {
				LOGGER.error("Cannot close the file: " + _filename, e);
			}
			_opened = false;
		}
	}

	protected boolean prepareForReading() {

		return open();

	}

	/**
	 * Reads each line header in turn from the start of the file, parses every header after the
	 * first into the metadata header table keyed by word position, then derives format, sample
	 * rate, trace count and block settings from that table; the file must already be open.
	 */
	protected void initMetaDataFromFormat(final SeismicMetaData metaData) {
		final Hashtable dataValues = metaData.getHeaderValues();
		/* cycle through the formats and initialize the metaData */
		try {
			// Seeking to 0 makes the header reads start at the file start whatever position
			// earlier trace reads left behind.
			_inputFile.seek(0);
		} catch (final IOException e) {
			LOGGER.error("Seismic error (SEG-Y reader):\nCannot seek to file position '0'", e);
			return;
		}

		for (int j = 0; j < _headerFormat.getLineHeaderFormatsNumber(); j++) {
			final byte header[] = new byte[_headerFormat.getLineHeaderLenght(j)];
			try {
				_inputFile.readFully(header);
			} catch (IOException e) {
				LOGGER.error(" (SEG-Y reader):\nCannot read line header", e);
				return;
			}

			// The first line header is still read so the file pointer moves past it, but none of
			// its bytes are parsed.
			if (j == 0)
				continue;
			Number val = null;
			// Positions whose label is null start no word; every later header stores into the same
			// table by position, so a later header overwrites an earlier one at equal keys.
			for (int i = 0; i < _headerFormat.getLineHeaderLenght(j); i++) {
				if (_headerFormat.getLineWordLabels()[i] != null) {
					val = ((SegyStandardFormat)_headerFormat).convert(i, header, true);
					dataValues.put(i, val);
				}
			}

		}
		// If the table lacks any of these four codes, the null value makes the cast-and-unbox
		// throw NullPointerException.
		Integer tempValue = new Integer(((Number) dataValues.get(Integer.valueOf(SegyStandardFormat.CG_SHF_DATA_FORMAT_CODE))).intValue());
		metaData.setDataFormat(tempValue);
		tempValue = new Integer(((Number) dataValues.get(Integer.valueOf(SegyStandardFormat.CG_SHF_FIXED_LENGTH_FLAG))).intValue());
		// A non-zero flag means every trace has the same number of samples.
		metaData.setConstantSamplesPerTrace(tempValue.intValue() != 0);
		metaData.setSamplesPerTrace(((Number) dataValues.get(SegyStandardFormat.CG_SHF_SAMPLES_PER_TRACE)).intValue());
		final int samp = ((Number) dataValues.get(SegyStandardFormat.CG_SHF_SAMPLE_INTERVAL)).intValue();
		// A zero interval falls back to 0.004 s; values above 64 are taken as microseconds and
		// smaller ones as milliseconds, so 2000 gives 0.002 s and 4 gives 0.004 s.
		if (samp == 0) {
			metaData.setSampleRate(.004f);
		} else {
			if (samp > 64) {
				metaData.setSampleRate(samp / 1000000.0);
			} else {
				metaData.setSampleRate(samp / 1000.0);
			}
		}
		int ntraces = 0;
		// getTraceSampleLength throws UnsupportedOperationException for format codes other than 1,
		// 2, 3, 5, 6 and 8, so such files fail here.
		final int ldps = getTraceSampleLength(metaData.getDataFormat());
		final int traceSize = _headerFormat.getTraceHeaderSize(0) + (metaData.getSamplesPerTrace() * ldps);
		try {
			// The trace count is the bytes after the line headers (3200 + 400) divided by one trace size.
			// For example, (10000 - 3600) / (240 + 1000*4) gives 1 when the trace header is 240
			// bytes. A trailing partial trace is dropped by integer division, and an IO failure
			// leaves the count at 0.
			ntraces = (int) ((_inputFile.length() - getLineHeadersLength()) / traceSize);
		} catch (final IOException e) {
			LOGGER.error("Number of traces calculation:", e);
		}
		metaData.setNbTraces(ntraces);
		// The block length is the blocking factor plus the record length, so a record length of
		// 1000 gives 1001 and the unset value -1 gives 0.
		this.setBlockingFactor(1);
		this.setBlockLength(this.getBlockingFactor() + this.getRecordLength());

	}

	/**
	 * Replaces any earlier dataset information with a freshly filled one built from the current
	 * metadata.
	 */
	public void loadDataInfo() throws IOException {
		datasetInfo_ = new SegyDatasetInfo();
		if (!getDataInfo(datasetInfo_)) {
			LOGGER.error("Informations not read");
			throw new IOException("Informations not read");
		}

	}

	/**
	 * Reads, for every key and attribute descriptor, the matching trace header word of each trace
	 * into a typed array, wraps it in a Buffer, drops constant-zero buffers, and caches the
	 * resulting set.
	 */
	@Override
	public BufferSet loadAttributes() throws IOException {
		// If attributes already loaded
		if (loadedAttBuff_ != null)
			return loadedAttBuff_;

		// Load dataset informations
		if (datasetInfo_ == null) {
			loadDataInfo();
		}

		
		BufferSet bufferMap = new BufferArray();

		AttributeDesc[] attributeDescs = datasetInfo_.getAttributes();

		// Descriptors are taken by position, so getAttributes must hold at least
		// getNbKeysAndAttributes entries.
		for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
			
			// The current attribute informations
			AttributeDesc attribute_desc = attributeDescs[i];

			String attribute_name = attribute_desc.getName();
			Class attribute_type = attribute_desc.getType();
			boolean is_geometric_key = attribute_desc.isGeometricKey();

			// Read attribute data
			Buffer buff = null;
			// int
			if (attribute_desc.getType() == int.class) 
			{
				buff = new Buffer(this.loadAttributeI(attribute_name));
			}
			// float
			else if (attribute_desc.getType() == float.class) 
			{
				buff = new Buffer(this.loadAttributeF(attribute_name));
			}
			// double
			else if (attribute_desc.getType() == double.class) 
			{
				buff = new Buffer(this.loadAttributeD(attribute_name));
			}
			// short
			else if (attribute_desc.getType() == short.class) 
			{
				buff = new Buffer(this.loadAttributeS(attribute_name));
			}
			// byte
			else if (attribute_desc.getType() == byte.class) 
			{
				buff = new Buffer(this.loadAttributeB(attribute_name));
			}
			// long
			else if (attribute_desc.getType() ==long.class) 
			{
				buff = new Buffer(this.loadAttributeL(attribute_name));
			}
			
			// If the attribute is null for all samples, then do not add the attribute
			if (buff.getIndexOfMinInt() == buff.getIndexOfMaxInt())
			{
				if (buff.getInt(0) == 0) 
				{
					buff = null;
				}
			}
			
			// Add the attribute if it's not null
			if (buff != null) 
			{
				buff.setAttributeType(attribute_type.getName());
				buff.setName(attribute_name);
				bufferMap.addBuffer(buff);
			}
		}
		
		loadedAttBuff_ = bufferMap;
		
		return bufferMap;
	}
	
	/**
	 * Each trace costs a seek and a full trace header read through getHeaderWordValue, and the
	 * trace count is recomputed from the file length on each loop test; the word is found by the
	 * label's position in the trace label array, the same identifier readTraceHeader passes to
	 * convert.
	 */
	protected int[] loadAttributeI(String attribute_name)
	{
		int buffN[] = new int[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).intValue();
		}
		
		return buffN;
	}

	/**
	 * Same per-trace lookup as loadAttributeI, narrowed with floatValue, which can round integers
	 * above 2^24.
	 */
	protected float[] loadAttributeF(String attribute_name)
	{
		float buffN[] = new float[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).floatValue();
		}
		
		return buffN;
	}
	
/**
 * Narrowing uses the returned Number's shortValue; for an Integer this keeps the low 16 bits, so
 * 70000 becomes 4464.
 */
protected short[] loadAttributeS(String attribute_name)
	{
		short buffN[] = new short[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).shortValue();
		}
		
		return buffN;
	}

	/**
	 * Same per-trace lookup as loadAttributeI, widened to double.
	 */
	protected double[] loadAttributeD(String attribute_name)
	{
		double buffN[] = new double[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).doubleValue();
		}
		
		return buffN;
	}
	
/**
 * Narrowing uses byteValue; for an Integer only the low 8 bits remain, so 300 becomes 44.
 */
protected byte[] loadAttributeB(String attribute_name)
	{
		byte buffN[] = new byte[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).byteValue();
		}
		
		return buffN;
	}
	
/**
 * Same per-trace lookup as loadAttributeI, widened to long.
 */
protected long[] loadAttributeL(String attribute_name)
	{
		long buffN[] = new long[this.getNumberOfTraces(this.getMetaData())];
		
		String attr_labels[] = _headerFormat.getTraceWordLabels();
		List<String> names = Arrays.asList(attr_labels); 
		
		for (int i = 0; i < this.getNumberOfTraces(this.getMetaData()); i++) 
		{
			buffN[i] = this.getHeaderWordValue(i, names.indexOf(attribute_name)).longValue();
		}
		
		return buffN;
	}
	
	@Override
	public SampleSet loadSamples() throws IOException {
		// Any IOException from building the sample set propagates to the caller unchanged.
		readSegyIfNeeded();
		
		if (listDataSamples_ == null) {
			throw new IOException("No data read.");
		}

		return listDataSamples_;
	}

	/**
	 * Builds the sample set once: loads the attribute buffers, reads the geometric key words again
	 * as int or long buffers, derives the geometry from all of them, and wraps the attribute set
	 * and geometry in a single Sample.
	 */
	private void readSegyIfNeeded() throws IOException {
		if (!hasReadData_) {
			listDataSamples_ = (SampleSet)null;
			listDataSamples_ = new SampleSet();
		
			// The dataset information is rebuilt when its data structure is missing, not only when
			// the object itself is absent.
			if (datasetInfo_ == null || datasetInfo_.getDataStructure() == null) {
				datasetInfo_ = new SegyDatasetInfo();
				if (!getDataInfo(datasetInfo_)) {
					LOGGER.error("Informations not read");
					throw new IOException("Informations not read");
				}
			}
			
			final List<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());
			BufferSet bufferMap = this.loadAttributes();
			AttributeDesc[] attributeDescs = datasetInfo_.getAttributes();
		
			values.addAll(bufferMap.toCollection());

			for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
				
				// The current attribute informations
				AttributeDesc attribute_desc = attributeDescs[i];

				String attribute_name = attribute_desc.getName();
				Class attribute_type = attribute_desc.getType();
				boolean is_geometric_key = attribute_desc.isGeometricKey();

				// Read attribute data
				Buffer buff = null;
				// Only geometric keys of int or long type yield a buffer here; keys of any other
				// type are left out of the values list.
				if (is_geometric_key) {
					if (attribute_type.equals(int.class)) {
						final int[] bufInt = this.loadAttributeI(attribute_name);
						buff = new Buffer(bufInt);
						if (buff.getIndexOfMinInt() == buff.getIndexOfMaxInt()) {
							if (buff.getInt(0) == 0) // Buffer is null for all
													 // index.
							{
								buff = null;
							}
						}
					}

					if (attribute_type.equals(long.class)) {
						final long[] bufLong = this.loadAttributeL(attribute_name);
						buff = new Buffer(bufLong);
						if (buff.getIndexOfMinLong() == buff.getIndexOfMaxLong()) {
							if (buff.getLong(0) == 0) // Buffer is null for all
													  // index.
							{
								buff = null;
							}
						}
					}

					if (buff != null) {
						buff.setAttributeType(attribute_type.getName());
						buff.setName(attribute_name);
						values.add(buff);
					}
				}
			}
			// The geometry is null unless exactly two geometric keys exist.
			final Geometry geometry = getGeometryFromReadData(values, datasetInfo_); // Get
																					 // geometry
																					 // from
																					 // sensed
																					 // geometric
																					 // keys
			final Sample sample = new Sample(bufferMap, geometry);
			// The consistency error is rethrown as an IOException carrying only its message.
			try {
				listDataSamples_.addSample(sample);
			} catch (DataConsistencyException e) {
				throw new IOException(e.getMessage());
			}

			// Set only after the sample has been added, so a failure on any earlier step lets the
			// next call try again.
			hasReadData_ = true;
		}
	}

	/**
	 * Finds the buffers of the two geometric keys among the read values and builds an
	 * IrregularGeometry2D from their int arrays; it rejects missing keys, keys with a single
	 * value, and keys that are not integers.
	 */
	private Geometry getGeometryFromReadData(final List<BufferI> readValues, final SegyDatasetInfo datasetInfo)
			throws IOException {
		Geometry geometry = null;
		// Necessary informations
		final AttributeDesc[] attributeDescs = datasetInfo.getAttributes();
		final int nb_geometric_key = datasetInfo.getGeometricNbKeys();
		final AttributeDesc[] keyDescs = datasetInfo.getGeometricKeys();

		// Any count other than two, including zero, yields no geometry rather than an error.
		if (nb_geometric_key != 2)
			return null;

		// Get keys informations
		final String key1_name = keyDescs[0].getName();
		final String key2_name = keyDescs[1].getName();
		final Class key1_type = keyDescs[0].getType();
		final Class key2_type = keyDescs[1].getType();

		Buffer key1_buffer = null;
		Buffer key2_buffer = null;

		// Get key values from sensed geometry
		for (int i = 0; i < readValues.size(); i++) {
			final Buffer buffer = (Buffer) readValues.get(i);

			if (buffer.getName() == key1_name) {
				key1_buffer = buffer;
			}

			else if (buffer.getName() == key2_name) {
				key2_buffer = buffer;
			}
		}

		// If keys were not found
		if (key1_buffer == null) {
			LOGGER.error("Key \"" + key1_name + "\" values are null");
			throw new IOException("Key \"" + key1_name + "\" values are null");
		}

		if (key2_buffer == null) {
			LOGGER.error("Key \"" + key2_name + "\" values are null");
			throw new IOException("Key \"" + key2_name + "\" values are null");
		}

		// Equal min and max indexes are read as a key with only one distinct value, which cannot
		// span a 2D geometry.
		if (key1_buffer.getIndexOfMinInt() == key1_buffer.getIndexOfMaxInt()) {
			LOGGER.error("Key \"" + key1_name + "\" has only ONE value");
			throw new IOException("Key \"" + key1_name + "\" has only ONE value");
		}

		if (key2_buffer.getIndexOfMinInt() == key2_buffer.getIndexOfMaxInt()) {
			LOGGER.error("Key \"" + key2_name + "\" has only ONE value");
			throw new IOException("Key \"" + key2_name + "\" has only ONE value");
		}

		// If there's not the correct types for the keys
		if (key1_buffer.getType() != int.class && key2_buffer.getType() != int.class) {
			LOGGER.error("The nature of the keys is not integer values");
			throw new IOException("The nature of the keys is not integer values");
		}

		// Each trace contributes one pair of key values, taken from the same index in the two
		// arrays.
		geometry = new IrregularGeometry2D(key1_buffer.toIntArray(), key2_buffer.toIntArray());

		((IrregularGeometry2D) geometry).setKeyNames(key1_name, key2_name);
		((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1_name, key2_name);

		return geometry;
	}

	/**
	 * Opens the file (returning null if that fails), fills the given or a new metadata object from
	 * the line headers, and copies the format code into _dataFormat, which readTraceData and
	 * getTraceDataLength need before any trace read.
	 */
	@Override
	public SeismicMetaData readMetaData(SeismicMetaData metaData) {
		if (!prepareForReading()) {
			return null;
		}

		if (metaData == null) {
			metaData = new SeismicMetaData();
		}
		Hashtable h = metaData.getHeaderValues();
		this.initMetaDataFromFormat(metaData);
		this.setDataFormat(metaData.getDataFormat());
		metaData.setBlockingFactor(_blockingFactor);
		metaData.setBlockLength(_blockLength);
		metaData.setSampleSize(_sampleSize);
		metaData.setRecordLength(_recordLength);

		// The seismic format stored in the metadata is always a new standard format, not the
		// _headerFormat this reader parses with.
		final SegyStandardFormat data_format = new SegyStandardFormat();
		metaData.setSeismicFormat(data_format);

		LOGGER.debug("blocking factor= " + _blockingFactor);
		LOGGER.debug("block length (octets)= " + _blockLength);

		LOGGER.debug("sample size (octets)= " + _sampleSize);
		LOGGER.debug("record length (octets)= " + _recordLength);
		LOGGER.debug("nb sample_per_trace= " + metaData.getSamplesPerTrace());
		LOGGER.debug("sample rate (s)= " + metaData.getSampleRate());
		LOGGER.debug("data format = " + metaData.getDataFormat());
		LOGGER.debug("File length = " + getFileLength());

		metaData.setDataStructure(getDataStructure());
		return metaData;
	}

	/**
	 * Any failure, including a file that is not open, is logged and reported as length 0.
	 */
	private Long getFileLength(){
		long fileLength = 0;
		try {
			fileLength = _inputFile.length();
		} catch (Exception e) {
			LOGGER.error("SEGY reader : error with numberOfTraces", e);
		}
		return Long.valueOf(fileLength);
	}
	
	/**
	 * With a 240-byte trace header and 500 samples of format 3 (2 bytes each), traceSize is 1240,
	 * so 12400 bytes after the line headers give 10 traces; a partial trace at the end is dropped.
	 */
	private int getNumberOfTraces(final SeismicMetaData metaData) {
		int ntraces = 0;
		final int ldps = getTraceSampleLength(metaData.getDataFormat());
		final int traceSize = _headerFormat.getTraceHeaderSize(0) + (metaData.getSamplesPerTrace() * ldps);
		try {
			ntraces = (int) ((_inputFile.length() - getLineHeadersLength()) / traceSize);
		} catch (final IOException e) {
			LOGGER.error("Number of traces calculation:", e);
		}
		return ntraces;

	}

	private int getBlockLength() {
		return _blockLength;
	}

	private int getRecordLength() {
		return _recordLength;
	}
	

	/**
	 * Return the blocking factor.
	 */

	protected int getBlockingFactor() {
		return _blockingFactor;
	}

	/**
	 * calculate the size of the last block (the block may be partially filled)
	 */
	@SuppressWarnings("unused")
	private int getLastBlockSize() {
		// A 10050-byte file with 1000-byte blocks has 10 full blocks and a last block of 50 bytes.
		return (int) (getFileLength() - (getNumberOfBlocks() * getBlockLength()));
	}

	/**
	 * calculate the number of completely full blocks in the file (there may be a
	 * partial block after this one)
	 */
	private int getNumberOfBlocks() {
		// Integer division counts only full blocks; a partial block at the end is left out.
		return (int) (getFileLength() / getBlockLength());
	}

	/**
	 * set the blocking factor
	 */
	protected void setBlockingFactor(final int blockingFactor) {
		_blockingFactor = blockingFactor;
	}

	/**
	 * set the block length
	 */
	protected void setBlockLength(final int blockLength) {
		_blockLength = blockLength;
	}

	/**
	 * set the record length
	 */
	protected void setRecordLength(final int recordLength) {
		_recordLength = recordLength;
	}

	protected void setDataFormat(final int dataFormat) {
		_dataFormat = dataFormat;
	}

	/**
	 * set the sample size
	 */
	protected void setSampleSize(final int sampleSize) {
		_sampleSize = sampleSize;
	}

	/**
	 * The value must be stored as an Integer: another Number type throws ClassCastException, and a
	 * missing one throws NullPointerException.
	 */
	private int getNumberOfSamplesPerTrace(final SeismicMetaData metaData) {
		final Hashtable dataValues = metaData.getHeaderValues();
		final Integer numberOfSamples_i = (Integer) dataValues.get(SegyStandardFormat.CG_SHF_SAMPLES_PER_TRACE);
		return numberOfSamples_i.intValue();
	}

	protected int getNumberOfSamplesPerTrace(final byte header[]) {
		// Uses the false flag, as readTraceHeader does for trace header words; line header words
		// are converted with true.
		return ((SegyStandardFormat)_headerFormat).convert(SegyStandardFormat.CG_SHF_SAMPLES_IN_TRACE, header, false).intValue();
	}

	/**
	 * Reads numSamples samples of one trace starting traceOffset bytes into its data and decodes
	 * them into dataArray by format code; it returns false when the seek or read fails, and
	 * dataArray must hold at least numSamples entries.
	 */
	@Override
	public boolean readTraceData(final int traceId, final int traceOffset, final int numSamples, final float[] dataArray) {
		int esource;
		int emod, musun, mhsource, esun;

		// An unsupported code throws here, before the file is touched.
		final int sampleLength = getTraceSampleLength(this.getDataFormat());

		// We must skip the line header + all the previous traces
		final long fileSeekOffset = getLineHeadersLength() + ((long) traceId * getTraceLength()) + getTraceHeadersLength()
				+ traceOffset;

		try {
			_inputFile.seek(fileSeekOffset);
		} catch (final IOException e) {
			return false;
		}

		int offset;

		final int numBytes = numSamples * sampleLength;

		if (_traceDataBuffer == null || _traceDataBuffer.length < numBytes)
			_traceDataBuffer = new byte[numBytes];

		try {
			_inputFile.readFully(_traceDataBuffer, 0, numBytes);
		} catch (final IOException e) {
			return false;
		}

		int j, m1val, m2val, m1var, i, i2;
		offset = 0;
		int length = 4;

		// Every branch reads the buffer as big-endian and writes sample i to dataArray[i].
		switch (_dataFormat) {
			case 1:
				// the m1 and r1 arrays are hashed ibm exponent values to ieee biased
				// exponents
				int[][] _ibm2ieee_m1 = null;
				float[][] _ibm2ieee_r1 = null;
				boolean _ibm2ieee_first = true;
				final boolean byte_swap = true;
				// idirec 0 picks the first column of each table for the conversion below.
				int idirec = 0; 
					// generate the values needed to map ibm format to ieee format
					if (_ibm2ieee_first) {
						_ibm2ieee_m1 = new int[512][2];
						_ibm2ieee_r1 = new float[512][2];
						_ibm2ieee_first = false;
						int r1var;
						// _ibm2ieee_m1 and _ibm2ieee_r1 are 2 dimensional arrays (for
						// efficiency: hashing) indexed by the top 9 bits of a sample.
						// i & 0x100 is the sign bit, i & 0xFF the following 8 bits.

						for (i = 0; i < 512; i++) {
							esource = (i & 0xFF) >> 1;
							mhsource = i & 0x01;
							// esun is exponent for range 0<=i<512 in steps of 2.
							esun = 4 * esource - 130;
							if (esun > 0 && esun <= 255) {
								m1var = ((esun ^ i) & 0xFF) << 23;
								_ibm2ieee_m1[i][0] = m1var;
								if (mhsource == 1) {
									_ibm2ieee_r1[i][0] = 0.0f;
								} else {
									r1var = (i & 0x100) | esun;
									r1var = r1var << 23;
									_ibm2ieee_r1[i][0] = -Float.intBitsToFloat(r1var);
								}
							} else if (esun <= 0) {
								_ibm2ieee_m1[i][0] = i << 23;
								_ibm2ieee_r1[i][0] = 0.0f;
							} else {
								_ibm2ieee_m1[i][0] = i << 23;
								if (i < 256) {
									_ibm2ieee_r1[i][0] = 3.402823E38F;
								} else {
									_ibm2ieee_r1[i][0] = -3.402823E38F;
								}
							}
							if (i == 0) {
								_ibm2ieee_m1[i][1] = 0x00;
								_ibm2ieee_r1[i][1] = 0.0f;
							} else {
								esun = i & 0xFF;
								musun = esun + 133;
								esource = musun >> 2;
								emod = 4 * esource - esun - 130;
								if (emod == 0) {
									m2val = ((2 * esource + 1) | esun) << 23;
									_ibm2ieee_m1[i][1] = m2val;
									_ibm2ieee_r1[i][1] = 0.0f;
								} else {
									m2val = ((2 * esource - emod) ^ esun) << 23;
									_ibm2ieee_m1[i][1] = m2val;
									i2 = 2 * esource;
									r1var = (i & 0x100) + i2;
									r1var = r1var << 23;
									_ibm2ieee_r1[i][1] = Float.intBitsToFloat(r1var);
								}
							}
						}
					}// end first test

					// byte_swap is true, so the second assembly runs and each 4-byte sample is
					// read with its first byte as the most significant.
					for (i = 0, j = 0; i < numSamples; i++, j += 4) {

						if (!byte_swap)
							m1val = (_traceDataBuffer[j] & 0xff) | ((_traceDataBuffer[j + 1] & 0xff) << 8)
									| ((_traceDataBuffer[j + 2] & 0xff) << 16) | ((_traceDataBuffer[j + 3] & 0xff) << 24);
						else
							m1val = ((_traceDataBuffer[j] & 0xff) << 24) | ((_traceDataBuffer[j + 1] & 0xff) << 16)
									| ((_traceDataBuffer[j + 2] & 0xff) << 8) | (_traceDataBuffer[j + 3] & 0xff);

						// shift the 9 bits to the right to get indeces

						i2 = (m1val >>> 23) & 0x01FF;

						// The XOR replaces the sign and exponent bits using the table entry for
						// this sample's top 9 bits, and the correction is added after
						// reinterpreting the bits as a float.
						m1val = _ibm2ieee_m1[i2][idirec] ^ m1val;

						dataArray[i] = Float.intBitsToFloat(m1val) + _ibm2ieee_r1[i2][idirec];
					}

					break;

			// Format 2 reads 4-byte signed integers; converting to float loses precision above
			// 2^24, so 16777217 becomes 16777216.
			case 2:
				i = 0;
				offset = 0;
				while (i < numSamples) {
					m1val = ((_traceDataBuffer[offset] & 0xff) << 24)
						| ((_traceDataBuffer[offset + 1] & 0xff) << 16) 
						| ((_traceDataBuffer[offset + 2] & 0xff) << 8)
						| (_traceDataBuffer[offset + 3] & 0xff);
					dataArray[i] = m1val;
					i++;
					offset += length;
				}
				break;

			// Format 3 reads 2-byte signed integers: bytes 0xFF 0x38 give -200.
			case 3:
				i = 0;
				offset = 0;
				length = 2;
				while (i < numSamples) {
					final short mval = (short) (((_traceDataBuffer[offset] & 0xff) << 8) | (_traceDataBuffer[offset + 1] & 0xff));
					dataArray[i] = mval;
					i++;
					offset += length;
				}
				break;

			// Format 5 reinterprets the 4 bytes directly as an IEEE float, so 0x3F800000 gives
			// 1.0.
			case 5:
				i = 0;
				offset = 0;
				while (i < numSamples) {
					m1val = ((_traceDataBuffer[offset] & 0xff) << 24)
						| ((_traceDataBuffer[offset + 1] & 0xff) << 16) 
						| ((_traceDataBuffer[offset + 2] & 0xff) << 8)
						| (_traceDataBuffer[offset + 3] & 0xff);
					dataArray[i] = Float.intBitsToFloat(m1val);
					i++;
					offset += length;
				}
				break;

			// Format 8 takes each byte as a signed value, so 0xFF gives -1.0.
			case 8:
				i = 0;
				offset = 0;
				final int ldps = 1;
				while (i < numSamples) {
					dataArray[i] = _traceDataBuffer[offset];
					i++;
					offset += ldps;
				}
				break;

			// Formats 4, 6 and 7 are not decoded: the data array is left as is
			case 4:
			case 6:
			case 7:
				break;

			default:
				throw new UnsupportedOperationException("SEGY data sample format code " + _dataFormat
					+ " not supported");
		}

		return true;
	}

	/**
	 * Needs the samples-per-trace value in the metadata, since the data part comes from
	 * getTraceDataLength.
	 */
	private int getTraceLength() {
		return getTraceHeadersLength() + getTraceDataLength();
	}

	/**
	 * Sums the lengths of all trace header formats once and caches them, so a header format
	 * changed afterwards is not reflected.
	 */
	private int getTraceHeadersLength() {
		if (_traceHeadersLength == -1) {
			_traceHeadersLength = 0;
			final int traceHeaderFormatsNumber = _headerFormat.getTraceHeaderFormatsNumber();
			for (int i = 0; i < traceHeaderFormatsNumber; i++)
				_traceHeadersLength += _headerFormat.getTraceHeaderLenght(i);
		}

		return _traceHeadersLength;
	}

	private int getTraceDataLength() {
		// For example, 1000 samples of format 1 give 4000 bytes.
		return getNumberOfSamplesPerTrace(getMetaData()) * getTraceSampleLength(this.getDataFormat());
	}

	/**
	 * Cached on first use like the trace header length; it is the byte offset of the first trace.
	 */
	private int getLineHeadersLength() {
		if (_lineHeadersLength == -1) {
			_lineHeadersLength = 0;
			final int lineHeaderFormatsNumber = _headerFormat.getLineHeaderFormatsNumber();
			for (int i = 0; i < lineHeaderFormatsNumber; i++)
				_lineHeadersLength += _headerFormat.getLineHeaderLenght(i);
		}

		return _lineHeadersLength;
	}

	/**
	 * Maps a format code to its byte width per sample; codes 1, 2 and 5 use 4 bytes, 3 uses 2, and
	 * 6 and 8 use 1.
	 */
	private int getTraceSampleLength(final int dataFormat) {
		int sampleLength;
		switch (dataFormat) {
			case 1:
			case 2:
			case 5:
				sampleLength = 4;
				break;
			case 3:
				sampleLength = 2;
				break;
			case 6:
			case 8:
				sampleLength = 1;
				break;
			default:
				throw new UnsupportedOperationException("SEGY data sample format code " + dataFormat
					+ " not supported ");
		}
		return sampleLength;
	}

	/**
	 * Reads the whole trace header block of one trace and stores each labeled word of the first
	 * trace header format under its position; an IO failure returns silently and leaves the table
	 * unchanged, and the file must already be open.
	 */
	@Override
	public void readTraceHeader(final int traceId, final Hashtable dataValues) {
		final byte header[] = new byte[getTraceHeadersLength()];
		try {
			final long offset = this.getLineHeadersLength() + ((long) traceId * this.getTraceLength());
			_inputFile.seek(offset);
			_inputFile.readFully(header);
		} catch (final IOException e) {
			return;
		}

		Number val = null;
		for (int i = 0; i < _headerFormat.getTraceHeaderLenght(0); i++) {
			if (_headerFormat.getTraceWordLabels()[i] != null) {
				val = ((SegyStandardFormat)_headerFormat).convert(i, header, false);
				dataValues.put(i, val);
			}

		}
	}
	
	/**
	 * Loads the Header Buffer for a trace in the byte format
	 * @param traceId the index of the trace to read
	 * @return the byte[] containing the header value
	 */
	protected byte[] loadHeaderBuffer(int traceId)
	{
		// Unlike readTraceHeader, this opens the file first if needed, so it can run before
		// readMetaData; on an IO failure it returns null.
		this.open();

		final byte header[] = new byte[getTraceHeadersLength()];
		try {
			final long offset = this.getLineHeadersLength() + ((long) traceId * this.getTraceLength());
			_inputFile.seek(offset);
			_inputFile.readFully(header);
		} catch (final IOException e) {
			return null;
		}
		
		return header;
	}

	@Override
	public void readTraceHeader(final int traceId, final Hashtable dataValues, final Vector headerFields) {
		readTraceHeader(traceId, dataValues);
	}
	
	/**
	 * Returns the Number value for the word we want to read
	 * @param traceID the id of the trace we want to read
	 * @param identifier the identifier of the word we want to read
	 * @return a Number for the given word (contained in a bytes saved array)
	 */
	public Number getHeaderWordValue(int traceID, int identifier)
	{
		this.open();
		byte header[] = this.loadHeaderBuffer(traceID);
		
		return ((SegyStandardFormat)_headerFormat).convert(identifier, header, false);
	}

	protected int getDataFormat() {
		return _dataFormat;
	}

	/**
	 * Fills the dataset information from the metadata header table: raw sample interval and start
	 * time, the byte width of a sample, the size of the trace label array (null slots included)
	 * and the data structure; as written it always returns true.
	 */
	private boolean getDataInfo(final SegyDatasetInfo datasetInfo) {
		final SeismicMetaData metaData = getMetaData();

		Hashtable dataValues = metaData.getHeaderValues();

		final Integer samp = (Integer) dataValues.get(SegyStandardFormat.CG_SHF_SAMPLE_INTERVAL);
		final Integer start_time = (Integer) dataValues.get(SegyStandardFormat.CG_SHF_START_TIME);
		Integer lenght = getTraceSampleLength(this.getDataFormat());

		datasetInfo.setNbElements(Integer.valueOf(this._headerFormat.getTraceWordLabels().length));
		datasetInfo.setProperty(SegyDatasetInfo.SAMPLE_RATE, samp);
		datasetInfo.setProperty(SegyDatasetInfo.LENGHT, lenght);
		datasetInfo.setProperty(SegyDatasetInfo.FIRST_TIME, start_time);
		datasetInfo.setProperty("Data structure", getDataStructure());

		return true;
	}

	/**
	 * Builds the data structure once from the trace word labels: each non-null label becomes an
	 * int attribute, except those at positions 100 and 204, which become geometric keys.
	 */
	protected DataStructure getDataStructure() {
		if (_dataStructure == null) {
			_dataStructure = new DataStructure();
			final String attr_labels[] = _headerFormat.getTraceWordLabels();
			for (int i = 0; i < attr_labels.length; i++) {
				final String name = attr_labels[i];
				if (name == null)
					continue;
				if (i == 204 || i == 100) {
					_dataStructure.addGeometricKey(attr_labels[i], attr_labels[i]);
				}
				else {
					_dataStructure.addAttribute(attr_labels[i], Integer.TYPE);
				}
			}
		}

		return _dataStructure;
	}

	/**
	 * Returns the metadata already held, without reading the file.
	 */
	@Override
	public MetaData loadMetaData() throws IOException {
		return getMetaData();
	}

	/**
	 * Decodes the URI into a file path through the encoder registered with IOBuilder and keeps an
	 * existing header format; the file is not opened here, and a URI that cannot be decoded gives
	 * an error status with a translated message.
	 */
	@Override
	public Status init(URI uri) {
		FileURIConfigI config = (FileURIConfigI) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		if (config != null) {
			_filename = config.getFilePath();
			if (_headerFormat == null) {
				_headerFormat = new SegyStandardFormat();
			}
			return Status.fromSuccess();
		}
		return Status.fromError(Translator.translate("COULD_NOT_DECODE_URI") + " " + uri);
	}
}
