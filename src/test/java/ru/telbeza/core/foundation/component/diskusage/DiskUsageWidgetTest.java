package ru.telbeza.core.foundation.component.diskusage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.GDataSize;

/** The widget's own main on a folder. Needs a display (CI runs under Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DiskUsageWidgetTest {

    /**
     * The folder handed to the widget's main; its bar is expected to report the disk this folder
     * is on.
     */
    @TempDir
    Path dir;

    /** The frame opens around the bars, and a folder's bar tells the space left on its disk. */
    @Test
    void theWidgetOpensAroundItsBarsAndTellsTheSpaceLeft() throws Exception {
        JFrame[] frame = openWidget();
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiskUsagePanel gui = (DiskUsagePanel) frame[0].getContentPane().getComponent(0);
                // The frame is sized to the panel's preferred height, not stretched.
                assertEquals(gui.getPreferredSize().height, gui.getHeight());
                // Body component 1 is taken as the folder's bar.
                String tip = ((JComponent) gui.getBody().getComponent(1)).getToolTipText();
                assertTrue(tip.startsWith(dir + ": "), tip);
                // The tooltip reads "<dir>: <size> Space left on ..."; the + 2 skips the ": "
                // after the path.
                double shown = GDataSize.parseSize(tip.substring(dir.toString().length() + 2, tip.indexOf(" Space left on")));
                long free = dir.toFile().getUsableSpace();
                // Free space may change between the widget reading it and the test, so 1% of the
                // disk's total size is allowed.
                assertEquals(free, shown, dir.toFile().getTotalSpace() / 100.0, tip);
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    /** The memory and swap bars, the last two, show the lines that "free -b" gave for them as tooltips. */
    @Test
    void theMemoryAndSwapBarsTellTheirFreeLines() throws Exception {
        JFrame[] frame = openWidget();
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiskUsagePanel gui = (DiskUsagePanel) frame[0].getContentPane().getComponent(0);
                int n = gui.getBody().getComponentCount();
                // Memory and swap are the last two bars, so they are found from the end whatever
                // the number of folder bars.
                String memory = ((JComponent) gui.getBody().getComponent(n - 2)).getToolTipText();
                String swap = ((JComponent) gui.getBody().getComponent(n - 1)).getToolTipText();
                assertTrue(memory != null && memory.startsWith("Mem:"), memory);
                assertTrue(swap != null && swap.startsWith("Swap:"), swap);
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    /** Starts the widget's main on the folder and waits until its frame shows. */
    private JFrame[] openWidget() throws Exception {
        DiskUsageWidget.main(new String[] {dir.toString()});
        // A one-element array lets the lambda on the event thread hand the frame back.
        JFrame[] frame = new JFrame[1];
        // Polls every 50 ms; the class timeout runs the test in a separate thread, so a frame that
        // never shows fails after 60 s rather than hanging.
        while (frame[0] == null) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    // Frames are matched by their title and must already be showing.
                    if (f.isShowing() && f.getTitle().equals("DiskUsageWidget test")) {
                        frame[0] = (JFrame) f;
                    }
                }
            });
        }
        return frame;
    }
}
