/*
 * Builds adaptor descriptors as nested GBeans, writes them as ddam.xml in a temporary folder and
 * loads them with AdaptorManager. It then checks formats, URI keys, data selection and info
 * records. bean and loaded are public static so that other tests reuse them. The select test runs
 * a shell script whose folder comes from the system property adaptor.test.bin, which is cleared
 * after each test. A separate test points JdbcConnector at a port that was free a moment earlier
 * and expects the message back without data.
 */
package ru.telbeza.core.integration.adaptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.io.config.GBeanWriter;
import ru.telbeza.core.foundation.io.dao.DataObject;
import ru.telbeza.core.integration.protocol.AdaptorDataDescription;

/**
 * A service described in the adaptor descriptor (ddam.xml) runs its chain: the script, whose command is
 * resolved from a setting, then the conversion of its ';'-separated lines into data objects.
 */
public class AdaptorManagerTest {

	@TempDir
	Path dir;

	@AfterEach
	void clearSettings() {
		// Cleared after each test so that one run's folder does not leak into later tests in the
		// same JVM.
		System.clearProperty("adaptor.test.bin");
	}

	/**
	 * Takes alternating keys and values. An odd count fails with ArrayIndexOutOfBoundsException on
	 * the missing value, and a non-String key fails with ClassCastException.
	 */
	public static GBean bean(Object... keysAndValues) {
		GBean bean = new GBean();
		for (int i = 0; i < keysAndValues.length; i += 2)
			bean.setProperty((String) keysAndValues[i], keysAndValues[i + 1]);
		return bean;
	}

	/** An adaptor manager loaded from the descriptor, written as ddam.xml in the folder. */
	public static AdaptorManager loaded(Path dir, GBean descriptor) throws Exception {
		// The descriptor is always written under the name ddam.xml, so repeated calls in one
		// folder overwrite it.
		String path = dir.resolve("ddam.xml").toString();
		GBeanWriter writer = new GBeanWriter();
		writer.init(path);
		writer.dumpGBean(descriptor);
		AdaptorManager manager = new AdaptorManager();
		// load must return true, so a descriptor that cannot be read fails here rather than in a
		// later lookup.
		assertTrue(manager.load(path));
		return manager;
	}

	@Test
	void selectRunsTheScriptAndConvertsItsLines() throws Exception {
		// Three lines: the first prints three fields ending in the script's second argument, the
		// empty echo prints an empty line, and the third prints four fields ending in the second
		// and third arguments.
		Files.write(dir.resolve("list.sh"), List.of("echo \"top;v1;$2\"", "echo", "echo \"base;v2;$2;$3\""));
		// Supplies the value that %{sys:adaptor.test.bin} in the run command resolves to.
		System.setProperty("adaptor.test.bin", dir.toString());
		GBean descriptor = bean(
				"formats", bean("formats", List.of("QC")),
				"dataset", bean("attributes", List.of("Ident", "Version")),
				"qcdata", bean("type", "QC", "urikeys", List.of("Ident"), "filteringkeys", List.of("Version")),
				"listqc", bean("gtype", "service", "data", "qcdata", "type", "select", "subsystem", "QCS",
						"adaptor", "scripted", "attributes", List.of("Ident", "Version", "Site")),
				"scripted", bean(
						"run", bean("class", ScriptProcessor.class.getName(), "command", "sh %{sys:adaptor.test.bin}/list.sh"),
						"convert", bean("class", DelimitedStringToDataObjectConvertor.class.getName())));
		AdaptorManager manager = loaded(dir, descriptor);
		assertEquals(List.of("QC"), manager.getFormats());
		assertEquals(List.of("Ident"), manager.getUriKeys("QC"));

		List<DataObject> data = manager.getData("QC", "north", "P1/*/*");
		assertEquals(2, data.size());
		assertEquals("top", data.get(0).getProperty("Ident").getValue());
		assertEquals("north", data.get(0).getProperty("Site").getValue());
		assertEquals("P1/*/*", data.get(1).getProperty("3").getValue());
		// SUBSYSTEM comes from the service entry, not from the script output.
		assertEquals("QCS", data.get(1).getProperty(AdaptorManager.SUBSYSTEM).getValue());
		// No service serves VEL, so the result is an empty list, not null.
		assertEquals(0, manager.getData("VEL", "north", "P1/*/*").size());
	}

	@Test
	void infoRecordsKeepTheirTypeBesideTheServiceDataType() throws Exception {
		GBean descriptor = bean(
				"formats", bean("formats", List.of("QC")),
				"dataset", bean("attributes", List.of("Ident")),
				"qcdata", bean("type", "QC", "urikeys", List.of("Ident"), "filteringkeys", List.of("Ident")),
				"listqc", bean("gtype", "service", "data", "qcdata", "type", "select", "subsystem", "QCS",
						"adaptor", "converted", "attributes", List.of("Ident")),
				"converted", bean("convert", bean("class", DelimitedStringToDataObjectConvertor.class.getName())));
		AdaptorManager manager = loaded(dir, descriptor);
		List<DataObject> info = manager.getInfo(null);
		assertEquals(1, info.size());
		// Each info record's DATA_TYPE is INFO_DATA_TYPE, while the type of the described data
		// (QC) is kept under AdaptorDataDescription.TYPE.
		assertEquals(AdaptorManager.INFO_DATA_TYPE, info.get(0).getProperty(AdaptorManager.DATA_TYPE).getValue());
		assertEquals("QC", info.get(0).getProperty(AdaptorDataDescription.TYPE).getValue());
		assertEquals("listqc", info.get(0).getProperty(AdaptorManager.SERVICE).getValue());
	}

	@Test
	void aJdbcConnectorThatCannotReachItsDatabaseHandsOnTheMessageWithoutData() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket leaves it unbound, so the
		// connection is expected to fail.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		JdbcConnector connector = new JdbcConnector();
		connector.setProperties(Map.of("host", "localhost", "port", Integer.toString(port),
				"database", "XE", "user", "scott", "password", "tiger", "sql", "select 1 from dual"));
		Message message = new Message(List.of("listqc"), null);
		// The same Message object comes back, with its data left null.
		assertSame(message, connector.process(message));
		assertNull(message.getData());
	}
}
