/*
 * Builds toolbars on the context of a run Geopad application, with no preset command builders, and
 * checks what the user adds to them. Counter's commands raise a static count, and buttons lists
 * the JButtons placed directly in the ToolbarPanel. One test adds a Counter item, builds a second
 * toolbar on the same config root and clicks its button. The other test opens the command
 * selection dialog, presses Apply with nothing chosen, then Cancel, and finds no buttons.
 */
package ru.telbeza.core.component.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.application.geopad.Geopad;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/** The toolbar builds a (hidden) command selection dialog, so it needs a display (CI runs under Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ToolbarTest {

    @TempDir
    Path settings;

    /** A command of the toolbar: it counts its runs. */
    public static class Counter extends CommandBuilder {
        /**
         * Static and never reset here; addedItemsAreSavedAndRunTheirCommand is the only test that
         * clicks a Counter button, which is why it expects exactly 1.
         */
        static int runs;

        public Counter() {
            // The label becomes the button text, checked later as "Count".
            setLabel("Count");
        }

        public boolean isApplicableTo(ContextI context) {
            return true;
        }

        public CommandI buildCommand(ContextI context) {
            return new CommandI() {
                // Each run increments runs and reports success. The command cannot be undone and
                // has no input or output.
                public Status execute() {
                    runs++;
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

        public KeyStroke getKeyStroke() {
            return null;
        }
    }

    static Toolbar toolbar() {
        Geopad application = new Geopad();
        application.run();
        Toolbar toolbar = new Toolbar(new JPanel(), true, new ArrayList<CommandBuilder>(), application.getContext());
        toolbar.setVisible(true);
        return toolbar;
    }

    static List<JButton> buttons(Toolbar toolbar) {
        List<JButton> buttons = new ArrayList<>();
        // Only direct children are looked at; buttons nested in other containers are not counted.
        for (Component c : ((ToolbarPanel) toolbar.getGUI()).getComponents()) {
            if (c instanceof JButton) {
                buttons.add((JButton) c);
            }
        }
        return buttons;
    }

    /** An item added to the toolbar is saved for the user, and comes back as a working button. */
    @Test
    void addedItemsAreSavedAndRunTheirCommand() {
        // A fresh temporary root makes the first toolbar empty, as checked next.
        IOConfigBuilder.instance().setRoot(settings.toString());
        Toolbar first = toolbar();
        assertTrue(buttons(first).isEmpty());
        ((ToolbarModel) first.getModel()).addApp(new CommandItem(new Counter(), null));
        assertEquals(1, buttons(first).size());

        // A second toolbar built on the same root shows the added item, so the item was saved and
        // read back.
        List<JButton> buttons = buttons(toolbar());
        assertEquals(1, buttons.size());
        assertEquals("Count", buttons.get(0).getText());
        buttons.get(0).doClick();
        assertEquals(1, Counter.runs);
    }

    /** Apply in the command selection dialog with no command chosen adds nothing to the toolbar. */
    @Test
    void applyWithNoCommandChosenAddsNothing() throws Exception {
        IOConfigBuilder.instance().setRoot(settings.toString());
        Toolbar toolbar = toolbar();
        GenericDialog dialog = toolbar.getCommandSelector().getDialogGUI();
        // invokeLater returns at once, so this thread can wait for the dialog to show.
        SwingUtilities.invokeLater(() -> toolbar.getCommandSelector().setVisible(true));
        while (!dialog.isShowing()) {
            Thread.sleep(50);
        }
        try {
            SwingUtilities.invokeAndWait(() -> dialog.getApplyButton().doClick());
        } finally {
            // Cancel runs in finally, so the dialog is closed even if the Apply click throws.
            SwingUtilities.invokeAndWait(() -> dialog.getCancelButton().doClick());
        }
        // Checked after the dialog has closed, on the toolbar that owns the selector.
        assertTrue(buttons(toolbar).isEmpty());
    }
}
