package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * The flow chart's Open on parameter nodes of a project on the test server: a parameter window
 * for each selected node.
 */
class ParameterCommandBuilderTest extends PlannerClientTestBase {

	@Test
	void anOpenWindowOfOneSelectedNodeStillLetsTheOthersOpen() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node root = c.model.getProject();
			Node first = c.model.addNode(root, "parameter", 10, 10);
			Node second = c.model.addNode(root, "parameter", 10, 100);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(first.getId()) != null
					&& c.model.getNode(second.getId()) != null));
			List<String> titles = List.of(title(first), title(second));

			open(List.of(c.model.getNode(first.getId())));
			assertTrue(PlannerTestClient.await(() -> windows(titles) == 1));
			open(List.of(c.model.getNode(first.getId()), c.model.getNode(second.getId())));
			assertTrue(PlannerTestClient.await(() -> windows(titles) == 2));
		});
	}

	/** Open on these nodes, as the popup menu runs it. */
	private void open(List<Node> selection) throws Exception {
		c.model.setSelection(selection);
		ParameterCommandBuilder builder = new ParameterCommandBuilder();
		assertTrue(builder.isApplicableTo(c.ctx));
		SwingUtilities.invokeAndWait(() -> builder.buildCommand(c.ctx).execute());
	}

	private String title(Node node) {
		return Translator.translate("PARAMETERS") + ": " + c.model.getFullPath(c.model.getNode(node.getId()));
	}

	/** The parameter windows showing with one of these titles. */
	private static long windows(List<String> titles) {
		return Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && titles.contains(f.getTitle())).count();
	}
}
