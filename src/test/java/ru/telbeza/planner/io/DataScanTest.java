package ru.telbeza.planner.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.planner.util.GeoFileFilter;

/**
 * Scanning a directory of libri files (as the aspro table import of a directory does): one row a
 * file of a known extension, the columns named once for all the files, sub-directories included.
 */
class DataScanTest {

	@TempDir
	Path dir;

	@Test
	void scansTheLibriFilesOfADirectoryTree() throws Exception {
		// The header line comes first and the record line below it carries keys CM1, CM2 and CP4;
		// CS1 in b.lst gives a row with the single prefix CS.
		Files.write(dir.resolve("a.lst"), "* LIBRI LST 1 first\nCM1=2.5,CM2=3 CP4=1\n".getBytes());
		Files.createDirectory(dir.resolve("sub"));
		Files.write(dir.resolve("sub/b.lst"), "* LIBRI LST 1 second\nCS1=7\n".getBytes());
		// A file of an extension with no scanner gives no row, so two rows are expected from three
		// files.
		Files.write(dir.resolve("notes.xyz"), "no scanner for this one".getBytes());
		Vector<String> names = new Vector<String>();
		Vector<String> titles = new Vector<String>();
		Vector<Hashtable<Integer, String>> rows = new Vector<Hashtable<Integer, String>>();

		DataScan.scanOneDirectory(dir.toFile(), names, titles, rows, new GeoFileFilter("all", ".*"));

		assertEquals(List.of("R1", "R2", "R3", "R4", "R5"), names);
		assertEquals("Libri", titles.get(0));
		assertEquals(2, rows.size());
		// The row order follows the directory walk, which is not fixed, so the rows are told apart
		// by their name column 0.
		Hashtable<Integer, String> a = rows.get(0).get(0).equals("a") ? rows.get(0) : rows.get(1);
		Hashtable<Integer, String> b = a == rows.get(0) ? rows.get(1) : rows.get(0);
		assertEquals("a", a.get(0));
		assertEquals("2", a.get(2));
		// Column 3 names each key prefix once: CM1 and CM2 give one CM.
		assertEquals("CM,CP", a.get(3));
		assertEquals("b", b.get(0));
		assertEquals("CS", b.get(3));
		assertEquals(new File(dir.toFile(), "sub/b.lst").getAbsolutePath(), b.get(4));
	}
}
