/*
 * Checks that a two-page Wizard calls processingBeforeFinishAction only when Finish is clicked,
 * and only on the page shown at that moment. Page answers true to every check and counts how often
 * its finish hook runs. The wizard is built and shown on the Swing event thread, and Next moves it
 * to the last page. At that point the finish button must be enabled and no hook may have run yet.
 * Clicking Finish must then run the last page's hook exactly once. close disposes every open
 * window after each test.
 */
package ru.telbeza.core.foundation.component.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under Xvfb). */
class WizardCtrlTest {

    /** A page that can always go on and finish, and counts the runs of its finish hook. */
    private static class Page implements WizardComponentI {
        /**
         * The component the wizard shows for this page; setVisible forwards to it.
         */
        private final JPanel panel = new JPanel();
        /**
         * Raised by processingBeforeFinishAction and read directly by the test.
         */
        private int finishHookRuns;

        public String getTitle() { return "page"; }
        public boolean prepareInfoBeforeNextStep() { return true; }
        public boolean initInfoAfterPreviousStep() { return true; }
        public boolean processingBeforeFinishAction() { finishHookRuns++; return true; }
        public boolean processingBeforeCancelAction() { return true; }
        public Component getGUI() { return panel; }
        public boolean checkBackContext() { return true; }
        public boolean checkNextContext() { return true; }
        public boolean checkFinishContext() { return true; }
        public void setWizard(WizardI wizard) { }
        public void setVisible(boolean mode) { panel.setVisible(mode); }
    }

    private final Page first = new Page();
    private final Page last = new Page();

    @AfterEach
    void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    void theFinishHookRunsOnlyWhenFinishIsPressed() throws Exception {
        WizardDialog[] dialog = new WizardDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // Wizard gets its pages by overriding createSubComponent; first is added before last,
            // and that order is what makes Next land on last.
            Wizard wizard = new Wizard(null) {
                @Override
                protected void createSubComponent() {
                    addComponent(first);
                    addComponent(last);
                }
            };
            wizard.setVisible(true);
            // Cast to WizardDialog to reach its Next and Finish buttons.
            dialog[0] = (WizardDialog) wizard.getGUI();
            dialog[0].getNextButton().doClick();
        });
        assertTrue(dialog[0].getFinishButton().isEnabled());
        assertEquals(0, first.finishHookRuns + last.finishHookRuns);

        // Clicked on the event thread, like the Next click.
        SwingUtilities.invokeAndWait(() -> dialog[0].getFinishButton().doClick());
        assertEquals(1, last.finishHookRuns);
        assertEquals(0, first.finishHookRuns);
    }
}
