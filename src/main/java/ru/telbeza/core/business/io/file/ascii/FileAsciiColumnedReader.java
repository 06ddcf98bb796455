/*
 * Adapts the wrapped column reader to the sample-set reader contract. init decodes a URI into a
 * file path and a format name, loads that format's configuration and hands both to a fresh wrapped
 * reader, recording the outcome in the status field it returns. loadSamples sorts the loaded
 * column buffers into key buffers and attribute buffers, then builds a one-sample set on an
 * irregular 1D or 2D geometry. loadMetaData describes the same configured columns as a data
 * structure without reading any data. The path constructor or init must run first, since both load
 * methods use the wrapped reader and its configuration.
 */
package ru.telbeza.core.business.io.file.ascii;

import java.net.URI;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.utils.Translator;

/**
 * Sample set reader for ASCII columned files.
 * It wraps an AsciiColumnedReader.
 */
public final class FileAsciiColumnedReader extends SampleSetReader {

	/** the wrapped ascii reader */
	private AsciiColumnedReader reader_;
	
	/** path of ascii file */
	private String filePath_;
	
	/** reading status */
	private Status status_ = new Status();
	
	/** log4j Logger */
	static final Logger LOG = Logger.getLogger(FileAsciiColumnedReader.class);
	
	/**
	 * Empty constructor.
	 * Don't forget to call init() afterwards.
	 */
	public FileAsciiColumnedReader() {
	}

	/**
	 * Creates a new instance of FileAsciiColumnedReader without ascii format configuration.
	 * @param file_path path of ascii file
	 */
	public FileAsciiColumnedReader(final String file_path) {
		super();
		filePath_ = file_path;
		try {
			// If construction throws, the failure is only logged and reader_ stays null.
			reader_ = new AsciiColumnedReader(filePath_);
		} catch (Exception e) {
			LOG.error("Failed to initialize reader for " + filePath_, e);
		}
	}

	/**
	 * Decodes the URI and sets up the wrapped reader with the format configuration.
	 */
	@Override
	public Status init(final URI uri) {
		// The same Status instance is reused and returned on every call, so it is reset here to
		// keep a previous call's result from carrying over.
		status_.reset();

		// extract uriConfig from builder
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		FileURIConfigI uriConfig = (FileURIConfigI) encoder.decode(uri);
		
		if (uriConfig != null) {
			filePath_ = uriConfig.getFilePath();
			try {
				reader_ = new AsciiColumnedReader();

				// get Format
				String formatID = uriConfig.getFormat().getName();				
				if (formatID != null) {
					AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig(formatID);
					config.load();
					reader_.setConfig(config);
					reader_.init(filePath_);
				}

				// here status ok
				status_.setSuccess(true);
			} catch (Exception e) {
				String msg = Translator.translate("UNABLE_TO_INIT_AN_ASCII_READER_FOR_URI") + ": " + uri;
				status_.setShortMsg(msg);
				LOG.error(msg, e);
			}
			return status_;
		} 

		// Reached only when decoding yields no configuration; the message is set but
		// setSuccess(true) is never called on this path.
		status_.setShortMsg(Translator.translate("UNABLE_TO_INIT_AN_ASCII_READER_FOR_URI") + ": " + uri);
		return status_;
	}
	

	@Override
	public SampleSet loadSamples() {
		ArrayList<BufferI> key_list = new ArrayList<BufferI>();
		AsciiColumnedFormatConfig config = reader_.getConfig();
		BufferSet map = new BufferArray();
	
		BufferI[] buffers = reader_.loadData();
			
		// Buffer i is paired with column config i, which assumes loadData returns one buffer per
		// configured column in configuration order.
		for (int i = 0; i < buffers.length; i++) {
			BufferI buffer = buffers[i];
			AsciiColumnedFormatConfig.ColumnFileConfig columnConf = config.getColumnFileConfig(i);
			String inputKey = columnConf.getInputKey();
			// Key buffers keep their column order, so the first key column becomes the first axis
			// of the geometry below.
			if (AsciiColumnedFormatConfig.isKey(inputKey)) {
				// Keys are not stored yet
				key_list.add(buffer);
			} else {
				// Attributes are stored in the map
				map.addBuffer(buffer);
			}
		}
		// Create the basis depending on the key type
		Geometry geometry = null;
		// Example: with columns INL, CRL and AMP where the first two are keys, the second branch
		// builds a 2D geometry from INL then CRL, and AMP goes into the buffer map. With zero
		// keys, or more than two, geometry stays null.
		if (key_list.size() == 1) {
			BufferI buffer = key_list.get(0);
			Geometry1D geometry1D = new IrregularGeometry1D(buffer.toIntArray());
			geometry1D.setKeyName(buffer.getName());
			geometry1D.setAttributeType(buffer.getAttributeType());
			geometry = geometry1D;
		} else if (key_list.size() == 2) {
			BufferI bufferk1 = key_list.get(0);
			BufferI bufferk2 = key_list.get(1);
			
			Geometry2D geometry2D = new IrregularGeometry2D(bufferk1.toIntArray(), bufferk2.toIntArray());
			geometry2D.setKeyNames(bufferk1.getName(), bufferk2.getName());
			geometry2D.setAttributeTypeKeys(bufferk1.getAttributeType(), bufferk2.getAttributeType());
			geometry = geometry2D;
		}
		Sample datasample = new Sample(map, geometry);
		SampleSet datasampleset = new SampleSet();
	
		try {
			// The set holds only this one sample, so a consistency exception is just logged and
			// the set is returned anyway.
			datasampleset.addSample(datasample);
		} catch (DataConsistencyException e) {
			LOG.error("Reader bug: consistency mismatch... with only 1 sample !", e);
		}
		return datasampleset;
	}

	@Override
	public MetaData loadMetaData() {
		DataStructure structure = new DataStructure();
		// we need to read the config
		AsciiColumnedFormatConfig config = reader_.getConfig();
		// With no format loaded there is nothing to describe, so no metadata is produced.
		if (config == null) return null;
		// first search the configuration for keys to add
		for (int i = 0; i < config.getNbColumns(); i++) {
			AsciiColumnedFormatConfig.ColumnFileConfig columnConf = config.getColumnFileConfig(i);
			String inputKey = columnConf.getInputKey();
			// Classification here uses these five fixed input keys rather than isKey. A matching
			// column becomes a geometric key named by its column name; every other column becomes
			// an attribute whose Java type is converted from the configured column type string.
			if (inputKey.equals("INL") ||
					inputKey.equals("CRL") ||
					inputKey.equals("CDP") ||
					inputKey.equals("LIN") ||
					inputKey.equals("SPN") ) {
				structure.addGeometricKey(columnConf.getColumnName(), inputKey);
			} else {
				// attribute
				Class type = AsciiColumnedFormatConfig.ToJavaType(columnConf.getColumnType());
				structure.addAttribute(inputKey, columnConf.getColumnName(), type);
			}
		}

		return new SampleSetMetaData(structure);
	}
}
