package ru.telbeza.core.component.sampleviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A map of a sample file read through the IO layer. Needs a display (CI runs under Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SampleViewerTest {

    @TempDir
    Path dir;

    /** A 2D sample is drawn as a map of its attribute. */
    @Test
    void aHorizonIsShownAsAMap() throws Exception {
        RegularGeometry2D geom = new RegularGeometry2D(1, 2, 1, 10, 2, 1);
        geom.setKeyNames("Inline", "Crossline");
        geom.setAttributeTypeKeys("INL", "CRL");
        Buffer time = new Buffer(new float[] {100f, 110f, 120f, 130f});
        time.setName("Time");
        time.setAttributeType("TIME");
        SampleSet set = new SampleSet();
        set.addSample(new Sample(time, geom));
        URI uri = dir.resolve("top.horizon").toUri();
        assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(set).isOK());

        JFrame[] frame = new JFrame[1];
        SampleViewer[] viewer = new SampleViewer[1];
        Status[] st = new Status[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            viewer[0] = new SampleViewer(frame[0]);
            viewer[0].setVisible(true);
            frame[0].getContentPane().add(viewer[0].getGUI());
            st[0] = viewer[0].setDataURI(uri);
        });
        try {
            while (!st[0].isOK() && !st[0].hasFailed()) {
                Thread.sleep(50);
            }
            assertTrue(st[0].isOK(), st[0].getShortMsg());
            SwingUtilities.invokeAndWait(() -> {
                JComboBox<?> attributes = ((ViewerPanel) viewer[0].getGUI()).getAttrList();
                assertEquals(1, attributes.getItemCount());
                assertTrue(String.valueOf(attributes.getSelectedItem()).contains("Time"));
                assertNotNull(viewer[0].getINTGraphics());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
