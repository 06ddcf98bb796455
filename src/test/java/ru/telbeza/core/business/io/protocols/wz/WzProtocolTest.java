/*
 * Checks that datasets laid out with the base class's dataset helper come back from a WZ data base
 * built for site "south". southDatabase must run after the datasets are made, since the base lists
 * what is there at that point. It assigns the static WzProtocol.WZ_WRAPPER, registers the site and
 * builds the base from a WzDBConfig naming that site. Each test then takes the complete contents
 * and checks idents, versions and properties, including an attribute name written in Cyrillic.
 */
package ru.telbeza.core.business.io.protocols.wz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.WrapperProtocolTestBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.ResourceInfo;

/** A WZ project listed through the wrapper script found under gaia.io.scriptsdir. */
class WzProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheSeismicDatasetsOfTheProject() throws Exception {
		dataset("wz", "stack", "v2", 3 * 1024 * 1024);
		dataset("wz", "raw", "v1", 10);
		DataBase db = southDatabase();
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, found.size());
		// The listing is expected to put "raw" first, the reverse of the order the datasets were
		// made, so the stack is at index 1.
		DataDescription stack = found.get(1);
		assertEquals("raw", found.get(0).getIdent());
		assertEquals("stack", stack.getIdent());
		assertEquals("v2", stack.getVersion());
		assertEquals("south", stack.getProperty("Site"));
		// 3 * 1024 * 1024 = 3145728. The property is read as any Number and widened to long, so
		// the check holds whatever numeric type the base returns.
		assertEquals(3L * 1024 * 1024, ((Number) stack.getProperty("Size")).longValue());
		// The owner is expected to be the account that runs the test.
		assertEquals(System.getProperty("user.name"), stack.getProperty("Owner User"));
	}

	@Test
	void attributeNamesOutsideAsciiReadBack() throws Exception {
		dataset("wz", "stack", "v2", 10, "attribute=Глубина,float,0,1");
		DataBase db = southDatabase();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), new Status());
		ResourceInfo info = db.getResourceInfo(found.get(0).getURI());
		// Row 0, column 0 of the attributes info must hold the name from the "attribute=" spec
		// unchanged.
		assertEquals("Глубина", ((AttributesInfo) info.getProperty("Attributes info")).getProperty(0, 0));
	}

	/** The project's data base on site south, through the wrapper script. */
	private DataBase southDatabase() throws Exception {
		// the path the protocol works out when it is loaded with the base class's scripts folder
		WzProtocol.WZ_WRAPPER = ExternalScriptHelper.buildScriptPath(WzProtocol.class, "resources",
				"wz_wrapper_" + WzProtocol.WZ_WRAPPER_VERSION + ".sh");
		site("south", "lg8");

		// The site name set here must match the one registered just above.
		WzDBConfig cfg = new WzDBConfig(project);
		cfg.setSite("south");
		return IOBuilder.instance().buildDataBase(cfg);
	}
}
