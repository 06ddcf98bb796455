/*
 * Round-trips GBean trees through the XML writer and reader, covering every scalar kind, a colour,
 * lists of strings, numbers and beans, an empty list and nested beans; all must compare equal
 * after reading back. Versioned writers and readers must keep files whose names share a prefix
 * apart. Hand-written documents that break the schema must make reading fail with an IOException.
 */
package ru.telbeza.core.foundation.io.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;

class GBeanReaderWriterTest {

	@TempDir
	Path dir;

	/**
	 * Asserts that init succeeded, then closes the reader in finally so the file is released even
	 * when loadGBean throws, as the schema test expects it to.
	 */
	private GBeanI read(File file) throws IOException {
		GBeanReader reader = new GBeanReader();
		assertTrue(reader.init(file.getPath()).isOK());
		try {
			return reader.loadGBean();
		}
		finally {
			reader.close();
		}
	}

	@Test
	void gbeanTreeWrittenAndReadBackEqualsTheOriginal() throws IOException {
		GBean site = new GBean();
		// The ampersand and angle brackets must be escaped on write and restored on read for the
		// string to compare equal.
		site.setString("Name", "North & <South>");
		site.setInt("Port", 8080);
		// This value, 1099511627776 (2 to the 40th), lies beyond the int range, so it only
		// survives if it is read back as a long.
		site.setLong("Size", 1L << 40);
		site.setDouble("Ratio", 0.25);
		site.setBoolean("Shared", true);
		site.setProperty("Scale", Float.valueOf(1.5f));
		site.setProperty("Level", Short.valueOf((short) -3));
		site.setProperty("Flag", Byte.valueOf((byte) 7));
		// Alpha 40 is part of the colour, so it must survive the round trip; it is checked
		// directly after the load as well as through equals.
		site.setProperty("Colour", new Color(10, 20, 30, 40));
		site.setList("Hosts", Arrays.asList("alpha", "beta"));
		site.setList("Ports", Arrays.asList(1, 2, 3));
		// An empty list has no element from which to tell its type, so it tests the writer's empty
		// case.
		site.setList("Empty", new ArrayList<GBean>());

		GBean root = new GBean();
		root.setInt("Version", 2);
		root.setGBean("Config", site);
		List<GBeanI> children = new ArrayList<GBeanI>();
		GBean child = new GBean();
		child.setString("Name", "child");
		children.add(child);
		// An empty bean as a list element, next to one with a property.
		children.add(new GBean());
		root.setList("Children", children);

		File file = dir.resolve("tree.xml").toFile();
		GBeanWriter writer = new GBeanWriter();
		assertTrue(writer.init(file.getPath()).isOK());
		writer.dumpGBean(root);

		GBeanI loaded = read(file);
		assertEquals(root, loaded);
		assertEquals(new Color(10, 20, 30, 40), loaded.getGBean("Config").getProperty("Colour"));
	}

	/** "win.xml" and "window.xml" are versioned in one folder; each reads back its own last version. */
	@Test
	void versionedConfigsWhoseNamesShareAPrefixStayApart() throws IOException {
		String win = dir.resolve("win.xml").toString();
		String window = dir.resolve("window.xml").toString();
		// window.xml is saved twice, giving it a second version, before win.xml is saved once. The
		// reader for win must not pick up the versions of window.
		for (String[] save : new String[][] { { window, "window 0" }, { window, "window 1" }, { win, "win 0" } }) {
			GBean bean = new GBean();
			bean.setString("Name", save[1]);
			VersionedGBeanWriter writer = new VersionedGBeanWriter();
			assertTrue(writer.init(save[0]).isOK());
			writer.dumpGBean(bean);
		}
		// The second save of window.xml lands in window.1.xml.
		assertTrue(dir.resolve("window.1.xml").toFile().exists());

		for (String[] expected : new String[][] { { win, "win 0" }, { window, "window 1" } }) {
			VersionedGBeanReader reader = new VersionedGBeanReader();
			assertTrue(reader.init(expected[0]).isOK());
			try {
				assertEquals(expected[1], reader.loadGBean().getString("Name"));
			}
			finally {
				reader.close();
			}
		}
	}

	@Test
	void documentOutsideTheSchemaIsRejected() throws IOException {
		File file = dir.resolve("bad.xml").toFile();
		// The root names the schema's namespace, so only the content is at fault: first an int
		// whose text is not a number, then an element kind the schema does not define.
		Files.write(file.toPath(), ("<gbean xmlns='http://core.telbeza.ru/gbean/v1'>"
				+ "<int name='Port'>eighty</int></gbean>").getBytes(StandardCharsets.UTF_8));
		assertThrows(IOException.class, () -> read(file));

		Files.write(file.toPath(), ("<gbean xmlns='http://core.telbeza.ru/gbean/v1'>"
				+ "<char name='c'>x</char></gbean>").getBytes(StandardCharsets.UTF_8));
		assertThrows(IOException.class, () -> read(file));
	}
}
