/*
 * Writes Libris files into a temporary folder, either a horizon file through the lhz writer or a
 * raw .lvi text. It then lists the folder through a Libris database config and reads entries back
 * from their URIs with the I/O builder's readers. The first test expects one URI per horizon
 * sample and none for another type. The second reads a time-depth law from its URI, dumps it with
 * the lvi writer and rereads the dumped file to check that the depth column survives the round
 * trip.
 */
package ru.telbeza.core.business.io.protocols.libris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzWriter;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviReader;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A Libris folder listed through the protocol, one URI per horizon, and a horizon read back from its URI; a time-depth law read from its URI and dumped again. */
class LibrisProtocolTest {

	@TempDir
	Path dir;

	/**
	 * Builds one horizon sample with an irregular CDP geometry, numbering points from 100 upward,
	 * one per time. For example, horizon(10f, 11f, 12f) gives CDPs 100, 101 and 102 carrying times
	 * 10, 11 and 12.
	 */
	private static Sample horizon(float... times) throws Exception {
		int[] cdp = new int[times.length];
		for (int i = 0; i < cdp.length; i++)
			cdp[i] = 100 + i;
		IrregularGeometry1D geom = new IrregularGeometry1D(cdp);
		geom.setKeyName("CDP");
		geom.setAttributeType("CDP");
		geom.setLegacyKeyName("4");
		Buffer time = new Buffer(times);
		time.setName("Time");
		time.setAttributeType("TIME");
		return new Sample(time, geom);
	}

	@Test
	void listsTheHorizonsOfAFolderAndReadsOne() throws Exception {
		SampleSet set = new SampleSet();
		// The two samples have different lengths, three and two points, so the sample read back
		// later can be told apart by its size.
		set.addSample(horizon(10f, 11f, 12f));
		set.addSample(horizon(20f, 21f));
		new LibrisLhzWriter(dir.resolve("h.lhz").toString()).dump(set);

		LibrisDBConfig cfg = new LibrisDBConfig();
		cfg.setLocation(dir.toString());
		IOBuilder io = IOBuilder.instance();
		DataBase db = io.buildDataBase(cfg);
		Status status = new Status();
		List<URI> uris = db.getContents(DBRequest.fromType("HZ"), status);
		assertTrue(status.isOK());
		// One URI per sample in the file, so two samples give two HZ entries.
		assertEquals(2, uris.size());
		assertEquals(0, db.getContents(DBRequest.fromType("FD"), new Status()).size());

		// Index 1 is the two-point horizon written second, so its time at position 1 is 21.
		SampleSetReader reader = (SampleSetReader) io.getReader(uris.get(1));
		Buffer time = (Buffer) reader.loadSamples().getSample(0).getBuffer(0);
		assertEquals(2, time.getSize());
		assertEquals(21f, time.getFloat(1));
	}

	@Test
	void aTimeDepthLawReadFromItsUriIsWrittenBackAsDepths() throws Exception {
		// The law holds two points: time 0 with value 100, and time 1000 with value 900. After the
		// dump and reread, the second entry of the Depth column must still be 900.
		Files.write(dir.resolve("d.lvi"), "* LIBRI VI  1                 WORD4,\n   (30)=\n   T0.0P100.0, T1000.0P900.0, \n".getBytes());
		LibrisDBConfig cfg = new LibrisDBConfig();
		cfg.setLocation(dir.toString());
		IOBuilder io = IOBuilder.instance();
		List<URI> uris = io.buildDataBase(cfg).getContents(DBRequest.fromType("VI"), new Status());
		assertEquals(1, uris.size());
		SampleSet set = ((SampleSetReader) io.getReader(uris.get(0))).loadSamples();

		// Rereading the dumped file with the lvi reader directly, not through a URI, checks that
		// the writer itself emits a column named "Depth".
		new LibrisLviWriter(dir.resolve("e.lvi").toString()).dump(set);
		Buffer depth = (Buffer) new LibrisLviReader(dir.resolve("e.lvi").toString()).loadSamples().getSample(0).getBuffer("Depth");
		assertNotNull(depth);
		assertEquals(900f, depth.getFloat(1));
	}
}
