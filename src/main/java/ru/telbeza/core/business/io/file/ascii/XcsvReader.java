package ru.telbeza.core.business.io.file.ascii;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Parses files in "xcsv" format.
 * A xcsv file has 2 parts: a header part (first line) describing the data fields, followed by the data part.
 * It is possible to read keys and attributes of different types: all columns have one type, header indicates
 * its name and the type of data stored.
 * 
 */
public class XcsvReader {
	/** logger */
	private static final Logger LOGGER = Logger.getLogger(XcsvReader.class);

	
	/** the underlying ascii reader */
	private AsciiColumnedReader reader_;
	
	/** ascii format description */
	private DataStructure struct_ = new DataStructure();

	/**
	 * Constructs the underlying ascii reader and reads the header.
	 * @param filePath path to the ascii file
	 * @return status code
	 */
	public Status init(String filePath) {
		reader_ = new AsciiColumnedReader();
		Status sub = reader_.init(filePath);
		return sub.hasFailed() ? sub : parseHeader();
	}
	
	/**
	 * Sets up the URI in the AsciiColumnedReader, then parse the header in the 1st line.
	 * @param uri URI of the ascii file
	 * @return status code
	 */
	public Status init(URI uri) {
		reader_ = new AsciiColumnedReader();
		Status sub = reader_.init(uri);
		return sub.hasFailed() ? sub : parseHeader();
	}

	/**
	 * Gets the data structure from the data description header.
	 * @return data structure
	 */
	public DataStructure loadDataStructure() {
		// struct_ is created at construction and never set to null here, so this normally returns
		// the structure filled by init.
		if (struct_ == null) {
			Status s = parseHeader();
			if (s.hasFailed()) {
				LOGGER.error("Failed to parse xcsv file header: " + s.getShortMsg());
				return null;
			}
		}
		return struct_;
	}

	/**
	 * Fetches data after the 1st line and fill the SampleSet container.
	 * Warning: key and attribute types and names in the header are *not* checked against data!
	 * @return sample set containing only one sample
	 */
	public SampleSet loadSamples() {
		// The reader config is rebuilt from the parsed header on every call, so init must have
		// parsed the header first.
		configureReader();
		int nbKeys = struct_.getGeometricKeyCount();
		SampleSet sampleset = new SampleSet();
		BufferSet bufSet = new BufferArray();
		BufferI[] buffers = reader_.loadData();
		// A column count differing from the header fails the whole load with null rather than
		// guessing which columns belong to which field.
		if (buffers.length != struct_.getNbFields()) {
			LOGGER.error("Parsed data (" + buffers.length + "columns)" 
					+ " does not match the header (" + struct_.getNbFields() + " columns)");
			return null;
		}
		ArrayList<BufferI> keyList = new ArrayList<BufferI>(nbKeys);
		// Buffer i is classified by header field i, so header order and data column order must
		// agree.
		for (int i = 0; i < buffers.length; i++) {
			if (struct_.getField(i).isGeometricKey()) {
				keyList.add(buffers[i]);
			} else {
				bufSet.addBuffer(buffers[i]);
			}			
		}
		
		Geometry geometry = null;
		switch(keyList.size()) {
		// Data without key columns gets a Geometry0D, unlike the columned reader which leaves the
		// geometry null.
		case 0:
			geometry = new Geometry0D();
			break;
		case 1: {
			// Create the basis depending on the key type
			BufferI buffer = keyList.get(0);
			Geometry1D geometry1D = new IrregularGeometry1D(buffer.toIntArray());
			geometry1D.setKeyName(buffer.getName());
			geometry1D.setAttributeType(buffer.getAttributeType());
			geometry = geometry1D;
			break;
		}
		case 2: {
			// 2D keys
			BufferI bufferk1 = keyList.get(0);
			BufferI bufferk2 = keyList.get(1);
			
			Geometry2D geometry2D = new IrregularGeometry2D(bufferk1.toIntArray(), bufferk2.toIntArray());
			geometry2D.setKeyNames(bufferk1.getName(), bufferk2.getName());
			geometry2D.setAttributeTypeKeys(bufferk1.getAttributeType(), bufferk2.getAttributeType());
			geometry = geometry2D;
			break;
		}
		// More than two key columns cannot form an irregular geometry, so null is returned.
		default:
			LOGGER.error("Cannot build an IrregularGeometry with " + keyList.size() + " keys");
			return null;
		}
		Sample sample = new Sample(bufSet, geometry);
		try {
			sampleset.addSample(sample);
		} catch (DataConsistencyException e) {
			LOGGER.error("Reader bug: consistency mismatch... with only 1 sample !", e);
		}
		return sampleset;
	}

	/**
	 * Initialize the underlying ascii reader config.
	 * Note that geometric keys are accepted in any order held by the data structure.
	 * This way, one can use a keys1-then-keys2 column order in the file header.
	 * The important thing is the consistency between columns and keys/attributes indices.
	 */
	private void configureReader() {
		int nbColumns = struct_.getNbFields();
		AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig("xcsv");
		config.setNbColumns(nbColumns);
		// The data separator must match the ',' used to split the header, so both parts of the
		// file share one delimiter.
		config.setSeparator(',');
		config.setTabulated(false);
		AsciiColumnedFormatConfig.ColumnFileConfig[] colConfs = new AsciiColumnedFormatConfig.ColumnFileConfig[nbColumns];
		for (int i = 0; i < nbColumns; i++) {
			colConfs[i] = config.new ColumnFileConfig(i);
			AttributeDesc f = struct_.getField(i);
			colConfs[i].setChosenColumn(true);
			colConfs[i].setColumnName(f.getName());
			colConfs[i].setInputKey(f.getAttrType());
			colConfs[i].setColumnType(PrimitiveTypes.typeToString(f.getType()));
		}
		config.setListColumnFileCOnfig(colConfs);
		reader_.setConfig(config);
	}
	
	/**
	 * Parse the data description header. It is the 1st line. Example:
	 * # Column1!Key!ILine!Integer,Column2!Key!XLine!Integer,Column3!Attribute!SeismicVel!Float
	 * Columns count is based on the number of columns found in the header.
	 * @return status code
	 */
	private Status parseHeader() {
		try {
			// The header is read as the first line; reading it here advances the reader so data
			// loading starts after it.
			String header = reader_.skipOneLine();
			if (!header.startsWith("#")) {
				return Status.fromError(Translator.translate("WRONG_FORMAT_FIRST_LINE_DOES_NOT_START_WITH") + " '#'");
			}
			// Only the leading '#' is removed; surrounding spaces on each item are removed by trim
			// below.
			header = header.substring(1, header.length());
			String[] split = header.split(",");
			int n = split.length;
			for (int i = 0; i < n; i++) {
				// Each item must have exactly four '!'-separated parts: name, Key or Attribute,
				// attribute type, data type. For "Column3!Attribute!SeismicVel!Float" this gives a
				// Float attribute named Column3 of type SeismicVel.
				String[] field = split[i].trim().split("!");
				if (field.length != 4) {
					return Status.fromError(Translator.translate("WRONG_FORMAT_COULD_NOT_PARSE_HEADER_INVALID_HEADER_ITEM") + ": " + split[i]);
				}
				if (field[1].equals("Key")) {
					// Keys must be declared Integer because they are later turned into int arrays
					// for the geometry.
					if (!field[3].equals("Integer")) {
						return Status.fromError(Translator.translate("CANNOT_READ_DATA_WITH_NON_INTEGER_KEY") + ": " + split[i]);					
					}
					struct_.addField(true, field[0], field[2], int.class);
				} else if (field[1].equals("Attribute")) {
					Class type = PrimitiveTypes.stringToType(field[3]);
					if (type == null) {
						return Status.fromError(Translator.translate("UNKNOWN_TYPE") + ": " + field[3]);
					}
					struct_.addField(false, field[0], field[2], type);					
				} else {
					return Status.fromError(Translator.translate("INVALID_FIELD_TYPE_NEED_KEY_OR_ATTRIBUTE_GOT") + " " + field[1]);
				}
			}
		} catch (IOException e) {
			return Status.fromException(e);
		}
		return Status.fromSuccess();
	}
}
