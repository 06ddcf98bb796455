/*
 * Drives FormatEditor the way a user would. openEditor points the IO config root into the temp
 * dir, writes LINES to a file, starts main on it and waits for the ManageFormatsDialog. It then
 * clicks New and waits for the WizardDialog. Helpers find components by walking the wizard's tree
 * and run the clicks and typing on the event thread. close disposes every window after each test,
 * so showing cannot pick up a dialog from an earlier test.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.file.FileFormatManager;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.foundation.component.wizard.WizardDialog;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/**
 * A fixed-width format made as a user makes it: FormatEditor's main on a file, New, the three wizard steps, Finish.
 * It needs a display (CI runs the tests under Xvfb); a dialog left open ends at the timeout.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class FormatEditorTest {

    /**
     * Columns are fixed-width. In "1    10.5    200", characters 1-5 hold the ID, 6-13 hold X
     * ("10.5" padded to 8) and 14-16 hold Y, which is where the bounds [1 5][6 13][14 16] come
     * from.
     */
    private static final String LINES = "ID   X       Y\n1    10.5    200\n2    11.5    210\n";

    @TempDir
    Path dir;

    private Path file;

    private FormatEditor.ManageFormatsDialog editor;

    private WizardDialog wizard;

    @BeforeEach
    void openEditor() throws Exception {
        IOConfigBuilder.instance().setRoot(dir.resolve("config").toString());
        file = dir.resolve("model.txt");
        Files.write(file, LINES.getBytes(StandardCharsets.UTF_8));
        FormatEditor.main(new String[] { file.toString() });
        editor = showing(FormatEditor.ManageFormatsDialog.class);
        // invokeLater returns at once, so this thread can poll for the wizard while the click runs
        // on the event thread.
        SwingUtilities.invokeLater(() -> editor.getNewFormatButton().doClick());
        wizard = showing(WizardDialog.class);
    }

    @AfterEach
    void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
    }

    /**
     * Breadth-first search from the wizard. It returns the first component of the type in level
     * order and throws AssertionError when there is none.
     */
    private <T extends Component> T inWizard(Class<T> type) {
        List<Container> todo = new ArrayList<Container>(List.of(wizard));
        while (!todo.isEmpty()) {
            for (Component c : todo.remove(0).getComponents()) {
                if (type.isInstance(c)) {
                    return type.cast(c);
                }
                if (c instanceof Container) {
                    todo.add((Container) c);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Typing ends with a key release, on which the steps recheck the wizard buttons. */
    private static void type(JTextField field, String text) {
        field.setText(text);
        // The text is already set by setText. The release event with VK_UNDEFINED only triggers
        // the steps' key listeners; it inserts no character.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
    }

    /** Step 1: fixed-width columns of the file given to main, its header line skipped; then Next. */
    private DetermineColumnsPanel toStep2() throws Exception {
        OptionsToIgnoreLinesInFilePanel options = inWizard(OptionsToIgnoreLinesInFilePanel.class);
        // All clicks and typing for step 1 run in one event-thread task, and the test waits for it
        // to finish.
        SwingUtilities.invokeAndWait(() -> {
            options.getTabulatedRadioB().doClick();
            options.getSkipLineCheck().doClick();
            type(options.getSkipLineText(), "1");
            wizard.getNextButton().doClick();
        });
        return inWizard(DetermineColumnsPanel.class);
    }

    /** Step 2: the column bounds; Next; step 3: names, the X type, the format name and extension; Finish. */
    private JTable finish(DetermineColumnsPanel columns) throws Exception {
        // The panel is looked up before Next is clicked, so step 3's panel must already be in the
        // wizard's component tree.
        DefinitionColumnsPanel definition = inWizard(DefinitionColumnsPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            type(columns.getSettingsColumnText(), "[1 5][6 13][14 16]");
            wizard.getNextButton().doClick();
            JTable table = definition.getColumnTable();
            // In the column table, column 2 holds the name and column 4 the type, and each row is
            // one file column.
            table.setValueAt("ID", 0, 2);
            table.setValueAt("X", 1, 2);
            table.setValueAt("Float", 1, 4);
            table.setValueAt("Y", 2, 2);
            definition.getFormatNameText().setText("Fixed test");
            type(definition.getFormatExtensionText(), "fxd");
            wizard.getFinishButton().doClick();
        });
        return definition.getColumnTable();
    }

    @Test
    void theWizardPreviewsTheFileAndFinishesTheFormat() throws Exception {
        DetermineColumnsPanel columns = toStep2();
        // The preview must show the file without the skipped header, that is, everything after the
        // first newline.
        assertEquals(LINES.substring(LINES.indexOf('\n') + 1), columns.getPreviewTextArea().getText());

        JTable rows = finish(columns);

        // Three rows, one for each bound in "[1 5][6 13][14 16]".
        assertEquals(3, rows.getRowCount());
        assertEquals("Fixed test", editor.getFormatList().getModel().getElementAt(0).toString());
    }

    /** A bound that is not a number makes the settings wrong: Next stays off. */
    @Test
    void aBoundThatIsNotANumberKeepsNextOff() throws Exception {
        DetermineColumnsPanel columns = toStep2();
        SwingUtilities.invokeAndWait(() -> type(columns.getSettingsColumnText(), "[1 x]"));
        // Read after invokeAndWait returns, once the key release has rechecked the buttons.
        assertFalse(wizard.getNextButton().isEnabled());
    }

    @Test
    void aSavedFormatReadsFilesAfterARestart() throws Exception {
        finish(toStep2());
        // a new run builds a new manager
        Field instance = FileFormatManager.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);

        // The .fxd extension given in step 3 is what makes this file read with the new format.
        Path data = dir.resolve("data.fxd");
        Files.write(data, LINES.getBytes(StandardCharsets.UTF_8));
        SampleSetData read = new SampleSetData(data.toUri());
        read.loadData();
        BufferSetTableModel table = new BufferSetTableModel(read.getSample(0).asBufferSet());
        assertEquals(Arrays.asList("ID", "X", "Y"), Arrays.asList(table.getColumnName(0), table.getColumnName(1),
                table.getColumnName(2)));
        // Row 1 is the second data line, and its X is 11.5. It comes back as a Float because step
        // 3 set that column's type to Float.
        assertEquals(11.5f, table.getValueAt(1, 1));
    }
}
