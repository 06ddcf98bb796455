package ru.telbeza.core.business.io.protocols.libris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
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
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A Libris folder listed through the protocol, one URI per horizon, and a horizon read back from its URI. */
class LibrisProtocolTest {

	@TempDir
	Path dir;

	private static Sample horizon(float... times) throws Exception {
		// One CDP per time, from 100 upward.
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
		set.addSample(horizon(10f, 11f, 12f));
		set.addSample(horizon(20f, 21f));
		// Both horizons go into one .lhz file. The listing must still give one URI per horizon.
		new LibrisLhzWriter(dir.resolve("h.lhz").toString()).dump(set);

		LibrisDBConfig cfg = new LibrisDBConfig();
		cfg.setLocation(dir.toString());
		IOBuilder io = IOBuilder.instance();
		DataBase db = io.buildDataBase(cfg);
		Status status = new Status();
		List<URI> uris = db.getContents(DBRequest.fromType("HZ"), status);
		assertTrue(status.isOK());
		assertEquals(2, uris.size());
		// No FD data in the folder, so that type lists nothing.
		assertEquals(0, db.getContents(DBRequest.fromType("FD"), new Status()).size());

		// The second URI is the second horizon written, the two-point one.
		SampleSetReader reader = (SampleSetReader) io.getReader(uris.get(1));
		Buffer time = (Buffer) reader.loadSamples().getSample(0).getBuffer(0);
		assertEquals(2, time.getSize());
		assertEquals(21f, time.getFloat(1));
	}
}
