package ru.telbeza.core.business.io.file.ascii;

import java.util.Iterator;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.Status;

/**
 * Writes files in "xcsv" format.
 * A xcsv file has a header describing the data fields, followed by the content.
 * 
 */
public class XcsvWriter {
	/** the underlying ascii writer */
	private AsciiColumnedWriter writer_;

	/**
	 * Opens the file for writing.
	 * @param filePath path to the ascii file
	 * @return status code
	 */
	public Status init(String filePath) {
		writer_ = new AsciiColumnedWriter();
		return writer_.init(filePath);
	}
	
	/**
	 * Writes a SampleSet in the opened file.
	 * The writer config and header are set up from the sampleset's data structure.
	 * @param sampleset the sampleset to write
	 * @return status code
	 */
	public Status dumpSamples(SampleSet sampleset){
		// Config and header are rebuilt from each sampleset's structure, so one writer can dump
		// samplesets with different layouts.
		configureWriter(sampleset.getDataStructure());
		// on utilise la methode dumpSamples() de AsciiColumnedWriter
		return writer_.dumpSamples(sampleset);
	}

	/**
	 * Initialize the underlying ascii writer config and header.
	 * Note that geometric keys are accepted in any order held by the data structure.
	 * This way, one can use a keys1-then-keys2 column order in the file header.
	 * The important thing is the consistency between columns and keys/attributes indices.
	 */
	private void configureWriter(DataStructure struct) {
		int nbColumns = struct.getNbFields();
		AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig("xcsv");
		config.setNbColumns(nbColumns);
		// The ',' separator and the '!' inside header items must stay in step with XcsvReader,
		// which splits on the same characters.
		config.setSeparator(',');
		config.setTabulated(false);
		AsciiColumnedFormatConfig.ColumnFileConfig[] colConfs = new AsciiColumnedFormatConfig.ColumnFileConfig[nbColumns];
		for (int i = 0; i < nbColumns; i++) {
			colConfs[i] = config.new ColumnFileConfig(i);
			AttributeDesc f = struct.getField(i);
			colConfs[i].setChosenColumn(true);
			colConfs[i].setColumnName(f.getName());
			colConfs[i].setInputKey(f.getAttrType());
			colConfs[i].setColumnType(PrimitiveTypes.typeToString(f.getType()));
		}
		config.setListColumnFileCOnfig(colConfs);
		writer_.setConfig(config);
		String header = buildHeader(struct);
		writer_.setHeader(header);
	}
	
	/**
	 * Builds the data description header. It is the 1st line. Example:
	 * # Column1!Key!ILine!Integer,Column2!Key!XLine!Integer,Column3!Attribute!SeismicVel!Float
	 * @param struct DataStructure describing the content of the file
	 * @return the header line
	 */
	private static String buildHeader(DataStructure struct) {
		StringBuffer result = new StringBuffer("#"); // 1st line
		// The space after '#' is optional for the reader, which trims each header item.
		result.append(' ');
		Iterator<AttributeDesc> it = struct.getFieldsList().iterator();
		while (it.hasNext()) {
			AttributeDesc f = it.next();
			// Field order here sets the column order in the header, and configureWriter uses the
			// same index order for the data columns.
			result.append(f.getName()).append("!").append(f.isGeometricKey() ? "Key" : "Attribute").append("!")
				.append(f.getAttrType()).append("!").append(PrimitiveTypes.typeToString(f.getType()));
			if (it.hasNext()) {
				result.append(",");
			}
		}
		return result.toString();
	}
}
