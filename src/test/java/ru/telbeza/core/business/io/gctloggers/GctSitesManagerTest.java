/*
 * Checks that GctSitesManager will not overwrite a site list it failed to parse. Before each case,
 * the APPLISITE system property and the IOConfigBuilder root are pointed at that case's own
 * temporary folders. The static hooks save APPLISITE before all cases and restore it after them.
 * Each case writes truncated XML where a manager loads from, loads, adds a site, dumps, and
 * expects a non-OK status with the file's bytes unchanged.
 */
package ru.telbeza.core.business.io.gctloggers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/** A site list that exists but cannot be read is kept: the manager refuses to write over it. */
class GctSitesManagerTest {

    @TempDir
    Path site;

    @TempDir
    Path settings;

    static String previousSite;

    /**
     * The XML stops inside an open tag, so it cannot be parsed.
     */
    static final byte[] UNREADABLE = "<gbean xmlns=\"http://core.telbeza.ru/gbean/v1\"><gbean-list name="
            .getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void keepSite() {
        previousSite = System.getProperty("APPLISITE");
    }

    /** Each case has its own site and settings folders. */
    @BeforeEach
    void siteDir() {
        // This runs before each case fetches a manager, so the manager reads from the folders of
        // that case.
        System.setProperty("APPLISITE", site.toString());
        IOConfigBuilder.instance().setRoot(settings.toString());
    }

    @AfterAll
    static void restore() {
        // System.setProperty throws NullPointerException on a null value, so a property that was
        // unset before is cleared instead.
        if (previousSite == null) {
            System.clearProperty("APPLISITE");
        } else {
            System.setProperty("APPLISITE", previousSite);
        }
    }

    @Test
    void anUnreadableUserFileIsNotOverwritten() throws Exception {
        GctSitesManager user = GctSitesManager.getUserInstance();
        // The file is written at the path IOConfigBuilder builds for this manager and its store,
        // under the settings root set before the case.
        Path file = Path.of(IOConfigBuilder.instance().buildConfigPath(user, user.getConfigStore()));
        Files.write(file, UNREADABLE);

        user.load();
        GctSite gct = new GctSite();
        gct.setSite("NORTH");
        gct.setLogger("logger7");
        user.addSite(gct);

        assertFalse(user.dump().isOK());
        // Besides the failed status, the bytes on disk must match exactly.
        assertArrayEquals(UNREADABLE, Files.readAllBytes(file));
    }

    @Test
    void anUnreadableSiteFileIsNotOverwritten() throws Exception {
        Path file = site.resolve("GctSiteList.0.xml");
        Files.write(file, UNREADABLE);
        GctSitesManager shared = GctSitesManager.getSharedInstance();

        shared.load();
        GctSite gct = new GctSite();
        gct.setSite("NORTH");
        gct.setLogger("logger7");
        shared.addSite(gct);

        assertFalse(shared.dump().isOK());
        // The site folder must hold nothing but the original file, so dump may not leave another
        // file beside it.
        try (Stream<Path> files = Files.list(site)) {
            assertTrue(files.allMatch(file::equals));
        }
        assertArrayEquals(UNREADABLE, Files.readAllBytes(file));
    }
}
