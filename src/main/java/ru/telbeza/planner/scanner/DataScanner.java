package ru.telbeza.planner.scanner;

import java.io.File;
import java.util.Vector;

/**
 * Scanner of a data file, chosen by {@link ru.telbeza.planner.io.DataScan} from the extension of
 * the file: class <code>ru.telbeza.planner.scanner.&lt;Ext&gt;Scanner</code> (e.g. LhzScanner for
 * ".lhz"), built by its no-argument constructor.
 * <p>
 * A scan gives the description of the file as (register name, register title, value) triples;
 * the first one, register R1, is the name of the profile of the file.
 */
public interface DataScanner {

	/**
	 * @param file file to scan
	 * @return the (name, title, value) triples of the file
	 * @throws Exception when the file cannot be read or is not of the scanner's format
	 */
	Vector<String[]> scan(File file) throws Exception;
}
