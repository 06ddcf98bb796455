package ru.telbeza.core.tools.datadictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.foundation.common.config.GBeanI;

/** DumpMain writes the data dictionary of the shipped XPS stand-in (stubs/xps) in the form DataDictionary reads. */
class DumpMainTest {

	@TempDir
	Path dir;

	@Test
	void dumpsTheDictionaryOfTheXpsDatabase() throws Exception {
		// The XPS database exists only for this block. Closing it releases it even when an
		// assertion fails.
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			Path def = dir.resolve("dataDictionary.def");
			DumpMain.main(new String[] { def.toString() });
			// Reading the dump back with IODataDictionary checks the written form, not only that a
			// file was written.
			GBeanI dictionary = IODataDictionary.readDataDictionary(def.toUri().toURL());
			assertEquals(12, dictionary.getList(DataDictionaryXmlKeys.ATTRIBUTES).size());
			assertEquals(10, dictionary.getList(DataDictionaryXmlKeys.PARAMETERS).size());
			assertEquals(13, dictionary.getList(DataDictionaryXmlKeys.DATATYPE_DOM_ATT).size());
			GBeanI horizon = (GBeanI) dictionary.getList(DataDictionaryXmlKeys.TABLE_NAME_LIST).get(3);
			assertEquals("3D Horizon", horizon.getString("TABLE_NAME_KEY"));
			assertEquals("1.0", dictionary.getGBean(DataDictionaryXmlKeys.DICT_INFO).getString("Version"));
		}
	}
}
