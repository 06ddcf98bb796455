/*
 * Checks that configuration saved through Admin modules in shared mode is what user-mode managers
 * load. Before any test, siteDir points APPLISITE and the IO config root at temp dirs, and restore
 * puts APPLISITE back afterwards. Each test builds an admin context, changes the shared data,
 * calls the module's dumpConfig, then loads a fresh user instance and looks for the admin's
 * entries. Tests whose target path is a static field skip through Assumptions when that field was
 * fixed before APPLISITE was set.
 */
package ru.telbeza.core.component.adminmodules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.application.geopad.CoreInputs;
import ru.telbeza.core.application.geopad.Geopad;
import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.component.databoard.command.CdCommandBuilder;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;

/**
 * What the administrator saves through a module of the Admin menu (site files under APPLISITE) is
 * what the users load at their next start. The associations module builds its editor, so this needs a
 * display (CI runs under Xvfb).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AdminModulesTest {

    @TempDir
    static Path site;

    @TempDir
    static Path settings;

    /**
     * Null when APPLISITE was unset, in which case restore clears the property instead of setting
     * it.
     */
    static String previousSite;

    /** Set before the tests load the managers, some of which read APPLISITE once. */
    @BeforeAll
    static void siteDir() {
        previousSite = System.getProperty("APPLISITE");
        System.setProperty("APPLISITE", site.toString());
        // The IO config root goes to its own temp dir, apart from the site dir.
        IOConfigBuilder.instance().setRoot(settings.toString());
    }

    @AfterAll
    static void restore() {
        if (previousSite == null) {
            System.clearProperty("APPLISITE");
        } else {
            System.setProperty("APPLISITE", previousSite);
        }
    }

    /** The context of the Admin menu: the managers in shared (site) mode. */
    static ContextI adminContext() {
        // Any exception a command reports becomes an AssertionError, so it fails the test instead
        // of passing unnoticed.
        ContextI context = new CascadedContext(null) {
            @Override
            public void handleException(CommandI command, Throwable cause) {
                throw new AssertionError(cause);
            }
        };
        CoreInputs.register(context, true, Geopad.PRODUCT);
        return context;
    }

    @Test
    void sitesSavedByTheAdministratorAreLoadedByTheUsers() {
        AdminModuleI module = new GctSiteModule();
        module.setContext(adminContext());
        GctSite gct = new GctSite();
        gct.setSite("NORTH");
        gct.setLogger("logger7");
        // The site goes into the shared instance, which the module's dumpConfig is expected to
        // write.
        GctSitesManager.getSharedInstance().addSite(gct);
        Status st = module.dumpConfig();
        assertTrue(st.isOK(), st.getShortMsg());

        // A separate user instance has to read the file back. The two checks below test the lookup
        // both ways, by site and by logger.
        GctSitesManager user = GctSitesManager.getUserInstance();
        assertTrue(user.load().isOK());
        assertEquals("logger7", user.getLogger("NORTH"));
        assertEquals("NORTH", user.getSite("logger7"));
    }

    @Test
    void projectsSavedByTheAdministratorAreLoadedByTheUsers() {
        // SHARED_CONFIG_FILE_PATH is fixed when ProjectManager is loaded. If that happened before
        // siteDir ran, the path points outside the temp dir and the test is skipped rather than
        // writing there.
        Assumptions.assumeTrue(ProjectManager.SHARED_CONFIG_FILE_PATH.startsWith(site.toString()),
            "ProjectManager was loaded before APPLISITE could be set");
        ContextI admin = adminContext();
        AdminModuleI module = new ProjectsModule();
        module.setContext(admin);
        // The project is made through the ProjectManager the admin context holds, so the module's
        // dumpConfig sees it.
        Project project = admin.getInput(ProjectManager.class).createProject(ProjectType.getDefaultProjectType(), "Survey A");
        assertNotNull(project);
        Status st = module.dumpConfig();
        assertTrue(st.isOK(), st.getShortMsg());

        // The user has no file of his own yet: the load says so, with the site projects loaded.
        ProjectManager user = new ProjectManager(false, Geopad.PRODUCT);
        user.load();
        // Only the project's ID is checked, through a user manager built in non-shared mode.
        assertNotNull(user.getProjectFromID(project.getProjectID()));
    }
    /** The format associations the administrator saves open the users' files with their commands. */
    @Test
    void formatAssociationsSavedByTheAdministratorAreLoadedByTheUsers() throws Exception {
        Assumptions.assumeTrue(CommandAssociationConfig.SHARED_PATH.startsWith(site.toString()),
            "CommandAssociationConfig was loaded before APPLISITE could be set");
        ContextI admin = adminContext();
        // A mutable list of command builders is registered under List.class before the module's
        // component is built.
        admin.registerInput(List.class, new ArrayList<CommandBuilder>(List.of(new CdCommandBuilder())));
        AdminModuleI module = new FormatAssociationsModule();
        module.setContext(admin);
        module.setParentComponent(new JPanel());
        // The module's component is built on the event thread, and the test waits for it before
        // dumping.
        SwingUtilities.invokeAndWait(module::getModuleComponent);
        // a.csv is never created; only its URI is used, to pick the file protocol and the format
        // from its name.
        URI uri = site.resolve("a.csv").toUri();
        IOProtocol file = IOBuilder.instance().getProtocol(uri.getScheme());
        IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);
        CommandAssociationConfig shared = admin.getInput(CommandAssociationConfig.class);
        assertTrue(shared.addAssociation(file, format, new ArrayList<CommandBuilder>(List.of(new CdCommandBuilder()))).isOK());
        Status st = module.dumpConfig();
        assertTrue(st.isOK(), st.getShortMsg());

        CommandAssociationConfig user = new CommandAssociationConfig(false, Geopad.PRODUCT);
        assertTrue(user.load(admin).isOK());
        // The comparison relies on CdCommandBuilder's equals, since the loaded builder is a
        // different instance.
        assertEquals(List.of(new CdCommandBuilder()), user.getCommandListAssociation(file, format));
    }

    /** A site association of a protocol this start has not loaded leaves the users the other ones. */
    @Test
    void anAssociationOfAnUnloadedProtocolLeavesTheUsersTheOthers() throws Exception {
        Assumptions.assumeTrue(CommandAssociationConfig.SHARED_PATH.startsWith(site.toString()),
            "CommandAssociationConfig was loaded before APPLISITE could be set");
        URI uri = site.resolve("a.csv").toUri();
        IOProtocol file = IOBuilder.instance().getProtocol(uri.getScheme());
        IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);
        List<GBean> associations = new ArrayList<>();
        // Two otherwise equal associations: the first names a protocol that does not exist, the
        // second the real file protocol.
        for (String protocol : List.of("Unloaded", file.getName())) {
            GBean association = new GBean();
            association.setString("IOProtocol", protocol);
            association.setString("IOFormat_Id", format.getName());
            association.setList("Commands", new ArrayList<CommandBuilder>(List.of(new CdCommandBuilder())));
            associations.add(association);
        }
        // The file is written directly to SHARED_PATH, bypassing the module, so it can hold an
        // association the module would not produce.
        writeSharedAssociations(associations);
        try {
            CommandAssociationConfig user = new CommandAssociationConfig(false, Geopad.PRODUCT);
            assertTrue(user.load(adminContext()).isOK());
            assertEquals(List.of(new CdCommandBuilder()), user.getCommandListAssociation(file, format));
        } finally {
            // subList(1, 2) keeps only the second, valid association. Later tests in the class
            // then do not read the unknown protocol.
            writeSharedAssociations(associations.subList(1, 2));
        }
    }

    private static void writeSharedAssociations(List<GBean> associations) throws Exception {
        GBean root = new GBean();
        root.setList("Association", associations);
        VersionedGBeanWriter writer = new VersionedGBeanWriter();
        // init sets the target path and must come before dumpGBean.
        writer.init(CommandAssociationConfig.SHARED_PATH);
        writer.dumpGBean(root);
    }
}
