package ru.telbeza.core.business.io.protocols.ddam;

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

/** A DDAM project listed through the wrapper script found under gaia.io.scriptsdir. */
class DdamProtocolTest extends WrapperProtocolTestBase {

	@Test
	void listsTheDatasetsThatTheWrapperPrints() throws Exception {
		wrapper("ddam", "ddam_wrapper_1.sh",
				"  get_dataset_info) [ \"$2\" = lg7 ] || exit 1",
				"    echo 'x;top;v1;type=HZ+domain=TIME;12;0;ivan;0;0;0;2026-01-02;10:00;2026-01-01;09:00'",
				"    echo 'x;base;v1;type=FD' ;;");
		// the path the protocol works out when it is loaded with the setting above
		DdamProtocol.DDAM_WRAPPER = ExternalScriptHelper.buildScriptPath(DdamProtocol.class, "resources", "ddam_wrapper_1.sh");
		site("north", "lg7");

		DdamDBConfig cfg = new DdamDBConfig("P1");
		cfg.setSite("north");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, found.size());
		DataDescription top = found.get(0);
		assertEquals("top", top.getIdent());
		assertEquals("HZ", top.getProperty("Data Type"));
		assertEquals("north", top.getProperty("Site"));
		assertEquals(12L * 1024, top.getProperty("Size"));
		assertEquals("ivan", top.getProperty("Owner User"));
		assertEquals("FD", found.get(1).getProperty("Data Type"));
	}
}
