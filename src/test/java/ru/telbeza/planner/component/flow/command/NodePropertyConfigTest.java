/*
 * Drives the flow chart's properties panel through NodePropertyConfig, with one node shown and a
 * two-node selection. The first test sets a colour through the panel and waits until the model
 * stores it as "r,g,b" text on both nodes. The second sets a default lsub command, adds one file
 * job with its own command and one with an empty command, and shows the first. Showing that job
 * must leave its own command in place, both in the panel and in the stored property.
 */
package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.Node;

/**
 * The properties panel of the flow chart: it shows the properties of the selected node, and a
 * colour chosen for a selection of nodes is stored for each of them.
 */
class NodePropertyConfigTest extends PlannerClientTestBase {

	@Test
	void colourOfASelectionIsStoredForEachNode() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node b1 = c.model.addNode(c.model.getProject(), "balloon", 10, 10);
			Node b2 = c.model.addNode(c.model.getProject(), "balloon", 10, 60);
			// b2 is added last, so its colour being loaded is taken as the sign that both balloons
			// are ready.
			assertTrue(PlannerTestClient.await(() -> c.model.getPropertyValue(b2, "color") != null));
			Node n1 = c.model.getNode(b1.getId());
			Node n2 = c.model.getNode(b2.getId());

			NodePropertyConfig config = new NodePropertyConfig(c.ctx);
			// The first argument is the node whose values the panel shows; the list is the
			// selection that an edit is applied to.
			config.setNode(n1, List.of(n1, n2));
			assertEquals(n1.getName(), config.getProperty(NodePropertyConfig.NAME_TRANSLATE));
			// Color(1, 2, 3) is expected to be stored as the string "1,2,3" on each selected node.
			config.setProperty(NodePropertyConfig.COLOR_TRANSLATE, new Color(1, 2, 3));

			assertTrue(PlannerTestClient.await(() -> "1,2,3".equals(c.model.getPropertyValue(n1, "color"))
					&& "1,2,3".equals(c.model.getPropertyValue(n2, "color"))));
		});
	}

	/** A file job with no command shows the default one, and the others of the selection keep theirs. */
	@Test
	void defaultCommandOfAJobLeavesTheOtherJobsOfASelection() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// This default command is what a job with an empty command would show, here b.
			c.ctx.getInput(LsubParamMgr.class).setDefaultLsub(new LsubParam("std", "-q std", LsubParam.CommandOwnerType.User));
			Node a = c.model.addNodeFile(c.model.getProject(), "a", new File(c.projectDir, "a").getPath(), "lsub %f -q big", 10, 10);
			Node b = c.model.addNodeFile(c.model.getProject(), "b", new File(c.projectDir, "b").getPath(), "", 10, 60);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(a.getId()) != null && c.model.getNode(b.getId()) != null
					&& c.model.getPropertyValue(c.model.getNode(b.getId()), "command") != null));
			Node n1 = c.model.getNode(a.getId());
			Node n2 = c.model.getNode(b.getId());

			NodePropertyConfig config = new NodePropertyConfig(c.ctx);
			// n1 is shown while n2, with no command of its own, is also selected.
			config.setNode(n1, List.of(n1, n2));

			assertEquals("lsub %f -q big", config.getProperty(NodePropertyConfig.COMMAND_TRANSLATE));
			// The stored command of n1 is checked too, not only what the panel shows.
			assertEquals("lsub %f -q big", c.model.getPropertyValue(n1, "command"));
		});
	}
}
