package ru.telbeza.core.business.io.protocols.xps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBaseManager;

/** Sample sets saved to and read from an XPS project on the shipped stand-in (stubs/xps). */
class XpsDatasetTest {

	@TempDir
	Path dir;

	/** A horizon saved as the spreadsheet saves it is listed and opens with its values. */
	@Test
	void savesAndOpensAHorizon() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			xps.saveHorizon(dir, "v1", "top");
			XpsDBConfig cfg = new XpsDBConfig();
			cfg.setLocation("P1");
			Status status = new Status();
			List<DataDescription> list = DataBaseManager.instance().getAndCreateDataBase(cfg)
					.getCompleteContents(DBRequest.fromType("HZ"), status);
			assertEquals(1, list.size(), status.getShortMsg());
			SampleSetData data = new SampleSetData(list.get(0).getURI());
			data.loadData();
			assertEquals(130f, data.getSample().getBufferSet().getBuffer(0).getFloat(3));
			assertEquals(2, data.getSample().getGeometry().getNbKeys());
		}
	}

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
