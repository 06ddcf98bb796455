package ru.telbeza.planner.data;

import java.util.Comparator;

/**
 * Component to compare two {@link Node} objects by their id field.
 */
public class NodeComparator implements Comparator<Node> {
	private static NodeComparator _instance;

	private NodeComparator() {
		//empty constructor
	}

	public static NodeComparator instance() {
		// Lazy singleton without synchronisation; concurrent first calls may create two instances.
		// They are stateless, so the results are identical.
		if (_instance == null) {
			_instance = new NodeComparator();
		}
		return _instance;
	}

	@Override
	public int compare(Node o1, Node o2) {
		// Orders by id only, unlike Node.compareTo, which orders by name first.
		return Integer.valueOf(o1.getId()).compareTo(o2.getId());
	}

}
