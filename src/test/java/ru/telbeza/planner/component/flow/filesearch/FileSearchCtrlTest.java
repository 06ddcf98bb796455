package ru.telbeza.planner.component.flow.filesearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.Node;

/**
 * The search tab of the main window: the job files whose text holds the searched words, case
 * ignored; an empty search lists them all again.
 */
class FileSearchCtrlTest extends PlannerClientTestBase {

	@Test
	void keepsTheFilesThatHoldTheSearchedText() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			File job1 = new File(c.projectDir, "job1");
			File job2 = new File(c.projectDir, "job2");
			// Only job1 holds the searched word, on its second line, in mixed case.
			Files.write(job1.toPath(), "first line\nrun Alpha now\n".getBytes());
			Files.write(job2.toPath(), "beta\n".getBytes());
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			Node n1 = c.model.addNodeFile(folder, "job1", job1.getPath(), "", 10, 10);
			Node n2 = c.model.addNodeFile(folder, "job2", job2.getPath(), "", 10, 50);
			// The component is built only once both nodes, and job2's path, are in the model.
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(n1.getId()) != null
					&& c.model.getNode(n2.getId()) != null && c.model.getPropertyValue(n2, "path") != null));

			FileSearchComponent search = new FileSearchComponent(c.flow, new FlowChartPanel(), c.model);
			search.setVisible(true);
			FileSearchPanel gui = (FileSearchPanel) search.getGUI();
			JList list = gui.getFileList();
			assertEquals(2, list.getModel().getSize());

			// "ALPHA" matches "Alpha", so case is ignored; the matching line, not the whole file,
			// is kept for the file.
			search(gui, "ALPHA");
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(1, list.getModel().getSize());
				assertEquals("job1", ((Node) list.getModel().getElementAt(0)).getName());
				assertEquals("run Alpha now", gui.getContainStrings().values().iterator().next());
			});

			// An empty text lists every file again.
			search(gui, "");
			SwingUtilities.invokeAndWait(() -> assertEquals(2, list.getModel().getSize()));

			// a file made since is found too
			File job3 = new File(c.projectDir, "job3");
			// job3 holds "alpha", so the search below keeps job1 and job3: two files.
			Files.write(job3.toPath(), "alpha again\n".getBytes());
			Node n3 = c.model.addNodeFile(folder, "job3", job3.getPath(), "", 10, 90);
			// The list grows to three with no new search: the component follows the files added to
			// the model.
			assertTrue(PlannerTestClient.await(() -> list.getModel().getSize() == 3
					&& c.model.getPropertyValue(n3, "path") != null));
			search(gui, "alpha");
			SwingUtilities.invokeAndWait(() -> assertEquals(2, list.getModel().getSize()));
		});
	}

	/**
	 * Searches as the search button does, with the text typed in the field: a message on file nodes
	 * that comes later lists the files again and applies that text, not an empty one. The list is
	 * read on the event thread too, as such a message lists all the files before it filters them.
	 */
	private static void search(FileSearchPanel gui, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			gui.getFilterText().setText(text);
			gui.filterModel(text);
		});
	}
}
