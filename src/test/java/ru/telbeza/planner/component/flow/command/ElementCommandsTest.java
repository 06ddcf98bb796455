package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.utils.ElementPasteOptions;
import ru.telbeza.planner.data.utils.FileNodePasteOption;

/**
 * Copy, paste, duplicate, delete and move to folder on the flow chart of a project on the test
 * server. Paste, delete and move ask a question first (a modal dialog): the test calls the
 * project model that the command calls after the answer.
 */
class ElementCommandsTest extends PlannerClientTestBase {

	private Node root;

	@BeforeEach
	void open() throws Exception {
		root = c.model.getProject();
	}

	private Node add(String type) throws Exception {
		Node n = c.model.addNode(root, type, 10, 10);
		assertNotNull(n);
		assertTrue(PlannerTestClient.await(() -> c.model.getNode(n.getId()) != null));
		return c.model.getNode(n.getId());
	}

	private List<Node> kids(Node folder, String type) {
		List<Node> kids = new ArrayList<Node>();
		for (Node n : c.model.getKidNodes(folder)) {
			if (n.getType().equals(type)) {
				kids.add(n);
			}
		}
		return kids;
	}

	@Test
	void copiedFolderIsPastedUnderANewName() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			c.model.setSelection(List.of(folder));
			CopyElementCommandBuilder copy = new CopyElementCommandBuilder();
			assertTrue(copy.isApplicableTo(c.ctx));
			assertTrue(copy.buildCommand(c.ctx).execute().isOK());
			assertEquals(List.of(folder), c.model.getCopyNodes());

			CommandBuilder[] paste = new PasteElementMenuBuilder().getCommandBuilders(c.ctx);
			assertTrue(paste.length > 0);
			ElementPasteOptions option = new ElementPasteOptions(
					PasteElementMenuBuilder.getAvailablePasteOptionsForNodeType("process")[0]);
			option.setNodeType("process");
			c.model.pasteAllElements(root, "FlowChart", List.of("pasted"), option, new Point(200, 10));
			assertTrue(PlannerTestClient.await(() -> kids(root, "process").size() == 2), "" + kids(root, "process"));
			assertTrue(kids(root, "process").stream().anyMatch(n -> n.getName().equals("pasted")));
		});
	}

	@Test
	void pastedNodeMovesToAFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node balloon = add("balloon");
			c.model.setSelection(List.of(balloon));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			ElementPasteOptions option = new ElementPasteOptions(
					PasteElementMenuBuilder.getAvailablePasteOptionsForNodeType("balloon")[0]);
			option.setNodeType("balloon");
			c.model.pasteAllElements(root, "FlowChart", List.of("pasted"), option, new Point(200, 10));
			assertTrue(PlannerTestClient.await(() -> kids(root, "balloon").size() == 2));
			Node pasted = kids(root, "balloon").stream().filter(n -> n.getName().equals("pasted")).findFirst().get();
			// the pasted node's properties come with it
			assertTrue(PlannerTestClient.await(() -> c.model.getPropertyValue(pasted, "x") != null));
			int processId = Integer.parseInt(c.model.getPropertyValue(folder, "id_oracle"));
			List<Link> links = c.model.getProjectData().getLinks(root);
			assertTrue(c.model.moveToFolder(folder, processId, new Point(0, 0), root, List.of(pasted), links).isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1));
		});
	}

	@Test
	void duplicatedFileLandsBesideIt() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node file = c.model.addNodeFile(folder, "job1", new File(c.projectDir, "job1").getPath(), "", 10, 10);
			assertTrue(PlannerTestClient.await(() -> kids(folder, "file").size() == 1));
			c.model.setSelection(List.of(kids(folder, "file").get(0)));
			c.popupAt(300, 30);
			DuplicateElementCommandBuilder duplicate = new DuplicateElementCommandBuilder(FileNodePasteOption.PasteSharingTable);
			assertTrue(duplicate.isApplicableTo(c.ctx));
			assertTrue(duplicate.buildCommand(c.ctx).execute().isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "file").size() == 2), "" + kids(folder, "file"));
		});
	}

	@Test
	void deletedNodeLeavesTheFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node balloon = add("balloon");
			c.model.deleteNode(balloon);
			assertTrue(PlannerTestClient.await(() -> kids(root, "balloon").isEmpty()));
		});
	}

	@Test
	void movedNodeChangesFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node balloon = add("balloon");
			int processId = Integer.parseInt(c.model.getPropertyValue(folder, "id_oracle"));
			List<Link> links = c.model.getProjectData().getLinks(root);
			assertTrue(c.model.moveToFolder(folder, processId, new Point(0, 0), root, List.of(balloon), links).isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1));
			assertTrue(kids(root, "balloon").isEmpty());
		});
	}
}
