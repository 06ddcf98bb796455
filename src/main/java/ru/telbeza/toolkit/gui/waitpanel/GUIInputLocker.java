package ru.telbeza.toolkit.gui.waitpanel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Locks the input of a part of the user interface while a long work is going on, showing a
 * {@link WaitPanelI} in its place or over it.
 */
public abstract class GUIInputLocker {

    private final WaitPanelI waitPanel_;

    protected GUIInputLocker(WaitPanelI waitPanel) {
        // A null wait panel gets the default one, so getWaitPanel never returns null.
        waitPanel_ = (waitPanel == null) ? new DefaultWaitPanel() : waitPanel;
    }

    /**
     * Creates a locker that covers the whole window with a glass pane showing the wait panel,
     * which takes all mouse and key input while locked.
     *
     * @param container the window
     * @param waitPanel the wait panel; null for a default one
     */
    public static GUIInputLocker createGlassPaneLocker(RootPaneContainer container, WaitPanelI waitPanel) {
        return new GlassPaneLocker(container, waitPanel);
    }

    /**
     * Creates a locker that shows the wait panel in place of the data, as another card of a
     * panel with a {@link CardLayout}.
     *
     * @param panel the panel, with a CardLayout
     * @param dataCardName the name of the card showing the data, shown again when unlocked
     * @param waitPanel the wait panel; null for a default one
     */
    public static GUIInputLocker createCardLayoutPanelLocker(JComponent panel, String dataCardName,
            WaitPanelI waitPanel) {
        return new CardLayoutPanelLocker(panel, dataCardName, waitPanel);
    }

    public WaitPanelI getWaitPanel() {
        return waitPanel_;
    }

    /**
     * Locks (shows the wait panel) or unlocks the input; done on the event thread.
     */
    public void setInputBlocking(final boolean blocking) {
        // Swing components must be changed on the event thread. From any other thread the change
        // is queued, so it has not happened yet when this returns.
        if (SwingUtilities.isEventDispatchThread()) {
            applyInputBlocking(blocking);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    applyInputBlocking(blocking);
                }
            });
        }
    }

    protected abstract void applyInputBlocking(boolean blocking);

    private static class GlassPaneLocker extends GUIInputLocker {
        private final RootPaneContainer container_;

        private final JPanel glassPane_ = new JPanel(new GridBagLayout());

        private Component previousGlassPane_;

        GlassPaneLocker(RootPaneContainer container, WaitPanelI waitPanel) {
            super(waitPanel);
            container_ = container;
            // Not opaque, so the window stays visible around the wait panel.
            glassPane_.setOpaque(false);
            glassPane_.add(getWaitPanel().getComponent());
            // A component with mouse listeners receives the mouse events itself. These empty
            // listeners keep clicks and moves from reaching the components under the glass pane.
            glassPane_.addMouseListener(new MouseAdapter() {
            });
            glassPane_.addMouseMotionListener(new MouseAdapter() {
            });
            glassPane_.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }
            });
            glassPane_.setFocusable(true);
        }

        @Override
        protected void applyInputBlocking(boolean blocking) {
            if (blocking) {
                // Only the first lock records the previous glass pane. Locking twice would
                // otherwise record this pane and lose the one to restore.
                if (container_.getGlassPane() != glassPane_) {
                    previousGlassPane_ = container_.getGlassPane();
                    container_.setGlassPane(glassPane_);
                }
                glassPane_.setVisible(true);
                glassPane_.requestFocusInWindow();
            } else {
                glassPane_.setVisible(false);
                // Restores only if this pane is still installed, so a glass pane set by others in
                // the meantime is left alone.
                if (previousGlassPane_ != null && container_.getGlassPane() == glassPane_) {
                    container_.setGlassPane(previousGlassPane_);
                }
            }
        }
    }

    private static class CardLayoutPanelLocker extends GUIInputLocker {
        private static final String WAIT_CARD = "GUIInputLocker.wait";

        private final JComponent panel_;

        private final String dataCardName_;

        CardLayoutPanelLocker(JComponent panel, String dataCardName, WaitPanelI waitPanel) {
            super(waitPanel);
            panel_ = panel;
            dataCardName_ = dataCardName;
            // Added as a card when the locker is built. The panel must use a CardLayout, or the
            // cast at 1022 fails.
            panel_.add(getWaitPanel().getComponent(), WAIT_CARD);
        }

        @Override
        protected void applyInputBlocking(boolean blocking) {
            CardLayout layout = (CardLayout) panel_.getLayout();
            // Unlocking shows dataCardName_, not whichever card was shown before the lock.
            layout.show(panel_, blocking ? WAIT_CARD : dataCardName_);
            // Revalidated and repainted so that the card change shows at once.
            panel_.revalidate();
            panel_.repaint();
        }
    }
}
