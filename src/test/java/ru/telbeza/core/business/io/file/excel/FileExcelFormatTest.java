/*
 * Writes a one-sample set to csv, xls or xlsx files in a JUnit temporary folder and reads it back,
 * checking key values, buffer names and values. The writer and the reader both come from IOBuilder
 * for the same file URI, so the extension alone picks the format. The velocities() helper builds
 * the shared fixture. One case instead builds a FileExcelReader with its own DataStructure and
 * calls init, then loadMetaData, then loadSamples. Another edits the written workbook with POI
 * before reading it, and the last checks that an empty set is refused.
 */
package ru.telbeza.core.business.io.file.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A sample set written to a csv, xls or xlsx file through the file protocol and read back from it. */
class FileExcelFormatTest {

	/**
	 * JUnit injects a temporary folder here and deletes it after the test, so the cases can reuse
	 * fixed file names.
	 */
	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(strings = { "csv", "xls", "xlsx" })
	void writtenSheetIsReadBack(String extension) throws Exception {
		// The cdps are 7, 9 and 12, so index 2 is cdp 12, whose velocity is 1700.25.
		SampleSet set = velocities();

		URI uri = dir.resolve("t." + extension).toUri();
		// The cast holds only if IOBuilder returns a SampleSetWriter for this extension; if it
		// does not, the ClassCastException fails the case.
		SampleSetWriter writer = (SampleSetWriter) IOBuilder.instance().getWriter(uri);
		assertTrue(writer.dump(set).isOK());
		// Checks that the writer produced a non-empty file before the read is attempted.
		assertTrue(Files.size(dir.resolve("t." + extension)) > 0);

		SampleSetReader reader = (SampleSetReader) IOBuilder.instance().getReader(uri);
		Sample back = reader.loadSamples().getSample(0);
		// Index 2 is the third and last key, so a value of 12 shows that all three rows came back
		// in order.
		int[] keys = ((IrregularGeometry1D) back.getGeometry()).getKeyTable();
		assertEquals(12, keys[2]);
		assertEquals("vel", back.getBuffer(0).getName());
		// 1700.25 is exact in binary floating point, so the exact comparison still holds after the
		// value passes through the text of a csv cell.
		assertEquals(1700.25f, back.getBuffer(0).getFloat(2));
	}

	/** A reader given a data structure reads the samples with that structure, as its metadata tells. */
	@Test
	void samplesAreReadWithTheDataStructureTheReaderWasGiven() throws Exception {
		// The file is written by the protocol's default writer, so only the reader below differs
		// from the first case.
		URI uri = dir.resolve("given.csv").toUri();
		assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(velocities()).isOK());
		// The attribute types CDP and VEL match those written by velocities(), but the names and
		// the value type differ: "vel" becomes "velocity" and float becomes double, so the
		// assertions show that the given structure decides both.
		DataStructure given = new DataStructure();
		given.addField(true, "cdp", "CDP", int.class);
		given.addField(false, "velocity", "VEL", double.class);

		FileExcelReader reader = new FileExcelReader(given);
		// The reader is initialised on the URI and its metadata loaded before the samples, the
		// order this reader is used in here.
		assertTrue(reader.init(uri).isOK());
		reader.loadMetaData();
		Sample back = reader.loadSamples().getSample(0);
		assertEquals("velocity", back.getBuffer(0).getName());
		assertEquals(1700.25d, back.getBuffer(0).getDouble(2));
	}

	/** One velocity sample of three cdps. */
	private static SampleSet velocities() throws Exception {
		// The cdps are unevenly spaced, so the irregular geometry must store each key rather than
		// a start and a step.
		IrregularGeometry1D geom = new IrregularGeometry1D(new int[] { 7, 9, 12 });
		geom.setKeyName("cdp");
		geom.setAttributeType("CDP");
		Buffer vel = new Buffer(new float[] { 1500.5f, 1600f, 1700.25f });
		vel.setName("vel");
		vel.setAttributeType("VEL");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(vel, geom));
		return set;
	}

	/** An xls sheet holds 256 columns, so 300 columns are written on two sheets and joined again when read. */
	@Test
	void columnsBeyondOneXlsSheetAreReadBack() throws Exception {
		IrregularGeometry1D geom = new IrregularGeometry1D(new int[] { 7, 9 });
		geom.setKeyName("cdp");
		geom.setAttributeType("CDP");
		BufferArray buffers = new BufferArray();
		// Counting the key, 299 buffers make 300 columns. If the key takes the first column, a
		// 256-column sheet ends at v254 and v255 starts the second sheet, so the checked indices
		// 0, 254, 255 and 298 are the ends and the pair on either side of the split.
		for (int i = 0; i < 299; i++) {
			// The second value, i + 0.5, is exact in float for every i below 299, so each buffer
			// can be told apart by exact comparison.
			Buffer b = new Buffer(new float[] { i, i + 0.5f });
			b.setName("v" + i);
			b.setAttributeType("VEL");
			buffers.addBuffer(b);
		}
		SampleSet set = new SampleSet();
		set.addSample(new Sample(buffers, geom));

		URI uri = dir.resolve("wide.xls").toUri();
		assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(set).isOK());

		Sample back = ((SampleSetReader) IOBuilder.instance().getReader(uri)).loadSamples().getSample(0);
		// The key table must still hold cdp 9 at index 1 after the two sheets are joined.
		assertEquals(9, ((IrregularGeometry1D) back.getGeometry()).getKeyTable()[1]);
		for (int i : new int[] { 0, 254, 255, 298 }) {
			assertEquals("v" + i, back.getBuffer(i).getName());
			assertEquals(i + 0.5f, back.getBuffer(i).getFloat(1));
		}
	}

	/** A blank row before the last row of the sheet: the last row is read all the same. */
	@ParameterizedTest
	@ValueSource(strings = { "xls", "xlsx" })
	void rowAfterABlankRowIsReadBack(String extension) throws Exception {
		SampleSet set = velocities();
		Path file = dir.resolve("gap." + extension);
		assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(file.toUri())).dump(set).isOK());
		Workbook book;
		// The input stream is closed before the same path is opened for writing below.
		try (InputStream in = Files.newInputStream(file)) {
			// WorkbookFactory detects from the content whether the file is xls or xlsx.
			book = WorkbookFactory.create(in);
		}
		Sheet sheet = book.getSheetAt(0);
		int last = sheet.getLastRowNum();
		// Moves the last row down one place, leaving a gap at index last.
		sheet.shiftRows(last, last, 1);
		// xls keeps an empty row where the moved one was
		if (sheet.getRow(last) != null) {
			// Once the row is removed, the gap is a missing row in both formats.
			sheet.removeRow(sheet.getRow(last));
		}
		try (OutputStream out = Files.newOutputStream(file)) {
			book.write(out);
		}

		Sample back = ((SampleSetReader) IOBuilder.instance().getReader(file.toUri())).loadSamples().getSample(0);
		// Key 12 at index 2 shows that the row after the gap was read and that the gap added no
		// key.
		assertEquals(12, ((IrregularGeometry1D) back.getGeometry()).getKeyTable()[2]);
		assertEquals(1700.25f, back.getBuffer(0).getFloat(2));
	}

	@Test
	void emptySampleSetIsNotExported() throws Exception {
		URI uri = dir.resolve("empty.csv").toUri();
		// A set with no samples makes dump return a non-OK status. Whether a file is left behind
		// is not checked.
		assertFalse(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(new SampleSet()).isOK());
	}
}
