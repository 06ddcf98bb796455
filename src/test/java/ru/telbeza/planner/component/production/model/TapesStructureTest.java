/*
 * Builds series of tapes with TapesStructure and writes each one through LibriBDGenerator into a
 * temporary file. The file's trimmed text is then compared with the expected output media volume.
 * The cases are a range with the prefix given once, a single tape with no prefix, and a long extra
 * parameter put on its own indented line.
 */
package ru.telbeza.planner.component.production.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.planner.data.Profil;

/**
 * A series of tapes and its prefix give the output media volume of the Libri file written for the
 * series.
 */
class TapesStructureTest {

	@TempDir
	File dir;

	/**
	 * Profiles with only a name set, one for each tape name in the given order.
	 */
	private static List<Profil> tapes(String... names) {
		List<Profil> tapes = new ArrayList<Profil>();
		for (String name : names) {
			Profil p = new Profil();
			p.setName(name);
			tapes.add(p);
		}
		return tapes;
	}

	private String write(TapesStructure serie) throws Exception {
		return write(serie, "");
	}

	/**
	 * Every case writes to the same libri.lbd in the test's temporary directory and reads it back
	 * as UTF-8.
	 */
	private String write(TapesStructure serie, String otherParameters) throws Exception {
		File libri = new File(dir, "libri.lbd");
		LibriBDGenerator generator = new LibriBDGenerator("ABC: cartridge", serie, otherParameters, libri.getPath(), null);
		// A status of 0 is required before the file is read.
		assertEquals(0, generator.getStatus());
		// Trimmed, so a trailing line break of the file does not take part in the comparison.
		return new String(Files.readAllBytes(libri.toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	void prefixIsGivenOnceBeforeTheRangeOfTheSerie() throws Exception {
		// With prefix T, tapes T0100 to T0102 become the single range ABC0100-ABC0102, and the
		// prefix is written once before it.
		TapesStructure serie = new TapesStructure(tapes("T0100", "T0101", "T0102"), "T");
		assertEquals("PREFIX=T, (ABC0100-ABC0102)(RW)", write(serie));
	}

	@Test
	void serieOfOneTapeWithoutPrefix() throws Exception {
		TapesStructure serie = new TapesStructure(tapes("0100"), "");
		assertEquals("ABC0100(RW)", write(serie));
	}

	/** A parameter longer than a line, with no comma in it, gets a line of its own. */
	@Test
	void longParameterWithoutCommaHasItsOwnLine() {
		TapesStructure serie = new TapesStructure(tapes("0100"), "");
		String other = "COMMENT=NORTH_SEA_SURVEY_2024_LINES_0001_TO_0250";
		// Runs the write in another thread and fails after 30 seconds, so a write that never
		// returns fails this case instead of hanging the run.
		String text = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> write(serie, other));
		// The parameter follows the volume on a new line after a run of spaces, and it is not
		// split.
		assertEquals("ABC0100(RW)\n                                " + other, text);
	}
}
