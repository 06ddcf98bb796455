/*
 * Exercises the configuration classes. It covers copying properties into a plain Config and into
 * an IndexedConfig, equality and hashing restricted to chosen keys, and deep versus shallow copies
 * of GBean trees. It also covers type tracking in StaticConfig and positional storage in
 * IndexedConfig. The shared PROPERTIES array declares the only two keys that the IndexedConfig
 * instances accept.
 */
package ru.telbeza.core.foundation.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.common.property.PropertyTypes;

class ConfigTest {

	/**
	 * Name is declared with type PATH, a default value and a true flag, Size only with its Java
	 * class; their order fixes the indexes 0 and 1 used below.
	 */
	private static final StaticProperty[] PROPERTIES = {
			new StaticProperty("Name", String.class, PropertyTypes.PATH, "some name", true),
			new StaticProperty("Size", Long.class) };

	@Test
	void transferPropertiesCopiesEveryPropertyThroughTheTargetSetter() {
		Config from = new Config();
		from.setProperty("Name", "a");
		from.setProperty("Size", 12L);
		from.setProperty("Other", "x");

		Config to = new Config();
		to.setProperty("Kept", Boolean.TRUE);
		// The target keeps its own Kept entry and gains the three source entries, so it ends with
		// 4 properties.
		Config.TransferProperties(from, to);
		assertEquals("a", to.getProperty("Name"));
		assertEquals(12L, to.getProperty("Size"));
		assertEquals(Boolean.TRUE, to.getProperty("Kept"));
		assertEquals(4, to.getPropertyCount());

		// an indexed config takes only the keys it declares
		IndexedConfig indexed = new IndexedConfig(PROPERTIES);
		// Other is not declared in PROPERTIES, so the indexed config drops it.
		Config.TransferProperties(from, indexed);
		assertEquals("a", indexed.getProperty(0));
		assertEquals(12L, indexed.getProperty(1));
		assertNull(indexed.getProperty("Other"));

		// A null source leaves the target unchanged.
		Config.TransferProperties(null, to);
		assertEquals(4, to.getPropertyCount());
	}

	@Test
	void areEqualAndHashcodeLookOnlyAtTheGivenKeys() {
		Config a = new Config();
		a.setProperty("Name", "n");
		a.setProperty("Comment", "one");
		Config b = new Config();
		b.setProperty("Name", "n");
		b.setProperty("Comment", "two");

		// Only the listed keys are compared, so the differing Comment values do not matter here.
		assertTrue(Config.AreEqual(a, b, "Name"));
		assertEquals(Config.Hashcode(a, "Name"), Config.Hashcode(b, "Name"));
		assertFalse(Config.AreEqual(a, b, "Name", "Comment"));
		assertFalse(Config.AreEqual(a, b, "Missing", "Comment"));
		// A key absent from both configs counts as equal.
		assertTrue(Config.AreEqual(a, b, "Missing"));
		// Comparing against null gives false.
		assertFalse(Config.AreEqual(a, null, "Name"));
	}

	@Test
	void cloneCopiesNestedBeansAndListsWhileTheCopyConstructorSharesThem() {
		GBean inner = new GBean("Key");
		inner.setInt("i", 1);
		List<Object> list = new ArrayList<Object>(Arrays.asList("s", inner));
		GBean bean = new GBean();
		bean.setGBean("inner", inner);
		bean.setList("list", list);

		// clone copies nested beans and lists, while the copy constructor keeps references to the
		// same nested objects.
		GBean deep = GBean.clone(bean);
		GBean shallow = new GBean(bean);
		assertEquals(bean, deep);
		assertEquals(bean, shallow);

		// Changing the originals after copying shows the difference: the deep copy still sees i =
		// 1 and a two-element list, and keeps the inner bean's factory key.
		inner.setInt("i", 2);
		list.add("added");
		assertEquals(1, deep.getGBean("inner").getInt("i"));
		assertEquals(2, deep.getList("list").size());
		assertEquals(1, ((GBeanI) deep.getList("list").get(1)).getInt("i"));
		assertEquals("Key", deep.getGBean("inner").getFactoryKey());
		assertSame(inner, shallow.getGBean("inner"));
		assertNull(GBean.clone(null));
	}

	@Test
	void staticConfigKeepsTheDeclaredTypeAndGuessesTheOthers() {
		StaticConfig config = new StaticConfig();
		// The type given on the first set is kept when the value is set again without a type;
		// Count's type is inferred as INTEGER from its value.
		config.setProperty("Command", "ls", PropertyTypes.PATH_TO_FILE);
		config.setProperty("Command", "pwd");
		config.setProperty("Count", 3);

		assertSame(PropertyTypes.PATH_TO_FILE, config.getPropertyType("Command"));
		assertSame(PropertyTypes.INTEGER, config.getPropertyType("Count"));
		// An unknown key reports NONE rather than null.
		assertSame(PropertyTypes.NONE, config.getPropertyType("Missing"));
		assertEquals("pwd", config.getGBean().getString("Command"));
		assertTrue(config.isPropertyModifiable("Command"));
	}

	@Test
	void indexedConfigStoresTheDeclaredPropertiesByPosition() {
		IndexedConfig config = new IndexedConfig(PROPERTIES);
		assertEquals(Arrays.asList("Name", "Size"), config.getKeyList());
		assertEquals(1, config.indexOfProperty("Size"));
		assertEquals(-1, config.indexOfProperty("Other"));

		GBean source = new GBean();
		source.setString("Name", "n");
		source.setString("Other", "o");
		// init reads only the declared keys from the source, so Other is ignored.
		config.init(source);
		assertEquals("n", config.getProperty(0));

		// the map is a copy; the gbean holds the properties that have a value
		Map<String, Object> map = config.getMap();
		map.put("Name", "changed");
		assertEquals("n", config.getProperty("Name"));
		assertTrue(map.containsKey("Size"));
		GBeanI gbean = config.getGBean();
		assertEquals(1, gbean.getPropertyCount());
		assertEquals("n", gbean.getString("Name"));

		assertSame(PropertyTypes.PATH, config.getPropertyType("Name"));
		// Setting index 1 updates Size, and its type becomes LONG from the Long value.
		config.setProperty(1, 5L);
		assertSame(PropertyTypes.LONG, config.getPropertyType("Size"));
	}
}
