/*
 * Checks two things. First, creating an AdaptorDataDescription for a data type marks only that
 * type's URI keys as IDs in the shared AdaptorDataDescription.PROPERTIES. Second, AdaptorWriter
 * refuses to dump data that is not of the QC type. The descriptor is written and loaded with the
 * helpers of AdaptorManagerTest, and an AdaptorDataBase subclass hands that manager to the
 * description. The second test replaces the protocol registered for DDAM_TYPE and puts the earlier
 * one back in finally.
 */
package ru.telbeza.core.integration.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.integration.adaptor.AdaptorManagerTest.bean;
import static ru.telbeza.core.integration.adaptor.AdaptorManagerTest.loaded;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.integration.adaptor.AdaptorManager;
import ru.telbeza.core.integration.adaptor.DelimitedStringToDataObjectConvertor;

/**
 * The ID properties of an adaptor data description are the URI keys of its data type.
 */
class AdaptorDataDescriptionTest {

	@TempDir
	Path dir;

	/**
	 * Reads the static PROPERTIES list, so the result reflects the most recently created
	 * AdaptorDataDescription, whatever its type.
	 */
	private static List<String> idKeys() {
		List<String> keys = new ArrayList<String>();
		for (StaticProperty p : AdaptorDataDescription.PROPERTIES)
			if (p.isID)
				keys.add(p.key);
		return keys;
	}

	@Test
	void eachTypeMarksOnlyItsOwnUriKeysAsIDs() throws Exception {
		GBean convert = bean("convert", bean("class", DelimitedStringToDataObjectConvertor.class.getName()));
		GBean descriptor = bean(
				"formats", bean("formats", List.of("QC")),
				"dataset", bean("attributes", List.of("Ident", "Version", "Site")),
				"setdata", bean("type", "dataset", "urikeys", List.of("Ident"), "filteringkeys", List.of("Ident")),
				"qcdata", bean("type", "QC", "urikeys", List.of("Version"), "filteringkeys", List.of("Version")),
				"listsets", bean("gtype", "service", "data", "setdata", "type", "select", "subsystem", "S",
						"adaptor", "converted", "attributes", List.of("Ident", "Version", "Site")),
				"listqc", bean("gtype", "service", "data", "qcdata", "type", "select", "subsystem", "S",
						"adaptor", "converted", "attributes", List.of("Ident", "Version")),
				"converted", convert);
		AdaptorManager manager = loaded(dir, descriptor);
		// Only getAdaptorManager is overridden, to return the manager loaded above.
		AdaptorDataBase database = new AdaptorDataBase(null) {
			@Override
			public AdaptorManager getAdaptorManager() {
				return manager;
			}
		};

		// dataset has the URI key Ident, so Ident is the only ID; creating the QC description
		// afterwards must replace it with Version, not add Version beside it.
		new AdaptorDataDescription("dataset", database);
		assertEquals(List.of("Ident"), idKeys());
		new AdaptorDataDescription("QC", database);
		assertEquals(List.of("Version"), idKeys());
	}

	@Test
	void dataThatIsNotQCCannotBeDumped() {
		// Saved so that the registration below can be undone in finally, even when the assertion
		// fails.
		IOProtocol before = IOBuilder.instance().getProtocol(AdaptorProtocol.DDAM_TYPE);
		IOBuilder.instance().registerIOProtocol(AdaptorProtocol.instance());
		try {
			AdaptorURIEncoder.instance().setUriKey(List.of("Ident", "Version", "Data Type", "Domain"));
			AdaptorURIConfig config = new AdaptorURIConfig(AdaptorProtocol.instance());
			config.setProperty("Project", "P1");
			config.setIdent("top");
			config.setVersion("v1");
			config.setProperty("Data Type", "HZ");
			config.setProperty("Domain", "TIME");
			// The Data Type HZ makes this data that is not QC, so canDump must report a failure.
			assertTrue(new AdaptorWriter().canDump(null, config).hasFailed());
		} finally {
			IOBuilder.instance().registerIOProtocol(before);
		}
	}
}
