/*
 * Starts the program through GeopadMain.main on a temporary folder and drives its Swing windows
 * from the test thread as a user would: board selection, popup items built from the main window's
 * own menu resource, key and mouse events, and dialogs found by title or content. Static helpers
 * such as start, popupItem, press, click, dialog, button, confirmAll and xpsBoard are also used by
 * the other Geopad tests of this package. After each test, closeAll disposes of every frame and
 * clears the project properties so the next start begins from the folder alone. Several tests run
 * the shipped scripts under stubs, and some are skipped or need environment variables such as
 * $alt_root.
 */
package ru.telbeza.core.application.geopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.all;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.edt;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.find;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.names;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.select;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.DefaultListModel;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.JXTree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.component.xpsview.CreateXpsViewDialog;
import ru.telbeza.core.business.io.jobmanager.JobBean;
import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DataBoardPanel;
import ru.telbeza.core.component.databoard.stylemanager.StyleManager;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam.CommandOwnerType;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.component.dependencyeditor.DependencyModel;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuLoader;
import ru.telbeza.toolkit.gui.ReorderableJList;
import ru.telbeza.utils.Translator;
import ru.telbeza.core.component.splashwindow.SplashWindow;

/**
 * The jobs of the data boards, from {@link GeopadMain#main} on a directory, as a user does them.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GeopadJobsTest {

    /**
     * A single folder for the whole class: it stays in place between the tests, so whatever the
     * program keeps under the user's home outlasts one test.
     */
    @TempDir
    static Path home;

    /**
     * A new folder for each test, used as the folder the program starts on and as the place for
     * the test's files and projects.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void userHome() {
        // user.home is set before the first start so the program's per-user files go to the class
        // folder and not to the real home.
        System.setProperty("user.home", home.toString());
        System.setProperty("gaia.jobmgr.enable_maestro_dependencies", "true");
        // The shipped stand-ins of the wrapper scripts (DDAM, SDS, WZ stores of a GCT site, job
        // manager, dependency back-end), set before the protocols are loaded: they read it once.
        System.setProperty("APPLIDISTRIB", new File("stubs/wrappers").getAbsolutePath());
    }

    /**
     * Runs after each test so its windows and project properties cannot leak into the next test's
     * start.
     */
    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /** Clears the project the program was started on and disposes of its windows. */
    static void closeAll() throws Exception {
        // Tests that open a project set these two properties; clearing them keeps the next start
        // from opening that project as well.
        System.clearProperty("proj_root");
        System.clearProperty("projectName");
        edt(() -> {
            // Every frame is disposed, consoles included, so the next start's search for a showing
            // MainWindow can only find the new window.
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
            return null;
        });
    }

    /** Starts the program on a directory; returns its window once the board lists the directory. */
    static MainWindow start(Path where) throws Exception {
        GeopadMain.main(new String[] {where.toString()});
        // A one-element array lets the lambda passed to await store the window, because a lambda
        // may only capture effectively final locals.
        MainWindow[] window = new MainWindow[1];
        // Waits for a showing MainWindow whose selected board has a non-null content list; an
        // empty list also ends the wait, so an empty folder works.
        await(() -> {
            // If more than one MainWindow is showing, the last one in Frame.getFrames order is
            // used.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainWindow && f.isShowing()) {
                    window[0] = (MainWindow) f;
                }
            }
            return window[0] != null && board(window[0]).getDataBoardModel().getContentList() != null;
        });
        return window[0];
    }

    static DataBoard board(MainWindow window) {
        // Right after start, the selected tab is the board of the folder the program was started
        // on.
        return find(window, DataBoardContainer.class).getSelectedBoard();
    }

    /** The splash paints before the first progress message. */
    @Test
    void splashPaintsBeforeProgress() {
        SplashWindow splash = new SplashWindow(GeopadMain.class.getResource("splash.png"), "1");
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        // The test has no assertion: it passes when painting the content pane into an off-screen
        // 10x10 image throws nothing.
        splash.getContentPane().paint(image.getGraphics());
        splash.dispose();
    }

    /** A double-click on a folder enters it. */
    @Test
    void doubleClickEntersAFolder() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.write(dir.resolve("sub/b.txt"), "y".getBytes());
        DataBoard board = board(start(dir));
        // The folder is selected first, so the double-click applies to it.
        select(board, "sub");
        edt(() -> {
            JTable table = find((Container) board.getGUI(), JTable.class);
            // A MOUSE_CLICKED event with click count 2 and button 1 at (5,5) acts as the
            // double-click; it is dispatched straight to the table, so no real mouse or focus is
            // needed.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // The listing changes only after the event is handled, so the test waits for b.txt; the
        // equals check then proves the old entries are gone.
        await(() -> names(board).contains("b.txt"));
        assertEquals(List.of("b.txt"), names(board));
    }

    /** Finds a menu item by its path of labels in the board's popup menu, as built on a right click. */
    static JMenuItem popupItem(DataBoard board, String... path) throws Exception {
        return edt(() -> {
            // A fresh popup is built from the main window's menu resource for the board's current
            // context, so its items and their enabling follow the current selection without a real
            // right click.
            MenuBuilder builder = new MenuBuilder();
            builder.setEntryBuilders(MenuLoader.loadEntryBuilder(MainWindow.class.getResource(MainWindow.DATABOARD_MENU)));
            Component[] items = builder.buildPopupMenu(board.getDataBoardContext()).getComponents();
            JMenuItem found = null;
            // Walks the path one label at a time: each label is looked up among the current
            // level's items, and when the match is a JMenu the next label is looked up among its
            // sub-items.
            for (String label : path) {
                // found is reset for each label, so a label missing at its level returns null;
                // when two items share a label, the later one wins.
                found = null;
                for (Component c : items) {
                    if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                        found = (JMenuItem) c;
                    }
                }
                // When a label matches a plain item, the level does not change, so any further
                // labels are searched among the same items.
                if (found instanceof JMenu) {
                    items = ((JMenu) found).getMenuComponents();
                }
            }
            return found;
        });
    }

    static void click(AbstractButton item) throws Exception {
        // Waits until the item is enabled before clicking, the same way press does.
        await(() -> item.isEnabled());
        // doClick runs inside edt, which returns only after the item's action returns, so an
        // action that opens a modal dialog would hold this call until the dialog closes; press
        // avoids that.
        edt(() -> {
            item.doClick();
            return null;
        });
    }

    /** The item of the host's Tools menu (rebuilt when the menu is selected) whose text is the key's. */
    static JMenuItem toolsItem(Window window, String key) throws Exception {
        return edt(() -> {
            // Tools is taken by position, index 2 of the menu bar, not by its label.
            JMenu tools = ((MainWindow) window).getJMenuBar().getMenu(2);
            // Selecting the menu fires its menu-selected listeners, which rebuild the items before
            // they are read.
            tools.setSelected(true);
            for (Component c : tools.getMenuComponents()) {
                // The item's text is compared with the key's translation, so the lookup works
                // whatever the bundle's language; null when no item matches.
                if (Translator.translate(key).equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            return null;
        });
    }

    /** Presses the item once enabled (a menu's builders enable it on a thread of their own), without waiting for the modal dialog it opens. */
    static void press(AbstractButton item) throws Exception {
        await(() -> item.isEnabled());
        // The click is queued on the event thread and not awaited; callers then find the dialog it
        // opens with dialog(...) or wait on its effect.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Ctrl+C on the board's table copies the selected file, the Down arrow selects the next one. */
    @Test
    void copyAndArrowKeysOnTheBoard() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        Files.write(dir.resolve("b.txt"), "y".getBytes());
        DataBoard board = board(start(dir));
        // a.txt is selected so that Ctrl+C copies it and Down moves on to b.txt, the next row.
        select(board, "a.txt");
        JTable table = edt(() -> find((Container) board.getGUI(), JTable.class));
        edt(() -> {
            // Both key presses go to the table in one event-thread task: Ctrl+C while a.txt is
            // still selected, then Down.
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // The clipboard is read at once without waiting, so the copy has to finish while the key
        // event is handled; contains, rather than equals, accepts a full path or URI text.
        assertTrue(String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).contains("a.txt"));
        // The selection is awaited and must be exactly one item whose path ends with b.txt.
        await(() -> board.getSelectedData().size() == 1 && board.getSelectedData().get(0).getPath().endsWith("b.txt"));
    }

    /** An lsub command gets the selected path whole, spaces and quotes included. */
    @Test
    void lsubCommandGetsThePathWhole() throws Exception {
        // The file name holds a space and a single quote, so a command line joined or quoted
        // carelessly would split or break it.
        Files.write(dir.resolve("it's a.txt"), "x".getBytes());
        DataBoard board = board(start(dir));
        Path out = dir.resolve("out.txt");
        // Adds a user command named copy to the group Tools directly in the board's lsub
        // parameters; the test relies on %f receiving the selected path, and the output path is
        // fixed in the command text.
        board.getDataBoardContext().getInput(LsubParamMgr.class).getParameters()
            .put("Tools", new ArrayList<>(List.of(new LsubParam("copy", "cp %f " + out, CommandOwnerType.User))));
        select(board, "it's a.txt");
        // The popup path Lsub > Tools > copy uses the group and command just added; these labels
        // are not translated.
        click(popupItem(board, "Lsub", "Tools", "copy"));
        // out.txt exists only if cp received the whole name as one argument.
        await(() -> Files.exists(out));
    }

    /** Tools > Diff compares the selected files with the shipped jmeld stand-in; its output shows in the console. */
    @Test
    void diffTheSelectedFiles() throws Exception {
        // TOOLSDIR points at the stubs folder so that Diff runs the shipped jmeld script there;
        // the property is not cleared afterwards.
        System.setProperty("TOOLSDIR", Path.of("stubs").toAbsolutePath().toString());
        Files.write(dir.resolve("a.txt"), "one\n".getBytes());
        Files.write(dir.resolve("b.txt"), "two\n".getBytes());
        MainWindow window = start(dir);
        // Both files are selected, so Diff gets two paths to compare.
        select(board(window), "a.txt", "b.txt");
        click(toolsItem(window, "DIFF"));
        JTextPane console = find(window, JTextPane.class);
        // The console is the first JTextPane in the main window; the wait ends when it shows +two,
        // the changed line of b.txt as the script prints it.
        await(() -> console.getText().contains("+two"));
    }

    /** The thread of {@link #confirmAll}, stopped when the test ends. */
    static Thread confirmer;

    @AfterEach
    void stopConfirming() {
        // Null until confirmAll has run once; after that it keeps the last thread, and
        // interrupting a thread that has already ended does nothing.
        if (confirmer != null) {
            confirmer.interrupt();
        }
    }

    /** Presses OK on each confirmation dialog that shows up, until the test ends. */
    static void confirmAll() {
        // Every 100 ms, on the event thread, presses OK on each showing dialog that has an OK
        // button; the loop only ends when sleep is interrupted or edt throws.
        Thread t = confirmer = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    edt(() -> {
                        for (Window w : Window.getWindows()) {
                            // A dialog without an OK button is left alone.
                            if (w instanceof Dialog && w.isShowing() && button(w, "OK") != null) {
                                button(w, "OK").doClick();
                            }
                        }
                        return null;
                    });
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // As a daemon, a thread still running when the tests end does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    static JButton button(Container root, String text) {
        // Returns the first JButton under root, in the order all lists components, whose text is
        // exactly the given one; the text is compared untranslated, as for OK, and null is
        // returned when none matches.
        for (Component c : all(root)) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
        }
        return null;
    }

    /** Trashed items leave the boards, stay in the trash across runs, and are restored or deleted from the trash list. */
    @Test
    void trashHidesRestoresAndEmpties() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        Files.write(dir.resolve("b.txt"), "y".getBytes());
        // Started before the program so that any confirmation the trash action shows gets OK
        // without the test's help.
        confirmAll();
        DataBoard board = board(start(dir));
        select(board, "a.txt", "b.txt");
        click(popupItem(board, Translator.translate("MOVE_TO_TRASH")));
        // Both files leave the board once moved to the trash.
        await(() -> names(board).isEmpty());
        // Closes every window and starts the program again on the same folder, to check the trash
        // outlasts a restart.
        close();

        MainWindow window = start(dir);
        DataBoard again = board(window);
        // The new board lists nothing although a.txt is still on disk: trashing hides the items
        // without deleting the files.
        assertEquals(List.of(), names(again));
        assertTrue(Files.exists(dir.resolve("a.txt")));
        edt(() -> {
            // The Trash... item is looked up in menu 0 by its translated text plus the ellipsis.
            for (Component c : window.getJMenuBar().getMenu(0).getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(Translator.translate("TRASH") + "...")) {
                    ((JMenuItem) c).doClick();
                }
            }
            return null;
        });
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The trash dialog is recognized as a showing JDialog whose first JList has two
                // entries, the two trashed files.
                if (w instanceof JDialog && w.isShowing() && find(w, JList.class).getModel().getSize() == 2) {
                    JList<?> list = find(w, JList.class);
                    // Entries are URIs; the one whose file name is a.txt is selected, whatever
                    // order the list has.
                    list.setSelectedIndex(new File(((URI) list.getModel().getElementAt(0)).getPath()).getName().equals("a.txt") ? 0 : 1);
                    // Restore runs inside this task, while Empty trash is queued, so a dialog it
                    // opens cannot block this await.
                    button(w, Translator.translate("RESTORE")).doClick();
                    SwingUtilities.invokeLater(button(w, Translator.translate("EMPTY_TRASH"))::doClick);
                    return true;
                }
            }
            return false;
        });
        // Emptying the trash deletes b.txt from disk, and the restored a.txt comes back as the
        // board's only item.
        await(() -> !Files.exists(dir.resolve("b.txt")));
        await(() -> names(again).equals(List.of("a.txt")));
    }

    /** Opens the board's Style popup; returns its entry (a radio button, or a button by its tooltip) of that text. */
    static AbstractButton styleEntry(DataBoard board, String text) throws Exception {
        DataBoardPanel gui = (DataBoardPanel) board.getGUI();
        // Clicks the Style button only when its popup is hidden, so a second call reuses the popup
        // that is already open.
        if (!edt(() -> gui.getStylePopupMenu().isPopupVisible())) {
            click(gui.getStyleButton());
        }
        AbstractButton[] entry = new AbstractButton[1];
        // The assignment inside the condition keeps the match; the wait ends when some
        // AbstractButton in the popup shows the text as its label or its tooltip.
        await(() -> (entry[0] = (AbstractButton) all(gui.getStylePopupMenu().getContentPane()).stream().filter(c -> c instanceof AbstractButton
            && (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText()))).findFirst().orElse(null)) != null);
        return entry[0];
    }

    /** Style > Tree shows the files as a tree; Table, then duplicating Default saves its layout as a style that is current and can be chosen. */
    @Test
    void boardStyles() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        DataBoard board = board(start(dir));
        click(styleEntry(board, "Tree"));
        // The Tree style passes when a showing JTree has a root with exactly one child, a.txt.
        await(() -> all((Container) board.getGUI()).stream().anyMatch(c -> c instanceof JTree && c.isShowing()
            && ((TreeNode) ((JTree) c).getModel().getRoot()).getChildCount() == 1
            && "a.txt".equals(((TreeNode) ((JTree) c).getModel().getRoot()).getChildAt(0).toString())));
        // Switches back to Table before duplicating, so the new style copies the table layout,
        // whose Visible columns entry is checked below.
        click(styleEntry(board, "Table"));
        AbstractButton duplicate = styleEntry(board, Translator.translate("DUPLICATE_THE_STYLE"));
        // The duplicate action opens a modal name dialog, so the click is queued; with an empty
        // title prefix, dialog takes any showing dialog.
        SwingUtilities.invokeLater(duplicate::doClick);
        Dialog d = dialog("");
        edt(() -> {
            find(d, JTextField.class).setText("Mine");
            button(d, "OK").doClick();
            return null;
        });
        // The saved style is looked up under the key file and the name Mine, and must carry a
        // Visible columns entry.
        await(() -> StyleManager.instance().getStyle("file", "Mine") != null);
        assertTrue(StyleManager.instance().getStyle("file", "Mine").getGBean("Visible columns") != null);
        // The new style is already the selected entry; clicking it must make it the board's
        // display style and close the popup.
        assertTrue(styleEntry(board, "Mine").isSelected());
        click(styleEntry(board, "Mine"));
        await(() -> "Mine".equals(board.getDisplayStyle()) && !((DataBoardPanel) board.getGUI()).getStylePopupMenu().isPopupVisible());
    }

    /**
     * Admin > Patch management lists the patches of $alt_root/lvNNNN/patch; a patch added to the
     * node is saved in the node file. Needs $alt_root (and $LEVEL unset or lv5000).
     */
    @Test
    void patchManagementSavesTheNodeChoice() throws Exception {
        // Creates the three patches, or skips the test when $alt_root is unset.
        Path patches = levelPatches();
        MainWindow window = start(dir);
        // Admin is taken as menu index 3 and Patch management as its last item, both found by
        // position.
        JMenu admin = window.getJMenuBar().getMenu(3);
        JMenuItem item = (JMenuItem) admin.getMenuComponent(admin.getMenuComponentCount() - 1);
        SwingUtilities.invokeLater(item::doClick);
        JDialog[] dialog = new JDialog[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The dialog's title is the item's text without its ellipsis.
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(item.getText().replace("...", ""))) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        JTable available = edt(() -> find(dialog[0], JTable.class));
        // One row for each of the three prepared patches.
        assertEquals(3, (int) edt(() -> available.getRowCount()));
        edt(() -> {
            int row = 0;
            // Column 1 holds the patch name; the loop finds the AB_UTIL5000_v2r0 row whatever
            // order the table uses.
            while (!String.valueOf(available.getValueAt(row, 1)).contains("AB_UTIL5000_v2r0")) {
                row++;
            }
            available.setRowSelectionInterval(row, row);
            // In one event-thread task, > moves the selected patch to the node's list, Save writes
            // the node file and Close shuts the dialog.
            button(dialog[0], ">").doClick();
            button(dialog[0], Translator.translate("SAVE")).doClick();
            button(dialog[0], Translator.translate("CLOSE")).doClick();
            return null;
        });
        // The node file is named after the local host and lies in patchdefaults, next to the
        // patches.
        Path node = patches.resolve("patchdefaults/" + InetAddress.getLocalHost().getHostName());
        // It must hold exactly one line: the host name, UNPATCH and the patch name.
        assertEquals(List.of(node.getFileName() + " UNPATCH AB_UTIL5000_v2r0"), Files.readAllLines(node));
    }

    /** A patch added while the filter text narrows the list is the one selected in the list. Needs $alt_root. */
    @Test
    void patchManagementAddsTheSelectedPatchOfTheFilteredList() throws Exception {
        Path patches = levelPatches();
        Path node = patches.resolve("patchdefaults/" + InetAddress.getLocalHost().getHostName());
        // Removes a node file left by an earlier test, so the single-line check starts from
        // nothing.
        Files.deleteIfExists(node);
        JMenu admin = start(dir).getJMenuBar().getMenu(3);
        JMenuItem item = (JMenuItem) admin.getMenuComponent(admin.getMenuComponentCount() - 1);
        SwingUtilities.invokeLater(item::doClick);
        Dialog d = dialog(item.getText().replace("...", ""));
        edt(() -> {
            // The filter UTIL leaves one of the three patches visible, so row 0 of the filtered
            // table is AB_UTIL5000_v2r0; the node file must name that patch, not row 0 of the
            // unfiltered list.
            find(d, JTextField.class).setText("UTIL");
            JTable available = find(d, JTable.class);
            assertEquals(1, available.getRowCount());
            available.setRowSelectionInterval(0, 0);
            button(d, ">").doClick();
            button(d, Translator.translate("SAVE")).doClick();
            button(d, Translator.translate("CLOSE")).doClick();
            return null;
        });
        assertEquals(List.of(node.getFileName() + " UNPATCH AB_UTIL5000_v2r0"), Files.readAllLines(node));
    }

    /** Three patches of level 5000 under $alt_root/lv5000/patch, the folder returned; the test is skipped without $alt_root. */
    private static Path levelPatches() throws IOException {
        // assumeTrue ends the test as skipped, not failed, when $alt_root is unset.
        assumeTrue(System.getenv("alt_root") != null, "needs $alt_root");
        Path patches = Path.of(System.getenv("alt_root"), "lv5000", "patch");
        for (String patch : List.of("AB_CORE5000_v1r1", "AB_CORE5000_v1r2", "AB_UTIL5000_v2r0")) {
            // Each patch folder gets Info/Summary with its Name, Level 5000 and a Description;
            // createDirectories accepts folders that already exist, so reruns work.
            Files.createDirectories(patches.resolve(patch + "/Info"));
            Files.writeString(patches.resolve(patch + "/Info/Summary"), "Name: " + patch + "\nLevel: 5000\nDescription: fix\n");
        }
        return patches;
    }

    /** Admin > Patch management logs a folder that is no patch once, and not the patchdefaults folder Save writes to. Needs $alt_root. */
    @Test
    void patchManagementLogsOtherFoldersOnce() throws Exception {
        assumeTrue(System.getenv("alt_root") != null, "needs $alt_root");
        // misc sits among the patch folders but does not follow the patch naming.
        Files.createDirectories(Path.of(System.getenv("alt_root"), "lv5000", "patch", "misc"));
        JMenu admin = start(dir).getJMenuBar().getMenu(3);
        JMenuItem item = (JMenuItem) admin.getMenuComponent(admin.getMenuComponentCount() - 1);
        SwingUtilities.invokeLater(item::doClick);
        Dialog d = dialog(item.getText().replace("...", ""));
        JTextArea log = edt(() -> find(d, JTextArea.class));
        await(() -> log.getText().contains("misc"));
        // Only the log lines about misc or patchdefaults are kept, and they must be exactly the
        // one misc warning: a second misc line or any patchdefaults line fails the check.
        assertEquals(List.of("misc doesn't follow the naming convention for GCT4100/5000 patches"),
            edt(() -> List.of(log.getText().split("\n")).stream().filter(l -> l.startsWith("misc ") || l.startsWith("patchdefaults ")).toList()));
        edt(() -> {
            button(d, Translator.translate("CLOSE")).doClick();
            return null;
        });
    }

    /** The dependency editor's dialog once its back-end has read the parents (Run enabled), else null. */
    static JDialog dependencyEditor() {
        for (Window w : Window.getWindows()) {
            // Called from await conditions and event-thread tasks: a showing editor whose Run
            // button is still disabled counts as not ready and gives null.
            if (w instanceof JDialog && w.isShowing() && Translator.translate("DEPENDENCY_EDITOR").equals(((JDialog) w).getTitle())
                && button(w, Translator.translate("RUN")).isEnabled()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /**
     * -DprojectName opens the project's stores ($proj_root/NAME/.gvtProject) beside the folder; on a
     * held job of the project, run by the cluster stand-in, the dependency editor sets a parent that it
     * reads back when opened again, and Release runs the job.
     */
    @Test
    void projectStoresAndDependencyEditor() throws Exception {
        // A new project name for each run.
        String name = "p" + System.nanoTime();
        // toRealPath gives the folder's real path, which is written as Home and used for the job
        // paths.
        Path project = Files.createDirectories(dir.resolve("projects/" + name)).toRealPath();
        Files.writeString(project.resolve(".gvtProject"), "Home: " + project + "\nProject: " + name + "\n");
        Files.writeString(project.resolve("a.job"), "true\n");
        Files.writeString(project.resolve("b.job"), "touch b.ran\n");
        String gdksub = new File("stubs/cluster/gdksub").getAbsolutePath();
        // a.job is submitted to run; b.job is submitted with -hold, so it stays held, can get a
        // parent and is released later.
        assertEquals(0, new ProcessBuilder(gdksub, project.resolve("a.job").toString(), "-p", name).start().waitFor());
        assertEquals(0, new ProcessBuilder(gdksub, project.resolve("b.job").toString(), "-p", name, "-hold").start().waitFor());
        Files.createDirectories(dir.resolve("site"));
        // JMFetcher.conf names this host as GDK_LOGGER, and APPLISITE points the program at this
        // site folder.
        Files.write(dir.resolve("site/JMFetcher.conf"), List.of("GDK_LOGGER=" + InetAddress.getLocalHost().getHostName()));
        System.setProperty("APPLISITE", dir.resolve("site").toString());
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", name);
        try {
            MainWindow window = start(dir);
            DataBoardContainer boards = find(window, DataBoardContainer.class);
            int tab = edt(() -> boards.indexOfTab(name));
            // The project's tab comes after the folder's board, so its index is above 0.
            assertTrue(tab > 0);
            DataBoard board = edt(() -> {
                boards.setSelectedIndex(tab);
                return boards.getSelectedBoard();
            });
            await(() -> names(board).contains("b.job"));
            select(board, "b.job");
            JMenuItem editor = popupItem(board, Translator.translate("DEPENDENCY"), Translator.translate("DEPENDENCY_EDITOR"));
            click(editor);
            await(() -> dependencyEditor() != null);
            edt(() -> {
                JDialog w = dependencyEditor();
                JTable jobs = find(w, JTable.class);
                // Row 0 of the jobs table is the selected b.job; putting a.job's JobBean in the
                // reorderable list makes it b.job's parent, and Run applies the change.
                assertTrue(String.valueOf(jobs.getValueAt(0, 0)).contains("b.job"));
                jobs.setRowSelectionInterval(0, 0);
                for (JobBean job : ((DependencyModel) jobs.getModel()).getAllJobs()) {
                    if (job.getFilePath().endsWith("a.job")) {
                        ((DefaultListModel<Object>) find(w, ReorderableJList.class).getModel()).addElement(job);
                    }
                }
                button(w, Translator.translate("RUN")).doClick();
                return null;
            });
            // The change is done once the editor's console frame shows DONE.
            await(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (f.isShowing() && Translator.translate("DEPENDENCY_EDITOR_CONSOLE").equals(f.getTitle())) {
                        return find(f, JTextPane.class).getText().contains("DONE.");
                    }
                }
                return false;
            });
            // Opening the editor again must read back a.job in column 1 of row 0, the saved
            // parent.
            click(editor);
            await(() -> dependencyEditor() != null
                && String.valueOf(find(dependencyEditor(), JTable.class).getValueAt(0, 1)).contains("a.job"));
            // Release lets the held b.job run; the b.ran file it touches proves it ran.
            click(popupItem(board, Translator.translate("DEPENDENCY"), Translator.translate("RELEASE")));
            await(() -> Files.exists(project.resolve("b.ran")));
        } finally {
            // Cleared in finally whatever the outcome; closeAll does not clear APPLISITE.
            for (String key : List.of("APPLISITE", "proj_root", "projectName")) {
                System.clearProperty(key);
            }
        }
    }

    /** Dependency > Release on a job of the project that is not held shows the job manager's refusal. */
    @Test
    void releaseOfAJobNotHeldIsShown() throws Exception {
        String name = "r" + System.nanoTime();
        Path project = Files.createDirectories(dir.resolve("projects/" + name)).toRealPath();
        // This .gvtProject has only a Home line.
        Files.writeString(project.resolve(".gvtProject"), "Home: " + project + "\n");
        Files.writeString(project.resolve("a.job"), "true\n");
        // Submitted without -hold, so the job is not held when Release is pressed.
        assertEquals(0, new ProcessBuilder(new File("stubs/cluster/gdksub").getAbsolutePath(), project.resolve("a.job").toString(), "-p", name).start().waitFor());
        Files.write(Files.createDirectories(dir.resolve("site")).resolve("JMFetcher.conf"), List.of("GDK_LOGGER=" + InetAddress.getLocalHost().getHostName()));
        System.setProperty("APPLISITE", dir.resolve("site").toString());
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", name);
        try {
            DataBoardContainer boards = find(start(dir), DataBoardContainer.class);
            DataBoard board = edt(() -> {
                boards.setSelectedIndex(boards.indexOfTab(name));
                return boards.getSelectedBoard();
            });
            await(() -> names(board).contains("a.job"));
            select(board, "a.job");
            // press and not click, because the refusal opens a modal error dialog.
            press(popupItem(board, Translator.translate("DEPENDENCY"), Translator.translate("RELEASE")));
            Dialog error = dialog(Translator.translate("ERROR"));
            // Only the "is not held" part of the job manager's message is checked.
            await(() -> all(error).stream().anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().contains("is not held")));
        } finally {
            System.clearProperty("APPLISITE");
        }
    }

    /** A project whose .gvtProject names no XPS project (as the README's create-project.groovy writes it) opens its Home board. */
    @Test
    void projectWithoutXpsProject() throws Exception {
        Path project = Files.createDirectories(dir.resolve("projects/q/DATA"));
        // resolveSibling puts .gvtProject in projects/q, beside DATA; it has Home and a *DATA
        // entry but no Project line.
        Files.writeString(project.resolveSibling(".gvtProject"), "Home: " + project.getParent() + "\n*DATA: DATA\n");
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", "q");
        DataBoardContainer boards = find(start(dir), DataBoardContainer.class);
        // The test passes once the project's tab shows after the folder's board.
        await(() -> boards.indexOfTab("q") > 0);
    }

    /**
     * Starts the program with the project P1 of the XPS stand-in (its XPS store on config.xps); returns the
     * project's XPS board, selected, once it lists the given number of items.
     */
    static DataBoard xpsBoard(Path dir, int items) throws Exception {
        Path project = Files.createDirectories(dir.resolve("projects/P1"));
        Files.writeString(project.resolve(".gvtProject"), "Home: " + project + "\nProject: P1\n");
        System.setProperty("proj_root", dir.resolve("projects").toString());
        System.setProperty("projectName", "P1");
        DataBoardContainer boards = find(start(dir), DataBoardContainer.class);
        // Selects each tab in turn until one lists exactly the given number of items whose first
        // URI has the scheme Xps, ignoring case; the matching tab stays selected when the wait
        // ends.
        await(() -> {
            for (int i = 0; i < boards.getTabCount(); i++) {
                boards.setSelectedIndex(i);
                List<DataDescription> content = boards.getSelectedBoard().getDataBoardModel().getContentList();
                if (content != null && content.size() == items && "Xps".equalsIgnoreCase(content.get(0).getURI().getScheme())) {
                    return true;
                }
            }
            return false;
        });
        return boards.getSelectedBoard();
    }

    static List<String> versions(DataBoard board) {
        // Reads the content list as it is now, one version per item in list order; the tests call
        // it inside edt or await.
        List<String> versions = new ArrayList<>();
        for (DataDescription d : board.getDataBoardModel().getContentList()) {
            versions.add(d.getVersion());
        }
        return versions;
    }

    /** XpsDataBase answers a listing from its cache for about a second after the last one; a user is slower. */
    static final long CACHE_AGE = 1500;

    /** Types the text in the field and presses Enter. */
    static void type(JTextField field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            // postActionEvent fires the field's action listeners as Enter would.
            field.postActionEvent();
            return null;
        });
    }

    /** The showing dialog whose title starts so. */
    static Dialog dialog(String title) throws Exception {
        // Callers pass translated titles; comparing by prefix also matches titles that have more
        // text after it.
        return dialog(d -> d.getTitle().startsWith(title));
    }

    /** The showing dialog that p takes. */
    static Dialog dialog(Predicate<Dialog> p) throws Exception {
        Dialog[] dialog = new Dialog[1];
        // Polls the showing dialogs until p takes one; when several match, the last in
        // Window.getWindows order is returned.
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && p.test((Dialog) w)) {
                    dialog[0] = (Dialog) w;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** The XPS store of a project opens on the XPS stand-in and lists the project's horizon. Needs PLANNER_TEST_DB_HOST. */
    @Test
    void xpsStoreOfAProject() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            // The saved horizon has version interp and ident top, so the project's XPS board lists
            // one item with that ident.
            xps.saveHorizon(dir, "interp", "top");
            assertEquals("top", xpsBoard(dir, 1).getDataBoardModel().getContentList().get(0).getIdent());
        }
    }

    /** The XPS board's view dialog makes a view of the horizon's time, which the board then lists. */
    @Test
    void createAViewOnTheXpsBoard() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            xps.saveHorizon(dir, "interp", "top");
            DataBoard board = xpsBoard(dir, 1);
            // The view button is found by its translated tooltip.
            JButton create = edt(() -> (JButton) all((Container) board.getGUI()).stream().filter(c -> c instanceof JButton
                && Translator.translate("CREATING_A_VIEW").equals(((JButton) c).getToolTipText())).findFirst().get());
            SwingUtilities.invokeLater(create::doClick);
            CreateXpsViewDialog d = (CreateXpsViewDialog) dialog(Translator.translate("TITLE_XPS_CREATE_VIEW"));
            edt(() -> {
                // The first type and the first tree row choose what goes to the preselection.
                d.getTypeCombo().setSelectedIndex(0);
                find(d, JXTree.class).setSelectionRow(0);
                return null;
            });
            click(d.getToPreselectionButton());
            edt(() -> {
                d.getViewTypeCombo().setSelectedItem("Horizons");
                d.getPreselectionTree().expandAll();
                // Expands the preselection tree and picks its last row for a Horizons view named
                // vw1.
                d.getPreselectionTree().setSelectionRow(d.getPreselectionTree().getRowCount() - 1);
                d.getViewNameText().setText("vw1");
                return null;
            });
            click(d.getToViewButton());
            // OK is enabled once the view is complete.
            await(() -> button(d, "OK").isEnabled());
            // Waits CACHE_AGE so the listing after OK is not answered from the cached listing
            // taken when the board opened, which lacks vw1.
            Thread.sleep(CACHE_AGE);
            SwingUtilities.invokeLater(button(d, "OK")::doClick);
            await(() -> versions(board).contains("vw1"));
        }
    }

    /** Import from Excel file on the XPS board saves a CSV horizon (typed header) to the project; it reads back. */
    @Test
    void importACsvFileToTheXpsBoard() throws Exception {
        // Each header cell joins with ! a name, Key or Attribute, a short name and a value type;
        // four rows of inline, crossline and time follow, the last with time 230.
        Path csv = Files.writeString(dir.resolve("hz.csv"), "Inline!Key!INL!Integer;Crossline!Key!CRL!Integer;Time!Attribute!TIME!Float\n"
            + "1;10;200\n1;11;210\n2;10;220\n2;11;230\n");
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            xps.saveHorizon(dir, "interp", "top");
            DataBoard board = xpsBoard(dir, 1);
            JMenuItem item = popupItem(board, Translator.translate("IMPORT_EXPORT"), Translator.translate("IMPORT_FROM_EXCEL_FILE"));
            press(item);
            Dialog d = dialog(Translator.translate("IMPORT_EXCEL_FILE_IN"));
            // getClass() == JTextField.class keeps only plain text fields and leaves out
            // subclasses.
            JTextField[] fields = edt(() -> all(d).stream().filter(c -> c.getClass() == JTextField.class).toArray(JTextField[]::new));
            // the file, then the version and ident; the data name follows from the header's type and domain
            type(fields[0], csv.toString());
            // The version and ident fields are third and second from the end.
            type(fields[fields.length - 3], "imp");
            type(fields[fields.length - 2], "hz");
            // Waits for the dialog to fill the last field, the data name, before pressing OK.
            await(() -> !fields[fields.length - 1].getText().isEmpty());
            // As with the view, waits out the listing cache so the new version appears.
            Thread.sleep(CACHE_AGE);
            SwingUtilities.invokeLater(button(d, "OK")::doClick);
            await(() -> versions(board).contains("imp"));
            DataDescription imported = edt(() -> board.getDataBoardModel().getContentList().stream()
                .filter(c -> "imp".equals(c.getVersion())).findFirst().get());
            SampleSetData data = new SampleSetData(imported.getURI());
            data.loadData();
            // Sample 3 of buffer 0 is the fourth row's time, 230.
            assertEquals(230f, data.getSample().getBufferSet().getBuffer(0).getFloat(3));
        }
    }

    /** Tools > Parameters viewer on a 3D geometry (SGD) of the XPS board saves the edited parameter. */
    @Test
    void parametersOfAGridOnTheXpsBoard() throws Exception {
        try (XpsStandIn xps = new XpsStandIn(dir.resolve("xpsroot"))) {
            xps.saveHorizon(dir, "interp", "top");
            // The URI names project P1, ident survey and version g1 of type SGD; saving the
            // parameter set there adds a second item to the board, hence xpsBoard(dir, 2).
            URI uri = new URI("Xps://localhost?P1:survey:g1:SGD:SGD#survey:ANY:SGD");
            ParameterSet grid = new ParameterSet();
            grid.setParameter("DX", 25f);
            // DX is stored as a float and LINL as an integer; LINL is the parameter edited below.
            grid.setParameter("LINL", 200);
            ((ParameterSetWriter) IOBuilder.instance().getWriter(uri)).dumpParameters(grid);
            DataBoard board = xpsBoard(dir, 2);
            edt(() -> {
                // Selects the grid, the item of version g1, so Parameters viewer opens on it.
                board.setSelection(List.of(board.getDataBoardModel().getContentList().stream()
                    .filter(c -> "g1".equals(c.getVersion())).findFirst().get()));
                return null;
            });
            Window window = SwingUtilities.getWindowAncestor(board.getGUI());
            press(toolsItem(window, "PARAMETERS_VIEWER"));
            Dialog d = dialog(Translator.translate("PARAMETERS_VIEWER"));
            JTextField linl = edt(() -> {
                List<Component> parts = all(d);
                int label = 0;
                // Finds the position of the LINL label in all's order, then takes the first text
                // field after it as LINL's field.
                while (!(parts.get(label) instanceof JLabel && "LINL".equals(((JLabel) parts.get(label)).getText()))) {
                    label++;
                }
                return (JTextField) parts.stream().skip(label).filter(c -> c instanceof JTextField).findFirst().get();
            });
            // Sets 250 and fires Enter so the field commits the value before OK.
            type(linl, "250");
            SwingUtilities.invokeLater(button(d, "OK")::doClick);
            // The dialog closing marks the end of the save; the value is then read back through a
            // reader for the same URI.
            await(() -> !d.isShowing());
            assertEquals(250, ((ParameterSetReader) IOBuilder.instance().getReader(uri)).loadParameters().getParameter("LINL"));
        }
    }
}
