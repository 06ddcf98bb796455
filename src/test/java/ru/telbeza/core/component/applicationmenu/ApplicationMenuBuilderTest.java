/*
 * Drives the Geopad Applications menu against temporary settings and site folders. APPLISITE
 * points at a temporary site folder before the managers load and is restored after all tests, and
 * each test roots IOConfigBuilder at its own settings folder. One test saves a user application
 * and finds it in the menu. Another saves a site family tree with one application and finds it in
 * its family's submenu. A third opens a real main window, selects a file with a blank in its name
 * and clicks a menu item that starts a shell script recording its arguments. The window helpers
 * come from DataBoardCommandsTest.
 */
package ru.telbeza.core.component.applicationmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.edt;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.find;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.names;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.select;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.application.geopad.DataBoardContainer;
import ru.telbeza.core.application.geopad.Geopad;
import ru.telbeza.core.application.geopad.MainWindow;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

class ApplicationMenuBuilderTest {

    /**
     * Each test gets its own settings folder, while the site folder is static and shared, since
     * APPLISITE is set once for the class.
     */
    @TempDir
    Path settings;

    @TempDir
    static Path site;

    /**
     * Null when APPLISITE was unset, which makes restore clear the property instead of setting it.
     */
    static String previousSite;

    /** Set before the tests load the managers, which read APPLISITE once. */
    @BeforeAll
    static void siteDir() {
        previousSite = System.getProperty("APPLISITE");
        System.setProperty("APPLISITE", site.toString());
    }

    @AfterAll
    static void restore() {
        if (previousSite == null) {
            System.clearProperty("APPLISITE");
        } else {
            System.setProperty("APPLISITE", previousSite);
        }
    }

    static JMenu menu() {
        // The application is run first so that its context exists when the menu is populated.
        Geopad application = new Geopad();
        application.run();
        JMenu menu = new JMenu("Applications");
        new ApplicationMenuBuilder().populateMenu(application.getContext(), menu);
        return menu;
    }

    /**
     * An application saved by the user comes back at the next start and is offered in the
     * Applications menu, built in the context of the host.
     */
    @Test
    void savedApplicationsFillTheMenu() {
        // The root is set before the manager is created and loaded, so the dump lands in this
        // test's folder.
        IOConfigBuilder.instance().setRoot(settings.toString());
        AppConfigManager user = new AppConfigManager(false, Geopad.PRODUCT);
        assertTrue(user.load().isOK());
        user.addGenericAppConfig(new GenericAppConfig(null, "Viewer", null, "views files", null, null, null, false));
        assertTrue(user.dump().isOK());

        JMenu menu = menu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // JMenu.getItem gives null for components that are not menu items, such as separators,
            // so null labels are kept rather than dereferenced.
            labels.add(item == null ? null : item.getText());
        }
        assertTrue(labels.contains("Viewer"), labels.toString());
    }
    /** The site's applications are offered in the submenus of their families. */
    @Test
    void siteApplicationsAreGroupedByFamily() {
        // Skips the test when the shared file paths were fixed before APPLISITE was set, which
        // happens when the managers were loaded earlier in the same JVM.
        Assumptions.assumeTrue(AppConfigManager.SHARED_FILE_PATH.startsWith(site.toString())
            && ApplicationFamilyMgr.SHARED_FILE_PATH.startsWith(site.toString()),
            "The managers were loaded before APPLISITE could be set");
        IOConfigBuilder.instance().setRoot(settings.toString());
        ApplicationFamilyMgr families = new ApplicationFamilyMgr(true);
        ApplicationFamily group = new ApplicationFamily("Group", "none.png", null, new ArrayList<>());
        families.addApplicationFamily(group);
        // Survey tools has Group as parent, yet the assertions expect Survey tools as the single
        // top-level item, holding Calc.
        families.addApplicationFamily(new ApplicationFamily("Survey tools", "none.png", group, new ArrayList<>()));
        assertTrue(families.dump().isOK());
        AppConfigManager apps = new AppConfigManager(true, Geopad.PRODUCT);
        apps.addGenericAppConfig(new GenericAppConfig(null, "Calc", null, "", "Survey tools", null, null, true));
        assertTrue(apps.dump().isOK());

        JMenu menu = menu();
        assertEquals(1, menu.getItemCount());
        JMenu family = (JMenu) menu.getItem(0);
        assertEquals("Survey tools", family.getText());
        assertEquals("Calc", family.getItem(0).getText());
    }

    /**
     * An application run from the Applications menu on the file selected in the board gets the value of a
     * property of its open arguments as one argument, blanks included.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void selectedFileReachesTheApplicationAsOneArgument(@TempDir Path data) throws Exception {
        IOConfigBuilder.instance().setRoot(settings.toString());
        Path script = settings.resolve("record");
        // The script writes one argument per line to a temporary file and renames it to
        // record.out. The output therefore appears only once complete, and waiting for it to exist
        // never reads a partial file.
        Files.write(script, List.of("#!/bin/sh", "printf '%s\\n' \"$@\" > \"$0.tmp\" && mv \"$0.tmp\" \"$0.out\""));
        script.toFile().setExecutable(true);
        AppConfigManager user = new AppConfigManager(false, Geopad.PRODUCT);
        assertTrue(user.load().isOK());
        // The open arguments substitute the selected file's "File name" property. The expected
        // output has two lines, -open and "my data.txt", the blank kept inside one argument.
        user.addGenericAppConfig(new GenericAppConfig(null, "Recorder", null, "", null, new AppConfig(script.toString(),
            "", "-open %{File name}", AppConfig.MultiSelectionBehavior.FirstSelectedElement,
            AppConfig.ExecutionDirectory.ProjectRoot, "Default"), null, false));
        assertTrue(user.dump().isOK());
        Files.write(data.resolve("my data.txt"), "1".getBytes());

        Geopad application = new Geopad();
        application.run();
        // The window is opened on the data folder, so its board lists the file written above.
        MainWindow window = edt(() -> new MainWindow(application.getContext(), data.toFile()));
        try {
            DataBoard board = find(window, DataBoardContainer.class).getSelectedBoard();
            await(() -> names(board).contains("my data.txt"));
            select(board, "my data.txt");
            JMenuItem item = edt(() -> {
                // The test takes the Applications menu as the menu bar's second menu.
                JMenu applications = window.getJMenuBar().getMenu(1);
                applications.setSelected(true);
                for (Component c : applications.getMenuComponents()) {
                    if (c instanceof JMenuItem && "Recorder".equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
                return null;
            });
            // The enabled state is polled rather than read once, so the click waits until the item
            // accepts the selection.
            await(() -> item.isEnabled());
            edt(() -> {
                item.doClick();
                return null;
            });
            // The script writes next to itself, because $0 is its own path, so the output lands in
            // the settings folder.
            Path out = settings.resolve("record.out");
            await(() -> Files.exists(out));
            assertEquals(List.of("-open", "my data.txt"), Files.readAllLines(out));
        } finally {
            // The window is disposed even when an assertion fails, so no window outlives the test.
            edt(() -> {
                window.dispose();
                return null;
            });
        }
    }
}
