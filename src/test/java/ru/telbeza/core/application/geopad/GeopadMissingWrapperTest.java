package ru.telbeza.core.application.geopad;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;

/**
 * A project whose stores of a GCT site can't find their wrapper script (neither gaia.io.scriptsdir
 * nor APPLIDISTRIB set, in a JVM of its own): each such store is reported and the window opens.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GeopadMissingWrapperTest {

    @TempDir
    Path dir;

    @Test
    void storesWithoutTheirWrapperAreReported() throws Exception {
        System.setProperty("user.home", dir.toString());
        Path project = Files.createDirectories(dir.resolve("projects/P1"));
        Files.writeString(project.resolve(".gvtProject"), "Home: " + project + "\nProject: P1\n");
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", "P1");
        // a GCT site of the site settings, on which the project's DDAM, SDS and WZ stores are made
        System.setProperty("APPLISITE", dir.toString());
        GctSite site = new GctSite();
        site.setSite("north");
        site.setLogger(InetAddress.getLocalHost().getHostName());
        GctSitesManager.getSharedInstance().addSite(site);
        assertTrue(GctSitesManager.getSharedInstance().dump().isOK());
        List<String> reported = new CopyOnWriteArrayList<>();
        Thread ok = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    GeopadJobsTest.edt(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing() && GeopadJobsTest.button(w, "OK") != null) {
                                reported.add(String.valueOf(GeopadJobsTest.find(w, JOptionPane.class).getMessage()));
                                GeopadJobsTest.button(w, "OK").doClick();
                            }
                        }
                        return null;
                    });
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        ok.setDaemon(true);
        ok.start();
        GeopadJobsTest.start(dir);
        assertTrue(reported.stream().anyMatch(m -> m.contains("Ddam: P1@")), reported.toString());
    }
}
