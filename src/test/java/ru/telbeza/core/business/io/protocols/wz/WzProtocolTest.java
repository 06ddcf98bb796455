package ru.telbeza.core.business.io.protocols.wz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.WrapperProtocolTestBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A WZ project listed through the wrapper script found under gaia.io.scriptsdir. */
class WzProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheSeismicDatasetsThatTheWrapperPrints() throws Exception {
		wrapper("wz", "wz_wrapper_3.sh",
				"  list_datasets) [ \"$2\" = lg8 ] || exit 1",
				"    echo 'x;stack;v2;3;olga;geo;0;0;2026-01-02;10:00;2026-01-01;09:00'",
				"    echo 'x;raw;v1'",
				"    echo 'bad line' ;;");
		// the path the protocol works out when it is loaded with the setting above
		WzProtocol.WZ_WRAPPER = ExternalScriptHelper.buildScriptPath(WzProtocol.class, "resources",
				"wz_wrapper_" + WzProtocol.WZ_WRAPPER_VERSION + ".sh");
		site("south", "lg8");

		WzDBConfig cfg = new WzDBConfig("P2");
		cfg.setSite("south");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, found.size());
		DataDescription stack = found.get(0);
		assertEquals("stack", stack.getIdent());
		assertEquals("v2", stack.getVersion());
		assertEquals("south", stack.getProperty("Site"));
		assertEquals(3L * 1024 * 1024, ((Number) stack.getProperty("Size")).longValue());
		assertEquals("2026-01-02 10:00", stack.getProperty("Modification Date"));
		assertEquals("raw", found.get(1).getIdent());
	}
}
