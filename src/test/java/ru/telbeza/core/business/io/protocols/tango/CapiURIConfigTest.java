package ru.telbeza.core.business.io.protocols.tango;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The store description of a Capi URI config built from a store location.
 */
class CapiURIConfigTest {

	@Test
	void aPlainProjectLocationGivesTheCapiProjectAsStoreDescription() {
		CapiURIConfig config = new CapiURIConfig();
		config.init("DEMO", "depth", "Map Data", null, "depth", "1");
		assertEquals("DEMO", config.getProject());
		assertEquals(config.getCapiProject() + ":", config.getStoreDescription());
	}
}
