package ru.telbeza.core.business.io.file.ascii;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * Classe ecrivant le contenu dans un fichier ASCII en colonnes.
 */
public final class FileAsciiColumnedWriter extends SampleSetWriter {

	/**
	 * le writer
	 */
	private AsciiColumnedWriter writer_;

	/**
	 * le chemin du fichier
	 */
	private String filePath_;

	/**
	 * Status de l'écriture
	 */
	private Status status_ = new Status();

	private static final Logger LOG = Logger.getLogger(FileAsciiColumnedWriter.class);
	
	/**
	 * Constructeur par défaut.
	 * Pour une initialisation, il convient d'appeler init(uri).
	 */
	public FileAsciiColumnedWriter() {
		super();
	}
	
	/**
	 * Constructeur.
	 * @param file_path le nom du fichier dans lequel le contenu doit être écrit
	 */
	public FileAsciiColumnedWriter(final String file_path) {
		filePath_ = file_path;
		try {
			writer_ = new AsciiColumnedWriter();
			writer_.init(filePath_);
		} catch (Exception e) {
			LOG.error("Failed to initialize writer for " + file_path, e);
		}
	}

	
	///////////////////////////////////////
	// Interfaces
	///////////////////////////////////////

	@Override
	public Status init(java.net.URI uri) {
		status_.reset();

		// extract uriConfig from builder
		FileURIConfigI uriConfig = (FileURIConfigI) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		
		if (uriConfig != null) {
			filePath_ = uriConfig.getFilePath();
			try {
				// safer
				writer_ = new AsciiColumnedWriter();

				// get Format
				String formatID = uriConfig.getFormat().getName();
				// Without a format name the writer keeps no config and no file, but the status
				// still reports success.
				if (formatID != null) {
					AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig(formatID);
					config.load();
					writer_.setConfig(config);
					writer_.init(filePath_);
				}

				// here status ok
				status_.setSuccess(true);
			} catch (Exception e) {
				String msg = Translator.translate("UNABLE_TO_INIT_AN_ASCII_WRITER_FOR_URI") + ": " + uri;
				status_.setShortMsg(msg);				
				LOG.error(msg, e);
			}
		} 
		// When the URI cannot be decoded the status is returned just reset, with no message set.
		return status_;
	}

	@Override
	public Status dump(SampleSet sampleset) throws IOException {
		// on utilise la methode dumpSamples() de AsciiColumnedWriter
		return writer_.dumpSamples(sampleset);
	}

	/**
	 * The metadata argument is ignored; output follows only the writer's format config.
	 */
	@Override
	public Status dump(SampleSet sampleset, MetaData metadata) throws IOException {
		// on utilise la methode dumpSamples() de AsciiColumnedWriter
		return writer_.dumpSamples(sampleset);
	}
	
	/**
	 * Verifie que les colonnes du format correspondent a la structure des donnees.
	 */
	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
		// Anything other than SampleSetData is refused before the format is loaded.
		if (!(data instanceof SampleSetData)) {
			return Status.fromErrorType("", Status.IO_ERROR);
		}
		SampleSetData ssData = (SampleSetData)data;
		String formatID = uriConfig.getFormat().getName();
		if (formatID != null) {
			AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig(formatID);
			config.load();
			// comp nb col config et data stucture
			int nbCol = config.getNbColumns();
			AttributeDesc[] attDesc = ssData.getKeysAndAttributes();
			// Column count and field count must match before the per-field check, since the check
			// below only removes entries and cannot detect leftover columns otherwise.
			if (nbCol != attDesc.length) {
				return Status.fromErrorType(
						Translator.translate("MISMATCH_BETWEEN_FORMAT") + " '" + formatID + "' " + 
						Translator.translate("COLUMN_COUNT_AND_DATA_STRUCTURE"), Status.IO_ERROR);
			} 
			
			// comp attrType seems more accurate
			// on parcourt les attributs et on recherche dans la config et si trouve on l'efface
			// si une ligne n'est pas efface ca plante (code en dur...)
			List<String> attTypeConfig = new ArrayList<String>(nbCol);
			for (int i = 0; i < nbCol; i++) {
				attTypeConfig.add(config.getColumnFileConfig(i).getInputKey());
			}
			for (int i = 0; i < attDesc.length; i++) {
				String attType = attDesc[i].getAttrType();
				// let's suppose that the attrType is unique ... and we find it once
				int nbOccur = 0;
				// Every occurrence of the attribute type is removed so that a type listed twice in
				// the format is reported as a mismatch, not silently accepted once.
				int index = attTypeConfig.indexOf(attType);
				while (index >= 0) {
					nbOccur++;
					attTypeConfig.remove(index);
					index = attTypeConfig.indexOf(attType);
				}
				// Each data field's type must match exactly one format column; zero or several
				// matches fail. With equal counts, this also means every column was consumed.
				if (nbOccur != 1) {
					return Status.fromErrorType(
							Translator.translate("MISMATCH_BETWEEN_FORMAT") + " '" + formatID + "' " + 
							Translator.translate("COLUMN_COUNT_AND_DATA_STRUCTURE"), Status.IO_ERROR);
				}
			}
		}
		return Status.fromSuccess();
	}
}
