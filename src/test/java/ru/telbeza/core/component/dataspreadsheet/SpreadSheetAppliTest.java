package ru.telbeza.core.component.dataspreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;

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
}
