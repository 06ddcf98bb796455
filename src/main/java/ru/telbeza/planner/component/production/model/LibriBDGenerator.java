package ru.telbeza.planner.component.production.model;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.planner.data.Profil;

public class LibriBDGenerator {

	private static final Logger logger = Logger
			.getLogger(LibriBDGenerator.class);

	private String _tapesType;
	private String otherParameters;
	private String libriPath;
	private TapesStructure tapStruct;
	private JFrame fr = null;
	private int status = 0;

	/**
	 * The file is written during construction. Callers should check getStatus() afterwards, where
	 * -1 means failure.
	 */
	public LibriBDGenerator(String tapesType, TapesStructure tapStruct,
			String otherParameters, String libriPath, JFrame tapesAllocationGUI) {
		_tapesType = tapesType;
		this.tapStruct = tapStruct;
		this.libriPath = libriPath;
		this.otherParameters = otherParameters;
		fr = tapesAllocationGUI;// parent of the error dialogs
		createLibriBD();
	}

	// splits the parameters at commas into indented lines of at most 45 characters where a comma allows it
	private Vector<String> writeLibriParameters(String parameters) {

		Vector<String> param = new Vector<String>();
		int index = 0;
		String line = "";
		// Each step takes a window of 45 characters and cuts it at its last comma. The text after
		// the comma starts the next line, and every line is indented by 31 spaces.
		for (int p = 0; p < parameters.length();) {
			if ((p + 45) < parameters.length()) {
				line = parameters.substring(p, p + 45);
				index = line.lastIndexOf(",");
				// A window without a comma runs on to the next comma, or to the end.
				index = index != -1 ? p + index : parameters.indexOf(",", p + 45);
				if (index == -1) {
					index = parameters.length();
				}
				line = "                               " + parameters.substring(p, index) + "\n";
				param.add(line);
				p = index + 1;
			} else {
				line = "                               "
						+ parameters.substring(p, parameters.length()) + "\n";
				param.add(line);
				// Setting p past the end stops the loop once the tail has been written.
				p = parameters.length() + 1;
			}
		}

		return param;
	}

	public void createLibriBD() {
		String parameters;
		String outputMnemonic = createOutputMediaVolume();
		parameters = createParameters(outputMnemonic, otherParameters);
		Vector<String> code = writeLibriParameters(parameters);

		// A failure to open the file reports the error, sets status -1 and writes nothing.
		BufferedWriter libriBuff = null;
		try {
			FileWriter libri = new FileWriter(libriPath);
			libriBuff = new BufferedWriter(libri);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(fr, "Cannot create the Libri file",
					"Error Message", JOptionPane.ERROR_MESSAGE);
			logger.error("createLibriBD", e);
			setStatus(-1);
			return;
		}

		try {
			for (int i = 0; i < code.size(); i++) {
				String line = code.elementAt(i);
				libriBuff.write(line);
			}
		} catch (IOException writeException) {
			JOptionPane.showMessageDialog(fr, "Cannot create the Libri file",
					"Error Message", JOptionPane.ERROR_MESSAGE);
			logger.error("createLibriBD", writeException);
			setStatus(-1);
			return;
		} finally {
			try {
				// The writer is closed even after a failed write, so the buffered text reaches the
				// file or the error is logged.
				libriBuff.close();
			} catch (IOException closeException) {
				logger.error("Cannot close the file " + libriPath,
						closeException);
			}
		}

	}

	public String createOutputMediaVolume() {

		List<Profil> _serie = tapStruct.getSerie();
		String prefix = tapStruct.getPrefix();
		String volumeNumber;
		// The series must hold at least one tape. The first tape alone, or the first and last
		// tapes joined by "-", give the volume range.
		Profil tape1 = _serie.get(0);
		// the first and last tapes of the series bound the volume range
		Profil tape2 = _serie.size() == 1 ? null : _serie.get(_serie.size() - 1);
		if (prefix.equals("")) {
			volumeNumber = tape2 == null ? tape1.getName() : tape1.getName()
					+ "-" + tape2.getName();
		} else {
			volumeNumber = tape2 == null ?

			tape1.getName().substring(prefix.length()) :
			// the prefix is stripped here and given only once
					tape1.getName().substring(prefix.length())
							+ "-"
							+ tape2.getName().substring(prefix.length());
		}

		// Take into account the structures and specificities of the tapes type
		String output = modifySerie(volumeNumber, _tapesType, true);
		// With prefix "T" and type "ABC: x", tapes T001..T005 give "PREFIX=T, (ABC001-ABC005)"
		// before "(RW)".
		if (!prefix.equals("")) {
			output = "PREFIX=" + prefix + ", " + output;
		}
		if (output.equals(""))
			setStatus(-1);
		return output + "(RW)";
	}

	/**
	 * modify the number serie according to the structures and specificities in
	 * Libri
	 * 
	 * @param serie
	 * @param tapesType
	 * @param bracket
	 *            whether a range gets surrounded by brackets
	 * @return the serie with the tapes type mnemonic before each piece
	 */
	private String modifySerie(String serie, String tapesType, boolean bracket) {
		String output = "";

		// Only the part of the tapes type before the first colon, trimmed, is used as the
		// mnemonic, so the type must contain a colon.
		int index = tapesType.indexOf(":", 0);
		tapesType = tapesType.substring(0, index).trim();
		index = serie.indexOf("-", 0);
		// For a range, the mnemonic goes before both ends. A single tape gets it once, and only a
		// range is bracketed.
		if (index != -1) {
			String firstTape = serie.substring(0, index);
			output = tapesType.concat(firstTape);
			String lastTape = serie.substring(index + 1, serie.length());
			output += "-";
			output += tapesType;
			output += lastTape;
			if (bracket) {
				output = "(" + output + ")";
			}
			
		} else {
			output = tapesType;
			output += serie;
		}
		return output;
	}

	public String createParameters(String outputVolume, String otherParam) {
		String parameters = "";
		// When otherParam is not empty, the instance field otherParameters is what gets appended
		// after a comma.
		if (otherParam.equals("")) {
			parameters = outputVolume;
		} else {
			parameters = outputVolume + ", " + otherParameters;
		}
		return parameters;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set -1 error
	 */
	public void setStatus(int status) {
		this.status = status;
	}

}
