/*
 * Starts the Geopad application against a temporary settings root and checks what the start
 * provides. The first test checks the inputs the run registers in its context, then checks that
 * the admin context built from it switches four managers to shared mode. The second test loads the
 * shipped command and data board menu resources and builds the popup in a context derived from the
 * started one. Both tests share one static settings directory, which is set once before any test
 * runs.
 */
package ru.telbeza.core.application.geopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.component.tapesmanagement.TapesParamMgr;
import ru.telbeza.core.component.toolbar.ToolbarModel;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.MenuLoader;
import ru.telbeza.core.foundation.gcomponent.DataServiceManager;
import ru.telbeza.core.foundation.gcomponent.SessionManager;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.io.dao.DAOManager;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.utils.Translator;

class GeopadTest {

    /**
     * Because the field is static, JUnit creates a single directory for the whole class before the
     * BeforeAll method, so both tests start from the same settings root.
     */
    @TempDir
    static Path settings;

    @BeforeAll
    static void settingsDir() {
        // Must run before any Geopad starts, so that every start reads and writes its settings
        // under the temporary directory.
        IOConfigBuilder.instance().setRoot(settings.toString());
    }

    /**
     * Each call runs a new Geopad, so the two tests use separate applications that share only the
     * settings directory.
     */
    private static ContextI start() {
        Geopad application = new Geopad();
        application.run();
        return application.getContext();
    }

    /** The start fills the context with what the components read; no site file is needed. */
    @Test
    void startRegistersTheInputsTheComponentsRead() {
        ContextI context = start();
        // There are thirteen input classes; passing the class name as the message shows which
        // lookup returned null.
        for (Class<?> input : new Class<?>[] {AppConfigManager.class, ApplicationFamilyMgr.class,
            CommandAssociationConfig.class, ToolbarModel.class, ProjectManager.class, LsubParamMgr.class,
            TapesParamMgr.class, GctSitesManager.class, ConsoleI.class, ProcessExec.class, DAOManager.class,
            SessionManager.class, DataServiceManager.class}) {
            assertNotNull(context.getInput(input), input.getName());
        }
        // The context from a plain start is not in shared mode, unlike the admin context checked
        // below.
        assertFalse(context.getInput(AppConfigManager.class).isSharedMode());
        // Without a site file the user's applications can still be saved.
        assertTrue(context.getInput(AppConfigManager.class).isWriteEnabled());
        // Loading the application families succeeds even when the settings directory starts out
        // empty.
        assertTrue(context.getInput(ApplicationFamilyMgr.class).load().isOK());

        // The admin context is built with a null second argument, and its four managers below are
        // expected to be in shared mode.
        ContextI admin = new AdminMenu(context, null).getAdminContext();
        assertTrue(admin.getInput(AppConfigManager.class).isSharedMode());
        assertTrue(admin.getInput(CommandAssociationConfig.class).isSharedMode());
        assertTrue(admin.getInput(TapesParamMgr.class).isSharedMode());
        assertTrue(admin.getInput(GctSitesManager.class).isSharedMode());
    }

    /** The shipped menus load, and the data board menu is built from the inputs of the start. */
    @Test
    void shippedMenusBuildInTheHostContext() throws Exception {
        // Wraps the started context with a null second argument; the menu below reads its inputs
        // from this context.
        ContextI context = MainWindow.createContext(start(), null);
        List<CommandBuilder> commands = MainWindow.loadCommands(MainWindow.class.getResource(MainWindow.COMMANDS));
        // The shipped commands resource yields eight builders, so this count must change whenever
        // that resource changes.
        assertEquals(8, commands.size());
        assertFalse(commands.contains(null));

        List<MenuEntryBuilderI> entries = MenuLoader.loadEntryBuilder(MainWindow.class.getResource(MainWindow.DATABOARD_MENU));
        assertFalse(entries.contains(null));
        MenuBuilder builder = new MenuBuilder();
        builder.setEntryBuilders(entries);
        JPopupMenu popup = builder.buildPopupMenu(context);
        List<String> labels = new ArrayList<String>();
        JMenu lsub = null;
        // JMenu extends JMenuItem, so submenu titles also land in labels, and labels is printed
        // when an assertion fails.
        for (Component c : popup.getComponents()) {
            if (c instanceof JMenuItem) {
                labels.add(((JMenuItem) c).getText());
            }
            // Lsub is matched as a literal title, not through Translator.
            if (c instanceof JMenu && "Lsub".equals(((JMenu) c).getText())) {
                lsub = (JMenu) c;
            }
        }
        // The key is translated here, so the check follows whichever language Translator uses.
        assertTrue(labels.contains(Translator.translate("OPEN_WITH")), labels.toString());
        // The lsub entries come from the LsubParamMgr registered by the start.
        assertNotNull(lsub, labels.toString());
        // A disabled or empty Lsub submenu would mean it found no LsubParamMgr entries in the
        // context.
        assertTrue(lsub.isEnabled());
        assertTrue(lsub.getMenuComponentCount() > 0);
    }
}
