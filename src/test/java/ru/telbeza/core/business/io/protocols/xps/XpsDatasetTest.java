package ru.telbeza.core.business.io.protocols.xps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.SampleSet;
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
}
