/*
 * Checks the expression dialog over a two-column float spreadsheet held in a frame. spreadSheet
 * builds the sheet from buffers a and b, and open creates the ExpressionOption for it, selects the
 * destination column and shows the dialog. apply types the formula and runs the controller, and
 * the results are read back from the data model. Other tests use the same formula with a sorted
 * view, a new float or text column, a return to the existing column, Apply on the event thread,
 * and the preview.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.MultiModelManager;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.sort.SortCtrl;
import ru.telbeza.core.component.spreadsheet.sort.SortTableModel;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.utils.Translator;

/**
 * The expression dialog over a spreadsheet built as SpreadSheetAppli builds it. It opens a dialog, so it needs a
 * display (CI runs the tests under Xvfb). An error dialog would wait for a click: the timeout ends such a run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ExpressionOptionCtrlTest {

    /**
     * Owner of every sheet and dialog in a test, disposed after each one.
     */
    private final JFrame frame = new JFrame();

    @AfterEach
    void close() {
        frame.dispose();
    }

    private SpreadSheet spreadSheet(float[] a, float[] b) {
        BufferArray set = new BufferArray();
        Buffer bufA = new Buffer(a);
        bufA.setName("a");
        set.addBuffer(bufA);
        Buffer bufB = new Buffer(b);
        bufB.setName("b");
        set.addBuffer(bufB);
        // The BufferArray is the data model; its buffers are the sheet's columns in the order they
        // were added.
        SpreadSheet sheet = new SpreadSheet(frame, new BufferSetTableModel(set), new MultiModelManager(new TableStyle()));
        sheet.setVisible(true);
        return sheet;
    }

    /**
     * As in the program: the toolbar builds the dialog with the sheet; the user selects the destination column, opens
     * the dialog, types the formula and applies it.
     */
    private void compute(SpreadSheet sheet, int destination, String formula) {
        apply(open(sheet, destination), formula);
    }

    private ExpressionOption open(SpreadSheet sheet, int destination) {
        // The dialog is created before the destination column is selected and only then shown.
        ExpressionOption option = new ExpressionOption(frame, sheet.getTableModel(), sheet.getAccessor());
        sheet.getAccessor().setSelectedColumns(new int[] { destination });
        option.setVisible(true);
        return option;
    }

    private static DestinationColumnPanel destinationPanel(ExpressionOption option) {
        return (DestinationColumnPanel) option.getDestinationColumnComponent().getGUI();
    }

    private static void apply(ExpressionOption option, String formula) {
        ((ExpressionPanel) option.getExpressionComponent().getGUI()).getTextField().setText(formula);
        ((ExpressionOptionCtrl) option.getController()).execute(false);
    }

    /**
     * Reads rows 0 to getRowCount()-1 of the model it is given; the tests pass the data model, so
     * the list shows the stored order, not a sorted view.
     */
    public static List<Object> column(DynamicTableModelI model, int column) {
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void computesAnExpressionIntoTheSelectedColumn() {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2, 3 }, new float[] { 10, 20, 30 });

        // L is the row number counted from 1: row 1 gives 1 + 10 * 1 = 11, row 2 gives 2 + 20 * 2
        // = 42 and row 3 gives 3 + 30 * 3 = 93.
        compute(sheet, 1, "C1 + C2 * L");

        DynamicTableModelI data = sheet.getTableModel().getDataModel();
        assertEquals(List.of(11f, 42f, 93f), column(data, 1));
        // Only the destination column changes; column a keeps its values.
        assertEquals(List.of(1f, 2f, 3f), column(data, 0));
    }

    @Test
    void computesTextIntoANewTextColumn() {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2 }, new float[] { 10, 20 });
        ExpressionOption option = open(sheet, 1);
        DestinationColumnPanel panel = destinationPanel(option);

        panel.getNewColumnOption().doClick();
        panel.getColumnNameText().setText("text");
        panel.getColumnTypeCombo().setSelectedItem(DestinationColumnComponent.InfoType.STRING);
        panel.getAfterLastColumnOption().doClick();
        // Concatenating text with a float gives "n1.0", because the number is written with its
        // decimal part.
        apply(option, "\"n\" + C1");

        assertEquals(List.of("n1.0", "n2.0"), column(sheet.getTableModel().getDataModel(), 2));
    }

    @Test
    void inASortedViewEachRowGetsItsOwnResult() {
        SpreadSheet sheet = spreadSheet(new float[] { 3, 1, 2 }, new float[] { 0, 0, 0 });
        Sort sort = new Sort(frame, sheet.getTableModel(), sheet.getAccessor());
        // sort entry 0: column a, order 0 (ascending)
        ((SortTableModel) sort.getModel()).setSortInfosForColumnAt(0, 0, 0);
        ((SortCtrl) sort.getProcessing()).processing();
        assertEquals(1f, sheet.getTableModel().getDataValueAt(0, 0));

        compute(sheet, 1, "C1 * 10");

        // Each stored row gets ten times its own a (3, 1, 2 give 30, 10, 20), not the value of the
        // row displayed at its position.
        assertEquals(List.of(30f, 10f, 20f), column(sheet.getTableModel().getDataModel(), 1));
    }

    @Test
    void computesIntoANewColumnChosenInTheDialog() {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2 }, new float[] { 10, 20 });
        ExpressionOption option = open(sheet, 1);
        DestinationColumnPanel panel = destinationPanel(option);
        // The new-column choice is visible as soon as the dialog is open.
        assertTrue(panel.getNewColumnOption().isShowing());

        panel.getNewColumnOption().doClick();
        panel.getColumnNameText().setText("sum");
        panel.getColumnTypeCombo().setSelectedItem(DestinationColumnComponent.InfoType.FLOAT);
        panel.getAfterLastColumnOption().doClick();
        apply(option, "C1 + C2");

        assertEquals("sum", sheet.getTableModel().getColumnName(2));
        assertEquals(List.of(11f, 22f), column(sheet.getTableModel().getDataModel(), 2));
    }

    @Test
    void switchingBackToTheExistingColumnComputesIntoIt() {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2 }, new float[] { 10, 20 });
        ExpressionOption option = open(sheet, 1);
        DestinationColumnPanel panel = destinationPanel(option);

        panel.getNewColumnOption().doClick();
        panel.getAfterLastColumnOption().doClick();
        // Going back to the existing column after choosing a new one must not add a column, so the
        // count stays 2 and column b gets the results.
        panel.getExistingColumnOption().doClick();
        apply(option, "C1 * 3");

        assertEquals(2, sheet.getTableModel().getColumnCount());
        assertEquals(List.of(3f, 6f), column(sheet.getTableModel().getDataModel(), 1));
    }

    /** Apply computes on its own thread; the table hears of the new values on the event thread, as Swing asks. */
    @Test
    void applyTellsTheTableOnTheEventThread() throws Exception {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2 }, new float[] { 10, 20 });
        ExpressionOption option = open(sheet, 1);
        GenericDialog dialog = (GenericDialog) option.getGUI();
        List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
        // The listener records, for each notice of modified data, whether it ran on the event
        // thread.
        sheet.getAccessor().connectModifiedDataListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));

        ((ExpressionPanel) option.getExpressionComponent().getGUI()).getTextField().setText("C1 * 3");
        SwingUtilities.invokeAndWait(() -> dialog.getApplyButton().doClick());
        // The work has ended once the listener was called and the dialog's glass pane is hidden
        // again.
        await(() -> !onEventThread.isEmpty() && !dialog.getGlassPane().isVisible());

        assertEquals(List.of(3f, 6f), column(sheet.getTableModel().getDataModel(), 1));
        // Exactly one notice, and it came on the event thread.
        assertEquals(List.of(true), onEventThread);
    }

    @Test
    void previewForANewColumnLeavesTheTableAsItIs() throws Exception {
        SpreadSheet sheet = spreadSheet(new float[] { 1, 2 }, new float[] { 10, 20 });
        ExpressionOption option = open(sheet, 1);
        DestinationColumnPanel panel = destinationPanel(option);
        ExpressionPanel expression = (ExpressionPanel) option.getExpressionComponent().getGUI();

        panel.getNewColumnOption().doClick();
        panel.getColumnNameText().setText("sum");
        panel.getColumnTypeCombo().setSelectedItem(DestinationColumnComponent.InfoType.FLOAT);
        panel.getAfterLastColumnOption().doClick();
        expression.getTextField().setText("C1 + C2");
        // The preview shows the result for the first row, 1 + 10 = 11.0, and must add no column to
        // the table.
        SwingUtilities.invokeAndWait(() -> expression.getPreviewComputeButton().doClick());

        assertEquals(Translator.translate("RESULT") + ": 11.0", expression.getPreviewResultLabel().getText());
        assertEquals(2, sheet.getTableModel().getColumnCount());
    }
}
