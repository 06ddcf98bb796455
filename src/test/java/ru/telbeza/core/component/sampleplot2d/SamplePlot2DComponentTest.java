/*
 * Checks the 2D sample plot. The first test writes a three-point sample through the IO layer and
 * loads it into SamplePlot2DComponent inside a frame. It waits on the returned status and then
 * counts the entries of the first combo box in the component. The other two tests build
 * SampleXYDataSet directly and check where one point lands for a text attribute and for a long
 * key.
 */
package ru.telbeza.core.component.sampleplot2d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;

/** The plot of a sample file read through the IO layer. Needs a display (CI runs under Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SamplePlot2DComponentTest {

    /**
     * A fresh folder for each test receives the written sample file.
     */
    @TempDir
    Path dir;

    /**
     * Depth-first search that returns the texts of the first combo box found; null means none in
     * this branch, so the search goes on with the next sibling.
     */
    static List<Object> axisChoices(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) c;
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < combo.getItemCount(); i++) {
                    items.add(String.valueOf(combo.getItemAt(i)));
                }
                return items;
            }
            if (c instanceof Container) {
                List<Object> found = axisChoices((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theAttributesOfTheFileBecomeTheAxes() throws Exception {
        // Three points, at (inline, crossline) pairs (1,10), (1,11) and (2,10).
        IrregularGeometry2D geom = new IrregularGeometry2D(new int[] {1, 1, 2}, new int[] {10, 11, 10});
        geom.setKeyNames("Inline", "Crossline");
        geom.setAttributeTypeKeys("INL", "CRL");
        // One time value per point, in the same order as the geometry.
        Buffer time = new Buffer(new float[] {100f, 110f, 120f});
        time.setName("Time");
        time.setAttributeType("TIME");
        SampleSet set = new SampleSet();
        set.addSample(new Sample(time, geom));
        URI uri = dir.resolve("top.horizon").toUri();
        // The writer is chosen for the URI, and the file must be written before the component
        // reads it back.
        assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(set).isOK());

        // One-element arrays let the lambdas run on the event thread and hand their results back
        // to the test thread.
        JFrame[] frame = new JFrame[1];
        SamplePlot2DComponent[] plot = new SamplePlot2DComponent[1];
        Status[] st = new Status[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            plot[0] = new SamplePlot2DComponent(frame[0]);
            plot[0].setVisible(true);
            frame[0].getContentPane().add(plot[0].getGUI());
            // setDataURI returns a Status that the component updates as loading goes on.
            st[0] = plot[0].setDataURI(uri);
        });
        try {
            // Polls until loading has ended or the status says OK or failed.
            while (st[0].isWorking() && !st[0].isOK() && !st[0].hasFailed()) {
                Thread.sleep(50);
            }
            assertTrue(st[0].isOK(), st[0].getShortMsg());
            List<Object>[] choices = new List[1];
            SwingUtilities.invokeAndWait(() -> choices[0] = axisChoices((Container) plot[0].getGUI()));
            // The sample holds two keys and one buffer, and three axis choices are expected.
            assertEquals(3, choices[0].size(), choices[0].toString());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    @Test
    void aTextAttributeIsDrawnAtZero() {
        IrregularGeometry2D geom = new IrregularGeometry2D(new int[] {1, 1, 2}, new int[] {10, 11, 10});
        geom.setKeyNames("Inline", "Crossline");
        Buffer time = new Buffer(new float[] {100f, 110f, 120f});
        time.setName("Time");
        Buffer well = new Buffer(new String[] {"A", "B", "C"});
        well.setName("Well");
        Sample s = new Sample(time, geom);
        s.addBuffer(well);
        SampleXYDataSet dataset = new SampleXYDataSet(s, well.getAttributeDesc(),
            new AttributeDesc[] {time.getAttributeDesc()}, 1);
        // The third point has the text "C" in Well and 120 in Time, and is drawn at x 0 and y 120.
        assertEquals(0d, dataset.getXValue(0, 2));
        assertEquals(120d, dataset.getYValue(0, 2));
    }

    @Test
    void aLongKeyIsDrawnWithItsValues() {
        IrregularGeometry2D geom = new IrregularGeometry2D(new long[] {1, 1, 2}, new long[] {10, 11, 10});
        geom.setKeyNames("Inline", "Crossline");
        Buffer time = new Buffer(new float[] {100f, 110f, 120f});
        time.setName("Time");
        Sample s = new Sample(time, geom);
        // The first domain key field is the inline key.
        AttributeDesc inline = s.getDataStructure().getDomainKeyFields()[0];
        SampleXYDataSet dataset = new SampleXYDataSet(s, inline, new AttributeDesc[] {time.getAttributeDesc()}, 1);
        // The third point has inline 2 and time 120, so the long key gives its own value as x.
        assertEquals(2d, dataset.getXValue(0, 2));
        assertEquals(120d, dataset.getYValue(0, 2));
    }
}
