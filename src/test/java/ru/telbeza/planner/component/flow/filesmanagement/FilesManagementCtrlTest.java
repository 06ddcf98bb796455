package ru.telbeza.planner.component.flow.filesmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDBConfig;
import ru.telbeza.planner.data.Node;

/**
 * The files list of the main window: it lists the project's job files, follows the files added
 * later, and a file chosen in it opens its folder on the flow chart (the signal the client
 * connects to the flow chart).
 */
class FilesManagementCtrlTest extends PlannerClientTestBase {

	@Test
	void listsTheFilesAndOpensTheFolderOfTheChosenOne() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			// The file is never written on disk; the list needs only the node.
			Node job1 = c.model.addNodeFile(folder, "job1", new File(c.projectDir, "job1").getPath(), "", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(job1.getId()) != null));

			FilesManagementComponent files = new FilesManagementComponent(c.flow, new FlowChartPanel(), c.model);
			List<BeanDBConfig> opened = new ArrayList<BeanDBConfig>();
			// Records the content of each signal emitted by the list.
			files.connectDoubleClickSignal(ev -> opened.add((BeanDBConfig) ev.getContent()));
			// shown on the event thread, which delivers the server's messages (no update meanwhile)
			SwingUtilities.invokeAndWait(() -> files.setVisible(true));
			JList list = ((FilesManagementPanel) files.getGUI()).getFileList();
			assertEquals(1, list.getModel().getSize());

			c.model.addNodeFile(folder, "job2", new File(c.projectDir, "job2").getPath(), "", 10, 50);
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 2), "the added file is listed");

			// Selecting a row is enough to emit the signal once.
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
			assertEquals(1, opened.size());
			// "Node" holds the folder to open, and "Node_sel" the file chosen in it.
			assertEquals(folder.getId(), ((Node) opened.get(0).getProperty("Node")).getId());
			assertEquals("job1", ((Node) opened.get(0).getProperty("Node_sel")).getName());
		});
	}
}
