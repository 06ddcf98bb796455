package ru.telbeza.core.foundation.component.datatree;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel of a data tree: an optional toolbar above the scrolled tree.
 */
public class DataTreePanel extends JPanel {

	private final JTree tree_;
	private final JToolBar toolbar_;

	public DataTreePanel() {
		super(new BorderLayout());
		// An empty StringTreeNode root, so the tree always has a root, even before any data.
		tree_ = new JTree(new DefaultTreeModel(new StringTreeNode()));
		tree_.setRootVisible(true);
		toolbar_ = new JToolBar();
		toolbar_.setFloatable(false);
		// shown once a component is added to it
		toolbar_.setVisible(false);
		add(toolbar_, BorderLayout.NORTH);
		add(new JScrollPane(tree_), BorderLayout.CENTER);
	}

	public JTree getTree() {
		return tree_;
	}

	/**
	 * Adds a component to the toolbar at the given index (or at the end when the index is out of
	 * range).
	 */
	public void addComponentInToolbarAt(JComponent c, int index) {
		// Container.add(c, -1) appends, while an index above the count would throw. With 3
		// components, index 3 inserts last and index 7 appends.
		if (index < 0 || index > toolbar_.getComponentCount()) {
			index = -1;
		}
		toolbar_.add(c, index);
		toolbar_.setVisible(true);
		// Relays out the panel so a toolbar that has just been shown takes its space.
		toolbar_.revalidate();
	}
}
