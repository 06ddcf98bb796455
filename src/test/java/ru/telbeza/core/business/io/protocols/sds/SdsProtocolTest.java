/*
 * Creates SDS datasets with the helpers of WrapperProtocolTestBase, then lists the project through
 * an SdsDBConfig on site south, whose database goes through the wrapper script. The listed
 * descriptions must carry the ident, version, site, size and the attributes given at creation.
 * They must also keep a file modification time to the millisecond. A third test parses an XML
 * dataset description directly with XMLAttributesReader and checks that a history entry keeps its
 * site attribute.
 */
package ru.telbeza.core.business.io.protocols.sds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.common.data.structure.HistoryAttributes;
import ru.telbeza.core.business.common.data.structure.HistoryInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.WrapperProtocolTestBase;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** An SDS project listed through the wrapper script found under gaia.io.scriptsdir. */
class SdsProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheSeismicDatasetsOfTheProject() throws Exception {
		// The trailing key=value strings become dataset attributes. The assertions read "traces"
		// back as the string "12000" under "Trace Count" and "compression" as "Compression". The
		// size of 3 * 1024 is only a lower bound for the reported Size.
		dataset("sds", "stack", "v2", 3 * 1024, "sample_interval=4", "record_length=6000", "traces=12000",
				"compression=zfp");
		dataset("sds", "raw", "v1", 10);
		DataBase db = southDatabase();
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, found.size());
		// "raw" is listed first although it is created second, so the stack dataset is taken from
		// index 1.
		DataDescription stack = found.get(1);
		assertEquals("raw", found.get(0).getIdent());
		assertEquals("stack", stack.getIdent());
		assertEquals("v2", stack.getVersion());
		assertEquals("south", stack.getProperty("Site"));
		assertTrue((Long) stack.getProperty("Size") >= 3L * 1024, "" + stack.getProperty("Size"));
		assertEquals("12000", stack.getProperty("Trace Count"));
		assertEquals("zfp", stack.getProperty("Compression"));
	}

	@Test
	void aDatasetChangedAtNoonKeepsItsHour() throws Exception {
		Path dir = dataset("sds", "noon", "v1", 10);
		// The time is built in the system zone so that its epoch milliseconds are what
		// setLastModified stores. Every file under the dataset gets it, so whichever file the
		// listing takes its date from, the result is the same.
		long noon = LocalDateTime.of(2026, 1, 5, 12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		try (var files = Files.walk(dir)) {
			files.forEach(p -> p.toFile().setLastModified(noon));
		}
		List<DataDescription> found = southDatabase().getCompleteContents(DBRequest.fromType(null), new Status());
		assertEquals(noon, ((GDate) found.get(0).getProperty("Modification Date")).getTime());
	}

	@Test
	void theSiteOfAHistoryEntryIsKept() throws Exception {
		String xml = "<datasets><dataset project=\"p\" ident=\"stack\" version=\"v2\"><attribute_map/>"
				+ "<history project=\"p\" ident=\"raw\" version=\"v1\" site=\"south\" number_of_traces=\"10\">"
				+ "<job job_number=\"7\" creation_date=\"2026-01-05\">sds_import</job></history></dataset></datasets>";
		SdsDataDescription desc = new SdsDataDescription(SdsDataDescription.PROPERTIES_EXT);
		new XMLAttributesReader().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), desc);
		// History attributes are looked up by a project/ident/version key, here built from the
		// history element's p, raw and v1.
		HistoryAttributes raw = ((HistoryInfo) desc.getProperty("History info")).getHistoryAttributes("p/raw/v1");
		assertEquals("south", raw.getProperty(HistoryAttributes.SITE_KEY));
	}

	/** The project's data base on site south, through the wrapper script. */
	private DataBase southDatabase() throws Exception {
		// the path the protocol works out when it is loaded with the base class's scripts folder
		SdsProtocol.SDS_WRAPPER = ExternalScriptHelper.buildScriptPath(SdsProtocol.class, "resources", "sds_wrapper_" + SdsProtocol.SDS_WRAPPER_VERSION + ".sh");
		// The site is declared before the config names it with setSite.
		site("south", "lg8");

		// project comes from the base class and names the project the dataset helper wrote into.
		SdsDBConfig cfg = new SdsDBConfig(project);
		cfg.setSite("south");
		return IOBuilder.instance().buildDataBase(cfg);
	}
}
