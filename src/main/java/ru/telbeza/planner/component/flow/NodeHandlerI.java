package ru.telbeza.planner.component.flow;

import ru.telbeza.planner.data.Node;

/**
 * Defines a general handling of nodes.
 *
 */
public interface NodeHandlerI {

	/**
	 * Handles the node and do an action upon it.
	 *
	 * @param node
	 *            the node to handle.
	 * @return true if the node has been properly handled and false otherwise.
	 */
	boolean handle(Node node);
}
