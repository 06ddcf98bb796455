package ru.telbeza.core.business.io.protocols.xps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.DataBaseManager;

/** Sample sets read from an XPS project on the shipped stand-in (stubs/xps). */
class XpsDatasetTest {

	@TempDir
	Path dir;

	/** A DDAM QC item is read through an XPS reader set up from its XPS address alone (DdamReader). */
	@Test
	void readsADatasetFromItsAddress() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			URI uri = xps.saveHorizon(dir, "v1", "top");
			DataBaseManager.instance().deleteDataBase(DataBaseManager.instance().getDBConfig(uri));
			XpsURIConfig conf = (XpsURIConfig) XpsURIEncoder.instance().decode(uri);
			conf.setAttrKind("HZ");
			XpsDatasetReader reader = new XpsDatasetReader();
			assertTrue(reader.init(conf).isOK());
			SampleSet set = reader.loadSamples();
			assertEquals(100f, set.getSample(0).getBufferSet().getBuffer(0).getFloat(0));
		}
	}

	/** The 3D geometry parameters (SGD) of a survey are saved to the project and read back. */
	@Test
	void savesAndReadsTheGridParameters() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			XpsDBConfig cfg = new XpsDBConfig();
			cfg.setLocation("P1");
			DataBaseManager.instance().getAndCreateDataBase(cfg).getCompleteContents(DBRequest.fromType("SGD"), new Status());
			URI uri = new URI("Xps://localhost?P1:survey:g1:SGD:SGD#survey:ANY:SGD");
			ParameterSet grid = new ParameterSet();
			grid.setParameter("XOR", 1000d);
			grid.setParameter("YOR", 2000d);
			grid.setParameter("AZX", 90d);
			grid.setParameter("AZY", 0d);
			grid.setParameter("DX", 25f);
			grid.setParameter("DY", 12.5f);
			grid.setParameter("LINL", 200);
			assertTrue(((ParameterSetWriter) IOBuilder.instance().getWriter(uri)).dumpParameters(grid).isOK());
			ParameterSet back = ((ParameterSetReader) IOBuilder.instance().getReader(uri)).loadParameters();
			assertEquals(2000d, back.getParameter("YOR"));
			assertEquals(200, back.getParameter("LINL"));
		}
	}

	/** A column of a type that XPS does not store (bytes) is refused with an I/O error naming the type. */
	@Test
	void aByteColumnIsRefusedWithAnIOError() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			SampleSet set = XpsStandIn.horizon(new Buffer(new byte[] { 1, 0, 1, 0 }));
			URI uri = new URI("Xps", null, "localhost", -1, null, "P1:top:v1:HZ:HZ", "top:3D:");
			SampleSetWriter writer = (SampleSetWriter) IOBuilder.instance().getWriter(uri);
			IOException refused = assertThrows(IOException.class,
					() -> writer.dump(set, new SampleSetMetaData(set.getDataStructure())));
			assertTrue(refused.getMessage().contains("byte"));
		}
	}
}
