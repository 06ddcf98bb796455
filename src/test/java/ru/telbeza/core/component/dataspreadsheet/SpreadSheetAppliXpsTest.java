package ru.telbeza.core.component.dataspreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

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

	/** A horizon saved to XPS is listed, opens in the spreadsheet, and an edit saved there goes back to XPS. */
	@Test
	void savesAndOpensAHorizonInTheSpreadsheet() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			xps.saveHorizon(dir, "v1", "top");
			XpsDBConfig cfg = new XpsDBConfig();
			cfg.setLocation("P1");
			Status status = new Status();
			List<DataDescription> list = DataBaseManager.instance().getAndCreateDataBase(cfg)
					.getCompleteContents(DBRequest.fromType("HZ"), status);
			assertEquals(1, list.size(), status.getShortMsg());
			URI uri = list.get(0).getURI();
			SpreadSheetAppli appli = new SpreadSheetAppli(uri);
			try {
				SpreadSheetTableModel table = appli.getSpreadSheet().getTableModel();
				assertEquals(4, table.getRowCount());
				assertEquals("Time", table.getColumnName(2));
				assertEquals(130f, table.getDataValueAt(3, 2));
				SwingUtilities.invokeAndWait(() -> {
					table.setValueAt(140f, 3, 2);
					((SpreadSheetAppliCtrl) appli.getController()).doSave(null);
				});
			} finally {
				((Window) appli.getGUI()).dispose();
			}
			SampleSetData data = new SampleSetData(uri);
			data.loadData();
			assertEquals(140f, data.getSample().getBufferSet().getBuffer(0).getFloat(3));
		}
	}

}
