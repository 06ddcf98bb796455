/*
 * Lists and describes DDAM datasets through the DDAM wrapper script, using the dataset, site and
 * project helpers inherited from WrapperProtocolTestBase. northDatabase sets the static
 * DdamProtocol.DDAM_WRAPPER path, registers site north and builds a DataBase from a DdamDBConfig.
 * Listings then give DataDescriptions whose properties are checked. The encoder cases decode a
 * listed URI and check its data info, and read the data name back from a hand-made Ddam URI.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.WrapperProtocolTestBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A DDAM project listed through the wrapper script found under gaia.io.scriptsdir. */
class DdamProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheDatasetsOfTheProject() throws Exception {
		// The dataset has 12 KiB of data, so the listed Size is only checked to be at least that
		// much.
		dataset("ddam", "top", "v1", 12 * 1024, "type=HZ", "domain=TIME");
		dataset("ddam", "base", "v1", 1024, "type=FD");
		DataBase db = northDatabase();
		Status status = new Status();
		// A request built from a null type lists both datasets here.
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, found.size());
		// base is expected first although it was added second.
		DataDescription base = found.get(0);
		DataDescription top = found.get(1);
		assertEquals("base", base.getIdent());
		assertEquals("FD", base.getProperty("Data Type"));
		assertEquals("top", top.getIdent());
		assertEquals("v1", top.getVersion());
		assertEquals("HZ", top.getProperty("Data Type"));
		assertEquals("TIME", top.getProperty("Domain"));
		assertEquals("north", top.getProperty("Site"));
		// Size is read as a Long. On failure the message shows the actual value.
		assertTrue((Long) top.getProperty("Size") >= 12L * 1024, "" + top.getProperty("Size"));
		// The datasets are made by the user running the test, so that user is the expected owner.
		assertEquals(System.getProperty("user.name"), top.getProperty("Owner User"));
	}

	@Test
	void aTableNameInCyrillicReadsBack() throws Exception {
		// The table name is given as Unicode escapes so that non-ASCII letters pass through the
		// wrapper script. It must come back unchanged as the Data name.
		dataset("ddam", "depth", "v1", 1024, "type=HZ", "table=\u0413\u043b\u0443\u0431\u0438\u043d\u0430");
		DataBase db = northDatabase();
		DataDescription depth = db.getCompleteContents(DBRequest.fromType(null), new Status()).get(0);
		DataDescription info = (DataDescription) db.getResourceInfo(depth.getURI());
		assertEquals("\u0413\u043b\u0443\u0431\u0438\u043d\u0430", info.getProperty("Data name"));
	}

	@Test
	void theDataInfoOfADatasetEndsWithItsAttributeKind() throws Exception {
		dataset("ddam", "top", "v1", 1024, "type=HZ", "domain=TIME");
		URI uri = northDatabase().getCompleteContents(DBRequest.fromType(null), new Status()).get(0).getURI();
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		String kind = ((DdamURIConfig) encoder.decode(uri)).getAttrKind();
		// The data info joins with colons the protocol, project, type, ident, version and domain,
		// then the attribute kind. The kind is taken from the decoded URI config, so the test does
		// not fix its value.
		assertEquals("Ddam:" + project + ":HZ:top:v1:TIME:" + kind, encoder.getDataInfo(uri));
	}

	@Test
	void theDataNameOfAUriReadsBack() {
		// In this query the data name is the second field, after the project.
		URI uri = URI.create("Ddam://lg7?" + project + ":Depth:top:v1:QC:TIME");
		assertEquals("Depth", DdamURIEncoder.instance().getDataName(uri));
	}

	/** The project's data base on site north, through the wrapper script. */
	private DataBase northDatabase() throws Exception {
		// the path the protocol works out when it is loaded with the base class's scripts folder
		DdamProtocol.DDAM_WRAPPER = ExternalScriptHelper.buildScriptPath(DdamProtocol.class, "resources", "ddam_wrapper_1.sh");
		// The site name matches the one set on the config below.
		site("north", "lg7");

		DdamDBConfig cfg = new DdamDBConfig(project);
		cfg.setSite("north");
		return IOBuilder.instance().buildDataBase(cfg);
	}
}
