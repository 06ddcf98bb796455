/*
 * Builds small inrimage cubes in a little-endian ByteBuffer, writes them to a temporary folder and
 * reads them through InrimageSeismicReader. One case checks the metadata and reads single traces,
 * a two-trace block and an index past the end. The other closes the reader after one read and uses
 * CstFormatTest.isOpen to check that the file was released.
 */
package ru.telbeza.core.business.io.file.inrimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.file.cst.CstFormatTest;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;

/** A little-endian inrimage cube (4096-byte header, then nx lines of ny traces of nz floats). */
class InrimageSeismicReaderTest {

	@TempDir
	Path dir;

	@Test
	void readsEveryTraceOfALittleEndianCube() throws Exception {
		int nx = 3, ny = 2, nz = 1;
		// The buffer holds the 4096-byte header plus 3 × 2 × 1 floats of 4 bytes each, 24 bytes of
		// data.
		ByteBuffer file = ByteBuffer.allocate(4096 + nx * ny * nz * 4).order(ByteOrder.LITTLE_ENDIAN);
		// The absolute puts do not move the buffer position, so the header fields can be written
		// in any order.
		file.putInt(4, nz).putInt(8, ny).putInt(12, nx).putInt(36, 32);
		// Trace t holds the value 10 + t, so trace 3 reads as 13.
		for (int t = 0; t < nx * ny; t++)
			file.putFloat(4096 + 4 * t, 10f + t);
		Path cube = dir.resolve("cube.inr");
		Files.write(cube, file.array());

		InrimageSeismicReader reader = new InrimageSeismicReader(cube.toString());
		SeismicMetaData meta = reader.readMetaData(null);
		// The six traces are nx × ny = 3 × 2.
		assertEquals(6, meta.getNbTraces());
		assertEquals(1, meta.getSamplesPerTrace());

		float[] sample = new float[1];
		assertTrue(reader.readTraceData(3, 0, 1, sample));
		assertArrayEquals(new float[] { 13f }, sample);
		assertTrue(reader.readTraceData(5, 0, 1, sample));
		assertArrayEquals(new float[] { 15f }, sample);
		float[] block = new float[2];
		// Two traces starting at trace 4 return 14 and 15.
		assertTrue(reader.readTraceData(4, 2, 0, 1, block));
		assertArrayEquals(new float[] { 14f, 15f }, block);
		// Trace 6 is one past the last index, 5, so the read returns false.
		assertFalse(reader.readTraceData(6, 1, 0, 1, sample));
	}

	/** Once the reader is closed after reading a trace, no handle is left open on the cube. */
	@Test
	void aClosedReaderLeavesNoHandleOnTheCube() throws Exception {
		ByteBuffer file = ByteBuffer.allocate(4096 + 4).order(ByteOrder.LITTLE_ENDIAN);
		file.putInt(4, 1).putInt(8, 1).putInt(12, 1).putInt(36, 32).putFloat(4096, 7f);
		Path cube = dir.resolve("single.inr");
		Files.write(cube, file.array());

		InrimageSeismicReader reader = new InrimageSeismicReader(cube.toString());
		float[] sample = new float[1];
		// A trace is read first so that the file has been opened before close is called.
		assertTrue(reader.readTraceData(0, 0, 1, sample));
		reader.close();
		assertFalse(CstFormatTest.isOpen(cube));
	}
}
