/*
 * Writes a 2-D irregular horizon through IOBuilder under the .horizon extension and checks that a
 * .xbin file appears beside it. It then reads the sample back and deletes the data resource. The
 * final check on an empty folder shows that the delete removed every file the writer created.
 */
package ru.telbeza.core.business.io.file.geodata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A horizon written as a description file plus its xbin samples, read back, then deleted with all its files. */
class GeoDataFileFormatTest {

	@TempDir
	Path dir;

	@Test
	void horizonIsWrittenReadAndDeletedWithItsSampleFiles() throws Exception {
		// Three points given as paired inline and crossline arrays: (1,10), (1,11) and (2,10).
		IrregularGeometry2D geom = new IrregularGeometry2D(new int[] { 1, 1, 2 }, new int[] { 10, 11, 10 });
		geom.setKeyNames("Inline", "Crossline");
		geom.setAttributeTypeKeys("INL", "CRL");
		Buffer time = new Buffer(new float[] { 100f, 110f, 120f });
		time.setName("Time");
		time.setAttributeType("TIME");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(time, geom));

		URI uri = dir.resolve("top.horizon").toUri();
		IOBuilder io = IOBuilder.instance();
		assertTrue(((SampleSetWriter) io.getWriter(uri)).dump(set).isOK());
		// The values go to a companion file named after the description file: top.xbin next to
		// top.horizon.
		assertTrue(Files.exists(dir.resolve("top.xbin")));

		Sample back = ((SampleSetReader) io.getReader(uri)).loadSamples().getSample(0);
		IrregularGeometry2D g = (IrregularGeometry2D) back.getGeometry();
		assertEquals("Crossline", g.getKey2Name());
		// Index 1 is the second point, whose crossline is 11.
		assertEquals(11, g.getKey2Table()[1]);
		assertEquals("Time", back.getBuffer(0).getName());
		assertEquals(120f, back.getBuffer(0).getFloat(2));

		// Deleting through the resource handler of the .horizon URI must also remove top.xbin,
		// which the empty listing below verifies.
		io.getResourceHandler(uri).deleteDataResource();
		try (Stream<Path> left = Files.list(dir)) {
			assertEquals(0, left.count());
		}
	}
}
