/*
 * Saves a configuration model holding a string, a colour and a list under a temporary root. It
 * then loads that file into a fresh model of the same ID and checks that the loaded version and
 * properties match what was saved.
 */
package ru.telbeza.core.foundation.io.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigModelStoreTest {

	static class Settings extends ConfigModel {
		@Override
		public String getModelID() {
			return "test";
		}

		@Override
		protected void setEmptyProperties() {
		}
	}

	@Test
	void savedConfigurationLoadsAgain(@TempDir Path dir) {
		// The root is process-wide state held by the builder singleton. Pointing it at the
		// temporary folder makes dump and load resolve the same file for model ID "test".
		IOConfigBuilder.instance().setRoot(dir.toString());
		Settings saved = new Settings();
		saved.setProperty("Name", "site");
		saved.setProperty("Colour", Color.BLUE);
		saved.setProperty("Hosts", Arrays.asList("alpha", "beta"));
		assertTrue(saved.dump().isOK());

		Settings loaded = new Settings();
		assertTrue(loaded.load().isOK());
		// The single dump under an empty root is read back as version 1.
		assertEquals(1, loaded.getLoadedVersionNumber());
		assertEquals(saved.getGBean(), loaded.getGBean());
	}
}
