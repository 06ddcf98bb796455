/*
 * Round-trips sample sets through XbinWriter and XbinReader and checks that bad descriptors and
 * bad paths are refused. The writtenAndOpened helper calls writer init, then dumpSamples, then
 * reader init, asserting each step. A case then reads the samples back with getDataSamples. A
 * hand-written descriptor without geometry must fail at reader init. A writer from IOBuilder whose
 * target folder does not exist is still returned, and its failure appears only when dump is
 * called.
 */
package ru.telbeza.core.business.io.file.xbin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry3D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.io.IOBuilder;

/** The XBIN descriptor is validated against xbin.xsd when it is read. */
class XbinFormatTest {

	@TempDir
	Path dir;

	@Test
	void writtenDescriptorIsReadBack() throws Exception {
		// The set holds one sample named "line" with three amplitudes.
		XbinReader reader = writtenAndOpened(lineSet(), "t.xbin");
		SampleSet back = reader.getDataSamples();
		assertEquals(1, back.getSize());
		assertEquals("line", back.getSample(0).getName());
		assertEquals(3f, back.getSample(0).getBuffer(0).getFloat(2));
	}

	@Test
	void aCubeReadBackGivesItsKeyValues() throws Exception {
		Buffer amp = new Buffer(new float[] { 1f, 2f, 3f, 4f });
		amp.setName("amp");
		amp.setAttributeType("amp");
		// Read as start, count and step per key, this gives 1 × 2 × 2 = 4 points, matching the
		// four amplitudes. The crl values are 20 and 22 and the t values 30 and 31, with t
		// changing fastest, as the assertions below expect.
		RegularGeometry3D geom = new RegularGeometry3D(10, 1, 1, 20, 2, 2, 30, 2, 1);
		geom.setKeyNames("inl", "crl", "t");
		geom.setAttributeTypeKeys("inl", "crl", "t");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(amp, geom));
		XbinReader reader = writtenAndOpened(set, "cube.xbin");
		Sample back = reader.getDataSamples().getSample(0);
		// The key values are expanded per point, so each key array has one entry for each of the
		// four amplitudes.
		assertArrayEquals(new int[] { 20, 20, 22, 22 }, back.getKeyValues("crl"));
		assertArrayEquals(new int[] { 30, 31, 30, 31 }, back.getKeyValues("t"));
	}

	@Test
	void descriptorWithoutGeometryIsRefused() throws Exception {
		Path xbin = dir.resolve("bad.xbin");
		// The descriptor is written by hand with the schema namespace and a data element but no
		// geometry.
		Files.write(xbin, ("<dataset xmlns=\"http://core.telbeza.ru/xbin/v1\"><data name=\"d\"/></dataset>")
				.getBytes(StandardCharsets.UTF_8));

		// The refusal comes from init, before any samples are asked for.
		assertFalse(new XbinReader().init(xbin.toString()).isOK());
	}

	@Test
	void aWriterThatCouldNotStartDumpsAnError() throws Exception {
		// The "none" subfolder is never created, so the writer cannot start. IOBuilder still
		// returns a writer, and the failure shows only at dump.
		SampleSetWriter writer = (SampleSetWriter) IOBuilder.instance().getWriter(dir.resolve("none/t.xbin").toUri());

		assertFalse(writer.dump(lineSet()).isOK());
	}

	/** One sample named "line": three amplitudes on a regular cdp line. */
	private static SampleSet lineSet() throws Exception {
		Buffer amp = new Buffer(new float[] { 1f, 2f, 3f });
		amp.setName("amp");
		amp.setAttributeType("amp");
		// The geometry has three points, matching the three amplitudes.
		RegularGeometry1D geom = new RegularGeometry1D(10, 3, 2);
		geom.setKeyName("cdp");
		Sample sample = new Sample(amp, geom);
		// The name is set so that the read-back test can check that it survives the descriptor.
		sample.setName("line");
		SampleSet set = new SampleSet();
		set.addSample(sample);
		return set;
	}

	/** The set written to an xbin file of this name, and a reader opened on it. */
	private XbinReader writtenAndOpened(SampleSet set, String name) {
		String path = dir.resolve(name).toString();
		XbinWriter writer = new XbinWriter();
		// Each step is asserted so that a failure points at the step that broke, not at the later
		// read.
		assertTrue(writer.init(path).isOK());
		assertTrue(writer.dumpSamples(set).isOK());

		XbinReader reader = new XbinReader();
		assertTrue(reader.init(path).isOK());
		return reader;
	}
}
