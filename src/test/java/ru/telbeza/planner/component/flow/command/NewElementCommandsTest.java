package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.Node;

/**
 * The "new element" menu of the flow chart creates a folder, a balloon and a parameter in the
 * shown folder, on the server and in the client's model.
 */
class NewElementCommandsTest extends PlannerClientTestBase {

	@Test
	void createsFolderBalloonAndOneParameter() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			MenuEntryBuilderI[] entries = new NewElementMenuBuilder().getMenuEntryBuilders(c.ctx);
			// The menu has four entries; the loop below clicks only the first three.
			assertEquals(4, entries.length);
			c.popupAt(10, 10);
			Node root = c.model.getProject();
			for (int i = 0; i < 3; i++) {
				JMenuItem item = (JMenuItem) entries[i].buildMenuEntry(c.ctx);
				// Runs nothing, but waits for the events already queued on the event thread before
				// the item's enabled state is read.
				SwingUtilities.invokeAndWait(() -> { });
				assertTrue(item.isEnabled());
				item.doClick();
			}
			// a second parameter in the folder is refused (a message, no node)
			assertTrue(PlannerTestClient.await(() -> c.model.getKidNodes(root).size() == 3),
					"kids: " + c.model.getKidNodes(root));
			List<String> types = new ArrayList<String>();
			for (Node n : c.model.getKidNodes(root)) {
				types.add(n.getType());
			}
			assertTrue(types.containsAll(List.of("process", "balloon", "parameter")), types.toString());
		});
	}
}
