/*
 * Reads a CSV, XLS or XLSX table into a SampleSet that holds a single Sample. init picks an
 * importer from the file name and sets which rows are headers and which are data. The import
 * itself runs through execute, or lazily through importIfNeeded when loadSamples or loadMetaData
 * is called. updateSamples then fills one typed buffer per column, keeps geometric-key columns
 * apart from value columns, and turns zero, one or two key columns into a Geometry0D, an irregular
 * 1D or an irregular 2D geometry. Column types and roles come either from a structure the caller
 * gives or from the title and info header rows, and the last built set is kept in sampleset_.
 */
package ru.telbeza.core.business.io.file.excel;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetGetter;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.ProgressTrackerEmbedded;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.csv.ExcelCSVImporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSImporter;
import ru.telbeza.utils.Translator;

public final class FileExcelReader extends SampleSetReader implements ProgressTrackerEmbedded, SampleSetGetter {
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(FileExcelReader.class);

	/** Reader des données **/
	private GeoImporter reader_;

	/**
	 * Last set built by loadSamples, loadSamples(ds) or execute and returned by getSampleSet; it
	 * is replaced by null when a build fails.
	 */
	private SampleSet sampleset_;
	
	/**
	 * Column structure given by the caller; when it is set, updateSamples(ds) is used instead of
	 * deriving the structure from the header rows.
	 */
	private DataStructure dataStruct_ = null;
	
	public void setDataStructure(DataStructure dataStruct) {
		this.dataStruct_ = dataStruct;
	}

	public FileExcelReader() {
	}
	
	public FileExcelReader(DataStructure ds) {
		this.dataStruct_ = ds;
	}

	@Override
	public SampleSet loadSamples() {
		// Returns null until init has created an importer, or when the import fails.
		if (this.reader_ == null || importIfNeeded().hasFailed())
			return null;
		// Without a given structure the header rows define the columns.
		sampleset_ = dataStruct_ == null ? updateSamples() : updateSamples(dataStruct_);
		return sampleset_;
	}

	/**
	 * Reads the file once when the reader is used as the other readers are (init, loadMetaData,
	 * loadSamples), without a call to execute.
	 */
	private Status importIfNeeded() {
		if (this.reader_.getDataToTransfert().getHeaderRows() == null)
			return this.reader_.execute(null);
		return Status.fromSuccess();
	}

	/**
	 * Unlike loadSamples(), this does not trigger the import, so the rows must already have been
	 * read; ds is stored, so later execute and loadSamples calls reuse it.
	 */
	public SampleSet loadSamples(DataStructure ds) {
		if (this.reader_ == null)
			return null;
		this.dataStruct_ = ds;
		sampleset_ = updateSamples(ds);        
		return sampleset_;
	}

	@Override
	public Status execute(ProgressTracker tracker) {
		// reader_ is used without a null check, so init must have succeeded first.
		Status message = this.reader_.execute(tracker);
		if (message.hasFailed())
			return message;
		// The tracker is the importer's own; 70 marks the rows as read and the sample set not yet
		// built.
		if (this.getTracker() != null)
			this.getTracker().setProgress(Translator.translate("IMPORT_IN_PROGRESS")+" ...", 70);
		if( dataStruct_ == null )
			sampleset_ = updateSamples();
		else
			sampleset_ = updateSamples(dataStruct_);
		// updateSamples gives null with more than two key columns, or in the ds variant on any
		// exception.
		if (sampleset_ == null)
			return Status.fromError("Cannot build the sample set from the imported rows");
		if (this.getTracker() != null)
			this.getTracker().setProgress(Translator.translate("IMPORT_DONE")+" ...", 100);
		return Status.fromSuccess();
	}

	@Override
	public Status init(URI uri) {
		// Only the path part of the URI is used.
		File f = new File(uri.getPath());
		reader_ = createImporter(f);
		if (reader_ == null)
			return Status.fromError(Translator.translate("NO_READER_FOUND_FOR")+" "+f.getName());
		// Row 0 holds the column titles and the data begins at row 1.
		reader_.getDataToTransfert().setHeaderFromTo(0,0);
		reader_.getDataToTransfert().setDataFromTo(1, -1);
		return Status.fromSuccess();
	}

	public Status init(URI uri, int minHeader, int maxHeader, int minData, int maxData) {
		File f = new File(uri.getPath());
		reader_ = createImporter(f);
		if (reader_ == null)
			return Status.fromError(Translator.translate("NO_READER_FOUND_FOR")+" "+f.getName());
		reader_.getDataToTransfert().setHeaderFromTo(minHeader,maxHeader);
		reader_.getDataToTransfert().setDataFromTo(minData, maxData);
		return Status.fromSuccess();
	}
	
	/**
	 * The choice rests only on the name's suffix and is case-sensitive, so a name ending in ".CSV"
	 * gets null and init reports that no reader was found.
	 */
	public GeoImporter createImporter(File f) {
		String fileName = f.getName();
		if (fileName.endsWith(".csv")) {
			return new ExcelCSVImporter(f);
		}
		else if (fileName.endsWith(".xls")) {
			return new ExcelXLSImporter(f, ".xls");
		}
		else if (fileName.endsWith(".xlsx")) {
			return new ExcelXLSImporter(f, ".xlsx");
		}
		return null;
	}

	public GeoImporter getImporter() {
		return reader_;
	}

	@Override
	public MetaData loadMetaData() {
		// A structure built from the headers is not kept: only one given to the reader is used by
		// loadSamples and execute.
		DataStructure ds = this.dataStruct_;
		if (ds == null) {
			if (this.reader_ == null || importIfNeeded().hasFailed())
				return null;
			ds = buildDataStructure();
			if (ds == null)
				return null;
		}
		return new SampleSetMetaData(ds);
	}

	/**
	 * Build a sample set from the imported rows, using a data structure built from the file headers
	 */
	public SampleSet updateSamples() {
		DataStructure ds = buildDataStructure();
		// The key count only sizes keyList; the key columns themselves are the fields whose
		// isGeometricKey is true.
		int nbKeys = getGeometricKeyCount();
		SampleSet sampleset = new SampleSet(ds);
		BufferSet bufSet = new BufferArray();
		Vector<Vector<String>> rows = reader_.getDataToTransfert().buildDataVectors();
		ArrayList<Buffer> keyList = new ArrayList<Buffer>(nbKeys);
		int nb_row = reader_.getDataToTransfert().getDataRowSize();
		int nb_col = reader_.getDataToTransfert().getDataSize();
		Buffer[] buffers = new Buffer[nb_col];
		// Buffer j belongs to column j; key buffers go to keyList in column order, all others to
		// bufSet. Example: columns X (key), Y (key) and V give a 2D geometry over X then Y and one
		// value buffer V.
		for (int j = 0; j < nb_col; j++) {
			buffers[j] = new Buffer(ds.getField(j), nb_row);
			if (ds.getField(j).isGeometricKey()) {
				keyList.add(buffers[j]);
			}
			else
				bufSet.addBuffer(buffers[j]);
		}
		for (int i = 0; i < nb_row; i++) {
			Vector<String> row = rows.get(i);
			for (int j = 0; j < nb_col; j++) {
				// Each cell is trimmed and parsed to its field's type; a short row or an
				// unparsable cell throws here, and this variant does not catch it.
				BufferServices.setDataAsObject(buffers[j], i, BufferServices.parseString(row.get(j).trim(), ds.getField(j).getType()));
			}
		}
		Geometry geometry = null;
		switch (keyList.size()) {
		case 0 :
			geometry = new Geometry0D();
			break;
		case 1 :
			BufferI buffer = keyList.get(0);
			geometry = getGeometry1D(buffer);
			break;
		case 2 :
			BufferI bufferk1 = keyList.get(0);
			BufferI bufferk2 = keyList.get(1);
			geometry = getGeometry2D(bufferk1, bufferk2);
			break;
		default :
			LOGGER.error("Cannot build an IrregularGeometry with " + keyList.size() + " keys");
			return null;
		}		
		// All rows go into one Sample, so the returned set never holds more than one sample.
		Sample sample = new Sample(bufSet, geometry);
		try {
			sampleset.addSample(sample);
		} catch (DataConsistencyException ex) {
			LOGGER.error("Reader bug: consistency mismatch... with only 1 sample !", ex);
		}
		
		return sampleset;
	}
	
	public SampleSet updateSamples(DataStructure ds) {
		try {
		int nbKeys = getGeometricKeyCount();
		SampleSet sampleset = new SampleSet(ds);
		BufferSet bufSet = new BufferArray();
		// This variant takes the rows as raw strings and splits each one with getDataCells; its
		// row count is the length of that array, not getDataRowSize.
		String[] rows = reader_.getDataToTransfert().buildDataArray();
		ArrayList<Buffer> keyList = new ArrayList<Buffer>(nbKeys);
		int nb_row = rows.length;
		int nb_col = reader_.getDataToTransfert().getDataSize();
		Buffer[] buffers = new Buffer[nb_col];
		for (int j = 0; j < nb_col; j++) {
			buffers[j] = new Buffer(ds.getField(j), nb_row);
			if (ds.getField(j).isGeometricKey()) {
				keyList.add(buffers[j]);
			}
			else
				bufSet.addBuffer(buffers[j]);
		}
		for (int i = 0; i < nb_row; i++) {			
			List<String> row = Arrays.asList(reader_.getDataToTransfert().getDataCells(rows[i]));			
			for (int j = 0; j < nb_col; j++) {
				BufferServices.setDataAsObject(buffers[j], i, BufferServices.parseString(row.get(j).trim(), ds.getField(j).getType()));
			}
		}
		
		Geometry geometry = null;
		switch (keyList.size()) {
		case 0 :
			geometry = new Geometry0D();
			break;
		case 1 :
			BufferI buffer = keyList.get(0);
			geometry = getGeometry1D(buffer);
			break;
		case 2 :
			BufferI bufferk1 = keyList.get(0);
			BufferI bufferk2 = keyList.get(1);
			geometry = getGeometry2D(bufferk1, bufferk2);
			break;
		default :
			LOGGER.error("Cannot build an IrregularGeometry with " + keyList.size() + " keys");
			return null;
		}		
		Sample sample = new Sample(bufSet, geometry);
		sampleset.addSample(sample);
		return sampleset;
		} catch (DataConsistencyException ex) {
			LOGGER.error("Reader bug: consistency mismatch... with only 1 sample !", ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public  Geometry getGeometry1D(BufferI buffer) {
		Geometry geometry = null;
		Class classTypeBuffer = buffer.getType();
		String typeClass = classTypeBuffer.toString();
		Geometry1D geometry1D = null;

		// Only a key buffer whose type prints as "long" keeps long values; every other type, float
		// included, is converted with toIntArray.
		if ("long".equals(typeClass)) {
			geometry1D = new IrregularGeometry1D(buffer.toLongArray());
		} else {
			geometry1D = new IrregularGeometry1D(buffer.toIntArray());
		}
		
		geometry1D.setKeyName(buffer.getName());
		geometry1D.setAttributeType(buffer.getAttributeType());

		return geometry1D;
	}

	public  Geometry getGeometry2D(BufferI bufferk1, BufferI bufferk2) {
		Geometry geometry = null;
		Class classTypeBuffer1 = bufferk1.getType();
		String typeClass1 = classTypeBuffer1.toString();
		Geometry2D geometry2D = null;

		// Only the first key's type is checked, and both keys are converted the same way.
		if ("long".equals(typeClass1)) {
			geometry2D = new IrregularGeometry2D( bufferk1.toLongArray(), bufferk2.toLongArray());
		} else {
			geometry2D = new IrregularGeometry2D( bufferk1.toIntArray(), bufferk2.toIntArray());
		}

		geometry2D.setKeyNames(bufferk1.getName(), bufferk2.getName());
		geometry2D.setAttributeTypeKeys(bufferk1.getAttributeType(), bufferk2.getAttributeType());

		return geometry2D;
	}

	private int getGeometricKeyCount()
	{
		int count = 0;

		// Counts info cells that contain "Key" anywhere, while buildDataStructure needs the first
		// item to equal "Key"; the count is only used as a list capacity.
		Vector<String> subtitles = reader_.getDataToTransfert().buildInfoVector();

		if( subtitles == null )
			return 0;

		for (String value : subtitles) {
			if( value.contains("Key") )
				count++;
		}

		return count;
	}

	public DataStructure buildDataStructure() {
		DataStructure ds = new DataStructure();
		Vector<String> titles = reader_.getDataToTransfert().buildTitlesVector();
		Vector<String> subtitles = reader_.getDataToTransfert().buildInfoVector();
		// Returns null if the headers are missing; loadMetaData then returns null.
		if (titles == null || subtitles == null)
			return null;
		Vector<Vector<String>> rows = reader_.getDataToTransfert().buildDataVectors();
		// Loops over the titles, so the info vector must have at least as many entries or get(i)
		// throws.
		for (int i=0 ; i<titles.size() ; i++) {
			String name = titles.get(i);
			String subtitle = subtitles.get(i);
			// The separator is used as a regular expression. Example, with a ";" separator: the
			// info cell "Key;Inline;Integer" gives a key field with attribute type "Inline" and
			// class int, and a lone "Value" gives a non-key field typed "Undefined" whose class is
			// guessed from its cells.
			String[] items = subtitle.split(reader_.getDataToTransfert().commentSeparator_);
			boolean isKey = items[0].equals("Key");
			String attType = items.length > 1 ? items[1] : "Undefined";
			// If the type item is missing the column is read as float, or as text when one of its
			// cells is not a number; an unrecognised type name gives null.
			Class classtype = items.length > 2 ? getClassFromName(items[2]) : untypedColumnClass(rows, i);
			ds.addField(isKey, name, attType, classtype);
		}

		return ds;
	}

	/**
	 * The column is float only if every cell present parses as a float, and the first failure
	 * gives String. Rows too short to reach the column are skipped, and no rows at all gives
	 * float.
	 */
	private static Class untypedColumnClass(Vector<Vector<String>> rows, int column) {
		for (Vector<String> row : rows) {
			try {
				if (column < row.size())
					BufferServices.parseString(row.get(column).trim(), float.class);
			} catch (NumberFormatException e) {
				return String.class;
			}
		}
		return float.class;
	}

	/**
	 * Names must match exactly, with case, so "integer" gives null.
	 */
	private Class getClassFromName(String name) {
		if (name.equals("Integer")) 
			return int.class;
		else if (name.equals("Float"))
			return float.class;
		else if (name.equals("Double"))
			return double.class;
		else if (name.equals("String"))
			return String.class;
		else if (name.equals("Boolean"))
			return boolean.class;
		else if (name.equals("Long"))
			return long.class;
		else
			return null;
	}

	@Override
	public ProgressTracker getTracker()
	{
		// Null before init, since the tracker lives on the importer.
		return (reader_ == null) ? (null) : (reader_.getTracker());
	}

	@Override
	public SampleSet getSampleSet() {
		return sampleset_;
	}
}
