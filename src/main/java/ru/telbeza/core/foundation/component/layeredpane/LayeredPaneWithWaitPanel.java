/*
 * Wraps a caller's container in a layered pane and lays a hidden, translucent "Loading" overlay
 * over it, with an optional progress bar and cancel button. startLoading and stopLoading keep a
 * nesting count: the overlay appears, at once or after a one-shot Swing timer, while the count is
 * above zero, and hides when the count falls to zero or below. stopLoadingNow hides it no matter
 * how many starts are still pending. doLayout stretches both layers to fill the pane, so the
 * overlay always covers the whole content.
 */
package ru.telbeza.core.foundation.component.layeredpane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.VerticalLayout;

import ru.telbeza.core.foundation.component.paintedpanel.PaintedPanelWithRoundCorners;
import ru.telbeza.core.foundation.component.paintedpanel.PaintedPanelWithRoundCornersBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.waitpanel.WaitPanelI;

public class LayeredPaneWithWaitPanel extends JLayeredPane implements
        WaitPanelI {
    /**
     * Colour of the rounded inner box that holds the label and progress bar.
     */
    private static final Color PLEASE_WAIT_INSIDE_BACKGROUND_PANEL_COLOR = new Color(
            220, 215, 207);

    /**
     * Black with alpha 40 out of 255, so the content behind the overlay stays faintly visible.
     */
    private static final Color PLEASE_WAIT_OUTSIDE_BACKGROUND_PANEL_COLOR = new Color(
            0, 0, 0, 40);

    private final Container backgroundPanel_;

    private final Container foregroundPanel_;

    /**
     * Nesting depth of startLoading calls not yet matched by stopLoading; stopNow resets it to 0.
     */
    private int numberOfStarts_;

    /**
     * Holds only the most recent pending delayed start; it is null when nothing is waiting.
     */
    private Timer startLoadingTimer_;

    /**
     * One-shot flag: the next startLoading call clears it and returns without counting or showing
     * anything.
     */
    private boolean loadingIndicatorDisabled_;

    private JLabel label_;

    private final boolean displayProgressBar_;

    /**
     * Built by its field initializer before the constructor body runs, so createForegroundPanel
     * can add it to the overlay.
     */
    private final JProgressBar progressBar_ = new JProgressBar();

    private final boolean displayCancelButton_;

    protected JButton cancelButton_;

    public LayeredPaneWithWaitPanel(final Container panel) {
        this(panel, false, false);
    }

    public LayeredPaneWithWaitPanel(final Container panel,
            final boolean addProgressBar) {
        this(panel, addProgressBar, false);
    }

    /**
     * Both flags must be assigned before createForegroundPanel runs, because that method reads
     * them to decide which widgets to build.
     */
    public LayeredPaneWithWaitPanel(final Container panel,
            final boolean addProgressBar, final boolean canCancel) {
        displayProgressBar_ = addProgressBar;
        displayCancelButton_ = canCancel;
        backgroundPanel_ = panel;
        foregroundPanel_ = createForegroundPanel();

        // The content goes on the default layer and the overlay on layer 2, so the overlay is
        // painted above it; index 0 puts each at the front of its own layer.
        add(panel, Integer.valueOf(JLayeredPane.DEFAULT_LAYER), 0);
        add(foregroundPanel_, Integer.valueOf(2), 0);
    }

    /**
     * Disables possible loading indicator for next time it will be shown.
     */
    public void disableLoadingIndicatorForNextTime() {
        loadingIndicatorDisabled_ = true;
    }

    /**
     * @param delayBeforeStartingWaitPanel ms
     */
    public void startLoading(final int delayBeforeStartingWaitPanel) {
        // A skipped call leaves numberOfStarts_ unchanged, so it should not be paired with a
        // stopLoading.
        if (loadingIndicatorDisabled_) {
            loadingIndicatorDisabled_ = false;
            return;
        }

        numberOfStarts_++;
        if (delayBeforeStartingWaitPanel <= 0) {
            startNow();
        } else {
            startLoadingTimer_ = new Timer(delayBeforeStartingWaitPanel,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            startNow();
                        }
                    });
            startLoadingTimer_.setRepeats(false);
            startLoadingTimer_.start();
        }
    }

    /**
     * Nested use: after two starts and one stop the count is 1 and the overlay stays up; the
     * second stop brings it to 0 and hides it. Any stop also cancels a pending delayed start.
     */
    public void stopLoading() {
        numberOfStarts_--;
        if (startLoadingTimer_ != null) {
            startLoadingTimer_.stop();
            startLoadingTimer_ = null;
        }
        if (numberOfStarts_ <= 0) {
            stopNow();
        }
    }

    /**
     * Ignores the nesting count and hides the overlay at once.
     */
    public void stopLoadingNow() {
        if (startLoadingTimer_ != null) {
            startLoadingTimer_.stop();
            startLoadingTimer_ = null;
        }
        stopNow();
    }

    /**
     * label_ is assigned only inside createForegroundPanel, so an override of that method has to
     * set it for this to work.
     */
    public void setMessage(final String message) {
        label_.setText(message);
    }

    private void stopNow() {
        foregroundPanel_.setVisible(false);
        foregroundPanel_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        numberOfStarts_ = 0;
    }

    /**
     * Guards timer callbacks that fire after the count has already dropped back to zero.
     */
    private void startNow() {
        if (numberOfStarts_ <= 0) {
            return;
        }

        foregroundPanel_.setVisible(true);
        foregroundPanel_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Runs under the AWT tree lock, the same lock Swing layout uses, so child bounds are not
     * changed while another layout pass is running.
     */
    @Override
    public void doLayout() {
        synchronized (getTreeLock()) {
            updateBoundsOfLayeredComponents();
        }
        super.doLayout();
    }

    /**
     * Children are placed at 0,0 because they are positioned inside this pane; only its width and
     * height are taken from getBounds.
     */
    private void updateBoundsOfLayeredComponents() {
        final Rectangle bounds = getBounds();
        backgroundPanel_.setBounds(0, 0, bounds.width, bounds.height);
        foregroundPanel_.setBounds(0, 0, bounds.width, bounds.height);
    }

    /**
     * Builds the widgets from the inside out: a vertical stack of label and optional progress row,
     * centred by the GridBagLayout inside the rounded panel, and left hidden until startNow.
     */
    protected JPanel createForegroundPanel() {
        final JPanel loadingPanel = new JPanel(new VerticalLayout(5));
        loadingPanel.setOpaque(false);
        label_ = new JLabel("Loading ...", ImageIconService.getGaiaIcon("throbber.gif"),
                SwingConstants.LEFT);
        loadingPanel.add(label_);

        if (displayProgressBar_) {
            final JPanel progressPanel = new JPanel();
            progressPanel.setLayout(new BorderLayout());
            progressPanel.add(progressBar_, BorderLayout.CENTER);
            loadingPanel.add(progressPanel);

            if (displayCancelButton_) {
                createCancelButton();
                progressPanel.add(cancelButton_, BorderLayout.EAST);
                cancelButton_.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        cancel();
                    }
                });
            }
        }

        final PaintedPanelWithRoundCorners foregroundPanel = PaintedPanelWithRoundCornersBuilder.init()
                .withOutsideBackgroundColor(PLEASE_WAIT_OUTSIDE_BACKGROUND_PANEL_COLOR)
                .withInsideBackgroundColor(PLEASE_WAIT_INSIDE_BACKGROUND_PANEL_COLOR)
                .build(new GridBagLayout());

        foregroundPanel.setName("LoadingPanel");
        foregroundPanel.setOpaque(false);
        foregroundPanel.add(loadingPanel);
        foregroundPanel.setVisible(false);
        return foregroundPanel;
    }

    /**
     * The one-pixel empty border keeps the button small next to the progress bar.
     */
    protected void createCancelButton() {
        cancelButton_ = new JButton();
        cancelButton_.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    /**
     * Only the detail text reaches the label; info is not shown.
     */
    @Override
    public void setInfo(final String info, final String detail) {
        final StringBuilder sb = new StringBuilder();
        sb.append(info).append("\n").append(detail);
        setMessage(detail);
    }

    public void setDetail(final String detail) {
        setMessage(detail);
    }

    @Override
    public void setIcon(final Icon icon) {
    }

    /**
     * Without a progress bar the call has no effect.
     */
    @Override
    public void setProgress(final int percentage) {
        if (displayProgressBar_) {
            progressBar_.setValue(percentage);
        }
    }

    public void setProgressVisibility(final boolean visible) {
        if (displayProgressBar_) {
            progressBar_.setVisible(visible);
        }
    }

    public Component getComponent() {
        return this;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * Does nothing here; the cancel button's listener calls whatever an override of this method
     * does.
     */
    public void cancel() {
    }

}
