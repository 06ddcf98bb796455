/*
 * Tests the table-management controller of the flow chart against the running test client c of the
 * base class. Before each test, open reads the table component out of FlowComponent's private
 * field by reflection and keeps its controller and the project data. Tests drive the controller
 * directly, or its private deleteTable through remove, and then poll the project data or the list
 * model with PlannerTestClient.await, because the server's answers arrive later. named, find and
 * findText walk the component trees of the showing windows to reach the editor's dialogs by
 * component name or by button text.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * The tables list of the flow chart: create a table in the shown folder, share it in another
 * folder, unshare and delete it. Delete and unshare confirm first, share chooses the table in a
 * modal dialog: the test runs what the controller runs after the answer.
 */
class TableManagementCtrlTest extends PlannerClientTestBase {

	/**
	 * Taken from the flow component's own table component, so it is the controller wired to the
	 * shown flow chart.
	 */
	private TableManagementCtrl ctrl;
	private ProjectData data;

	@BeforeEach
	void open() throws Exception {
		// The name must match FlowComponent's private field exactly, or getDeclaredField throws
		// NoSuchFieldException before any test runs.
		Field f = FlowComponent.class.getDeclaredField("nodeTableManagement_");
		f.setAccessible(true);
		ctrl = (TableManagementCtrl) ((TableManagementComponent) f.get(c.flow)).getController();
		data = c.model.getProjectData();
	}

	private void remove(Node table) throws Exception {
		// deleteTable is private and takes an action key and a list of nodes; called with DELETE
		// on a shared copy it removes only that copy, and on the original it removes the table, as
		// the first test shows.
		Method m = TableManagementCtrl.class.getDeclaredMethod("deleteTable", String.class, List.class);
		m.setAccessible(true);
		m.invoke(ctrl, "DELETE", List.of(table));
	}

	@Test
	void createShareUnshareAndDeleteATable() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node root = c.model.getProject();
			// Nothing has been handled on the flow chart yet, so the new table lands in the
			// project root.
			ctrl.doCreateTable(null);
			assertTrue(PlannerTestClient.await(() -> data.getTables(root).size() == 1));
			Node table = data.getTables(root).get(0);
			// id_oracle is filled only once the server has answered; a positive value means the
			// server holds the table's rows.
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(table, "id_oracle") != null));
			assertTrue(Integer.parseInt(data.getPropertyValue(table, "id_oracle")) > 0, "the table's rows on the server");

			Node folder = c.model.addNode(root, "process", 10, 10);
			Node share = c.model.addNode(folder, "share", 0, 0);
			// Sharing goes through a new share node in the folder; the folder then lists a table
			// of the same name whose id_oracle equals the original's, so both point at one set of
			// rows.
			assertTrue(c.model.updateShareTable(table, share));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).size() == 1
					&& data.getTables(folder).get(0).getName().equals(table.getName())));
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(table, "id_oracle")
					.equals(data.getPropertyValue(data.getTables(folder).get(0), "id_oracle"))), "the same rows");

			remove(data.getTables(folder).get(0));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).isEmpty()));
			// Checked right away, after the folder's list has emptied, so the root's table is
			// known to have survived the unshare.
			assertEquals(1, data.getTables(root).size(), "unsharing leaves the table");

			remove(table);
			assertTrue(PlannerTestClient.await(() -> data.getTables(root).isEmpty()));
		});
	}

	/** Unsharing a table in the shown folder takes it off the folder's tables list. */
	@Test
	void unsharedTableLeavesTheFolderList() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node root = c.model.getProject();
			Node table = c.model.addNode(root, "table", 0, 0);
			Node folder = c.model.addNode(root, "process", 10, 10);
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(table, "id_oracle") != null
					&& data.getPropertyValue(folder, "id_oracle") != null));
			// shared as the Share dialog's OK does, with the folder shown
			SwingUtilities.invokeAndWait(() -> c.flow.handle(folder));
			assertTrue(c.model.updateShareTable(table, c.model.addNode(folder, "share", 0, 0)));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).size() == 1));
			JList<?> list = ((TableManagementPanel) ctrl.getGUI()).getList();
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 1));

			remove((Node) list.getModel().getElementAt(0));
			// The message shows the size the list still had if the wait times out.
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 0), "" + list.getModel().getSize());
		});
	}

	/**
	 * Returns the first component with this name in any showing window, searched depth first, or
	 * null when none matches.
	 */
	private static Component named(String name) {
		for (Window w : Window.getWindows()) {
			Component found = w.isShowing() ? find(w, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Component find(Container root, String name) {
		// A JMenu keeps its items in a popup rather than among its own children, so its menu
		// components are searched instead.
		for (Component child : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			// A child that matches wins before its own subtree is searched.
			Component found = name.equals(child.getName()) ? child : child instanceof Container ? find((Container) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Create table opens the editor on the new table: its New table dialog fills that table. */
	@Test
	void createdTableIsFilledFromItsEditor() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// The table is created and its editor opened on the event thread, as a menu action
			// would run it.
			SwingUtilities.invokeAndWait(() -> ctrl.doCreateTable(null));
			assertTrue(PlannerTestClient.await(() -> named("ASPRO_NEW_TABLE") != null));
			// The clicks go through invokeLater because they may open modal dialogs, and a modal
			// dialog's setVisible blocks until closed, which would hang invokeAndWait.
			SwingUtilities.invokeLater(((AbstractButton) named("ASPRO_NEW_TABLE"))::doClick);
			assertTrue(PlannerTestClient.await(() -> named("TEXT_NAME") != null));
			SwingUtilities.invokeAndWait(() -> ((JTextField) named("TEXT_NAME")).setText("tabA"));
			// The dialog is found as the window holding the name field, then its OK button by its
			// text.
			Window dialog = SwingUtilities.getWindowAncestor(named("TEXT_NAME"));
			AbstractButton ok = (AbstractButton) findText(dialog, "OK");
			SwingUtilities.invokeLater(ok::doClick);

			// The table was made by doCreateTable before the editor opened, so it is already the
			// root's first table here.
			Node table = data.getTables(c.model.getProject()).get(0);
			AsproTable rows = new AsproTable();
			rows.setIdent_table(Integer.parseInt(data.getPropertyValue(table, "id_oracle")));
			DataServiceI service = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
			// Success is one Profil row under the table on the server, loaded through the DATA
			// service with the table's id_oracle as its identifier.
			assertTrue(PlannerTestClient.await(() -> service.loadKids(rows, Profil.class).size() == 1));
		});
	}

	/** A table created in the shown folder is listed once. */
	@Test
	void tableCreatedInAFolderIsListedOnce() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(folder, "id_oracle") != null));
			// The folder is shown first so the table is created in it rather than in the root.
			SwingUtilities.invokeAndWait(() -> c.flow.handle(folder));
			SwingUtilities.invokeAndWait(() -> ctrl.doCreateTable(null));
			// the editor opens once the server's messages have come
			assertTrue(PlannerTestClient.await(() -> named("ASPRO_NEW_TABLE") != null));
			JList<?> list = ((TableManagementPanel) ctrl.getGUI()).getList();
			// Counted on the event thread after the server's messages have come; a size of 1 rules
			// out the table being listed twice.
			SwingUtilities.invokeAndWait(() -> assertEquals(1, list.getModel().getSize()));
		});
	}

	/**
	 * Like find but matches a button by its text, and it does not descend into a JMenu's popup
	 * items.
	 */
	private static Component findText(Container root, String text) {
		for (Component child : root.getComponents()) {
			Component found = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) ? child
					: child instanceof Container ? findText((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
