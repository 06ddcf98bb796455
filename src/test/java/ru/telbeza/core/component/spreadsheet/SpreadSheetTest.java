package ru.telbeza.core.component.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.all;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.core.component.databoard.command.lsub.LsubManagerComponent;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;

/**
 * The spreadsheet as the programs show it, in a frame, so this needs a display (CI runs the tests under Xvfb).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SpreadSheetTest {

    private final JFrame frame = new JFrame();

    @AfterEach
    void close() {
        frame.dispose();
    }

    private static JTable table(Container root) {
        for (Component c : all(root)) {
            if (c instanceof JTable && ((JTable) c).getModel() instanceof SpreadSheetTableModel) {
                return (JTable) c;
            }
        }
        return null;
    }

    /** One left click on a cell, as the mouse gives it. */
    private static void click(JTable table, int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(row, column, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false,
                    MouseEvent.BUTTON1));
        });
    }

    /**
     * The lsub commands' table: one click edits an owner type, but a command's name needs a double click, also
     * right after an owner type was edited.
     */
    @Test
    void eachClickedColumnAsksItsOwnNumberOfClicks() throws Exception {
        LsubManagerComponent lsub = new LsubManagerComponent(frame, new LsubParamMgr(false));
        lsub.setVisible(true);
        JTable table = table((Container) lsub.getGUI());
        SwingUtilities.invokeAndWait(() -> {
            frame.add(lsub.getGUI());
            frame.setSize(800, 400);
            frame.setVisible(true);
            ((SpreadSheetTableModel) table.getModel()).insertRowsAt(0, 1);
        });
        await(() -> table.isShowing() && table.getRowCount() == 1);

        click(table, 0, 3);
        assertTrue(table.isEditing());
        click(table, 0, 1);
        assertFalse(table.isEditing());
    }
}
