package ru.telbeza.toolkit.gct.scanner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reader of the Libris ASCII files. A file starts with the header <code>* LIBRI &lt;type&gt; &lt;version&gt;</code>
 * followed on the same line by the first words of the description; the data follow as comma separated entries.
 * Each format has its scanner; {@link #scan(File)} reads a file, then the getters of the scanner give what it found.
 */
public abstract class FileScanner {

	private static final Logger LOGGER = Logger.getLogger(FileScanner.class);

	/** Scan mode: the whole file is read */
	public static final int FULL_SCAN = 0;
	/** Scan mode: only the description of the data is read (names, keys, domain) */
	public static final int HEADER_SCAN = 1;

	/**
	 * Only the type is captured; the version must be present but is dropped. The '*' must be the
	 * first character of the line.
	 */
	private static final Pattern HEADER = Pattern.compile("^\\*\\s*LIBRI\\s+(\\S+)\\s+\\S+");

	protected int scanMode_;
	/** type read in the header, null if the last scan found no Libris header */
	protected String type_;

	protected FileScanner(int scanMode) {
		scanMode_ = scanMode;
	}

	/**
	 * @param format the extension of the file: lhz, lfd, lmu, lvi, lgr or lst
	 * @return a scanner of the format, in header mode; null for an unknown format
	 */
	public static FileScanner createInstance(String format) {
		// The format is matched ignoring case; a null format throws NullPointerException.
		switch (format.toLowerCase()) {
		case "lhz": return new LHZScanner(HEADER_SCAN);
		case "lfd": return new LFDScanner(HEADER_SCAN);
		case "lmu": return new LMUScanner(HEADER_SCAN);
		case "lvi": return new LVIScanner(HEADER_SCAN);
		// LGR has no header mode: its scanner always reads the whole file.
		case "lgr": return new LGRScanner();
		case "lst": return new LSTScanner(HEADER_SCAN);
		default: return null;
		}
	}

	/**
	 * @param scanMode {@link #FULL_SCAN} or {@link #HEADER_SCAN}
	 */
	public void setScanMode(int scanMode) {
		scanMode_ = scanMode;
	}

	/**
	 * Reads a file; what an earlier scan found is dropped first.
	 * @return false if the file cannot be read or is not a Libris file
	 */
	public boolean scan(File file) {
		// Both are cleared before reading, so a failed scan leaves no data from the previous file
		// and getElementsName returns an empty array.
		reset();
		type_ = null;
		List<String> lines;
		try {
			// ISO-8859-1 maps every byte to a character, so reading never fails on decoding.
			lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException ex) {
			LOGGER.error("Cannot read the Libris file " + file, ex);
			return false;
		}
		if (lines.isEmpty()) {
			LOGGER.error("Empty Libris file " + file);
			return false;
		}
		Matcher m = HEADER.matcher(lines.get(0));
		if (!m.find()) {
			LOGGER.error("No Libris header in " + file);
			return false;
		}
		type_ = m.group(1);
		// The rest of the first line is kept and parsed with the other lines.
		lines.set(0, lines.get(0).substring(m.end()));
		parse(lines);
		return true;
	}

	/**
	 * @return the number of data sets found by the last scan
	 */
	public int getNbElements() {
		// Scanners holding several data sets override getElementsName, and this count follows
		// them.
		return getElementsName().length;
	}

	/**
	 * @return the names of the data sets found by the last scan; a file holding one data set gives the type of
	 *         its header
	 */
	public String[] getElementsName() {
		return type_ == null ? new String[0] : new String[] {type_};
	}

	/** Drops what the last scan found. */
	protected abstract void reset();

	/**
	 * Reads the lines of the file; the header (<code>* LIBRI type version</code>) is already cut off the first one.
	 */
	protected abstract void parse(List<String> lines);

	protected static int[] toIntArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = list.get(i);
		return a;
	}

	protected static float[] toFloatArray(List<Float> list) {
		float[] a = new float[list.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = list.get(i);
		return a;
	}
}
