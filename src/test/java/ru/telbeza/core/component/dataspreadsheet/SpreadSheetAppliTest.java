package ru.telbeza.core.component.dataspreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
import ru.telbeza.utils.Translator;

/**
 * Opening a file as the spreadsheet does for its arguments. The application builds its frame, so this needs a display
 * (CI runs the tests under Xvfb). An error dialog would wait for a click: the timeout ends such a run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SpreadSheetAppliTest {

    @TempDir
    Path dir;

    @Test
    void aCsvFileEndsUpInTheTable() throws IOException {
        Path csv = dir.resolve("t.csv");
        Files.write(csv, "a;b;c\n1;2;3\n4;5;6\n".getBytes(StandardCharsets.UTF_8));

        SpreadSheetAppli appli = new SpreadSheetAppli(csv.toUri());
        try {
            SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
            assertEquals(2, table.getRowCount());
            assertEquals(3, table.getColumnCount());
            assertEquals("c", table.getColumnName(2));
            assertEquals(6f, table.getDataValueAt(1, 2));
        } finally {
            // dispose() would unregister the last component, and ApplicationService then ends the JVM
            ((Window) appli.getGUI()).dispose();
        }
    }

    private SpreadSheetAppli open(String csvText) throws IOException {
        Path csv = dir.resolve("t.csv");
        Files.write(csv, csvText.getBytes(StandardCharsets.UTF_8));
        return new SpreadSheetAppli(csv.toUri());
    }

    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<Object> column(DynamicTableModelI model, int column) {
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void findAndReplaceInASortedViewWriteTheFoundCell() throws IOException {
        SpreadSheetAppli appli = open("a;b\n3;30\n1;10\n2;20\n");
        try {
            SpreadSheet sheet = appli.getSpreadSheet();
            Sort sort = new Sort((Window) appli.getGUI(), sheet.getTableModel(), sheet.getAccessor());
            ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(0, 0, 0);
            ((SortCtrl) sort.getProcessing()).processing();
            ((StandardToolbarPanel) appli.getStandardToolbarPlugin().getGUI()).getFindReplaceButton().doClick();
            FindReplaceDialog dialog = showing(FindReplaceDialog.class);

            dialog.getFindButton().doClick();
            assertEquals(Translator.translate("ENTER_A_STRING_TO_FIND"), dialog.getMessageLabel().getText());

            dialog.getFindCombobox().setSelectedItem("20");
            dialog.getReplaceCombobox().setSelectedItem("99");
            dialog.getFindButton().doClick();
            dialog.getReplaceButton().doClick();
            DynamicTableModelI data = sheet.getTableModel().getDataModel();
            assertEquals(List.of(30f, 10f, 99f), column(data, 1));

            // from the replaced cell on, the last displayed row holds the cells with a 3
            dialog.getFindCombobox().setSelectedItem("3");
            dialog.getReplaceCombobox().setSelectedItem("4");
            dialog.getReplaceAllButton().doClick();
            assertEquals(List.of(4f, 1f, 2f), column(data, 0));
            assertEquals(List.of(4f, 10f, 99f), column(data, 1));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }

    @Test
    void aCsvTextColumnIsReadAsText() throws IOException {
        SpreadSheetAppli appli = open("a;name\n1;one\n2;two\n");
        try {
            SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
            assertEquals("two", table.getDataValueAt(1, 1));
            assertEquals(2f, table.getDataValueAt(1, 0));
        } finally {
            ((Window) appli.getGUI()).dispose();
        }
    }
}
