/*
 * Writes CST files into a temporary folder and reads them back with AppCstReader, checking the
 * trace count, samples per trace, sample rate, header words and samples. Also covers missing
 * files, a zero sample rate and two sample conversions, and checks that CstScanner releases the
 * file it scanned.
 */
package ru.telbeza.core.business.io.file.cst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.model.seismic.SeismicMetaData;
import ru.telbeza.planner.scanner.CstScanner;

/** Traces written by CstWriter are found again by AppCstReader: the header words, the trace count and the samples. */
public class CstFormatTest {

	/**
	 * Created fresh for each test by JUnit, so files never carry over between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds a header array of the format's length with only words 4, 8, 9 and 10 set; every other
	 * word stays 0.
	 */
	private static int[] header(int cdp) {
		int[] header = new int[CstStandardFormat.CST_CHF_HEADLENGTH];
		header[4] = cdp;
		header[8] = 4; // sample rate, ms
		header[9] = 12; // trace length, ms
		header[10] = 7; // valid trace, IEEE floats
		return header;
	}

	@Test
	void writtenTracesAreReadBack() throws Exception {
		String file = dir.resolve("line.cst").toString();
		// The writer is created with 3, which matches the three samples per trace written below
		// and the 12 ms length over a 4 ms rate.
		CstWriter writer = new CstWriter(file, 3);
		writer.writeTrace(0, header(500), new float[] { 1f, 2f, 3f });
		writer.writeTrace(1, header(501), new float[] { -4f, 5.5f, 6f });
		// A 200-sample trace is refused with -1 and not counted, which is why the reader finds 2
		// traces.
		assertEquals(-1, writer.writeTrace(2, header(502), new float[200]));
		assertEquals(0, writer.close());

		AppCstReader reader = new AppCstReader(file);
		SeismicMetaData meta = reader.readMetaData(null);
		assertEquals(2, meta.getNbTraces());
		assertEquals(3, meta.getSamplesPerTrace());
		// The 4 ms written in header word 8 is read back as 0.004.
		assertEquals(0.004, meta.getSampleRate(), 1e-9);
		assertEquals(7, reader.parseTraceStatus(1));
		assertEquals(501, reader.getHeaderWordValue(1, 4));

		float[] samples = new float[3];
		reader.readTraceData(1, 0, 3, samples);
		assertArrayEquals(new float[] { -4f, 5.5f, 6f }, samples);
	}

	/** Scanning a CST file (as the aspro import of a folder does) leaves no handle open on it. */
	@Test
	void aScannedFileIsNotLeftOpen() throws Exception {
		Path file = dir.resolve("scanned.cst");
		CstWriter writer = new CstWriter(file.toString(), 3);
		writer.writeTrace(0, header(500), new float[] { 1f, 2f, 3f });
		writer.close();

		// Row 1 of the scan is R2; its value "1" is the number of traces written.
		assertEquals("1", new CstScanner().scan(file.toFile()).get(1)[2]);
		assertFalse(isOpen(file));
	}

	/** Whether this process holds a handle on the file. */
	public static boolean isOpen(Path file) throws Exception {
		// On Linux each entry of /proc/self/fd is a symbolic link to a file this process has open;
		// the path matches if any link target equals it.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> file.toString().equals(target(fd)));
		}
	}

	/**
	 * A descriptor closed between listing and reading makes the link unreadable, and the resulting
	 * null matches no path.
	 */
	private static String target(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	void aMissingFileReadsNoTrace() throws Exception {
		// A missing file gives null metadata and a false trace read instead of an exception.
		AppCstReader reader = new AppCstReader(dir.resolve("missing.cst").toString());
		assertNull(reader.readMetaData(null));
		assertFalse(reader.readTraceData(0, 0, 3, new float[3]));
	}

	@Test
	void aMissingFileHasNoHeaderWords() throws Exception {
		assertEquals(0, new AppCstReader(dir.resolve("missing.cst").toString()).getHeaderWordValue(0, 4));
	}

	@Test
	void zeroSampleRateTakesTheDefault() throws Exception {
		// Header word 8 is set to 0; the samples per trace must still come out as 3.
		String file = dir.resolve("zero.cst").toString();
		CstWriter writer = new CstWriter(file, 3);
		int[] header = header(500);
		header[8] = 0;
		writer.writeTrace(0, header, new float[] { 1f, 2f, 3f });
		writer.close();
		assertEquals(3, new AppCstReader(file).readMetaData(null).getSamplesPerTrace());
	}

	@Test
	void ibmFloatsAreConverted() {
		ByteBuffer ibm = ByteBuffer.allocate(8).putInt(0x41100000).putInt(0xC276A000);
		float[] samples = new float[2];
		new CstStandardFormat().convert(5, ibm.rewind(), 2, samples, 0);
		assertArrayEquals(new float[] { 1f, -118.625f }, samples);
	}

	@Test
	void yiIntegersTakeOneWordEach() {
		// Each 4-byte integer fills one sample, and the expected values are each input halved: 3 →
		// 1.5, -40 → -20, 70000 → 35000.
		ByteBuffer yi = ByteBuffer.allocate(12).putInt(3).putInt(-40).putInt(70000);
		float[] samples = new float[3];
		new CstStandardFormat().convert(3, yi.rewind(), 3, samples, 1);
		assertArrayEquals(new float[] { 1.5f, -20f, 35000f }, samples);
	}

}
