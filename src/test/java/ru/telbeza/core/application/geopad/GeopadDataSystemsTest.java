package ru.telbeza.core.application.geopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.button;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.confirmAll;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.dialog;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.popupItem;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.press;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.start;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.toolsItem;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.type;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.versions;
import static ru.telbeza.core.application.geopad.GeopadJobsTest.xpsBoard;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.all;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.edt;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.business.io.protocols.ddam.DdamProtocol;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.sds.SdsProtocol;
import ru.telbeza.core.business.io.protocols.uds.UdsDBConfig;
import ru.telbeza.core.business.io.protocols.uds.UdsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.Recorder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

/**
 * The data systems' stores of a project (XPS, DDAM, SDS, UDS) on the shipped stand-ins, from
 * {@link GeopadMain#main} as a user works them. The XPS tests need PLANNER_TEST_DB_HOST.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GeopadDataSystemsTest {

    /**
     * Static so that userHome can point user.home at it before any test. All tests share it.
     */
    @TempDir
    static Path home;

    /**
     * A new folder for each test, so projects and XPS roots of one test do not reach the next.
     */
    @TempDir
    Path dir;

    /** The project folders the test made in the stand-ins' dataset folders. */
    final List<Path> made = new ArrayList<>();

    @BeforeAll
    static void userHome() throws Exception {
        // Set once for the class, before the program starts. stubs/wrappers is resolved against
        // the working directory.
        System.setProperty("user.home", home.toString());
        System.setProperty("APPLIDISTRIB", new File("stubs/wrappers").getAbsolutePath());
        // the GCT site of the project's SDS, WZ and DDAM stores
        GctSite site = new GctSite();
        site.setSite("local");
        site.setLogger(InetAddress.getLocalHost().getHostName());
        // The site is registered once for all tests of the class.
        GctSitesManager.getUserInstance().addSite(site);
    }

    @AfterEach
    void close() throws Exception {
        // A running confirmer thread is interrupted so it does not outlive the test.
        if (GeopadJobsTest.confirmer != null) {
            GeopadJobsTest.confirmer.interrupt();
        }
        GeopadJobsTest.closeAll();
        for (Path p : made) {
            // These project folders lie outside the TempDirs, so they are removed here, whole.
            new ProcessBuilder("rm", "-rf", p.toString()).start().waitFor();
        }
    }

    /** Makes the dataset PROJECT/IDENT/VERSION of a data system's stand-in ($DATASETS_HOME/SYSTEM) with the attributes. */
    Path dataset(String system, String project, String ident, String version, String... attributes) throws Exception {
        // DATASETS_HOME wins. Otherwise the root is under the HOME environment variable, not the
        // user.home property set above.
        String root = System.getenv("DATASETS_HOME");
        Path p = Path.of(root != null ? root : System.getenv("HOME") + "/.datasets", system, project);
        // The project folder is recorded rather than the dataset, so cleanup removes every dataset
        // made under it.
        made.add(p);
        Path d = Files.createDirectories(p.resolve(ident + "/" + version));
        // Each dataset gets a one-line data file and an attributes file with one attribute per
        // line.
        Files.writeString(d.resolve("data"), "data\n");
        Files.write(d.resolve("attributes"), Arrays.asList(attributes));
        return d;
    }

    /** The board, selected, of a store of the protocol once it lists the given number of items. */
    static DataBoard boardOf(Window window, IOProtocol protocol, int items) throws Exception {
        DataBoardContainer boards = find(window, DataBoardContainer.class);
        await(() -> {
            for (int i = 0; i < boards.getTabCount(); i++) {
                // Selecting each tab in turn leaves the matching board selected when the wait
                // ends.
                boards.setSelectedIndex(i);
                DataBoard b = boards.getSelectedBoard();
                List<DataDescription> content = b.getDataBoardModel().getContentList();
                // A null content list means the board has not listed yet. Only an exact count of
                // items matches.
                if (protocol.equals(((DBDataSource) b.getDataBoardModel().getDataSource()).getProtocol()) && content != null && content.size() == items) {
                    return true;
                }
            }
            return false;
        });
        return boards.getSelectedBoard();
    }

    /** Starts the program with the GCT project NAME ($proj_root/NAME/.gvtProject). */
    Window startProject(String name) throws Exception {
        Path project = Files.createDirectories(dir.resolve("projects/" + name));
        // .gvtProject gives the project's home and its name, one per line.
        Files.writeString(project.resolve(".gvtProject"), "Home: " + project + "\nProject: " + name + "\n");
        // Set before start, so the started program opens this project.
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", name);
        return start(dir);
    }

    static DataDescription item(DataBoard board, String ident) throws Exception {
        // Runs on the EDT. get() throws when no item has the ident.
        return edt(() -> board.getDataBoardModel().getContentList().stream().filter(d -> ident.equals(d.getIdent())).findFirst().get());
    }

    static void select(DataBoard board, String... idents) throws Exception {
        List<DataDescription> selection = new ArrayList<>();
        for (String ident : idents) {
            selection.add(item(board, ident));
        }
        // All items are found first, then the selection is set in one step on the EDT.
        edt(() -> {
            board.setSelection(selection);
            return null;
        });
    }

    /** True when a label or a text field under the root shows the text. */
    static boolean shows(Container root, String text) {
        for (Component c : all(root)) {
            if (c instanceof JLabel && text.equals(((JLabel) c).getText())
                || c instanceof JTextComponent && text.equals(((JTextComponent) c).getText())) {
                return true;
            }
        }
        return false;
    }

    /** The showing dialog that has a text field (a form). */
    static Dialog form() throws Exception {
        // Any showing dialog with a text field counts, so only one form should be open at a time.
        return dialog(d -> all(d).stream().anyMatch(c -> c instanceof JTextField));
    }

    /** An empty XPS project (as stubs/xps/load.sh makes it) lists nothing, without an error. */
    @Test
    void emptyXpsProjectListsNothing() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            // Zero items is the expected content, so boardOf returns only once the XPS board lists
            // none.
            DataBoard board = boardOf(startProject("P1"), XpsProtocol.instance(), 0);
            // a failed listing leaves its error on the board's wait panel
            await(() -> !board.getGUIInputLocker().getWaitPanel().getComponent().isShowing());
        }
    }

    /**
     * The DDAM board of project P1 with a QC item, whose data is the XPS table QcTab of the project
     * (type QC), and a horizon item.
     */
    DataBoard ddamBoard(XpsStandIn xps) throws Exception {
        SampleSetData data = new SampleSetData(xps.saveHorizon(dir, "v1", "qc1"));
        data.loadData();
        // The table is written to XPS before the DDAM dataset names it in its attributes.
        data.dumpTo(new URI("Xps", null, "localhost", -1, null, "P1:qc1:v1:ANY:QC", "QcTab:3D:ANY"));
        // These attributes tie item qc1 to table QcTab in domain 3D.
        dataset("ddam", "P1", "qc1", "v1", "type=QC", "domain=3D", "table=QcTab");
        dataset("ddam", "P1", "top", "v1", "type=HZ");
        // Two items are expected: qc1 and top.
        return boardOf(startProject("P1"), DdamProtocol.instance(), 2);
    }

    /** A DDAM QC item reads its table from XPS. */
    @Test
    void ddamQcItemReadsItsXpsTable() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            SampleSetData qc = new SampleSetData(item(ddamBoard(xps), "qc1").getURI());
            qc.loadData();
            // 130 is the value at index 3 of the first buffer, read back through the DDAM item.
            assertEquals(130f, qc.getSample().getBufferSet().getBuffer(0).getFloat(3));
        }
    }

    /** A selection of a DDAM QC item and a horizon gets its popup menu. */
    @Test
    void mixedDdamSelectionHasAPopupMenu() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            DataBoard board = ddamBoard(xps);
            select(board, "qc1", "top");
            // The mixed selection must still get a popup menu offering Delete.
            assertNotNull(popupItem(board, Translator.translate("DELETE")));
        }
    }

    /**
     * Open SDS listing on a dataset made by a job of the cluster stand-in opens that job's listing
     * (the project's LISTS/<job>.<number>.list) with the command associated with "list".
     */
    @Test
    void openSdsListingOfTheJobThatMadeTheDataset() throws Exception {
        // A unique name for each run, since the data systems' dataset folders outlive the TempDir.
        String name = "s" + System.nanoTime();
        // Two getParent calls go from projects/NAME/JOBS/m back to projects/NAME.
        Path project = Files.createDirectories(dir.resolve("projects/" + name + "/JOBS/m")).getParent().getParent();
        // The project's SDS folder, which already holds the item "old".
        Path sds = dataset("sds", name, "old", "v0").getParent().getParent();
        // The job creates the dataset stack/v1 in that folder.
        Path job = Files.writeString(project.resolve("JOBS/m/a.job"),
            "mkdir -p " + sds + "/stack/v1 && echo traces=240 > " + sds + "/stack/v1/attributes\n");
        Process p = new ProcessBuilder(new File("stubs/cluster/gdksub").getAbsolutePath(), job.toString(), "-p", name).start();
        // The job number is taken from the "Job N submitted" line of the submit output.
        String n = new String(p.getInputStream().readAllBytes()).replaceAll("(?s).*Job (\\d+) submitted.*", "$1");
        // Each job has its own folder here. Its end file appears when the job is done.
        Path cluster = Path.of(System.getenv().getOrDefault("CLUSTER_HOME", System.getenv("HOME") + "/.cluster"), "jobs", n);
        await(() -> Files.exists(cluster.resolve("end")));
        // the job's listing where the listings of the project's jobs go
        Path listing = Files.createDirectories(project.resolve("LISTS")).resolve("a." + (n.length() == 4 ? "0" + n : n) + ".list");
        // The listing name pads a 4-digit job number with one zero, so job 1234 gives
        // a.01234.list. Other lengths are kept as they are.
        Files.copy(cluster.resolve("listing"), listing);

        // Two items: old and stack.
        DataBoard board = boardOf(startProject(name), SdsProtocol.instance(), 2);
        // Records the URIs it is asked to open instead of showing them.
        Recorder viewer = new Recorder("viewer") {
            public boolean isApplicableTo(ContextI context) {
                return true;
            }

            @SuppressWarnings("unchecked")
            protected List<URI> data(ContextI context) {
                return ((SelectionI<URI>) context.getInput(SelectionI.class)).getMultipleSelection();
            }
        };
        List<URI> opened = viewer.opened;
        CommandAssociationConfig associations = board.getDataBoardContext().getInput(CommandAssociationConfig.class);
        IOFormat list = new IOFormat("list", "", null, null);
        // The association is removed in finally so later tests do not see this viewer.
        associations.addAssociation(FileProtocol.instance(), list, new ArrayList<>(List.of(viewer)));
        try {
            select(board, "stack");
            JMenuItem open = popupItem(board, Translator.translate("OPEN_SDS_LISTING"));
            press(open);
            await(() -> !opened.isEmpty());
            // The file opened must be the listing copied above.
            assertEquals(listing.toString(), new File(opened.get(0).getPath()).getPath());
        } finally {
            associations.removeAssociation(new CommandAssociationConfig.AssociationKey(FileProtocol.instance(), list));
        }
    }

    /** An SDS dataset exported to a .tgz archive is imported back from it into its project. */
    @Test
    void sdsExportToAnArchiveAndImportFromIt() throws Exception {
        String name = "e" + System.nanoTime();
        Path stack = dataset("sds", name, "stack", "v1", "traces=10");
        Path archive = dir.resolve("out.tgz");
        DataBoard board = boardOf(startProject(name), SdsProtocol.instance(), 1);
        select(board, "stack");
        JMenuItem export = popupItem(board, Translator.translate("IMPORT_EXPORT"), Translator.translate("EXPORT_TO_ARCHIVE"));
        press(export);
        Dialog d = form();
        type(find(d, JTextField.class), archive.toString());
        // OK is clicked later on the EDT, so the test thread goes on while the export runs.
        SwingUtilities.invokeLater(button(d, "OK")::doClick);
        // the archive holds the project's folder, once tar has written it whole
        while (new ProcessBuilder("tar", "tzf", archive.toString(), name + "/stack/v1/data").start().waitFor() != 0) {
            Thread.sleep(100);
        }
        // The whole stack item is removed, so only the import can bring it back.
        new ProcessBuilder("rm", "-rf", stack.getParent().toString()).start().waitFor();

        JMenuItem imp = popupItem(board, Translator.translate("IMPORT_EXPORT"), Translator.translate("IMPORT_FROM_ARCHIVE"));
        press(imp);
        Dialog i = form();
        type(find(i, JTextField.class), archive.toString());
        SwingUtilities.invokeLater(button(i, "OK")::doClick);
        // The import is done once the data file is back.
        await(() -> Files.exists(stack.resolve("data")));
    }

    /**
     * A UDS store (the shipped uds_wrapper_1.sh stand-in) lists its project's datasets, shows their
     * properties, deletes one, and its project chooser offers the project.
     */
    @Test
    void udsStoreOfAProject() throws Exception {
        // A unique name, as the dataset folders outlive the TempDir.
        String name = "u" + System.nanoTime();
        dataset("uds", name, "hz1", "v1", "class=horizon", "subclass=interp");
        Path vel = dataset("uds", name, "vel", "v2", "class=velocity");
        Window window = start(dir);
        // The UDS store is added to the project in code rather than through a .gvtProject file.
        UdsDBConfig store = new UdsDBConfig(name);
        Project project = new Project(name, name);
        project.addDatastore(store);
        // The project is opened on the EDT, like the program's own calls.
        edt(() -> {
            ((MainWindow) window).openProject(project);
            return null;
        });
        DataBoard board = boardOf(window, UdsProtocol.instance(), 2);
        // The project chooser offers the projects returned by getProjects.
        assertTrue(store.getProjects().contains(name));

        // selected as a user does: the Properties follow the selection signal of the board's table
        select(board, "hz1");
        edt(() -> {
            for (Component c : all((Container) board.getGUI())) {
                if (c instanceof JTable && ((JTable) c).getRowCount() == 2) {
                    // A mouse release at (5, 5) on the table with both rows fires the selection
                    // signal that the Properties follow.
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
        press(popupItem(board, Translator.translate("PROPERTIES")));
        Dialog properties = dialog(Translator.translate("PROPERTIES"));
        await(() -> shows(properties, "interp"));

        select(board, "vel");
        // Deleting asks for confirmation, and confirmAll answers it.
        confirmAll();
        press(popupItem(board, Translator.translate("DELETE")));
        // The version folder vel/v2 must be gone.
        await(() -> !Files.exists(vel));
    }

    /** New > Data on the XPS board refuses an empty version and ident with its message, and writes nothing. */
    @Test
    void newDataRefusesAnEmptyIdent() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            xps.saveHorizon(dir, "interp", "top");
            // The board lists one item, the saved horizon.
            DataBoard board = xpsBoard(dir, 1);
            press(popupItem(board, Translator.translate("NEW"), Translator.translate("DATA") + "..."));
            Dialog d = dialog(Translator.translate("CREATE_A_DATASET_IN"));
            // a horizon of the first domain and attribute set, its version and ident left empty
            List<JComboBox<?>> combos = edt(() -> all(d).stream().filter(c -> c instanceof JComboBox).map(c -> (JComboBox<?>) c).collect(Collectors.toList()));
            // The first three combo boxes: the first ends on Horizon, the others on their first
            // item.
            for (int k = 0; k < 3; k++) {
                JComboBox<?> combo = combos.get(k);
                await(() -> combo.getItemCount() > 0);
                edt(() -> {
                    // Going down to index 0 leaves the first item selected, or Horizon in the
                    // first combo box.
                    for (int i = combo.getItemCount() - 1; i >= 0; i--) {
                        if (combo != combos.get(0) || "Horizon".equals(String.valueOf(combo.getItemAt(i)))) {
                            combo.setSelectedIndex(i);
                        }
                    }
                    return null;
                });
            }
            // Clicked later, so the error dialog can be awaited.
            SwingUtilities.invokeLater(button(d, "OK")::doClick);
            Dialog error = dialog(Translator.translate("ERROR"));
            assertTrue(edt(() -> shows(error, Translator.translate("THE_INFORMATIONS_A_NOT_CORRECTLY_ENTERED"))));
            // Only the version interp is listed, so nothing was written.
            assertEquals(List.of("interp"), edt(() -> versions(board)));
        }
    }

    /** Tools > Xps dictionary lists the parameters of the dictionary (those of the 3D geometry). */
    @Test
    void xpsDictionaryListsTheParameters() throws Exception {
        Window window = start(dir);
        press(toolsItem(window, "XPS_DICTIONARY"));
        Dialog d = dialog(Translator.translate("XPS_DICTIONARY"));
        // Tab 1 of the dialog holds the parameter table, which must have rows.
        assertTrue(edt(() -> find((Container) find(d, JTabbedPane.class).getComponentAt(1), JTable.class).getRowCount() > 0));
    }
}
