package ru.telbeza.core.business.io.protocols;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;

/**
 * Base of the tests of the protocols that list a project through a wrapper script: the shipped
 * stand-ins of the data systems (stubs/wrappers, named by gaia.io.scriptsdir), on a project of the
 * test's own in their dataset folders ($DATASETS_HOME, else ~/.datasets), for a GCT site and its
 * logger.
 */
public abstract class WrapperProtocolTestBase {

	/** The project the datasets are made in. */
	protected final String project = "t" + System.nanoTime();
	/**
	 * Project folders made by the test, deleted after it. A set, so a folder used twice is deleted
	 * once.
	 */
	private final Set<File> projects = new LinkedHashSet<File>();

	@BeforeEach
	void scripts() {
		// Resolved once against the working directory, so the property always holds an absolute
		// path.
		System.setProperty("gaia.io.scriptsdir", new File("stubs/wrappers/scripts/gaia").getAbsolutePath());
	}

	@AfterEach
	void clear() throws IOException {
		System.clearProperty("gaia.io.scriptsdir");
		for (File f : projects) {
			try (var files = Files.walk(f.toPath())) {
				// Reverse order puts children before their folder, so each folder is empty when
				// its turn comes.
				files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}

	/**
	 * Makes the dataset ident/version of the project in the folder of the data system (ddam, wz,
	 * sds): a data file of the given size and the attributes (key=value lines) given. Returns its folder.
	 */
	protected Path dataset(String system, String ident, String version, int size, String... attributes)
			throws IOException {
		String home = System.getenv("DATASETS_HOME");
		// ~/.datasets is used only when DATASETS_HOME is unset.
		File p = new File(home != null ? home : System.getProperty("user.home") + "/.datasets", system + "/" + project);
		projects.add(p);
		Path dir = Files.createDirectories(new File(p, ident + "/" + version).toPath());
		// size zero bytes.
		Files.write(dir.resolve("data"), new byte[size]);
		// Without attributes no attributes file is written at all.
		if (attributes.length > 0) {
			Files.write(dir.resolve("attributes"), Arrays.asList(attributes));
		}
		return dir;
	}

	/** Adds the site, whose data the logger serves, to the user's GCT sites. */
	protected static void site(String name, String logger) {
		GctSite site = new GctSite();
		site.setSite(name);
		site.setLogger(logger);
		GctSitesManager.getUserInstance().addSite(site);
	}
}
