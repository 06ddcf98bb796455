/*
 * Builds a small .SAV navigation file with one header line and two fixed-width records, then reads
 * it through IOBuilder by its file URI. The checks pick buffers by column index, so the order of
 * the fields in record fixes what each index means.
 */
package ru.telbeza.core.business.io.file.nav;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A navigation .SAV file read through the file protocol: header lines skipped, one value per fixed column. */
class FileNAVReaderTest {

	@TempDir
	Path dir;

	/**
	 * Formats one fixed-width record: a 4-wide type and an 18-wide line name, then the line and
	 * point numbers 9 wide each. Then come x and y, 11 wide with one decimal, and four fixed
	 * numeric fields. Locale.ROOT keeps the decimal separator a dot.
	 */
	private static String record(String line, int lin, int ptn, double x, double y) {
		return String.format(Locale.ROOT, "%-4s%-18s%9d%9d%11.1f%11.1f%9.1f%11.3f%11.3f%11.3f",
				"S", line, lin, ptn, x, y, 12.5, 1.0, 2.0, 3.0);
	}

	@Test
	void readsTheShotPointsOfASavFile() throws Exception {
		Path sav = dir.resolve("survey.SAV");
		// The leading H line must be skipped, which leaves two records.
		Files.write(sav, List.of("H0100 SURVEY NAME", record("L7", 7, 120, 500000.5, 6000000.5),
				record("L7", 7, 121, 500025.5, 6000010.5)));
		URI uri = sav.toUri();

		Sample sample = ((SampleSetReader) IOBuilder.instance().getReader(uri)).loadSamples().getSample(0);
		// Ten attributes, one per field of record. Buffer 3 is the point number, and buffers 4 and
		// 5 are x and y.
		assertEquals(10, sample.getNbAttributes());
		assertEquals(2, sample.getBuffer(0).getSize());
		assertEquals(121, sample.getBuffer(3).getInt(1));
		assertEquals(500025.5, sample.getBuffer(4).getDouble(1));
		assertEquals(6000000.5, sample.getBuffer(5).getDouble(0));
	}
}
