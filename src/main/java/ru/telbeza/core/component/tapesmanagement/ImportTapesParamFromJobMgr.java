package ru.telbeza.core.component.tapesmanagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Reads the tape_config file and returns a data structure with tapes definitions.
 * 
 */
public class ImportTapesParamFromJobMgr {
	private static final Logger LOGGER = Logger
			.getLogger(ImportTapesParamFromJobMgr.class);
	// path to the tapes file
	private String tapesPath_ = null;
	// temporary tapes
	private Vector<String[]> tapesFromJM_ = null;
	// tapes parameter management
	private ArrayList<TapesParam> tapesParams_ = null;

	/**
	 * tapesPath_ is set only if the file exists. Otherwise it stays null and doRead fails with
	 * RESOURCE_NOT_FOUND.
	 */
	public ImportTapesParamFromJobMgr() {
		try {
			String alt_root = System.getenv("alt_root");
			if (alt_root != null) {
				String tapesConfigPath = alt_root + File.separatorChar
						+ "jobmgr" + File.separatorChar + "data"
						+ File.separatorChar + "tape_config";
				LOGGER.info("Tapes file path: " + tapesConfigPath);
				File tapesConfigFile = new File(tapesConfigPath);
				if (tapesConfigFile.exists()) {
					tapesPath_ = tapesConfigPath;
				}
			} else {
				LOGGER.error("No 'alt_root' environment variable");
			}
		} catch (Exception ex) {
			tapesPath_ = null;
			LOGGER.error("Problem to find tape_config file " + ex);
		}
	}

	/**
	 * Reads the tape_config file and gets the information about tapes.
	 * 
	 * @return SUCCESS - if the file is reading and successfully parsed. FAILURE
	 *         - if the file can not reading or parsed.
	 */
	public Status doRead() {
		Status s = Status.fromSuccess();
		tapesFromJM_ = new Vector<String[]>();
		String line;

		// tapesFromJM_ is reset before any check, so a failed read leaves an empty list rather
		// than the previous data.
		BufferedReader r = null;
		/*
		 * open file
		 */
		if (tapesPath_ == null) {
			s.setFailure(Translator.translate("CANNOT_FIND_FILE") + " : "
					+ tapesPath_, Status.RESOURCE_NOT_FOUND);
			return s;
		}
		try {
			r = new BufferedReader(new FileReader(tapesPath_));
		} catch (FileNotFoundException fnfe) {
			s.setFailure(Translator.translate("CANNOT_FIND_FILE") + " : "
					+ tapesPath_, Status.RESOURCE_NOT_FOUND);
			s.setSourceException(fnfe);
			return s;
		}

		/*
		 * read and parse data
		 */
		try {
			while ((line = r.readLine()) != null) {
				// Lines starting with "#" are comments. Fields are split on runs of spaces, so "A
				// B" gives ["A","B"]. A leading space, however, yields an empty first token.
				if (!line.startsWith("#") && line.trim().length() > 0) {
					String[] tokens = line.split(" +");
					tapesFromJM_.add(tokens);
				}
			}
		} catch (Exception ex) {
			s.setFailure(Translator.translate("ERROR_READING_FILE") + ": "
					+ tapesPath_, Status.IO_ERROR);
			s.setSourceException(ex);
			return s;
		} finally {
			try {
				r.close();
			} catch (IOException ioe) {
				LOGGER.error("Failed to close BufferedReader" + tapesPath_, ioe);
			}
		}
		return s;
	}

	/**
	 * Initializes the tapes data structure with the information previously
	 * read from the tape_config file.
	 * 
	 * @return SUCCESS - if the data structure successfully initialized.
	 */
	public Status doRangeData() {
		Status s = Status.fromSuccess();

		try {
			tapesParams_ = new ArrayList<TapesParam>();
			Vector<String> allMnemonic = new Vector<String>();
			for (String[] tape : tapesFromJM_) {
				if (!allMnemonic.contains(tape[0])) {
					TapesParam tapesPar = new TapesParam();
					tapesPar.setLabel(tape[0]);
					allMnemonic.add(tape[0]);
					String device = "";
					for (int i = 10; i < tape.length; ++i) {
						device += tape[i] + " ";
					}
					tapesPar.setParam(device);
					tapesParams_.add(tapesPar);
				}// end-if-allMnemonic
			}// end-for
		} catch (Exception ex) {
			s.setFailure(Translator.translate("ERROR_DORANGEDATA") + ": "
					+ tapesPath_, Status.INTERRUPTED_OPERATION);
			s.setSourceException(ex);
			return s;
		}
		return s;
	}

	public ArrayList<TapesParam> getTapesParam() {
		return tapesParams_;
	}

	public void setTapesParam(ArrayList<TapesParam> tapesParam) {
		this.tapesParams_ = tapesParam;
	}
}
