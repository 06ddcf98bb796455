/*
 * Saves a horizon named "top" with XpsStandIn, finds it by asking the XPS database at location
 * "P1" for type "HZ", and opens its URI through SpreadSheetAppli.main. Once the table has filled,
 * it checks the value at row 3 of the "Time" column and changes it from 130 to 140. It then clicks
 * the frame's Save item and reads the same URI again through SampleSetData to find 140 stored.
 */
package ru.telbeza.core.component.dataspreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.xps.XpsDBConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBaseManager;

/** The spreadsheet on an XPS project of the shipped stand-in (stubs/xps). Needs a display (Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SpreadSheetAppliXpsTest {

	@TempDir
	Path dir;

	/** A horizon saved to XPS is listed, opens in the spreadsheet from its main, and an edit saved by File > Save goes back to XPS. */
	@Test
	void savesAndOpensAHorizonInTheSpreadsheet() throws Exception {
		// try-with-resources closes the XpsStandIn at the end, whether the test passes or fails.
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			xps.saveHorizon(dir, "v1", "top");
			XpsDBConfig cfg = new XpsDBConfig();
			cfg.setLocation("P1");
			Status status = new Status();
			List<DataDescription> list = DataBaseManager.instance().getAndCreateDataBase(cfg)
					.getCompleteContents(DBRequest.fromType("HZ"), status);
			assertEquals(1, list.size(), status.getShortMsg());
			URI uri = list.get(0).getURI();
			SpreadSheetAppli.main(new String[] { uri.toString() });
			// get() throws if main left no showing SpreadSheetAppliFrame.
			SpreadSheetAppliFrame frame = (SpreadSheetAppliFrame) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof SpreadSheetAppliFrame && w.isShowing()).findFirst().get();
			try {
				SpreadSheetTableModel table = table(frame);
				// The model may be absent or short at first; at least four rows are needed because
				// row 3 is read.
				while (table == null || table.getRowCount() < 4) {
					Thread.sleep(100);
					table = table(frame);
				}
				assertEquals("Time", table.getColumnName(2));
				assertEquals(130f, table.getDataValueAt(3, 2));
				SpreadSheetTableModel edited = table;
				// The edit and the Save click run in one event-thread task, so the save sees the
				// edited value.
				SwingUtilities.invokeAndWait(() -> {
					edited.setValueAt(140f, 3, 2);
					frame.getSaveMenuItem().doClick();
				});
			} finally {
				frame.dispose();
			}
			SampleSetData data = new SampleSetData(uri);
			data.loadData();
			// Element 3 of the first buffer is checked against the edited row 3.
			assertEquals(140f, data.getSample().getBufferSet().getBuffer(0).getFloat(3));
		}
	}

	/**
	 * Depth-first search for the first JTable backed by a SpreadSheetTableModel; returns null if
	 * there is none.
	 */
	private static SpreadSheetTableModel table(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable && ((JTable) child).getModel() instanceof SpreadSheetTableModel)
				return (SpreadSheetTableModel) ((JTable) child).getModel();
			SpreadSheetTableModel found = child instanceof Container ? table((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
