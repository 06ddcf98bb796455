package ru.telbeza.planner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.planner.data.Node;

/**
 * Base of the tests that run each test on a new project, opened by a new planner client on the
 * test server (see PlannerTestClient).
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public abstract class PlannerClientTestBase {

	protected PlannerTestClient c;

	@BeforeEach
	void openClient() throws Exception {
		// open skips the test through an assumption when no database host is set. c then stays
		// null, hence the check in closeClient.
		c = PlannerTestClient.open();
	}

	@AfterEach
	void closeClient() {
		if (c != null) {
			c.close();
		}
	}

	/** The first component below root (a menu's items included) that p takes, or null. */
	public static Component find(Container root, Predicate<Component> p) {
		// A JMenu's items sit in its popup menu, so getComponents would miss them;
		// getMenuComponents returns them.
		for (Component child : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			// The search is depth-first, and a matching component is returned before its own
			// children are searched.
			Component found = p.test(child) ? child : child instanceof Container ? find((Container) child, p) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first component of a showing window that p takes, or null. */
	public static Component inWindows(Predicate<Component> p) {
		for (Window w : Window.getWindows()) {
			// Windows hidden by earlier tests stay in Window.getWindows(), so only showing windows
			// are searched.
			Component found = w.isShowing() ? find(w, p) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The nodes of that type under the folder, as the client's model has them. */
	protected List<Node> kids(Node folder, String type) {
		List<Node> kids = new ArrayList<Node>();
		for (Node n : c.model.getKidNodes(folder)) {
			if (n.getType().equals(type)) {
				kids.add(n);
			}
		}
		return kids;
	}
}
