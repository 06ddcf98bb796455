/*
 * Builds SEG-Y files in a big-endian ByteBuffer (a 3200-byte text header, a 400-byte binary
 * header, then the traces) and reads them through SegySeismicReader. The first case checks the
 * metadata derived from the binary header, decodes IBM float samples, and reads trace-header
 * fields as named buffers through loadSamples. The second reads one IEEE float trace, closes the
 * reader, and checks through CstFormatTest.isOpen that no handle is left on the file.
 */
package ru.telbeza.core.business.io.file.segy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.io.file.cst.CstFormatTest;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;

/** A small SEG-Y file (IBM floats): the binary header, the trace headers and the decoded samples. */
class SegySeismicReaderTest {

	@TempDir
	Path dir;

	/** 1.0, -2.5, 100.0 and 0.5 in IBM hexadecimal floating point. */
	private static final int[][] IBM = { { 0x41100000, 0xC1280000, 0x42640000 }, { 0x40800000, 0, 0x41100000 } };

	@Test
	void readsTheTracesOfAnIbmFloatFile() throws Exception {
		// Each trace is a 240-byte header plus 3 samples × 4 bytes, 252 bytes in all, after the
		// 3600 bytes of file headers. ByteBuffer's default big-endian order is the SEG-Y byte
		// order.
		ByteBuffer file = ByteBuffer.allocate(3600 + 2 * (240 + 3 * 4));
		file.putShort(3200 + 16, (short) 2000); // sample interval (microseconds)
		file.putShort(3200 + 20, (short) 3); // samples per trace
		file.putShort(3200 + 24, (short) 1); // IBM float
		for (int t = 0; t < 2; t++) {
			// Trace 0 starts at offset 3600 and trace 1 at 3852.
			int trace = 3600 + t * 252;
			file.putInt(trace + 20, 101 + t); // CDP
			// These trace-header fields hold this trace's sample count and sample interval. The
			// count is read back below as the "SAMPLES IN TRACE" buffer.
			file.putShort(trace + 114, (short) 3).putShort(trace + 116, (short) 2000);
			for (int s = 0; s < 3; s++)
				file.putInt(trace + 240 + 4 * s, IBM[t][s]);
		}
		Path segy = dir.resolve("line.segy");
		Files.write(segy, file.array());

		SegySeismicReader reader = new SegySeismicReader(segy.toString());
		SeismicMetaData meta = reader.getMetaData();
		assertEquals(2, meta.getNbTraces());
		assertEquals(3, meta.getSamplesPerTrace());
		// 2000 microseconds is 0.002 seconds.
		assertEquals(0.002, meta.getSampleRate(), 1e-9);

		float[] samples = new float[3];
		// The same array is reused for both traces; each read overwrites all three slots.
		reader.readTraceData(0, 0, 3, samples);
		assertArrayEquals(new float[] { 1f, -2.5f, 100f }, samples);
		reader.readTraceData(1, 0, 3, samples);
		// The all-zero word in the second row must decode to 0.
		assertArrayEquals(new float[] { 0.5f, 0f, 1f }, samples);

		Sample sample = reader.loadSamples().getSample(0);
		// Trace headers come back as buffers named by field, one entry per trace. The CDP of trace
		// 1 is 101 + 1 = 102.
		BufferI cdp = sample.getBufferSet().getBuffer("CDP");
		assertEquals(2, cdp.getSize());
		assertEquals(102, cdp.getInt(1));
		assertEquals(3, sample.getBufferSet().getBuffer("SAMPLES IN TRACE").getInt(1));
	}

	/** Once the reader is closed after reading its traces, no handle is left open on the file. */
	@Test
	void aClosedReaderLeavesNoHandleOnTheFile() throws Exception {
		ByteBuffer file = ByteBuffer.allocate(3600 + 240 + 4);
		// The rest of the headers stay zero, including the sample interval and every trace-header
		// field.
		file.putShort(3200 + 20, (short) 1).putShort(3200 + 24, (short) 5); // one IEEE float per trace
		// putFloat writes big-endian IEEE bits, matching format code 5.
		file.putFloat(3600 + 240, 7f);
		Path segy = dir.resolve("single.segy");
		Files.write(segy, file.array());

		SegySeismicReader reader = new SegySeismicReader(segy.toString());
		assertEquals(1, reader.getMetaData().getNbTraces());
		float[] samples = new float[1];
		assertTrue(reader.readTraceData(0, 0, 1, samples));
		reader.close();
		assertFalse(CstFormatTest.isOpen(segy));
	}
}
