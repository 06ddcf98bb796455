/*
 * Walks a directory tree and, for each file the filter accepts, loads a scanner class chosen by
 * the file extension and merges its items into three shared collections. names and titles act as a
 * column index that grows in first-seen order. Each scanned file adds one row that maps those
 * column positions to its values. Files whose scanner class cannot be loaded or cast are skipped
 * with a debug log.
 */
package ru.telbeza.planner.io;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.planner.scanner.DataScanner;
import ru.telbeza.planner.util.GeoFileFilter;

public class DataScan {

	private static final Logger logger = Logger.getLogger(DataScan.class);

	public static void scanOneDirectory(File d, Vector<String> names,
			Vector<String> titles, Vector<Hashtable<Integer, String>> data, GeoFileFilter ext) {
		// d must be a readable directory, since listFiles returns null otherwise.
		File[] contents = d.listFiles();
		for (int i = 0; i < contents.length; i++) {
			if (contents[i].isDirectory()) {
				scanOneDirectory(contents[i], names, titles, data, ext);
			} else if (ext.accept(contents[i])) {
				scanOneFile(contents[i], names, titles, data);
			}
		}
	}

	public static void scanOneFile(File f, Vector<String> names,
			Vector<String> titles, Vector<Hashtable<Integer, String>> data) {

		DataScanner scanner = null;
		String fname = f.getPath();
		int j = fname.lastIndexOf(System.getProperty("file.separator"));
		if (j > 0) {
			fname = fname.substring(j + 1);
		}
		j = fname.lastIndexOf('.');
		// A file name without a dot is ignored entirely.
		if (j >= 0) {
			String ext = fname.substring(j + 1);
			if (ext.length() > 0) {
				// The extension picks the scanner class by name. For example, "SHP" loads
				// ru.telbeza.planner.scanner.ShpScanner.
				ext = ext.substring(0, 1).toUpperCase()
						+ ext.substring(1).toLowerCase();
			}
			String cname = "ru.telbeza.planner.scanner." + ext + "Scanner";
			// Determine a handler
			try {
				// The scanner class needs a public no-argument constructor for newInstance.
				Class cl = Class.forName(cname);
				scanner = (DataScanner) cl.newInstance();
			} catch (Exception e) {
				logger.debug("is not a libri file" + f.getPath(), e);
				return;
			}
			try {

				Vector items = scanner.scan(f);
				Hashtable<Integer, String> row = new Hashtable<Integer, String>();
				int index = 0;
				// Each item is a String[] of name, title and value. For example, file 1 gives
				// ("A","a","1"), so names becomes [A] and the row is {0:"1"}. File 2 gives
				// ("B","b","2") and ("A","x","3"), so names becomes [A,B] and the row is
				// {1:"2",0:"3"}. The title "x" is dropped because a title is stored only the first
				// time its name is seen.
				for (int k = 0; k < items.size(); k++) {

					String[] item = (String[]) items.elementAt(k);
					if (!names.contains(item[0])) {
						index = names.size();
						names.add(item[0]);
						titles.add(item[1]);
						row.put(new Integer(index), item[2]);
					} else {
						index = names.indexOf(item[0]);
						row.put(new Integer(index), item[2]);

					}

				}

				// If scan or the loop throws, this line is never reached and that file adds no
				// row.
				data.add(row);
			} catch (Exception e) {
				logger.error("scanOneFile", e);
			}
		}
	}
}
