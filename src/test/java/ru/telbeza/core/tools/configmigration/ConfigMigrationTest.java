/*
 * Runs the configuration migrations on files under a temporary root. The property-name migration
 * writes a _1 copy of a Planner layout and leaves the original unchanged; the layout migration
 * then duplicates it as _2. A second case checks that the lsub migration fails with
 * RESOURCE_NOT_FOUND on a site that has no file.
 */
package ru.telbeza.core.tools.configmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/** A user's Planner layout migrated in place: property names renamed in a "_1" copy, then the "_1" layouts duplicated as "_2". */
class ConfigMigrationTest {

	/**
	 * Base name of the layout file; the migrations add _1 and _2 before .xml.
	 */
	private static final String LAYOUT = "ru.telbeza.core.application.planner.layout.GComponentManager.default";

	@TempDir
	Path root;

	@Test
	void renamesOldPropertyNamesThenDuplicatesTheLayouts() throws Exception {
		// Process-wide root from which the migrations find the workspaces folder created below.
		IOConfigBuilder.instance().setRoot(root.toString());
		Path planner = Files.createDirectories(root.resolve("workspaces/ws1/layout_main/Planner"));
		// "Owner user" and "Libris name" are expected to change while "Size" stays, so both a
		// renamed and an untouched entry are checked.
		String original = "<gbean><string>Owner user</string><list><string>Libris name</string><string>Size</string></list></gbean>";
		Files.writeString(planner.resolve(LAYOUT + ".xml"), original);

		assertTrue(ConfigMigration.updateUserPropertyName("workspaces", "ws1", "Planner", "layout_").isOK());
		String migrated = Files.readString(planner.resolve(LAYOUT + "_1.xml"));
		assertTrue(migrated.contains("<string>Owner User</string>"));
		assertTrue(migrated.contains("<string>File name</string>"));
		assertTrue(migrated.contains("<string>Size</string>"));
		assertFalse(migrated.contains("Libris name"));
		assertEquals(original, Files.readString(planner.resolve(LAYOUT + ".xml")));

		assertTrue(ConfigMigration.updateLayoutFiles("workspaces", "ws1", "Planner", "layout_").isOK());
		assertEquals(migrated, Files.readString(planner.resolve(LAYOUT + "_2.xml")));
		// Sorting fixes the listing's order, and exactly these three names show that neither
		// migration left other files in the folder.
		assertEquals(List.of(LAYOUT + ".xml", LAYOUT + "_1.xml", LAYOUT + "_2.xml"),
				Files.list(planner).map(p -> p.getFileName().toString()).sorted().toList());
	}

	/** The lsub migration of a site that has no earlier lsub file says so in its status. */
	@Test
	void lsubMigrationOfASiteWithoutAnEarlierFileReportsIt() {
		// Points the site at the empty temporary root, where no earlier lsub file exists.
		System.setProperty("APPLISITE", root.toString());
		Status st = ConfigMigration.addLsubCommandInAdminDefinitions();
		assertTrue(st.hasFailed());
		assertEquals(Status.RESOURCE_NOT_FOUND, st.getErrorType());
	}
}
