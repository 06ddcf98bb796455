/*
 * Tests the Tango protocol against a native JCapi library built from stubs/tango, on a store
 * folder created for each run under DATASETS_HOME or ~/.datasets. The single test lays out a
 * project with a map, a seismic block and a grid, and lists it through a Tango database. It then
 * opens the map in the spreadsheet and reads seismic traces, both whole and in part. The library
 * path must be set before any protocol loads the library, so it is set in a static BeforeAll.
 */
package ru.telbeza.core.business.io.protocols.tango;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.dataspreadsheet.SpreadSheetAppli;
import ru.telbeza.core.component.dataspreadsheet.SpreadSheetAppliModel;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * A Tango store through the JCapi stand-in (stubs/tango, built by its build.sh into target/jni) on a project of the
 * test's own in $DATASETS_HOME/tango (else ~/.datasets/tango): its listing, a map opened in the spreadsheet, seismic
 * traces. The spreadsheet needs a display (CI runs the tests under Xvfb).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TangoProtocolTest {

	/**
	 * A unique name for each instance, used as the folder of the store so that separate runs do
	 * not share datasets.
	 */
	private final String host = "t" + System.nanoTime();
	/**
	 * Assigned by the test before any dataset is written; clear walks it afterwards, so it must be
	 * set by then.
	 */
	private Path store;

	@BeforeAll
	static void library() throws Exception {
		// before the protocol is created, which loads the library
		File dir = new File("target/jni");
		// Set before the check, so it applies whether or not a build is needed.
		System.setProperty("gaia.jnilibpath", dir.getAbsolutePath());
		String[] built = dir.list();
		// A missing or empty target/jni folder triggers build.sh, and the test fails at once if
		// the build exits with a non-zero code.
		if (built == null || built.length == 0) {
			assertEquals(0, new ProcessBuilder("bash", "stubs/tango/build.sh", "target/jni").inheritIO().start().waitFor());
		}
	}

	@AfterEach
	void clear() throws IOException {
		// Descending order puts each child before its parent, so every folder is already empty
		// when it is deleted.
		try (var files = Files.walk(store)) {
			files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	/**
	 * The files arguments alternate between names and contents, such as keys followed by its text.
	 * With no arguments, as for g1, only the folder is made.
	 */
	private void dataset(String type, String name, String... files) throws IOException {
		Path dir = Files.createDirectories(store.resolve("DEMO/" + type + "/" + name));
		for (int i = 0; i < files.length; i += 2) {
			Files.writeString(dir.resolve(files[i]), files[i + 1]);
		}
	}

	@Test
	void aProjectListsItsDatasetsAndTheyReadBack() throws Exception {
		String home = System.getenv("DATASETS_HOME");
		// The same base folder rule as the helper applies: DATASETS_HOME if it is set, else
		// .datasets in the home folder, followed by tango/<host>.
		store = new File(home != null ? home : System.getProperty("user.home") + "/.datasets", "tango/" + host).toPath();
		// Four rows, each with two keys and two attributes. The attributes file gives the name and
		// type of each value column.
		dataset("mapdata", "depth", "keys", "INLINE CROSSLINE\n", "attributes", "DEPTH float\nCODE int\n",
				"values", "1 1 100.5 7\n1 2 110.5 8\n2 1 120.5 9\n2 2 130.5 10\n");
		// Two traces of three samples each. The properties give a length of 3 and name INLINE and
		// CROSSLINE as the primary and secondary keys.
		dataset("seismic", "stack", "keys", "INLINE CROSSLINE\n", "attributes", "CDP_X float\n",
				"values", "1 1 10\n1 2 20\n", "traces", "0.1 0.2 0.3\n1.1 1.2 1.3\n",
				"properties", "Length=3\nSampleRate=4000\nFirstTime=0\nPrimary Key=INLINE\nSecondary Key=CROSSLINE\n");
		// A dataset folder with no files still appears in the listing, with the type Grid.
		dataset("grid", "g1");

		TangoDBConfig cfg = new TangoDBConfig();
		cfg.setLocation(host);
		cfg.setProjectName("DEMO");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		// Datasets are keyed by ident, their folder name, for the checks below.
		Map<String, DataDescription> byName = found.stream().collect(Collectors.toMap(DataDescription::getIdent, d -> d));
		assertEquals(3, found.size());
		assertEquals("Map Data", byName.get("depth").getType());
		assertEquals("Seismic Blocks", byName.get("stack").getType());
		assertEquals("Grid", byName.get("g1").getType());

		// Opening the map builds a window, which is why a display is needed.
		SpreadSheetAppli appli = new SpreadSheetAppli(byName.get("depth").getURI());
		try {
			BufferSetTableModel table = ((SpreadSheetAppliModel) appli.getModel()).getCurrentBufferSetTableModel();
			assertEquals(4, table.getRowCount());
			assertEquals("DEPTH", table.getColumnName(2));
			assertEquals(120.5f, ((Number) table.getValueAt(2, 2)).floatValue());
			// Column 3 is CODE, and row 3 is the last line, whose code is 10.
			assertEquals(10f, ((Number) table.getValueAt(3, 3)).floatValue());
		} finally {
			// dispose() would unregister the last component, and ApplicationService then ends the JVM
			((Window) appli.getGUI()).dispose();
		}

		URI stack = byName.get("stack").getURI();
		TangoSeismicReader reader = (TangoSeismicReader) IOBuilder.instance().getReader(stack);
		// Two traces, one per row of values.
		assertEquals(2, reader.readMetaData(null).getNbTraces());
		float[] trace = new float[3];
		// Reads 3 samples of trace 1 from offset 0, which gives its whole line of 1.1, 1.2 and
		// 1.3.
		assertTrue(reader.readTraceData(1, 0, 3, trace));
		assertArrayEquals(new float[] {1.1f, 1.2f, 1.3f}, trace);
		// a range of a trace: offset and count
		float[] part = new float[2];
		// Offset 1 and count 2 of trace 0 (0.1 0.2 0.3) give its last two samples.
		assertTrue(reader.readTraceData(0, 1, 2, part));
		assertArrayEquals(new float[] {0.2f, 0.3f}, part);
	}
}
