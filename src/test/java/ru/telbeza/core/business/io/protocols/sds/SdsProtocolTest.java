package ru.telbeza.core.business.io.protocols.sds;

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

/** An SDS project listed through the wrapper script found under gaia.io.scriptsdir. */
class SdsProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheSeismicDatasetsThatTheWrapperPrints() throws Exception {
		wrapper("sds", "sds_wrapper_2.sh",
				"  list_datasets) [ \"$2\" = lg8 ] || exit 1",
				"    echo 'x;stack;v2;4;6000;12000;02/01/2026;10:30:00;3;olga;zfp'",
				"    echo 'x;raw;v1'",
				"    echo 'bad line' ;;");
		// the path the protocol works out when it is loaded with the setting above
		SdsProtocol.SDS_WRAPPER = ExternalScriptHelper.buildScriptPath(SdsProtocol.class, "resources",
				"sds_wrapper_" + SdsProtocol.SDS_WRAPPER_VERSION + ".sh");
		site("south", "lg8");

		SdsDBConfig cfg = new SdsDBConfig("P2");
		cfg.setSite("south");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(1, found.size());
		DataDescription stack = found.get(0);
		assertEquals("stack", stack.getIdent());
		assertEquals("v2", stack.getVersion());
		assertEquals("south", stack.getProperty("Site"));
		assertEquals(3L * 1024, stack.getProperty("Size"));
		assertEquals("12000", stack.getProperty("Trace Count"));
		assertEquals("zfp", stack.getProperty("Compression"));
	}
}
