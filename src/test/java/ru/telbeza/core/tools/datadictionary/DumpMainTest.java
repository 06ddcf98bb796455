/*
 * Runs DumpMain.main with an output path and reads the resulting file back through
 * IODataDictionary. The first test keeps XpsStandIn open on the temporary folder for a
 * try-with-resources block. It checks the counts of attributes, parameters and datatype entries,
 * one table name and the dictionary version. The second test writes a config.xps naming a port
 * that was free a moment earlier. It expects an IllegalStateException whose message is the
 * translated CANNOT_CONNECT_XPS_DATABASE_HOST followed by the host in quotes, and no output file.
 */
package ru.telbeza.core.tools.datadictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.utils.Translator;

/** DumpMain writes the data dictionary of the shipped XPS stand-in (stubs/xps) in the form DataDictionary reads. */
class DumpMainTest {

	@TempDir
	Path dir;

	@Test
	void dumpsTheDictionaryOfTheXpsDatabase() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			Path def = dir.resolve("dataDictionary.def");
			DumpMain.main(new String[] { def.toString() });
			GBeanI dictionary = IODataDictionary.readDataDictionary(def.toUri().toURL());
			assertEquals(12, dictionary.getList(DataDictionaryXmlKeys.ATTRIBUTES).size());
			assertEquals(10, dictionary.getList(DataDictionaryXmlKeys.PARAMETERS).size());
			assertEquals(13, dictionary.getList(DataDictionaryXmlKeys.DATATYPE_DOM_ATT).size());
			// The TABLE_NAME_LIST list is zero-based, so get(3) is the fourth table.
			GBeanI horizon = (GBeanI) dictionary.getList(DataDictionaryXmlKeys.TABLE_NAME_LIST).get(3);
			assertEquals("3D Horizon", horizon.getString("TABLE_NAME_KEY"));
			assertEquals("1.0", dictionary.getGBean(DataDictionaryXmlKeys.DICT_INFO).getString("Version"));
		}
	}

	@Test
	void anUnreachableDatabaseStopsTheDumpWithItsHost() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket frees it again, so nothing
		// listens there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Files.createDirectories(dir.resolve("data"));
		// ora*listener names the free port, so connecting to the database at localhost is expected
		// to fail.
		Files.write(dir.resolve("data/config.xps"), List.of("xps*server: localhost", "xps*base: xps",
				"ora*listener: " + port, "db*type: postgresql"));
		// Cleared in finally so that later tests do not read this folder.
		System.setProperty("XPSROOT", dir.toString());
		try {
			Path def = dir.resolve("dataDictionary.def");
			IllegalStateException e = assertThrows(IllegalStateException.class,
					() -> DumpMain.main(new String[] { def.toString() }));
			assertEquals(Translator.translate("CANNOT_CONNECT_XPS_DATABASE_HOST") + " 'localhost'", e.getMessage());
			// The connection fails before anything is written, so no dictionary file may exist.
			assertFalse(Files.exists(def));
		} finally {
			System.clearProperty("XPSROOT");
		}
	}
}
