package ru.telbeza.planner.component.flow.tablemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;

/**
 * The tables list of the flow chart: create a table in the shown folder, share it in another
 * folder, unshare and delete it. Delete and unshare confirm first, share chooses the table in a
 * modal dialog: the test runs what the controller runs after the answer.
 */
class TableManagementCtrlTest extends PlannerClientTestBase {

	private TableManagementCtrl ctrl;
	private ProjectData data;

	@BeforeEach
	void open() throws Exception {
		Field f = FlowComponent.class.getDeclaredField("nodeTableManagement_");
		f.setAccessible(true);
		ctrl = (TableManagementCtrl) ((TableManagementComponent) f.get(c.flow)).getController();
		data = c.model.getProjectData();
	}

	private void remove(Node table) throws Exception {
		Method m = TableManagementCtrl.class.getDeclaredMethod("deleteTable", String.class, List.class);
		m.setAccessible(true);
		m.invoke(ctrl, "DELETE", List.of(table));
	}

	@Test
	void createShareUnshareAndDeleteATable() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node root = c.model.getProject();
			ctrl.doCreateTable(null);
			assertTrue(PlannerTestClient.await(() -> data.getTables(root).size() == 1));
			Node table = data.getTables(root).get(0);
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(table, "id_oracle") != null));
			assertTrue(Integer.parseInt(data.getPropertyValue(table, "id_oracle")) > 0, "the table's rows on the server");

			Node folder = c.model.addNode(root, "process", 10, 10);
			Node share = c.model.addNode(folder, "share", 0, 0);
			assertTrue(c.model.updateShareTable(table, share));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).size() == 1
					&& data.getTables(folder).get(0).getName().equals(table.getName())));
			assertTrue(PlannerTestClient.await(() -> data.getPropertyValue(table, "id_oracle")
					.equals(data.getPropertyValue(data.getTables(folder).get(0), "id_oracle"))), "the same rows");

			remove(data.getTables(folder).get(0));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).isEmpty()));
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
			assertTrue(c.model.updateShareTable(table, c.model.addNode(folder, "share", 0, 0)));
			assertTrue(PlannerTestClient.await(() -> data.getTables(folder).size() == 1));
			SwingUtilities.invokeAndWait(() -> c.flow.handle(folder));
			JList<?> list = ((TableManagementPanel) ctrl.getGUI()).getList();
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 1));

			remove((Node) list.getModel().getElementAt(0));
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 0), "" + list.getModel().getSize());
		});
	}
}
