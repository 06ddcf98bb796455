package ru.telbeza.core.business.io.protocols;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;

/**
 * Base of the tests of the protocols that list a project through a wrapper script: the script is
 * written under a temporary folder that gaia.io.scriptsdir names, for a GCT site and its logger.
 */
public abstract class WrapperProtocolTestBase {

	@TempDir
	protected Path dir;

	@AfterEach
	void clearSettings() {
		System.clearProperty("gaia.io.scriptsdir");
	}

	/**
	 * Writes protocols/{protocol}/resources/{name}: a shell case on its first argument, where
	 * sanity_check succeeds and the given branches follow; gaia.io.scriptsdir then names its folder.
	 */
	protected void wrapper(String protocol, String name, String... branches) throws Exception {
		Path wrapper = Files.createDirectories(dir.resolve("protocols/" + protocol + "/resources")).resolve(name);
		List<String> lines = new ArrayList<String>();
		lines.add("case \"$1\" in");
		lines.add("  sanity_check) exit 0 ;;");
		lines.addAll(Arrays.asList(branches));
		lines.add("esac");
		Files.write(wrapper, lines);
		System.setProperty("gaia.io.scriptsdir", dir.toString());
	}

	/** Adds the site, whose data the logger serves, to the user's GCT sites. */
	protected static void site(String name, String logger) {
		GctSite site = new GctSite();
		site.setSite(name);
		site.setLogger(logger);
		GctSitesManager.getUserInstance().addSite(site);
	}
}
