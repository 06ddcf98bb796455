package ru.telbeza.planner.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.common.config.GBean;

/**
 * The planner settings read through a bean source alone.
 */
class ConfigTest {

	@Test
	void storedUserIsReadBackWithOnlyABeanSource() {
		Config config = new Config(null, new GBean());
		config.setParameter("user", "ivan");
		assertEquals("ivan", config.getParameter("user"));
	}
}
