/*
 * Reads a Tango seismic dataset through TangoNativeCodeLoader. init or the constructor sets
 * uriConfig_. loadDataInfo fills a TangoDatasetInfo with element counts, attribute descriptors and
 * properties. loadAttributes reads each int and float attribute into one buffer per attribute and
 * caches the set. readTangoIfNeeded combines those buffers with a two-key IrregularGeometry2D into
 * a single Sample that loadSamples returns. loadMetaData builds SampleSetMetaData and the
 * TangoStandardFormat stored in _headerFormat, which readMetaData calls first and then passes on.
 * Trace samples come from the native "TRACE" attribute, and trace headers come from the cached
 * attribute buffers.
 */
package ru.telbeza.core.business.io.protocols.tango;

import com.interactive.jgeo.seismic.data.cgBinaryHeaderFieldDesc;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.seismic.SeismicReader;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

public class TangoSeismicReader extends SeismicReader {

	private static final Logger LOGGER = Logger.getLogger(TangoSeismicReader.class);
	/**
	 * Set by the constructor or by init. The load methods read it without a null check, except
	 * loadMetaData.
	 */
	private TangoURIConfig uriConfig_;
	/**
	 * Stays null until a method first needs dataset info; each of them then calls loadDataInfo.
	 */
	private TangoDatasetInfo datasetInfo_ = null;
	// Data (see loadSamples() and loadPartialSamples()).
	private SampleSet listDataSamples_;
	private SampleSet partialDataSamples_;
	private AttributeDesc[] loadedAttDesc_;
	/**
	 * Becomes true only after the full sample has been added. It selects the branch taken by
	 * loadPartialSamples.
	 */
	private boolean hasReadData_ = false;
	/**
	 * Caches the result of loadAttributes, so later calls and readTraceHeader reuse the same
	 * buffers without calling the native side again.
	 */
	private BufferSet loadedAttBuff_ = null;
	public TangoSeismicReader() {
	}

	public TangoSeismicReader(TangoURIConfig info) {
		super();
		uriConfig_ = info;
	}

	/**
	 * The encoder is chosen by IOBuilder for this URI. The status is OK only when decoding gave a
	 * non-null config.
	 */
	public Status init(URI uri) {
		uriConfig_ = (TangoURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		return Status.fromCondition(uriConfig_ != null);
	}

	public String getType() {
		return uriConfig_ != null
			? uriConfig_.getType()
			: null;
	}

	private void readTangoIfNeeded() throws IOException {
		if (!hasReadData_) {

			// Set only once the sample has been read, so a failed read is tried again.
			listDataSamples_ = null;
			partialDataSamples_ = null;

			if (datasetInfo_ == null) {
				loadDataInfo(uriConfig_);
			}

			listDataSamples_ = new SampleSet();

			// values starts with every attribute buffer from loadAttributes. Geometric keys are
			// then read again below and appended, so a key name can occur twice in the list.
			ArrayList<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());
			BufferSet bufferMap = loadAttributes();
			AttributeDesc[] Tattribute_desc = datasetInfo_.getAttributes();

			values.addAll(bufferMap.toCollection());

			// The attribute array is indexed up to getNbKeysAndAttributes, so it must hold at
			// least that many descriptors.
			for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
				AttributeDesc attribute_desc = Tattribute_desc[i];
				String attribute_name = attribute_desc.getName();
				Class attribute_type = attribute_desc.getType();
				boolean is_geometric_key = attribute_desc.isGeometricKey();

				// Only geometric keys of type int, float or double get a buffer here; any other
				// key type is skipped.
				if (is_geometric_key) {
					// A Buffer is a one-dimensional array of any primitive type.
					Buffer buff = null;
					if (attribute_type.equals(int.class)) {
						int[] bufInt = new int[datasetInfo_.getNbElements()];

						TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
						buff = new Buffer(bufInt);

					} else if (attribute_type.equals(float.class)) {
						float[] bufFlt = new float[datasetInfo_.getNbElements()];

						TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);
						buff = new Buffer(bufFlt);

					} else if (attribute_type.equals(double.class)) {
						// Double attributes are not read from the native side; the buffer stays zeroed.
						double[] bufDbl = new double[datasetInfo_.getNbElements()];
						buff = new Buffer(bufDbl);
					}

					if (buff != null) {
						buff.setAttributeType(attribute_type.getName());
						buff.setName(attribute_name);
						values.add(buff);
					}
				}
			}


			Geometry geometry;
			Sample sample;


			// Geometry (with the 2 keys).
			geometry = getGeometryFromReadData(values, datasetInfo_);

			// The sample holds bufferMap, the attributes from loadAttributes. The re-read key
			// buffers in values are used only to build the geometry.
			sample = new Sample(bufferMap, geometry);
			sample.setName(uriConfig_.getDataName());

			// On a consistency error hasReadData_ stays false, so the next call rebuilds the
			// sample from scratch.
			try {
				listDataSamples_.addSample(sample);
			} catch (DataConsistencyException ex) {
				throw new IOException(ex.getMessage());
			}

			hasReadData_ = true;
		}
	}

	/**
	 * Creates an empty partialDataSamples_ on first use. Otherwise, when the descriptor counts
	 * match, a descriptor found unequal clears the existing set.
	 */
	private void readPartialData(AttributeDesc[] attDesc) throws IOException {
		boolean same = true;


		if (partialDataSamples_ != null) {

			if (loadedAttDesc_.length == attDesc.length) {
				AttributeDesc desc;

				for (int i = 0; same && i < loadedAttDesc_.length; i++) {
					desc = loadedAttDesc_[i];

					for (int j = 0; j < attDesc.length; j++) {
						if (!desc.equals(attDesc[j])) {
							same = false;
							partialDataSamples_.clear();
							break;
						}
					}
				}
			}
		} else {
			partialDataSamples_ = new SampleSet();
			same = false;
		}

		LOGGER.error("TangoSeismicReader::readPartialData ------------------ NOT implemented");
	}

	/**
	 * Finds the buffers of both geometric keys by name and builds an IrregularGeometry2D from
	 * their int arrays. Both key names are set as key names and as attribute type keys.
	 */
	private Geometry getGeometryFromReadData(List<BufferI> readValues, TangoDatasetInfo datasetInfo) throws IOException {
		Geometry geometry = null;
		Buffer buffer;

		AttributeDesc[] Tattribute_desc = datasetInfo.getAttributes();

		int nb_geometric_key = datasetInfo.getGeometricNbKeys();

		AttributeDesc[] Tkey_desc = datasetInfo.getGeometricKeys();


		// Only a geometry with exactly two keys is supported.
		if (nb_geometric_key != 2) {
			return null;
		}



		String key1_name = Tkey_desc[0].getName();
		String key2_name = Tkey_desc[1].getName();
		Class key1_type = Tkey_desc[0].getType();
		Class key2_type = Tkey_desc[1].getType();

		Buffer key1_buffer = null;
		Buffer key2_buffer = null;

		for (int i = 0; i < readValues.size(); i++) {
			// The cast requires every list entry to be a Buffer. When a name occurs twice, the
			// later entry replaces the earlier one.
			buffer = (Buffer) readValues.get(i);

			if (Objects.equals(buffer.getName(), key1_name)) {
				key1_buffer = buffer;
			} else if (Objects.equals(buffer.getName(), key2_name)) {
				key2_buffer = buffer;
			}
		}

		// An IOException is thrown when either key buffer is missing from the list.
		if (key1_buffer != null && key2_buffer != null) {
			if (key1_buffer.getType() != int.class && key2_buffer.getType() != int.class) {
				LOGGER.error("The nature of the keys is not integer values");
				throw new IOException("The nature of the keys is not integer values");
			}

			geometry = new IrregularGeometry2D(key1_buffer.toIntArray(), key2_buffer.toIntArray());
			((IrregularGeometry2D) geometry).setKeyNames(key1_name, key2_name);

			((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1_name, key2_name);
		} else {
			LOGGER.error("Tshe nature of the keys is not integer values");
			throw new IOException("The nature of the keys is not integer values");
		}

		return geometry;
	}

	/**
	 * The first call reads the dataset; later calls return the cached set.
	 */
	public SampleSet loadSamples() throws IOException {
		readTangoIfNeeded();
		if (listDataSamples_ == null) {
			throw new IOException("No data read.");
		}

		return (listDataSamples_);
	}

	public void loadDataInfo(TangoURIConfig uriConfig) throws IOException {

		// A new info object replaces any earlier one and is filled by the native call, and a false
		// result becomes an IOException.
		datasetInfo_ = new TangoDatasetInfo();

		if (!TangoNativeCodeLoader.instance().getDataInfo(uriConfig_, datasetInfo_)) {
			LOGGER.error("Informations not read");
			throw new IOException("Informations not read");
		}

	}

	/**
	 * Allocates one array of getNbElements values for each attribute. Int and float arrays are
	 * filled natively, and types other than int, float and double get no buffer. The buffers keep
	 * the descriptor order.
	 */
	public BufferSet loadAttributes() throws IOException {

		if (loadedAttBuff_!=null) {
			return loadedAttBuff_;
		} else {
			//construct buffers 
			if (datasetInfo_ == null) {
				loadDataInfo(uriConfig_);
			}

			BufferSet bufferMap = new BufferArray();
			AttributeDesc[] Tattribute_desc = datasetInfo_.getAttributes();
			ArrayList<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());


			for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
				AttributeDesc attribute_desc = Tattribute_desc[i];
				String attribute_name = attribute_desc.getName();

				Class attribute_type = attribute_desc.getType();
				boolean is_geometric_key = attribute_desc.isGeometricKey();

				// A Buffer is a one-dimensional array of any primitive type.
				Buffer buff = null;
				if (attribute_type.equals(int.class)) {
					int[] bufInt = new int[datasetInfo_.getNbElements()];

					TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
					buff = new Buffer(bufInt);

				} else if (attribute_type.equals(float.class)) {
					float[] bufFlt = new float[datasetInfo_.getNbElements()];
					TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);

					buff = new Buffer(bufFlt);
				} else if (attribute_type.equals(double.class)) {
					// Double attributes are not read from the native side; the buffer stays zeroed.
					double[] bufDbl = new double[datasetInfo_.getNbElements()];
					buff = new Buffer(bufDbl);
				}

				if (buff != null) {
					buff.setAttributeType(attribute_type.getName());
					buff.setName(attribute_name);
					values.add(buff);
					bufferMap.addBuffer(buff);
				}
			}
			loadedAttBuff_ = bufferMap;
			return bufferMap;

		}


	}

	/**
	 * Before the full read, the call only prepares partialDataSamples_ and returns it. After the
	 * read, it takes each requested descriptor's buffer from the first sample and returns a new
	 * one-sample set that shares the same geometry.
	 */
	public SampleSet loadPartialSamples(AttributeDesc[] attDesc) throws IOException {

		if (!hasReadData_) {
			readPartialData(attDesc);
			// Recorded so that the next call can compare the requested descriptors with this set.
			loadedAttDesc_ = attDesc;
			return partialDataSamples_;
		}
		Sample loadedSample = listDataSamples_.getSample(0);
		BufferSet loadedBuffer = loadedSample.getBufferSet();
		BufferSet partialBuf = new BufferArray();
		BufferI buf;
		loadedAttDesc_ = attDesc;


		for (int i = 0; i < attDesc.length; i++) {
			buf = loadedBuffer.getBuffer(attDesc[i]);
			partialBuf.addBuffer(buf);
		}
		SampleSet samples = new SampleSet();


		Sample part1 = new Sample(partialBuf, loadedSample.getGeometry());
		try {
		samples.addSample(part1);
		} catch (DataConsistencyException ex) {
		// A consistency error is only logged, and the returned set is then empty.
		LOGGER.error("Cannot load partial data.", ex);
		}
		return samples;


	}

	/**
	 * Returns null when no URI config is set. As a side effect it replaces _headerFormat with a
	 * TangoStandardFormat built from the structure's field list.
	 */
	public MetaData loadMetaData() throws IOException {
		if (uriConfig_ == null) {
			LOGGER.error("Tried to load from an uninitialized reader");
			return null;
		}



		if (datasetInfo_ == null) {
			loadDataInfo(uriConfig_);
		}
		DataStructure structure = datasetInfo_.getDataStructure();
		int nb_keys_and_attributes = datasetInfo_.getNbKeysAndAttributes();

		SampleSetMetaData metaData = new SampleSetMetaData(structure);
		metaData.setProperty("Type", uriConfig_.getType());
		metaData.setProperty("Primary Key", datasetInfo_.getProperty("Primary Key"));
		metaData.setProperty("Secondary Key", datasetInfo_.getProperty("Secondary Key"));

		List<AttributeDesc> attrList = structure.getFieldsList();

		_headerFormat = new TangoStandardFormat(attrList);

		return metaData;
	}

	/**
	 * Returns the data name from the URI config, and fails when the reader was never given a
	 * config.
	 */
	public String getURI() {
		return uriConfig_.getDataName();
	}

	/**
	 * Reads one whole trace of "Length" samples and copies a range of it. For example, with Length
	 * 1000, offset 100 and 50 samples, trace[100..149] goes to dataArray[0..49]. Any exception,
	 * such as a bad Length or a range past the end, gives false.
	 */
	public boolean readTraceData(int traceId, int traceOffset, int numSamples, float[] dataArray) {
	    // The whole trace is read, then the requested range is copied into dataArray.
	    try {
	        if (datasetInfo_ == null) {
	            loadDataInfo(uriConfig_);
	        }
	        float[] trace = new float[Integer.parseInt(datasetInfo_.getProperty("Length"))];
	        if (!TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, "TRACE", trace, traceId, 1)) {
	            return false;
	        }
	        System.arraycopy(trace, traceOffset, dataArray, 0, numSamples);
	    } catch (Exception ex) {
	        LOGGER.error("Cannot load the trace", ex);
	        return false;
	    }
		
		return true;
	}

	public boolean readTraceData(int firstTraceId, int nbTraceId, int firstSample, int numSamples, float[] dataArray) {
		try {
			// Reads nbTraceId traces from firstTraceId straight into dataArray. Only an exception
			// makes the method return false.
			TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, "TRACE", dataArray, firstTraceId, nbTraceId);
		} catch (Exception ex) {
			LOGGER.error("Cannot load the attributes", ex);
			return false;
		}
		return true;
	}

	public void readTraceHeader(int traceId, Hashtable dataValues) {
	}

	/**
	 * Each header field's identifier indexes the cached attribute buffers and traceId indexes the
	 * element, and the boxed value is stored under the identifier. For example, identifier 2
	 * pointing at an int buffer puts getInt(traceId) of buffer 2 under key 2.
	 */
	public void readTraceHeader(int traceId, Hashtable dataValues, Vector headerFields) {
		int position = 0;

		Enumeration e = headerFields.elements();

		while (e.hasMoreElements()) {
			cgBinaryHeaderFieldDesc field = (cgBinaryHeaderFieldDesc) e.nextElement();
			position = field.getOffset();

			if (loadedAttBuff_ == null) {
				try {
					loadedAttBuff_ = loadAttributes();
				} catch (IOException ex) {
					LOGGER.error("Cannot load the attributes", ex);
				}
			}
			// The list is rebuilt from the cached set for every field, so the order of the
			// identifiers follows the order of the buffers.
			ArrayList<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());
			values.addAll(loadedAttBuff_.toCollection());
			
			Class attribute_type = values.get(field.getIdentifier()).getType();

			if (attribute_type.equals(int.class)) {

				dataValues.put(new Integer(field.getIdentifier()), new Integer(values.get(field.getIdentifier()).getInt(traceId)));
			} else if (attribute_type.equals(float.class)) {
				dataValues.put(new Integer(field.getIdentifier()), new Float(values.get(field.getIdentifier()).getFloat(traceId)));
			} else if (attribute_type.equals(double.class)) {
				dataValues.put(new Integer(field.getIdentifier()), new Double(values.get(field.getIdentifier()).getDouble(traceId)));
			}


		}
	}

	/**
	 * Runs loadMetaData to refresh _headerFormat and returns null if that fails. A null argument
	 * is replaced by a new SeismicMetaData.
	 */
	public SeismicMetaData readMetaData(SeismicMetaData metaData) {



		MetaData tango_meta_data = null;
		try {
			tango_meta_data = loadMetaData();
		} catch (IOException ex) {
			LOGGER.error("Cannot load meta data.", ex);
			return null;
		}

		if (metaData == null) {
			metaData = new SeismicMetaData();
		}

		metaData.getHeaderValues();

		if (datasetInfo_ == null) {
			try {
				loadDataInfo(uriConfig_);
			} catch (IOException ex) {
				LOGGER.error("Cannot load the data info", ex);
			}
		}



		// The properties are parsed without checks, so a missing or malformed value throws a
		// runtime exception.
		String slength = datasetInfo_.getProperty("Length");
		String ssample_rate = datasetInfo_.getProperty("SampleRate");
		String sfirst_time = datasetInfo_.getProperty("FirstTime");

		int length = Integer.valueOf(slength).intValue();
		float sample_rate = Float.valueOf(ssample_rate).floatValue();
		float first_time = Float.valueOf(sfirst_time).floatValue();

		metaData.setConstantSamplesPerTrace(true);
		metaData.setSamplesPerTrace(length);
		//millisecond
		metaData.setSampleRate(sample_rate/1000.0);
		// The trace count is the element count from the dataset info.
		metaData.setNbTraces(datasetInfo_.getNbElements());
		metaData.setSeismicFormat(_headerFormat);
		return (metaData);
	}
}
