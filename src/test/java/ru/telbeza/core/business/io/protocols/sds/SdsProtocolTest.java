package ru.telbeza.core.business.io.protocols.sds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** An SDS project listed through the wrapper script found under gaia.io.scriptsdir. */
class SdsProtocolTest {

	@TempDir
	Path dir;

	@AfterEach
	void clearSettings() {
		System.clearProperty("gaia.io.scriptsdir");
	}

	@Test
	void listsTheSeismicDatasetsThatTheWrapperPrints() throws Exception {
		Path wrapper = Files.createDirectories(dir.resolve("protocols/sds/resources")).resolve("sds_wrapper_2.sh");
		Files.write(wrapper, List.of(
				"case \"$1\" in",
				"  sanity_check) exit 0 ;;",
				"  list_datasets) [ \"$2\" = lg8 ] || exit 1",
				"    echo 'x;stack;v2;4;6000;12000;02/01/2026;10:30:00;3;olga;zfp'",
				"    echo 'x;raw;v1'",
				"    echo 'bad line' ;;",
				"esac"));
		System.setProperty("gaia.io.scriptsdir", dir.toString());
		// the path the protocol works out when it is loaded with the setting above
		SdsProtocol.SDS_WRAPPER = ExternalScriptHelper.buildScriptPath(SdsProtocol.class, "resources",
				"sds_wrapper_" + SdsProtocol.SDS_WRAPPER_VERSION + ".sh");
		GctSite site = new GctSite();
		site.setSite("south");
		site.setLogger("lg8");
		GctSitesManager.getUserInstance().addSite(site);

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
