/*
 * Exercises a user-defined columned ASCII format from end to end. A config is built and dumped,
 * registered with the file format manager, and then used by IOBuilder to write a file and read it
 * back. A second test drives the low-level reader directly with a config that is never saved. The
 * config root is moved to the temp folder before the dump, so the saved format lands there.
 */
package ru.telbeza.core.business.io.file.ascii;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.FileFormatManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/** A columned ASCII format saved as the format editor saves it, then a file written and read in that format. */
class FileAsciiColumnedFormatTest {

	@TempDir
	Path dir;

	@Test
	void userFormatWritesAndReadsAFile() throws Exception {
		// Points config storage at the test's own folder before anything is dumped, so the dump
		// below writes inside it.
		IOConfigBuilder.instance().setRoot(dir.resolve("config").toString());
		AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig("vcol");
		config.setFormatLabel("Velocities(*.vcol)");
		config.setNbColumns(2);
		config.setSeparator(';');
		// Each column config is an inner-class instance tied to config, hence config.new. Column i
		// gets a name, an attribute type and a value type from row i of desc.
		AsciiColumnedFormatConfig.ColumnFileConfig[] cols = new AsciiColumnedFormatConfig.ColumnFileConfig[2];
		String[][] desc = { { "cdp", "CDP", "Integer" }, { "vel", "VEL", "Float" } };
		for (int i = 0; i < 2; i++) {
			cols[i] = config.new ColumnFileConfig(i);
			cols[i].setChosenColumn(true);
			cols[i].setColumnName(desc[i][0]);
			cols[i].setInputKey(desc[i][1]);
			cols[i].setColumnType(desc[i][2]);
		}
		config.setListColumnFileCOnfig(cols);
		assertTrue(config.dump().isOK());
		// Registering the format under the extension vcol is what lets IOBuilder pick the columned
		// reader and writer for v.vcol below.
		FileFormatManager.instance().addFormat(new IOFormat("vcol", "ColumnedASCII", config.getFormatLabel(), null,
				FileAsciiColumnedReader.class, FileAsciiColumnedWriter.class));

		// One sample of two points. The key column cdp comes from the geometry and the vel column
		// from the buffer, and each matches a configured column by name and attribute type.
		IrregularGeometry1D geom = new IrregularGeometry1D(new int[] { 3, 5 });
		geom.setKeyName("cdp");
		geom.setAttributeType("CDP");
		Buffer vel = new Buffer(new float[] { 1.5f, 2.5f });
		vel.setName("vel");
		vel.setAttributeType("VEL");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(vel, geom));
		URI uri = dir.resolve("v.vcol").toUri();
		assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(set).isOK());
		// Each row is the key and then the value, joined by the ';' separator, with no header
		// line. For example, cdp 3 and vel 1.5 give 3;1.5.
		assertEquals(List.of("3;1.5", "5;2.5"), Files.readAllLines(dir.resolve("v.vcol")));

		// Reading back through the same URI returns the keys in the geometry and the values in the
		// first buffer.
		Sample back = ((SampleSetReader) IOBuilder.instance().getReader(uri)).loadSamples().getSample(0);
		assertEquals(5, ((IrregularGeometry1D) back.getGeometry()).getKeyTable()[1]);
		assertEquals(2.5f, back.getBuffer(0).getFloat(1));
	}

	@Test
	void pipeSeparatedFileIsRead() throws Exception {
		Path file = Files.writeString(dir.resolve("v.txt"), "3|1.5\n5|2.5\n");
		// This config is never dumped or registered; only the column count, the separator and the
		// column types are set.
		AsciiColumnedFormatConfig config = new AsciiColumnedFormatConfig("txt");
		config.setNbColumns(2);
		config.setSeparator('|');
		config.getColumnFileConfig(0).setColumnType("Integer");
		config.getColumnFileConfig(1).setColumnType("Float");
		AsciiColumnedReader reader = new AsciiColumnedReader();
		reader.setConfig(config);
		assertTrue(reader.init(file.toString()).isOK());
		// loadData returns one buffer per column, so index 1 is the Float column, and its row 1
		// holds 2.5.
		assertEquals(2.5f, reader.loadData()[1].getFloat(1));
	}
}
