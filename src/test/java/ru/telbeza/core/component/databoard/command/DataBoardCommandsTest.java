/*
 * Drives the data board's menu command builders against real temporary directories, building and
 * running each command in a board context the way the application menu does. One application is
 * started once for the whole class, and its context is the parent of a fresh board context in
 * every test. Swing work goes through edt, which runs a callable on the event thread and rethrows
 * its exception on the caller. await polls a condition there, and the class timeout ends any wait
 * that never comes true. Dialogs a command opens are answered by a thread started before the
 * command runs. Board contents are compared by file name only.
 */
package ru.telbeza.core.component.databoard.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.application.geopad.DataBoardContainer;
import ru.telbeza.core.application.geopad.Geopad;
import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DndDataProvider;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.implementations.DefaultIOExecutorProvider;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.common.property.BindingI;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/**
 * The commands of the data board menu on a local directory, built and run in the board context as
 * the main window's menu does.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class DataBoardCommandsTest {

    /**
     * Shared by every test of the class and used as the configuration root before the application
     * starts.
     */
    @TempDir
    static Path settings;

    /**
     * A fresh, empty directory for each test.
     */
    @TempDir
    Path dir;

    /**
     * The context of the single application started in start; each board context cascades from it,
     * so associations added to it are seen by the boards.
     */
    static ContextI host;

    @BeforeAll
    static void start() {
        // This comes first so that the configuration root already points into the class's
        // temporary directory when the application is created and run.
        IOConfigBuilder.instance().setRoot(settings.toString());
        Geopad application = new Geopad();
        application.run();
        host = application.getContext();
    }

    /** Opens a board on dir as the main window does. */
    DataBoard open(Path where) throws Exception {
        // Any exception reported through the context is rethrown as an AssertionError, so a
        // failing command fails the test.
        CascadedContext context = new CascadedContext(host) {
            @Override
            public void handleException(CommandI command, Throwable cause) {
                throw new AssertionError(cause);
            }
        };
        DeleteTrash trash = new DeleteTrash(null, new BindingI<Boolean>() {
            public void setValue(Boolean value) {
            }

            public Boolean getValue() {
                return Boolean.FALSE;
            }
        });
        DataBoardContainer boards = new DataBoardContainer(context, new ArrayList<>(), trash);
        // The board manager's drag-and-drop provider is made the DndDataProviderI input, so a test
        // can read it back from the board context and fill it before a copy or move.
        context.registerInput(DndDataProviderI.class, boards.getDataBoardManager().getDndDataProvider());
        return edt(() -> boards.open(where.toFile()));
    }

    /**
     * The result and any Exception, checked or runtime, leave the Runnable through one-element
     * arrays and are rethrown on the calling thread. An Error such as a failed assertion is not
     * caught here, so invokeAndWait reports it as an InvocationTargetException.
     */
    public static <T> T edt(Callable<T> call) throws Exception {
        Object[] out = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) out[0];
        return t;
    }

    /**
     * Has no deadline of its own: it checks the condition on the event thread every 50 ms until it
     * holds, and only the class timeout ends the wait.
     */
    public static void await(BooleanSupplier condition) throws Exception {
        while (!edt(() -> condition.getAsBoolean())) {
            Thread.sleep(50);
        }
    }

    /**
     * A null content list, meaning the board has not loaded yet, gives an empty list. Files and
     * directories alike are named by the last segment of their URI path, so a subdirectory shows
     * up as "sub".
     */
    public static List<String> names(DataBoard board) {
        List<String> names = new ArrayList<>();
        List<DataDescription> content = board.getDataBoardModel().getContentList();
        if (content != null) {
            for (DataDescription d : content) {
                names.add(new File(d.getURI().getPath()).getName());
            }
        }
        return names;
    }

    /**
     * The selection follows the order of the board's content list, not the order of the names
     * given. A name not on the board is simply left out.
     */
    public static void select(DataBoard board, String... names) throws Exception {
        edt(() -> {
            List<DataDescription> selection = new ArrayList<>();
            for (DataDescription d : board.getDataBoardModel().getContentList()) {
                if (List.of(names).contains(new File(d.getURI().getPath()).getName())) {
                    selection.add(d);
                }
            }
            board.setSelection(selection);
            return null;
        });
    }

    /**
     * Asserts that the builder applies to the board context and uses its label as the message.
     * This happens on the event thread, so a failure surfaces as an InvocationTargetException from
     * invokeAndWait.
     */
    static Status run(CommandBuilder builder, DataBoard board) throws Exception {
        return edt(() -> {
            ContextI context = board.getDataBoardContext();
            assertTrue(builder.isApplicableTo(context), builder.getLabel());
            CommandI command = builder.buildCommand(context);
            return command.execute();
        });
    }


    /**
     * Answers the next dialog that shows up: types the text (if any) in its first text field, then
     * presses its OK button.
     */
    static Thread answer(String text) {
        // Checks every 100 ms for a showing dialog. It fills the first text field found
        // depth-first and clicks the first showing button whose text is OK in any case. After one
        // click the thread ends, so each call answers a single dialog. If find finds no text
        // field, the thread dies with an IllegalStateException and the test can only end by its
        // timeout.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    boolean done = edt(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof Dialog && w.isShowing()) {
                                if (text != null) {
                                    find(w, JTextField.class).setText(text);
                                }
                                for (Component c : all(w)) {
                                    if (c instanceof JButton && "OK".equalsIgnoreCase(((JButton) c).getText())
                                        && c.isShowing()) {
                                        ((JButton) c).doClick();
                                        return true;
                                    }
                                }
                            }
                        }
                        return false;
                    });
                    if (done) {
                        return;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "dialog answer");
        // As a daemon, a thread whose dialog never appears does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Depth-first, parents before their children. The root itself is not included.
     */
    public static List<Component> all(Container root) {
        List<Component> list = new ArrayList<>();
        for (Component c : root.getComponents()) {
            list.add(c);
            if (c instanceof Container) {
                list.addAll(all((Container) c));
            }
        }
        return list;
    }

    /**
     * Returns the first match in the order of all. If there is none, it throws instead of
     * returning null.
     */
    public static <C> C find(Container root, Class<C> type) {
        for (Component c : all(root)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " in " + root);
    }

    static URI uri(Path file) {
        return file.toUri();
    }

    @Test
    void refreshAndCd() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        Files.createDirectory(dir.resolve("sub"));
        Files.write(dir.resolve("sub/b.txt"), "y".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.txt"));
        // Written after the first listing has shown a.txt, so c.txt can only appear through the
        // refresh.
        Files.write(dir.resolve("c.txt"), "z".getBytes());
        RefreshCommandBuilder refresh = new RefreshCommandBuilder();
        assertNotEquals(new CdCommandBuilder().getLabel(), refresh.getLabel());
        assertFalse(run(refresh, board).hasFailed());
        await(() -> names(board).contains("c.txt"));

        // sub is the only directory here. Changing into it must leave exactly its one file on the
        // board.
        select(board, "sub");
        assertEquals(1, board.getSelectedData().size());
        assertFalse(run(new CdCommandBuilder(), board).hasFailed());
        await(() -> names(board).contains("b.txt"));
        assertEquals(List.of("b.txt"), names(board));
    }

    /** A source committed again tells its observers of it, and of a content change of its database once. */
    @Test
    void aRecommittedSourceTellsItsObserversOnce() throws Exception {
        DataBoard board = open(dir);
        DBDataSource source = (DBDataSource) board.getDataBoardModel().getDataSource();
        List<Object> told = new ArrayList<>();
        edt(() -> {
            // The observer is added and both notifications are sent within one event-thread call.
            // invokeAndWait makes the list safe to read on the test thread afterwards. Exactly two
            // messages are expected, in this order: one for the commit and one for the content
            // change.
            source.addObserver((o, arg) -> told.add(arg));
            source.commitConfig();
            source.getDataBase().notifyContentHasChanged();
            return null;
        });
        assertEquals(List.of("Source configuration has changed", "Source content has changed"), told);
    }

    @Test
    void newDirectoryAndEmptyFile() throws Exception {
        DataBoard board = open(dir);
        // The directory is empty, so there is no name to wait for. A non-null content list marks
        // the first load.
        await(() -> board.getDataBoardModel().getContentList() != null);
        // The test relies on the first builder making a directory and the second making an empty
        // file, as the assertions on the disk show.
        CommandBuilder[] builders = new NewMenuBuilder().getCommandBuilders(board.getDataBoardContext());
        // Started before run, because run blocks in invokeAndWait until the command returns.
        answer("d");
        assertFalse(run(builders[0], board).hasFailed());
        answer("e.txt");
        assertFalse(run(builders[1], board).hasFailed());
        assertTrue(Files.isDirectory(dir.resolve("d")));
        assertTrue(Files.isRegularFile(dir.resolve("e.txt")));
        await(() -> names(board).containsAll(List.of("d", "e.txt")));
    }

    /** A new file named as an existing one is refused, and its undo leaves the existing file. */
    @Test
    void undoOfARefusedNewFileKeepsTheExistingFile() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.txt"));
        CommandBuilder newFile = new NewMenuBuilder().getCommandBuilders(board.getDataBoardContext())[1];
        CommandI command = edt(() -> newFile.buildCommand(board.getDataBoardContext()));
        Thread name = answer("a.txt");
        // The second answer starts only after the name dialog is done. Otherwise its thread, which
        // types nothing, could click OK on the name dialog first.
        new Thread(() -> {
            try {
                name.join();
                answer(null);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        // The refused command still must not report failure, and its undo must leave the existing
        // file's content "x" intact.
        assertFalse(edt(command::execute).hasFailed());
        edt(command::undo);
        assertEquals("x", Files.readString(dir.resolve("a.txt")));
    }

    @Test
    void rename() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.txt"));
        select(board, "a.txt");
        answer("b.txt");
        assertFalse(run(new RenameCommandBuilder(), board).hasFailed());
        assertEquals("x", Files.readString(dir.resolve("b.txt")));
        assertFalse(Files.exists(dir.resolve("a.txt")));
        await(() -> names(board).equals(List.of("b.txt")));
    }

    @Test
    void duplicate() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.txt"));
        select(board, "a.txt");
        // No text is typed: OK accepts the offered name, and the copy is expected to be "a" plus
        // "_copy_1", with the ".txt" extension kept.
        answer(null);
        assertFalse(run(new DuplicateCommandBuilder(), board).hasFailed());
        await(() -> names(board).contains("a_copy_1.txt"));
        assertEquals("x", Files.readString(dir.resolve("a_copy_1.txt")));
    }

    @Test
    void dropCopiesOrMovesIntoTheBoard() throws Exception {
        Path from = Files.createDirectory(dir.resolve("from"));
        Path to = Files.createDirectory(dir.resolve("to"));
        Files.write(from.resolve("a.txt"), "x".getBytes());
        Files.write(from.resolve("b.txt"), "y".getBytes());
        DataBoard board = open(to);
        await(() -> board.getDataBoardModel().getContentList() != null);
        // The input is fetched as a raw DndDataProviderI and cast to the concrete provider to set
        // the dragged data as URI strings. A copy leaves the source file in place; a move removes
        // it.
        DndDataProviderI<String[]> dnd = board.getDataBoardContext().getInput(DndDataProviderI.class);
        ((DndDataProvider) dnd).setDndData(new String[] {uri(from.resolve("a.txt")).toString()});
        assertFalse(run(new DataCopyCommandBuilder(), board).hasFailed());
        await(() -> names(board).contains("a.txt"));
        assertTrue(Files.exists(from.resolve("a.txt")));

        ((DndDataProvider) dnd).setDndData(new String[] {uri(from.resolve("b.txt")).toString()});
        assertFalse(run(new DataMoveCommandBuilder(), board).hasFailed());
        await(() -> names(board).contains("b.txt"));
        assertFalse(Files.exists(from.resolve("b.txt")));
        assertEquals("y", Files.readString(to.resolve("b.txt")));
    }

    @Test
    void pasteTheClipboard() throws Exception {
        Path from = Files.createDirectory(dir.resolve("from"));
        Path to = Files.createDirectory(dir.resolve("to"));
        Files.write(from.resolve("a.txt"), "x".getBytes());
        DataBoard board = open(to);
        await(() -> board.getDataBoardModel().getContentList() != null);
        // The file is put on the system clipboard as its URI in plain text.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(uri(from.resolve("a.txt")).toString()), null);
        assertFalse(run(new PasteCommandBuilder(), board).hasFailed());
        await(() -> names(board).contains("a.txt"));
        assertEquals("x", Files.readString(to.resolve("a.txt")));
    }

    @Test
    void moveToTrashThenDelete() throws Exception {
        Files.write(dir.resolve("a.txt"), "x".getBytes());
        Files.write(dir.resolve("b.txt"), "y".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("b.txt"));
        select(board, "a.txt");
        // The list reference is kept so the wait below compares by identity. a.txt stays on disk,
        // so there is no vanishing name to wait for, only the model replacing its list.
        List<DataDescription> before = board.getDataBoardModel().getContentList();
        assertFalse(run(new MoveToTrashCommandBuilder(), board).hasFailed());
        // Moving to the trash records the file's URI and leaves the file itself on disk, as the
        // next checks show.
        assertEquals(List.of(uri(dir.resolve("a.txt"))), board.getTrash().getTrashContent());
        await(() -> board.getDataBoardModel().getContentList() != before);
        assertTrue(Files.exists(dir.resolve("a.txt")));

        select(board, "b.txt");
        // The delete's dialog is confirmed with OK, after which the file must be gone from the
        // disk and from the board.
        answer(null);
        assertFalse(run(new DeleteCommandBuilder(), board).hasFailed());
        await(() -> !Files.exists(dir.resolve("b.txt")));
        await(() -> !names(board).contains("b.txt"));
    }

    /** A command of the associations: it records the data it was built on. */
    public static class Recorder extends CommandBuilder {
        /**
         * Holds the URIs of every executed command built by this builder, in order, across all
         * executions.
         */
        public final List<URI> opened = new ArrayList<>();

        public Recorder(String label) {
            setLabel(label);
        }

        /**
         * Applies only when the context has a URI input.
         */
        public boolean isApplicableTo(ContextI context) {
            return context.getInput(URI.class) != null;
        }

        /** The data the command is built on: its URI. */
        protected List<URI> data(ContextI context) {
            // List.of rejects null, so a context without a URI input makes buildCommand throw.
            return List.of(context.getInput(URI.class));
        }

        public CommandI buildCommand(ContextI context) {
            // The data is taken when the command is built, so execute records the URI the context
            // held at that moment.
            List<URI> data = data(context);
            return new CommandI() {
                public Status execute() {
                    opened.addAll(data);
                    return Status.fromSuccess();
                }

                public boolean isUndoable() {
                    return false;
                }

                public Status undo() {
                    return null;
                }

                public Object[] getInput() {
                    return null;
                }

                public Object getOutput() {
                    return null;
                }
            };
        }

        public javax.swing.KeyStroke getKeyStroke() {
            return null;
        }
    }

    @Test
    void openAndOpenWithTheAssociatedCommands() throws Exception {
        Files.write(dir.resolve("a.csv"), "a;b\n1;2\n".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.csv"));
        select(board, "a.csv");
        URI uri = uri(dir.resolve("a.csv"));
        // The association key is the protocol for the URI's scheme plus the format derived from
        // the URI.
        IOProtocol file = IOBuilder.instance().getProtocol(uri.getScheme());
        IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);
        Recorder first = new Recorder("first");
        Recorder second = new Recorder("second");
        CommandAssociationConfig associations = host.getInput(CommandAssociationConfig.class);
        // Both recorders are registered for the key, the first one first.
        assertTrue(associations.addAssociation(file, format, new ArrayList<>(List.of(first, second))).isOK());
        try {
            // The default open is expected to run the first associated command only, on the
            // selected file.
            assertFalse(run(new DefaultOpenCommandBuilder(), board).hasFailed());
            assertEquals(List.of(uri), first.opened);

            CommandBuilder[] openWith = new OpenWithMenuItemBuilder().getCommandBuilders(board.getDataBoardContext());
            // Open-with must offer the same builder instances, in the registered order.
            assertEquals(List.of(first, second), List.of(openWith));
            assertFalse(run(openWith[1], board).hasFailed());
            assertEquals(List.of(uri), second.opened);
        } finally {
            // Removed in finally because the host context, and so its associations, is shared by
            // all tests of the class.
            associations.removeAssociation(new CommandAssociationConfig.AssociationKey(file, format));
        }
    }

    /** Two loads submitted at once while the I/O pool is one worker below its maximum both run. */
    @Test
    void twoLoadsSubmittedAtOnceBelowThePoolLimitBothRun() throws Exception {
        // Work for the "file" pool is submitted directly, without a board.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) new DefaultIOExecutorProvider().getExecutorService("file");
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        // Each load blocks until the latch is released, so every worker it lands on stays busy.
        Runnable load = () -> {
            try {
                release.await();
                ran.incrementAndGet();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        try {
            // This occupies maximum minus one workers, waiting after each submission until it is
            // active. For a maximum of 4, three workers end up busy.
            for (int i = 1; i < pool.getMaximumPoolSize(); i++) {
                pool.execute(load);
                int busy = i;
                await(() -> pool.getActiveCount() == busy);
            }
            // The second load comes while the worker for the first one is being made.
            synchronized (pool.getThreadFactory()) {
                // This execute runs on its own thread. It is expected to block on the factory's
                // monitor, which the test thread holds, while its worker is being made.
                Thread first = new Thread(() -> pool.execute(load));
                first.start();
                await(() -> first.getState() == Thread.State.BLOCKED);
                // Submitted from the thread that holds the monitor, while the first submission is
                // still stuck.
                pool.execute(load);
            }
        } finally {
            // The latch is released in finally so that the blocked workers end even when a step
            // above fails.
            release.countDown();
        }
        // The busy loads plus the two submitted at once: with a maximum of 4, that is 3 + 2 = 5
        // runs.
        await(() -> ran.get() == pool.getMaximumPoolSize() + 1);
        pool.shutdown();
    }

    /** The Properties command shows the properties of the board's selection. */
    @Test
    void propertiesOfTheSelection() throws Exception {
        Files.write(dir.resolve("a.txt"), "hello".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("a.txt"));
        select(board, "a.txt");
        edt(() -> {
            // The board reports a selection made by a click, when the button is released.
            JTable table = find((Container) board.getGUI(), JTable.class);
            // A single left-button release at (5, 5) in the board's table.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertFalse(run(new PropertiesCommandBuilder(), board).hasFailed());
        List<Window> shown = new ArrayList<>();
        // The list of showing dialogs is rebuilt on each poll, so only the windows from the
        // successful poll are disposed. The wait ends when a text component shows the file's
        // absolute path.
        await(() -> {
            shown.clear();
            List<String> texts = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    shown.add(w);
                    for (Component c : all(w)) {
                        if (c instanceof JTextComponent) {
                            texts.add(((JTextComponent) c).getText());
                        }
                    }
                }
            }
            return texts.contains(dir.resolve("a.txt").toString());
        });
        edt(() -> {
            shown.forEach(Window::dispose);
            return null;
        });
    }

    /** A CSV file's structure, in its properties, gives no type name as the minimum or maximum of its columns. */
    @Test
    void theStructureOfACsvFileShowsNoTypeAsMinimumOrMaximum() throws Exception {
        // Two numeric columns in semicolon-separated form, with a header line.
        Files.write(dir.resolve("t.csv"), "depth;amp\n1.5;10\n2.5;20\n".getBytes());
        DataBoard board = open(dir);
        await(() -> names(board).contains("t.csv"));
        select(board, "t.csv");
        edt(() -> {
            JTable table = find((Container) board.getGUI(), JTable.class);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertFalse(run(new PropertiesCommandBuilder(), board).hasFailed());
        JTable[] structure = new JTable[1];
        // The structure table is picked out as one with five columns, "Minimum" as its fourth, and
        // at least one row. If several match, the last one found is kept.
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    for (Component c : all(w)) {
                        if (c instanceof JTable && ((JTable) c).getColumnCount() == 5
                                && "Minimum".equals(((JTable) c).getColumnName(3)) && ((JTable) c).getRowCount() > 0) {
                            structure[0] = (JTable) c;
                        }
                    }
                }
            }
            return structure[0] != null;
        });
        SpreadSheetTableModel shown = (SpreadSheetTableModel) structure[0].getModel();
        // Row 0 describes the first column, "depth". Its cells in columns 3 and 4 must be null
        // rather than a type name.
        assertEquals(Arrays.asList("depth", null, null),
                edt(() -> Arrays.asList(shown.getDataValueAt(0, 0), shown.getDataValueAt(0, 3), shown.getDataValueAt(0, 4))));
        edt(() -> {
            SwingUtilities.getWindowAncestor(structure[0]).dispose();
            return null;
        });
    }
}
