package ru.telbeza.core.component.applicationmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.application.geopad.Geopad;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

class ApplicationMenuBuilderTest {

    @TempDir
    Path settings;

    @TempDir
    static Path site;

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
        Geopad application = new Geopad();
        // The menu is built in the context of a running Geopad.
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
        IOConfigBuilder.instance().setRoot(settings.toString());
        AppConfigManager user = new AppConfigManager(false, Geopad.PRODUCT);
        assertTrue(user.load().isOK());
        user.addGenericAppConfig(new GenericAppConfig(null, "Viewer", null, "views files", null, null, null, false));
        assertTrue(user.dump().isOK());

        JMenu menu = menu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // JMenu.getItem gives null for a separator; it is kept as a null label.
            labels.add(item == null ? null : item.getText());
        }
        assertTrue(labels.contains("Viewer"), labels.toString());
    }
    /** The site's applications are offered in the submenus of their families. */
    @Test
    void siteApplicationsAreGroupedByFamily() {
        Assumptions.assumeTrue(AppConfigManager.SHARED_FILE_PATH.startsWith(site.toString())
            && ApplicationFamilyMgr.SHARED_FILE_PATH.startsWith(site.toString()),
            "The managers were loaded before APPLISITE could be set");
        IOConfigBuilder.instance().setRoot(settings.toString());
        // The shared (site) manager, whose file sits under APPLISITE as the assumption checks.
        ApplicationFamilyMgr families = new ApplicationFamilyMgr(true);
        ApplicationFamily group = new ApplicationFamily("Group", "none.png", null, new ArrayList<>());
        families.addApplicationFamily(group);
        // Survey tools is a child family of Group.
        families.addApplicationFamily(new ApplicationFamily("Survey tools", "none.png", group, new ArrayList<>()));
        assertTrue(families.dump().isOK());
        AppConfigManager apps = new AppConfigManager(true, Geopad.PRODUCT);
        apps.addGenericAppConfig(new GenericAppConfig(null, "Calc", null, "", "Survey tools", null, null, true));
        assertTrue(apps.dump().isOK());

        JMenu menu = menu();
        // Only one item is expected: the Survey tools submenu holding Calc. Group gets no item of
        // its own.
        assertEquals(1, menu.getItemCount());
        JMenu family = (JMenu) menu.getItem(0);
        assertEquals("Survey tools", family.getText());
        assertEquals("Calc", family.getItem(0).getText());
    }
}
