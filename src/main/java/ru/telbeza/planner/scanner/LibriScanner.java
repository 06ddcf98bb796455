package ru.telbeza.planner.scanner;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import ru.telbeza.toolkit.gct.scanner.FileScanner;

/**
 * Scanner of the Libri files read by the toolkit scanners: R1 the file name (without extension),
 * R2 the Libri type, R3 the number of elements, R4 their names, R5 the path of the file.
 */
public abstract class LibriScanner implements DataScanner {

	private final String format_;

	/**
	 * @param format extension of the files (lhz, lfd, lmu, lvi, lgr, lst)
	 */
	protected LibriScanner(String format) {
		format_ = format;
	}

	@Override
	public Vector<String[]> scan(File file) throws Exception {
		// A new toolkit scanner on each call, reading only the header.
		FileScanner scanner = FileScanner.createInstance(format_);
		scanner.setScanMode(FileScanner.HEADER_SCAN);
		// False means the file is not of this format. It is reported as an IOException.
		if (!scanner.scan(file)) {
			throw new IOException("Not a Libri " + format_ + " file: " + file);
		}
		String name = file.getName();
		// Only the last extension is removed; a name that starts with its only dot is kept whole.
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String[] elements = scanner.getElementsName();
		StringBuilder names = new StringBuilder();
		// A null element list gives an empty R4. Names are joined by commas without spaces, e.g.
		// "a,b,c".
		for (int i = 0; elements != null && i < elements.length; i++) {
			if (i > 0) {
				names.append(',');
			}
			names.append(elements[i]);
		}
		Vector<String[]> items = new Vector<String[]>();
		items.add(new String[] { "R1", "Libri", name });
		items.add(new String[] { "R2", "Type", format_.toUpperCase() });
		items.add(new String[] { "R3", "Elements", String.valueOf(scanner.getNbElements()) });
		items.add(new String[] { "R4", "Element names", names.toString() });
		items.add(new String[] { "R5", "Path", file.getAbsolutePath() });
		return items;
	}
}
