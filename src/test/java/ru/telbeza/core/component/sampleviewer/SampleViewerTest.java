package ru.telbeza.core.component.sampleviewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.Geometry1DRequest;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A map of a sample file read through the IO layer. Needs a display (CI runs under Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SampleViewerTest {

    /**
     * Each test gets its own directory, so the files written here are not shared between tests.
     */
    @TempDir
    Path dir;

    private JFrame frame;

    /**
     * Dispose runs on the event thread. frame stays null in tests that never call open, such as
     * the profile test.
     */
    @AfterEach
    void close() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /** Shows a viewer in a frame on the data at uri; returns it once it has read the data. */
    private SampleViewer open(URI uri) throws Exception {
        // One-element arrays carry the viewer and the status out of the lambda, because a captured
        // local must be effectively final.
        SampleViewer[] viewer = new SampleViewer[1];
        Status[] st = new Status[1];
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            viewer[0] = new SampleViewer(frame);
            viewer[0].setVisible(true);
            frame.getContentPane().add(viewer[0].getGUI());
            st[0] = viewer[0].setDataURI(uri);
        });
        // setDataURI can return a status that is still running. Polling every 50 ms stops once it
        // succeeds or fails, and the class timeout ends a status that never settles.
        while (!st[0].isOK() && !st[0].hasFailed()) {
            Thread.sleep(50);
        }
        assertTrue(st[0].isOK(), st[0].getShortMsg());
        return viewer[0];
    }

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
        // The file is written by the writer the IO layer picks for this uri, so the viewer reads
        // it back through the same protocol.
        assertTrue(((SampleSetWriter) IOBuilder.instance().getWriter(uri)).dump(set).isOK());

        SampleViewer viewer = open(uri);
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> attributes = ((ViewerPanel) viewer.getGUI()).getAttrList();
            assertEquals(1, attributes.getItemCount());
            assertTrue(String.valueOf(attributes.getSelectedItem()).contains("Time"));
            assertNotNull(viewer.getINTGraphics());
        });
    }

    /** An xcsv map (int keys, irregular): its values at its keys, then the profile of the first crossline. */
    @Test
    void anXcsvMapAndItsProfileShowTheFileValuesAtTheirKeys() throws Exception {
        SampleViewer viewer = openMap("map", 10);
        ViewerCtrl ctrl = (ViewerCtrl) viewer.getController();
        ViewerPanel gui = (ViewerPanel) viewer.getGUI();
        SwingUtilities.invokeAndWait(() -> {
            // At inline 12 and crossline 102 the file holds 12 * 10 + 102 - 100 = 122.
            ctrl.updateInfoPanel(12, 102);
            assertEquals("Inline=12\nCrossline=102\nAmp=122.0 (shown)\n", gui.getInfoText().getText());
            // The Y axis takes the attribute, as a user picks it in the axes panel: a profile.
            JComboBox<Object> yAxis = (JComboBox<Object>) findAll(gui.getAxesConfigPanel(), JComboBox.class)[1];
            yAxis.setSelectedIndex(2);
            java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double();
            ctrl.getCrosshairLocation(12, 0, p);
            // On the profile of the first crossline, 100, inline 12 has Amp 12 * 10 + 100 - 100 =
            // 120, and Amp is now the Y value.
            assertEquals(new java.awt.geom.Point2D.Double(12, 120), p);
        });
    }

    /** The same map with its crosslines along X: the point info still names each key with its own value. */
    @Test
    void aMapWithItsCrosslinesAlongXNamesEachKeyWithItsValue() throws Exception {
        SampleViewer viewer = openMap("map", 10);
        ViewerPanel gui = (ViewerPanel) viewer.getGUI();
        SwingUtilities.invokeAndWait(() -> {
            Object[] axes = findAll(gui.getAxesConfigPanel(), JComboBox.class);
            ((JComboBox<?>) axes[0]).setSelectedIndex(1);
            ((JComboBox<?>) axes[1]).setSelectedIndex(0);
            ((ViewerCtrl) viewer.getController()).updateInfoPanel(102, 12);
            // The axes are swapped, so X is crossline 102 and Y is inline 12. The text still lists
            // Inline first, with its own value.
            assertEquals("Inline=12\nCrossline=102\nAmp=122.0 (shown)\n", gui.getInfoText().getText());
        });
    }

    /** An xcsv map whose inlines start at 0: a point between two inlines shows the nearest inline of the file. */
    @Test
    void aMapFromInlineZeroKeepsTheInlineStepOfItsFile() throws Exception {
        SampleViewer viewer = openMap("map0", 0);
        SwingUtilities.invokeAndWait(() -> {
            ((ViewerCtrl) viewer.getController()).updateInfoPanel(1.2, 102);
            // map0 has inlines 0, 2 and 4. 1.2 snaps to inline 2 of the file, not to 1, and Amp is
            // 2 * 10 + 102 - 100 = 22.
            assertEquals("Inline=2\nCrossline=102\nAmp=22.0 (shown)\n", ((ViewerPanel) viewer.getGUI()).getInfoText().getText());
        });
    }

    /** An xcsv map of three inlines two apart from the first one, crosslines 100 to 103, Amp = inline * 10 + crossline - 100, opened. */
    private SampleViewer openMap(String name, int firstInline) throws Exception {
        Path file = dir.resolve(name + ".xcsv");
        // The header declares Inline and Crossline as integer keys and Amp as the float attribute.
        StringBuilder text = new StringBuilder("# Inline!Key!INL!Integer,Crossline!Key!CRL!Integer,Amp!Attribute!AMP!Float\n");
        // Three inlines (first, first + 2, first + 4) times crosslines 100 to 103 give 12 rows.
        // With firstInline 10 the inlines are 10, 12 and 14.
        for (int inl = firstInline; inl <= firstInline + 4; inl += 2) {
            for (int crl = 100; crl <= 103; crl++) {
                text.append(inl).append(',').append(crl).append(',').append(inl * 10 + crl - 100).append('\n');
            }
        }
        Files.writeString(file, text);
        return open(file.toUri());
    }

    /** The profile the viewer cuts from an irregular map keeps the float values of the attribute. */
    @Test
    void aProfileOfAnIrregularMapKeepsItsFloatValues() throws Exception {
        IrregularGeometry2D geom = new IrregularGeometry2D(new int[] {1, 1, 2, 2}, new int[] {5, 6, 5, 6});
        geom.setKeyNames("Inline", "Crossline");
        geom.setAttributeTypeKeys("INL", "CRL");
        Buffer amp = new Buffer(new float[] {1.25f, 2.5f, 3.75f, 4.5f});
        amp.setName("Amp");
        amp.setAttributeType("AMP");
        Sample map = new Sample(amp, geom);
        // Inline 2 holds nodes (2,5) and (2,6), at positions 2 and 3, so the profile is 3.75 and
        // 4.5. Both are exact in float, so the array comparison is exact.
        Sample profile = map.extract(Geometry1DRequest.createRequest(map.getDataStructure(), "INL", 2));
        assertArrayEquals(new float[] {3.75f, 4.5f}, profile.getBuffer(0).toFloatArray());
    }

    /**
     * The search is depth first in component order, so callers' indexes such as [1] depend on the
     * order the axes panel lays out its combos.
     */
    private static Object[] findAll(java.awt.Container c, Class<?> type) {
        java.util.List<Object> found = new java.util.ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof java.awt.Container) {
                found.addAll(java.util.Arrays.asList(findAll((java.awt.Container) child, type)));
            }
        }
        return found.toArray();
    }
}
