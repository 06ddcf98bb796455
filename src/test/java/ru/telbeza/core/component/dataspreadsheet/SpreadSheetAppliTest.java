/*
 * Drives the spreadsheet application from end to end through its real frame. Each test writes CSV
 * text into the JUnit temporary folder, opens it with SpreadSheetAppli, and then works on the
 * table model, the sort, the find/replace dialog or the File menu. Afterwards it checks the data
 * model, the view or the files written. The helpers locate Swing parts: showing picks a visible
 * window of a type, inside walks a component tree, holding picks the showing window that contains
 * a matching component, and await polls until a condition holds. Menu clicks that open dialogs are
 * posted with invokeLater, and the test thread then polls for the window they bring up.
 */
package ru.telbeza.core.component.dataspreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.component.spreadsheet.standardtoolbar.expression.ExpressionOptionCtrlTest.column;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.sort.SortCtrl;
import ru.telbeza.core.component.spreadsheet.sort.SortTableModel;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.FindReplaceDialog;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbarPanel;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.app.ApplicationService;
import ru.telbeza.utils.Translator;

/**
 * Opening a file as the spreadsheet does for its arguments. The application builds its frame, so this needs a display
 * (CI runs the tests under Xvfb). An error dialog would wait for a click: the timeout ends such a run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SpreadSheetAppliTest {

    /**
     * JUnit gives each test a fresh folder, so the t.csv written by one test never leaks into
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void aCsvFileEndsUpInTheTable() throws IOException {
        Path csv = dir.resolve("t.csv");
        // The first line is the header and ';' separates fields, giving 2 data rows of 3 columns;
        // numeric fields come back as Float, hence 6f below.
        Files.write(csv, "a;b;c\n1;2;3\n4;5;6\n".getBytes(StandardCharsets.UTF_8));

        SpreadSheetAppli appli = new SpreadSheetAppli(csv.toUri());
        try {
            SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
            assertEquals(2, table.getRowCount());
            assertEquals(3, table.getColumnCount());
            assertEquals("c", table.getColumnName(2));
            // Row 1 is "4;5;6", so column 2 of that row holds 6.
            assertEquals(6f, table.getDataValueAt(1, 2));
        } finally {
            // dispose() would unregister the last component, and ApplicationService then ends the JVM
            ((Window) appli.getGUI()).dispose();
        }
    }

    /**
     * The tests read the table right after the constructor returns, so the file has been loaded by
     * then.
     */
    private SpreadSheetAppli open(String csvText) throws IOException {
        Path csv = dir.resolve("t.csv");
        Files.write(csv, csvText.getBytes(StandardCharsets.UTF_8));
        return new SpreadSheetAppli(csv.toUri());
    }

    /**
     * Window.getWindows can still list windows from earlier tests, so only those showing count;
     * the AssertionError fails the test when the expected window never appeared.
     */
    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    void findAndReplaceInASortedViewWriteTheFoundCell() throws IOException {
        SpreadSheetAppli appli = open("a;b\n3;30\n1;10\n2;20\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            // Sort entry 0 is set on column a, ascending, so the view shows 1;10, 2;20, 3;30 while
            // the data model keeps the file order 3;30, 1;10, 2;20.
            Sort sort = new Sort((Window) appli.getGUI(), sheet.getTableModel(), sheet.getAccessor());
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(0, 0, 0);
            ((SortCtrl) sort.getProcessing()).processing();
            ((StandardToolbarPanel) appli.getStandardToolbarPlugin().getGUI()).getFindReplaceButton().doClick();
            // The dialog is already showing when doClick returns, so it can be found at once.
            FindReplaceDialog dialog = showing(FindReplaceDialog.class);

            dialog.getFindButton().doClick();
            // Find with an empty find box only sets this message.
            assertEquals(Translator.translate("ENTER_A_STRING_TO_FIND"), dialog.getMessageLabel().getText());

            dialog.getFindCombobox().setSelectedItem("20");
            dialog.getReplaceCombobox().setSelectedItem("99");
            dialog.getFindButton().doClick();
            dialog.getReplaceButton().doClick();
            DynamicTableModelI data = sheet.getTableModel().getDataModel();
            // In data order column b is 30, 10, 20; the cell holding 20 is data row 2, so only
            // that one becomes 99.
            assertEquals(List.of(30f, 10f, 99f), column(data, 1));

            // from the replaced cell on, the last displayed row holds the cells with a 3
            dialog.getFindCombobox().setSelectedItem("3");
            dialog.getReplaceCombobox().setSelectedItem("4");
            dialog.getReplaceAllButton().doClick();
            // After the replace, the search continues from the displayed row holding 99, and the
            // row shown last is data row 0 (3;30). Both of its cells become 4, so the cell "30" is
            // replaced whole rather than turned into "40".
            assertEquals(List.of(4f, 1f, 2f), column(data, 0));
            assertEquals(List.of(4f, 10f, 99f), column(data, 1));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    @Test
    void replaceWithTextANumberColumnCannotHoldKeepsTheCell() throws IOException {
        SpreadSheetAppli appli = open("a;b\n1;10\n2;20\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            ((StandardToolbarPanel) appli.getStandardToolbarPlugin().getGUI()).getFindReplaceButton().doClick();
            FindReplaceDialog dialog = showing(FindReplaceDialog.class);

            dialog.getFindCombobox().setSelectedItem("20");
            dialog.getReplaceCombobox().setSelectedItem("abc");
            dialog.getFindButton().doClick();
            dialog.getReplaceButton().doClick();
            // Column b holds numbers, so "abc" cannot be stored there and the found cell keeps 20.
            assertEquals(List.of(10f, 20f), column(sheet.getTableModel().getDataModel(), 1));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    @Test
    void findWithNoSelectionTestsTheFirstCellAndARegexIgnoresCase() throws IOException {
        // Only cell (0,0) equals "abc" and only cell (1,1) holds "XYZ", so the selected cell shows
        // which match was found.
        SpreadSheetAppli appli = open("a;b\nabc;p\nq;XYZ\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            ((StandardToolbarPanel) appli.getStandardToolbarPlugin().getGUI()).getFindReplaceButton().doClick();
            FindReplaceDialog dialog = showing(FindReplaceDialog.class);

            dialog.getFindCombobox().setSelectedItem("abc");
            dialog.getFindButton().doClick();
            // An empty message means the search found something.
            assertEquals("", dialog.getMessageLabel().getText());
            assertEquals(List.of(0, 0), List.of(sheet.getAccessor().getSelectedCell().getRow(),
                    sheet.getAccessor().getSelectedCell().getColumn()));

            dialog.getRegexCheck().setSelected(true);
            dialog.getFindCombobox().setSelectedItem("x.z");
            // With the regex box ticked, "x.z" matches the upper-case "XYZ", so matching ignores
            // case.
            dialog.getFindButton().doClick();
            assertEquals("", dialog.getMessageLabel().getText());
            assertEquals(List.of(1, 1), List.of(sheet.getAccessor().getSelectedCell().getRow(),
                    sheet.getAccessor().getSelectedCell().getColumn()));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    @Test
    void aCsvTextColumnIsReadAsText() throws IOException {
        SpreadSheetAppli appli = open("a;name\n1;one\n2;two\n");
        try {
            SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
            // The name column keeps its strings, while column a next to it is still read as Float.
            assertEquals("two", table.getDataValueAt(1, 1));
            assertEquals(2f, table.getDataValueAt(1, 0));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    /** Each column of the sheet as shown: its header, then the name of the data column it shows. */
    private static List<String> columns(SpreadSheet sheet) {
        // Only the JTable whose model is the sheet's own table model is taken, since the sheet's
        // container can hold other tables.
        JTable view = inside((Container) sheet.getGUI(), JTable.class).stream()
                .filter(t -> t.getModel() == sheet.getTableModel()).findFirst().get();
        List<String> columns = new ArrayList<String>();
        for (int i = 0; i < view.getColumnCount(); i++) {
            TableColumn column = view.getColumnModel().getColumn(i);
            // Pairing the header with the name of the model column it points to shows when a view
            // column displays a different data column than its header says.
            columns.add(column.getHeaderValue() + "=" + sheet.getTableModel().getColumnName(column.getModelIndex()));
        }
        return columns;
    }

    /** Deleting the second and fourth columns deletes those; a column inserted with an attribute type shows itself. */
    @Test
    void deletedAndInsertedColumnsAreTheChosenOnes() throws Exception {
        SpreadSheetAppli appli = open("a;b;c;d\n1;2;3;4\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            // Deleting view indexes 1 and 3 removes b and d, leaving a and c, so the value 3 of
            // column c moves to index 1.
            sheet.getTableModel().deleteColumnsAt(new int[] {1, 3});
            assertEquals(List.of("a=a", "c=c"), columns(sheet));
            assertEquals(3f, sheet.getTableModel().getDataValueAt(0, 1));

            // One Float column named from "X" goes in at index 1, and both its header and its data
            // column must read "X3".
            sheet.getTableModel().insertColumnsAt(1, 1, Float.class, "X");
            assertEquals(List.of("a=a", "X3=X3", "c=c"), columns(sheet));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    /**
     * Depth-first search over the whole tree; isInstance also matches subclasses, and the results
     * come in the order the components were added.
     */
    private static <T extends Component> List<T> inside(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(inside((Container) child, type));
            }
        }
        return found;
    }

    /**
     * No limit of its own: a condition that never holds runs until the class timeout ends the
     * test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            Thread.sleep(100);
        }
    }

    @Test
    void fileImportReadsBackAnExportedXls() throws Exception {
        SpreadSheetAppli appli = open("a;b\n1;10\n2;20\n");
        try {
            SpreadSheetAppliModel model = (SpreadSheetAppliModel) appli.getModel();
            Path xls = dir.resolve("e.xls");
            // The loaded data is first written to e.xls, so the import below reads a file produced
            // by this export.
            new SampleSetExporter(null).doExport(model.getCurrentData().getSampleSet(), xls.toUri());

            appli.setVisible(true);
            // The click is posted rather than waited for, so the test thread stays free to poll
            // for the dialog it opens.
            SwingUtilities.invokeLater(() -> ((SpreadSheetAppliFrame) appli.getGUI()).getImportMenuItem().doClick());
            await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof GenericDialog && w.isShowing()));
            GenericDialog dialog = showing(GenericDialog.class);
            // Matching the exact class skips components that merely extend JTextField.
            JTextField file = inside(dialog, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class)
                    .findFirst().get();
            SwingUtilities.invokeAndWait(() -> {
                file.setText(xls.toString());
                // The action event commits the typed path the way Enter would, on the event thread
                // as Swing requires.
                file.postActionEvent();
            });
            SwingUtilities.invokeLater(
                    () -> inside(dialog, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
            // The import has finished once the model's current URI is the xls file; the checks
            // below then read its data.
            await(() -> xls.toUri().equals(model.getCurrentURI()));

            SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
            assertEquals("b", table.getColumnName(1));
            assertEquals(20f, table.getDataValueAt(1, 1));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    /** File > Export writes to a path that holds a space. */
    @Test
    void exportToAPathWithASpace() throws Exception {
        // the export chooser opens in the project folder: here the root of the projects
        System.setProperty("proj_root", dir.toString());
        System.setProperty("projectName", "");
        SpreadSheetAppli appli = open("a;b\n1;10\n");
        try {
            // The space in the file name is the point of this test.
            Path xls = dir.resolve("a b.xls");
            appli.setVisible(true);
            SwingUtilities.invokeLater(() -> ((SpreadSheetAppliFrame) appli.getGUI()).getExportMenuItem().doClick());
            // The export dialog may take a moment to appear, so the test polls for any showing
            // window that holds a JFileChooser.
            await(() -> holding(JFileChooser.class, c -> true) != null);
            JFileChooser chooser = inside(holding(JFileChooser.class, c -> true), JFileChooser.class).get(0);
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(xls.toFile());
                // Selecting the file and approving it on the event thread does what a user does by
                // picking the file and pressing Save.
                chooser.approveSelection();
            });
            String done = Translator.translate("THE_SAMPLESET_HAS_BEEN_EXPORTED_SUCESSFULLY");
            // The success message is the sign that the export has ended; its dialog is then closed
            // so nothing waits for a click.
            await(() -> holding(JOptionPane.class, p -> done.equals(p.getMessage())) != null);
            holding(JOptionPane.class, p -> done.equals(p.getMessage())).dispose();
            assertTrue(Files.size(xls) > 0);
        } finally {
            // The properties are global to the JVM, so they are cleared for the tests that follow.
            System.clearProperty("proj_root");
            System.clearProperty("projectName");
            ((Window) appli.getGUI()).dispose();
        }
    }

    /**
     * Returns null rather than throwing, so await can treat null as "not yet".
     */
    private static <T extends Component> Window holding(Class<T> type, Predicate<T> which) {
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && inside(w, type).stream().anyMatch(which))
                .findFirst().orElse(null);
    }

    /** The spreadsheet started on six files at once lists the six in its loaded data menu. */
    @Test
    void sixFilesOpenedAtOnceAreAllLoaded() throws Exception {
        String[] uris = new String[6];
        for (int i = 0; i < uris.length; i++) {
            // Each file has a different first value, and main receives the URIs as strings, as on
            // a command line.
            uris[i] = Files.write(dir.resolve("t" + i + ".csv"), ("a;b\n" + i + ";2\n").getBytes(StandardCharsets.UTF_8)).toUri().toString();
        }
        SpreadSheetAppli.main(uris);
        // main has shown the frame by the time it returns, so it can be looked up at once.
        SpreadSheetAppliFrame frame = showing(SpreadSheetAppliFrame.class);
        try {
            JMenu loaded = frame.getLoadedDataMenu();
            // Each poll deselects and reselects the menu on the event thread, as a user reopening
            // it would, and then counts its items; the loop ends once there is one item per file.
            await(() -> {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        loaded.setSelected(false);
                        loaded.setSelected(true);
                    });
                } catch (Exception e) {
                    // BooleanSupplier cannot throw checked exceptions, so those from invokeAndWait
                    // are rethrown unchecked.
                    throw new AssertionError(e);
                }
                return loaded.getMenuComponentCount() == uris.length;
            });
        } finally {
            frame.dispose();
        }
    }

    @Test
    void hidingASortedColumnKeepsTheOrderOfTheOtherSortColumns() throws IOException {
        SpreadSheetAppli appli = open("a;b\n3;30\n1;10\n2;20\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            Sort sort = new Sort((Window) appli.getGUI(), sheet.getTableModel(), sheet.getAccessor());
            // sort entry 0: column b descending; entry 1: column a ascending
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(0, 1, 1);
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(1, 0, 0);
            // Column b is hidden before processing. Sorting first on b descending would give a as
            // 3, 2, 1, so the expected 1, 2, 3 is the order of entry 1 alone.
            sheet.getAccessor().setVisibleColumn(false, 1);
            ((SortCtrl) sort.getProcessing()).processing();
            assertEquals(List.of(1f, 2f, 3f), List.of(sheet.getTableModel().getDataValueAt(0, 0),
                    sheet.getTableModel().getDataValueAt(1, 0), sheet.getTableModel().getDataValueAt(2, 0)));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    /** Sorted on a then b, then a set to no sort: the rows follow b, and b's header still shows its order. */
    @Test
    void aSortedRowAfterAnUnsortedOneStillSorts() throws IOException {
        SpreadSheetAppli appli = open("a;b\n1;30\n2;10\n3;20\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            Sort sort = new Sort((Window) appli.getGUI(), sheet.getTableModel(), sheet.getAccessor());
            // sort entry 0: column a, no sort; entry 1: column b ascending
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(0, 0, 2);
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(1, 1, 0);
            ((SortCtrl) sort.getProcessing()).processing();
            // Entry 0 sorts nothing and entry 1 orders b as 10, 20, 30, which puts a in the order
            // 2, 3, 1.
            assertEquals(List.of(2f, 3f, 1f), List.of(sheet.getTableModel().getDataValueAt(0, 0),
                    sheet.getTableModel().getDataValueAt(1, 0), sheet.getTableModel().getDataValueAt(2, 0)));
            // b's header button shows its place in the sort list, 2, even though entry 0 sorts
            // nothing.
            assertEquals("2", ((SortCtrl) sort.getProcessing()).getJButtonColumnHeaderAt(1).getText());
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    /** Exit with two modified files, answered Yes: both are saved, not only the one shown. */
    @Test
    void exitWithYesSavesEveryModifiedFile() throws Exception {
        // exiting unregisters the spreadsheet, and the JVM ends when nothing else is registered
        ApplicationService.getInstance().registerComponent(new Object());
        Path first = Files.write(dir.resolve("first.csv"), "a;b\n1;10\n".getBytes(StandardCharsets.UTF_8));
        Path second = Files.write(dir.resolve("second.csv"), "a;b\n2;20\n".getBytes(StandardCharsets.UTF_8));
        // as main() starts it
        SpreadSheetAppli appli = new SpreadSheetAppli();
        // Files open in the background here, so each open is followed by a wait on the model.
        appli.setVisible(true);
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) appli.getModel();
        appli.open(first.toUri());
        await(() -> model.getCurrentDocumentNumber() > 0);
        appli.open(second.toUri());
        await(() -> model.getLoadedDataCount() == 2);
        // The assertions at the end show that this edit goes to first.csv, the data still on
        // display after the second file is opened.
        SwingUtilities.invokeAndWait(() -> appli.getSpreadSheet().getTableModel().setValueAt(7f, 0, 0));
        // displayData switches the sheet to the second loaded document, so the next edit changes
        // second.csv.
        SwingUtilities.invokeAndWait(() -> appli.displayData(model.getDocumentsNumber()[1]));
        SwingUtilities.invokeAndWait(() -> appli.getSpreadSheet().getTableModel().setValueAt(8f, 0, 0));

        // Exit opens a modal prompt, so the click is posted and the test thread polls for the
        // prompt instead.
        SwingUtilities.invokeLater(() -> ((SpreadSheetAppliFrame) appli.getGUI()).getExitMenuItem().doClick());
        String ask = Translator.translate("DATA_HAVE_BEEN_MODIFIED_DO_U_WANT_SAVE");
        await(() -> holding(JOptionPane.class, p -> ask.equals(p.getMessage())) != null);
        JOptionPane prompt = inside(holding(JOptionPane.class, p -> ask.equals(p.getMessage())), JOptionPane.class).get(0);
        // Setting the value on the option pane answers Yes, just as pressing the button would.
        SwingUtilities.invokeLater(() -> prompt.setValue(JOptionPane.YES_OPTION));
        // The application is no longer alive once the exit, and with it every save, has run.
        await(() -> !appli.isAlive());

        for (Path file : List.of(first, second)) {
            // A fresh application reads each file from disk, so the check sees what was saved: 7
            // in the first file, 8 in the second.
            SpreadSheetAppli reread = new SpreadSheetAppli(file.toUri());
            try {
                assertEquals(file == first ? 7f : 8f, reread.getSpreadSheet().getTableModel().getDataValueAt(0, 0));
            } finally {
                ((Window) reread.getGUI()).dispose();
            }
        }
    }
}
