/*
 * Reads a file as fixed-width ASCII columns into one SampleSet whose single sample has a 0D
 * geometry and one buffer per column. init builds the ten-field data structure once and opens an
 * AsciiColumnedReader on the source. loadSamples then parses lazily, choosing column bounds from
 * the first significant line, and caches the result. The data structure drives both the column
 * configuration and the column-count check, so its field order must match the bound arrays in
 * configureReader.
 */
package ru.telbeza.core.business.io.file.nav;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedReader;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.MetaData;

public class FileNAVReader extends SampleSetReader {

	private static final Logger LOGGER = Logger.getLogger(FileNAVReader.class);

	//////////////////
	// ATTRIBUTES   //
	//////////////////

	/**
	 * The reader
	 */
	private AsciiColumnedReader reader_;

	/**
	 * The data structure.
	 */
	private DataStructure struct_ = null;

	/**
	 * The samples
	 */
	private SampleSet samples_;

	/**
	 * Has the reader already read the file
	 */
	private boolean hasReadInputFile_ = false;

	//////////////////
	// API INTERFACE //
	//////////////////

	public Status init(String filePath) {

		// A fresh reader is made on every call, but the structure is reused because its fields do
		// not depend on the file.
		reader_ = new  AsciiColumnedReader();
		Status sub = reader_.init(filePath);
		if (sub.hasFailed()) {
			return sub;
		}

		//If no data structure has been built yet
		if (struct_ == null) {
			initDataStructure();
		}

		return Status.fromSuccess();
	}



	@Override
	public Status init(URI uri) {

		reader_ = new AsciiColumnedReader();
		// Clearing the cache makes the next loadSamples parse the new source instead of returning
		// samples from an earlier one.
		hasReadInputFile_ = false;
		samples_ = null;
		Status sub = reader_.init(uri);
		if (sub.hasFailed()) {
			return sub;
		}

		//If no data structure has been built yet
		if (struct_ == null) {
			initDataStructure();
		}

		return Status.fromSuccess();
	}


	@Override
	public SampleSet loadSamples() throws IOException {
		readFileIfNeeded();
		// samples_ stays null after a column-count mismatch, which surfaces here as an
		// IOException.
		if (samples_ == null) {
			throw new IOException("No data read.");
		}
		return samples_;
	}


	@Override
	public MetaData loadMetaData() throws IOException {

		// Describes the fixed structure without reading the file; struct_ is set only once init
		// has run.
		SampleSetMetaData metaData = new SampleSetMetaData(struct_);
		metaData.setProperty("Type", "XYZ");
		return metaData;
	}

	//////////////////
	// PRIVATE      //
	//////////////////



	private void readFileIfNeeded() {
		// The flag is set only after a successful read, so a mismatch leaves it false and the next
		// call configures and parses again.
		if (!hasReadInputFile_) {

			configureReader(); 
			samples_ = new SampleSet();

			BufferSet bufSet = new BufferArray();
			BufferI[] buffers = reader_.loadData();

			// For example, 9 parsed buffers against the 10 structure fields are rejected as a
			// whole, and no partial sample is kept.
			if (buffers.length != struct_.getNbFields()) {
				LOGGER.error("Parsed data (" + (buffers.length) + "columns) does not match the format (" + struct_.getNbFields() + " columns)");
				samples_ = null;
			} else {
				for (int i = 0; i < buffers.length; i++) {
					bufSet.addBuffer(buffers[i]);
				}

				Sample sample = new Sample(bufSet, new Geometry0D());
				try {
					samples_.addSample(sample);
				} catch (DataConsistencyException e) {
					LOGGER.error(
							"Reader bug: consistency mismatch... with only 1 sample !", e);
				}
				hasReadInputFile_ = true;
			}
		}
	}

	/**
	 * Builds the fixed data structure of a NAV file.
	 */
	private void initDataStructure() {
		// Field order fixes the column index: index 0 is the record type and 9 is Gamma, matching
		// borneInf and borneSup in configureReader.
		struct_ = new DataStructure();

		struct_.addAttribute("Recording Type", String.class);
		struct_.addAttribute("NAME",String.class  );
		struct_.addAttribute("LIN", int.class);
		struct_.addAttribute("PTN", int.class);
		struct_.addAttribute("X", double.class);
		struct_.addAttribute("Y", double.class);
		struct_.addAttribute("Z", float.class);
		struct_.addAttribute("DBL","Alpha", double.class);
		struct_.addAttribute("DBL","Beta", double.class);
		struct_.addAttribute("DBL","Gamma", double.class);
	}

	private void configureReader () {
		AttributeDesc field;

		int nbColumns = struct_.getNbFields();
		AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig("SAV");
		config.setNbColumns(nbColumns);
		config.setTabulated(true);
		config.setStartWithOption(true);
		char []charToIgnore={'H'};
		config.setCharListToIgnore(charToIgnore);

		// On lit la premiere ligne significative
		boolean navp1 = false;
		// The config is set before the first-line read and set again at the end, after the bounds
		// and column settings are added.
		reader_.setConfig(config);
		String lineRead = reader_.readFirstSignificativeData(1)[0];
		// charAt is zero-based, so this tests the 32nd character, and a '.' there selects the
		// NAVP1 layout. A first line shorter than 32 characters throws
		// StringIndexOutOfBoundsException.
		if (lineRead.charAt(31) == '.') {
			navp1 = true;
		} // la ligne est de navp1
		
		// The arrays are sized from the structure but filled at indexes 0 to 9, so the structure
		// needs at least ten fields, and any extra field keeps bounds of 0.
		int[] borneInf = new int[nbColumns];
		int[] borneSup = new int[nbColumns];
		// Champ enregistrement (H ou S)
		borneInf[0] = 1;
		borneSup[0] = 4;
		// Champ ligne
		borneInf[1] = 5;
		// The layouts differ only in the line, LIN and PTN bounds; X starts at 41 in both.
		if (navp1) {
			borneSup[1] = 24;
			borneInf[2] = 25;
			borneSup[2] = 31;
			borneInf[3] = 33;
			borneSup[3] = 39;
		} // Lignes formatees pour les NAVP1, avec 3 chiffres pour le LIN et 5 pour
			// le PTN
		else {
			borneSup[1] = 22;
			borneInf[2] = 23;
			borneSup[2] = 31;
			borneInf[3] = 32;
			borneSup[3] = 40;
		} // Lignes formatees pour les NAV, avec 4 chiffres pour le LIN et le PTN
		// Champ X (11 char)
		borneInf[4] = 41;
		borneSup[4] = 51;
		// Champ Y
		borneInf[5] = 52;
		borneSup[5] = 62;
		// champ Z
		borneInf[6] = 63;
		borneSup[6] = 71;
		// Champ alpha
		borneInf[7] = 72;
		borneSup[7] = 82;
		// Champ beta
		borneInf[8] = 83;
		borneSup[8] = 93;
		// champ gamma
		borneInf[9] = 94;
		borneSup[9] = 104;


		config.setBorneInfColumn(borneInf);
		config.setBorneSupColumn(borneSup);
		AsciiColumnedFormatConfig.ColumnFileConfig [] colConfs=new AsciiColumnedFormatConfig.ColumnFileConfig[nbColumns];
		for (int i=0;i<nbColumns;i++){
			colConfs[i]=config.new ColumnFileConfig(i);
			field=struct_.getField(i);
			colConfs[i].setChosenColumn(true);
			colConfs[i].setColumnName(field.getName());
			// Name, input key and type all come from the structure field at the same index, so
			// reordering the structure changes how each bounded column is parsed.
			colConfs[i].setInputKey( field.getAttrType());
			colConfs[i].setColumnType(PrimitiveTypes.typeToString(field.getType()));
		}

		config.setListColumnFileCOnfig(colConfs);
		reader_.setConfig(config);
	}

}
