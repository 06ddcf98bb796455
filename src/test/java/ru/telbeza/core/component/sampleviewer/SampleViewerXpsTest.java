/*
 * Saves a horizon with XpsStandIn and shows a SampleViewer on its URI inside a frame. It waits for
 * the read to finish and checks that the attribute list holds one entry naming "Time".
 */
package ru.telbeza.core.component.sampleviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.foundation.common.Status;

/** A horizon of an XPS project (the shipped stand-in, stubs/xps) shown as a map. Needs a display (Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SampleViewerXpsTest {

	@TempDir
	Path dir;

	@Test
	void anXpsHorizonIsShownAsAMap() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			URI uri = xps.saveHorizon(dir, "v1", "top");
			JFrame frame = new JFrame();
			SampleViewer viewer = new SampleViewer(frame);
			// A one-element array lets the event-thread lambda hand the status back to the test
			// thread.
			Status[] st = new Status[1];
			SwingUtilities.invokeAndWait(() -> {
				viewer.setVisible(true);
				frame.getContentPane().add(viewer.getGUI());
				st[0] = viewer.setDataURI(uri);
			});
			try {
				// setDataURI may return a status that is neither OK nor failed yet, so it is
				// polled until it settles.
				while (!st[0].isOK() && !st[0].hasFailed())
					Thread.sleep(50);
				assertTrue(st[0].isOK(), st[0].getShortMsg());
				SwingUtilities.invokeAndWait(() -> {
					JComboBox<?> attributes = ((ViewerPanel) viewer.getGUI()).getAttrList();
					assertEquals(1, attributes.getItemCount());
					assertTrue(String.valueOf(attributes.getSelectedItem()).contains("Time"));
				});
			} finally {
				// The frame is disposed on the event thread even when an assertion fails.
				SwingUtilities.invokeAndWait(frame::dispose);
			}
		}
	}
}
