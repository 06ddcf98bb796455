/*
 * Checks that the XPS view dialog can be built and that a view defined over a saved horizon is
 * stored and then returned by the database. The test builds and disposes the dialog on the Swing
 * event thread. It then saves a horizon into an XpsStandIn rooted in the temporary folder, reads
 * that horizon's table structure and copies its fields into a ViewDefinition. That definition goes
 * to CreateXpsViewCtrl, and finally the database is queried for view entries through a filter on
 * the table-view key.
 */
package ru.telbeza.core.component.xpsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.xps.XpsDBConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsDBFilter;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsDataDescription;
import ru.telbeza.core.business.io.protocols.xps.XpsDataStructure;
import ru.telbeza.core.business.io.protocols.xps.XpsStandIn;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.io.DataBaseManager;

/** A view created on an XPS project of the shipped stand-in (stubs/xps) is listed with its structure. */
class CreateXpsViewTest {

	/**
	 * JUnit creates this folder for the test and removes it afterwards; the XpsStandIn and the
	 * saved horizon live in it.
	 */
	@TempDir
	Path dir;

	@Test
	void aCreatedViewIsListed() throws Exception {
		// Swing components are built on the event thread, and invokeAndWait blocks until the
		// dialog has been checked and disposed.
		SwingUtilities.invokeAndWait(() -> {
			CreateXpsViewDialog dialog = new CreateXpsViewDialog(new JFrame(), false);
			assertEquals("Create XPS view", dialog.getTitle());
			dialog.dispose();
		});
		// try-with-resources closes the XpsStandIn even when an assertion inside fails.
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			xps.saveHorizon(dir, "v1", "top");
			XpsDBConfig cfg = new XpsDBConfig();
			cfg.setLocation("P1");
			// The cast expects the manager to hand back an XpsDataBase for an XpsDBConfig with
			// this location; any other type throws ClassCastException.
			XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getAndCreateDataBase(cfg);
			// the dialog's view: the keys and time of the horizon
			Map<String, XpsDataStructure> tables = db.getTableDataStructure("HZ", "v1");
			ViewDefinition view = new ViewDefinition();
			view.setViewName("vw1");
			view.setViewType("HZ");
			ViewDefinition.TableViewDefinition table = view.new TableViewDefinition();
			table.setTableName("Time Horizon 1");
			table.setTableDomain("3D");
			table.setAttSetKey("HZ");
			// Each field of the horizon table "top" becomes one view attribute, keeping its name,
			// type, id and domain-key flag; the last assertion expects three fields in the stored
			// view.
			table.setAttList("1", tables.get("top").getFieldsList().stream()
					.map(a -> view.new AttributeViewDefinition(a.getName(), a.getAttrType(), a.getAttrid(), a.isDomainKey()))
					.collect(java.util.stream.Collectors.toList()));
			view.getTableList().add(table);
			// The test treats a return of 0 from createView as success.
			assertEquals(0, new CreateXpsViewCtrl().createView("P1", view));

			XpsDBFilter filter = new XpsDBFilter();
			// Only entries whose table-view key equals View are listed, so the saved horizon
			// itself is not counted and exactly one entry is expected.
			filter.setProperty(XpsDataDescription.TABLE_VIEW_KEY,
					new OperatorValue<>(Comparators.EQUAL_TO, XpsDataDescription.TableViewKeys.View));
			Status status = new Status();
			List<DataDescription> views = db.getCompleteContents(filter.getDBRequest(), status);
			// The status message doubles as the assertion message, so a failed query reports its
			// reason.
			assertTrue(status.isOK(), status.getShortMsg());
			assertEquals(1, views.size());
			// The stored view reports its view name as the version and the horizon name as the
			// ident.
			assertEquals("vw1", views.get(0).getVersion());
			assertEquals("top", views.get(0).getIdent());
			assertEquals(3, db.getViewDataStructure("HZ", "vw1").get("Time Horizon 1").getFieldsList().size());
		}
	}
}
