/*
 * Shows a list of element models as a Swing tree whose children load lazily, and turns clicks and
 * selection changes into named signals. setContent stores the elements in the model and builds one
 * top-level node per element, with a placeholder child when the child provider reports children.
 * Expanding a node starts a background thread that asks the provider for the children, then swaps
 * them in on the event thread. The model also records which paths are expanded, and setSelection
 * expands them again after selecting. Search highlighting swaps the predicate of a red
 * ColorHighlighter that the controller installs on the tree.
 */
package ru.telbeza.core.foundation.component.elementviewer.implementations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementHolderViewI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class ElementTreeHolder extends GUIComponent implements
		ElementHolderViewI {
	private static final Logger LOGGER = Logger
			.getLogger(ElementTreeHolder.class);

	private ChildProviderI childProvider_;

	private ElementTreeHolderRenderer renderer_;

	/**
	 * aParent and true go to the GUIComponent base, which builds the panel, model and controller
	 * through the create methods below. The renderer is installed only after that, because the
	 * cast relies on getGUI() already returning the panel.
	 */
	public ElementTreeHolder(Container aParent, boolean aUseSpringLayout,
			ChildProviderI aProvider) {
		super(aParent, true);
		childProvider_ = aProvider;
		renderer_ = new ElementTreeHolderRenderer();
		((ElementTreeHolderPanel) getGUI()).getTree()
				.setCellRenderer(renderer_);
		this.setVisible(true);
	}

	@Override
	public void dispose() {
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		// Only the listener that records expansions is detached here, and it is detached before
		// the base class disposes the view.
		gui.getTree().removeTreeExpansionListener(
				((ElementTreeHolderCtrl) getController()).treeExpansionListener_);

		super.dispose();
	}

	@Override
	protected ControllerI createDefaultController() {
		return new ElementTreeHolderCtrl();
	}

	@Override
	protected ModelI createModel() {
		return new ElementTreeHolderModel();
	}

	@Override
	protected Component createSource(Object aParent) {
		return new ElementTreeHolderPanel();
	}

	/**
	 * The panel builds all of its own child components, so there is nothing to add here.
	 */
	@Override
	protected void createSubComponent() {
	}

	@Override
	public void clearSelection() {
		// The tree selection is cleared first, then DESELECT_ALL_SIGNAL is sent with no payload.
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		gui.getTree().clearSelection();

		((ElementTreeHolderCtrl) getController()).send("DESELECT_ALL_SIGNAL",
				null);
	}

	@Override
	public Connection connectSelectionChanged(String aSignal,
			SignalListener aListener) {
		// Registers aListener's signalPerformed method for the caller-chosen signal name, such as
		// CHANGE_SELECTION_SIGNAL sent by the controller. The connectXxxClick methods below do the
		// same with fixed signal names.
		return ((ElementTreeHolderCtrl) getController()).addConnection(
				aListener, "signalPerformed", aSignal, SignalEvent.class);
	}

	@Override
	public Connection connectDoubleClick(SignalListener aListener) {
		return ((ElementTreeHolderCtrl) getController()).addConnection(
				aListener, "signalPerformed", "DOUBLE_CLICK_SIGNAL",
				SignalEvent.class);
	}

	@Override
	public Connection connectRightClick(SignalListener aListener) {
		return ((ElementTreeHolderCtrl) getController()).addConnection(
				aListener, "signalPerformed", "RIGHT_CLICK_SIGNAL",
				SignalEvent.class);
	}

	@Override
	public Connection connectMiddleClick(SignalListener aListener) {
		return ((ElementTreeHolderCtrl) getController()).addConnection(
				aListener, "signalPerformed", "MIDDLE_CLICK_SIGNAL",
				SignalEvent.class);
	}

	@Override
	public Connection connectCtrlDoubleClick(SignalListener aListener) {
		return ((ElementTreeHolderCtrl) getController()).addConnection(
				aListener, "signalPerformed", "CTRL_DOUBLE_CLICK_SIGNAL",
				SignalEvent.class);
	}

	@Override
	public JComponent getComponent() {
		return (JComponent) (ElementTreeHolderPanel) getGUI();
	}

	@Override
	public List<ElementModelI> getSelection() {
		// Maps the selected tree paths to distinct element models, keeping the order of selection
		// and dropping duplicates with contains, so the result can be shorter than the tree
		// selection.
		List<ElementModelI> newSelection = new ArrayList<ElementModelI>();
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		JXTree tree = gui.getTree();
		TreePath[] selection = tree.getSelectionPaths();
		if (selection == null) {
			// nothing selected
			return newSelection;
		}
		// In parent mode every path is cut back to its top-level node. For [root, top, child,
		// grandchild], pathCount is 3, so the loop takes the parent twice and reaches [root, top].
		// For [root, top], pathCount is 1, the loop does not run and top is used as it is.
		if (childProvider_ != null
				&& ChildProviderI.TreeSelectionMode.PARENT_SELECTION_MODE
						.equals(childProvider_.getSelectionMode())) {
			for (TreePath path : selection) {
				int pathCount = path.getPathCount() - 1;
				TreePath newPath = path;
				for (int i = 1; i < pathCount; i++) {
					newPath = newPath.getParentPath();
				}
				ElementModelI element = (ElementModelI) ((StringTreeNode) newPath
						.getLastPathComponent()).getUserInformation();
				if (!newSelection.contains(element))
					newSelection.add(element);
			}
		} else {
			// In the other mode, only nodes that carry an ElementModelI count. Other nodes, such
			// as loaded children that carry some other object, are logged and skipped.
			for (TreePath path : selection) {
				StringTreeNode node = (StringTreeNode) path
						.getLastPathComponent();
				Object info = node.getUserInformation();
				if (!(info instanceof ElementModelI)) {
					LOGGER
							.warn("Error in code. If the user information of the selection is not an ElementModelI you have to set the selection mode "
									+ "of PARENT_SELECTION_MODE in the child provider.");
				} else if (!newSelection.contains(info)) {
					newSelection.add((ElementModelI) info);
				}
			}
		}

		return newSelection;
	}

	@Override
	public void highlightSearchPattern(Pattern searchPattern) {
		// The pattern predicate on column 0 makes the highlighter paint matching rows. The search
		// then starts at row 0.
		ColorHighlighter highlighter = ((ElementTreeHolderCtrl) getController())
				.getHighlighter();
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		highlighter.setHighlightPredicate(new PatternPredicate(searchPattern, 0));
		gui.getTree().getSearchable().search(searchPattern, 0);
	}

	@Override
	public void hightlightNextOccurrence() {
		ColorHighlighter highlighter = ((ElementTreeHolderCtrl) getController())
				.getHighlighter();
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		JXTree tree = gui.getTree();

		// Continues from the first selected row, which the previous search left on the current
		// match. With 5 visible rows and row 2 selected, the search starts at row 3, and if
		// nothing matches it starts again at row 0. With row 4 selected, the method returns at
		// once.
		if (tree.getSelectionCount() > 0) {
			int index = tree.getSelectionRows()[0];
			// Compares a row index with the number of visible rows, expanded children included.
			if (index >= (tree.getRowCount() - 1)) {
				// end was reached
				return;
			}
			// get the current pattern
			HighlightPredicate hp = highlighter.getHighlightPredicate();
			if (hp instanceof PatternPredicate) {
				Pattern p = ((PatternPredicate) hp).getPattern();

				// reset the highlight predicate
				highlighter.setHighlightPredicate(new PatternPredicate(p, 0));

				// search the next occurrence
				int pos = tree.getSearchable().search(p, index + 1);

				// not found after the selection: start again from the top
				if (pos == -1) {
					tree.getSearchable().search(p, 0);
				}
			}
		}
	}

	@Override
	public void setContent(List<ElementModelI> aContent) {
		// The model is updated before the tree is rebuilt. setSelection relies on the content list
		// and the root's children having the same order, and createTree keeps that order.
		ElementTreeHolderModel model = (ElementTreeHolderModel) getModel();
		model.setContent(aContent);
		createTree(aContent);
	}

	private void createTree(List<ElementModelI> aContent) {
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		JXTree tree = gui.getTree();
		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		ElementTreeHolderModel model = (ElementTreeHolderModel) getModel();
		StringTreeNode root = new StringTreeNode();
		// Each element becomes a node whose data holds its name and icon and whose user
		// information is the element itself. getSelection and the renderer read that user
		// information later.
		for (ElementModelI em : aContent) {
			StringIconData sid = new StringIconData(em.getName(), em.getIcon());
			StringTreeNode node = new StringTreeNode(sid, em);
			if (childProvider_ != null && childProvider_.hasChild(em)) {
				sid.setIcon(em.getTreeIcon());
				// placeholder child, replaced by the real children on expansion
				node.add(new StringTreeNode("dummy", null));
			}
			root.add(node);
		}
		// Stored expanded paths point to nodes of the old root, so they are dropped before the new
		// root is installed.
		model.removeAllExpandedPath();
		treeModel.setRoot(root);
		treeModel.reload();
	}

	@Override
	public void setSelectAll() {
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		// Selects every visible row, from 0 to rowCount - 1. Rows of collapsed children are not
		// included.
		gui.getTree().setSelectionInterval(0, gui.getTree().getRowCount() - 1);
		((ElementTreeHolderCtrl) getController()).send("SELECT_ALL_SIGNAL",
				null);
	}

	@Override
	public void setSelection(List<ElementModelI> aSelection) {
		ElementTreeHolderModel model = (ElementTreeHolderModel) getModel();
		// getExpandedPath returns a copy. Expanding paths below fires the listener that records
		// expansions, and that must not change the list being looped over.
		List<TreePath> expandedPath = model.getExpandedPath();
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		JXTree tree = gui.getTree();
		int pos = 0;
		for (ElementModelI em : aSelection) {
			// The index in the content list is mapped to the tree row of the top-level node; an
			// element missing from the content gives -1.
			pos = model.getContent().indexOf(em);
			// The content index is turned into a row through the path [root, child at that index].
			// When the node above it is expanded, that row can differ from the index.
			if (pos >= 0) {
				Object root = tree.getModel().getRoot();
				pos = tree.getRowForPath(new TreePath(new Object[] { root,
						tree.getModel().getChild(root, pos) }));
			}
			tree.addSelectionRow(pos);
		}
		// Only the last element handled is scrolled into view.
		tree.scrollRowToVisible(pos);
		// ToDO: scroll to select all - more complex
		for (TreePath path : expandedPath) {
			tree.expandPath(path);
		}
	}

	@Override
	public void setContext(ContextI aContext) {
		if (childProvider_ != null) {
			// The context also reaches the renderer, which uses it to decide whether an element is
			// drawn as selectable.
			childProvider_.setContext(aContext);
		}
		renderer_.setContext(aContext);
	}

	@Override
	public int getElementCount() {
		return ((ElementTreeHolderModel) getModel()).getContent().size();
	}

	@Override
	public int getSelectionCount() {
		// Counts distinct elements rather than tree rows. In parent selection mode, two selected
		// children of the same top-level node count as 1.
		ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
		if (gui.getTree().getSelectionCount() > 0) {
			List<ElementModelI> sel = getSelection();
			return sel.size();
		}
		return 0;
	}

	protected ChildProviderI getChildProvider() {
		return childProvider_;
	}

	/**
	 * The controller for the tree: it wires listeners and the highlighter to the tree and sends
	 * the view's signals.
	 */
	public static class ElementTreeHolderCtrl extends GUIController {
		/**
		 * Kept in a field so that dispose can detach it from the tree.
		 */
		private TreeExpansionListener treeExpansionListener_;

		private TreeExpansionListener treeWillExpandListener_;

		private ColorHighlighter highlighter_;

		@Override
		protected void initActions() {
			ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
			JXTree tree = gui.getTree();
			// Any tree selection change calls doSelectionChange, and a mouseClicked event calls
			// doMouseClick.
			addTargetAction(this, "doSelectionChange", tree,
					TreeSelectionEvent.class);
			addTargetAction(this, "doMouseClick", tree, MouseEvent.class,
					"mouseClicked");

			// Keeps the model's list of expanded paths in step with the tree, so setSelection can
			// expand the same paths again.
			treeExpansionListener_ = new TreeExpansionListener() {
				public void treeCollapsed(TreeExpansionEvent event) {
					ElementTreeHolderModel model = (ElementTreeHolderModel) getView()
							.getModel();
					model.removeExpandedPath(event.getPath());
				}

				public void treeExpanded(TreeExpansionEvent event) {
					ElementTreeHolderModel model = (ElementTreeHolderModel) getView()
							.getModel();
					model.addExpandedPath(event.getPath());
					LOGGER.debug("Tree Expanded: " + model.getExpandedPath());
				}
			};
			tree.addTreeExpansionListener(treeExpansionListener_);
			// Starts a new thread for each expansion, so the child provider is never called on the
			// event thread. Repeated expansions of one node can start several loads, and the check
			// inside invokeLater stops them from adding children twice.
			treeWillExpandListener_ = new TreeExpansionListener() {
				public void treeCollapsed(TreeExpansionEvent event) {
				}

				public void treeExpanded(TreeExpansionEvent event) {
					Thread t = new Thread(new loadLazyNodesTask(
							(ElementTreeHolder) getView(), event.getPath()),
							"loadLazyNodesTask");
					t.start();
				}
			};
			tree.addTreeExpansionListener(treeWillExpandListener_);
			// A null background with a red foreground, so matching rows are shown in red text.
			highlighter_ = new ColorHighlighter(null, Color.RED);
			// highlights nothing until a search pattern is set
			highlighter_.setHighlightPredicate(new HighlightPredicate() {
				public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
					return false;
				}
			});
			tree.setHighlighters(new Highlighter[] { highlighter_ });
		}

		protected ColorHighlighter getHighlighter() {
			return highlighter_;
		}

		public void doSelectionChange(TreeSelectionEvent e) {
			send("CHANGE_SELECTION_SIGNAL", null);
		}

		public void doMouseClick(MouseEvent e) {
			ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
			JXTree tree = gui.getTree();
			TreePath path = tree.getSelectionPath();
			// With nothing selected, only a single right click goes on. Right clicks send the
			// MouseEvent itself, while the other signals send the selected node.
			if (path == null && !(e.getClickCount() == 1
					&& e.getButton() == MouseEvent.BUTTON3)) {
				return;
			}
			ElementTreeHolder treeHolder = (ElementTreeHolder) getView();
			
			// Any double click other than a ctrl double click with the left button matches first.
			if (e.getClickCount() == 2
					&& !(e.getButton() == MouseEvent.BUTTON1
					&& (e.getModifiers() & MouseEvent.CTRL_MASK) > 0)) {
				send("DOUBLE_CLICK_SIGNAL", path.getLastPathComponent());
			} else if (e.getClickCount() == 1
					&& e.getButton() == MouseEvent.BUTTON2) {
				send("MIDDLE_CLICK_SIGNAL", path.getLastPathComponent());
			} else if (e.getClickCount() == 1
					&& e.getButton() == MouseEvent.BUTTON3) {
				send("RIGHT_CLICK_SIGNAL", e);
			} else if (e.getClickCount() == 2
					&& e.getButton() == MouseEvent.BUTTON1
					&& (e.getModifiers() & MouseEvent.CTRL_MASK) > 0) {
				send("CTRL_DOUBLE_CLICK_SIGNAL", path.getLastPathComponent());
			}
		}

		/**
		 * Runs on a worker thread. It fetches children through the provider, and all tree changes
		 * are posted to the event thread.
		 */
		public class loadLazyNodesTask implements Runnable {
			private ElementTreeHolder treeHolder_;

			private TreePath treePath_;

			public loadLazyNodesTask(ElementTreeHolder aTreeHolder,	TreePath aPath) {
				treeHolder_ = aTreeHolder;
				treePath_ = aPath;
			}

			public void run() {
				loadNodes(treePath_);
			}

			private boolean isPlaceholder(TreeNode aNode) {
				// A placeholder is a leaf StringTreeNode whose user object reads "dummy", the
				// child that createTree adds.
				return aNode.isLeaf() && aNode instanceof StringTreeNode
						&& "dummy".equals(String.valueOf(((StringTreeNode) aNode).getUserObject()));
			}

			private void loadNodes(final TreePath path) {
				// The view's own model stores the expanded paths, while the tree model receives
				// the structural changes.
				final ElementTreeHolderModel model = (ElementTreeHolderModel) treeHolder_.getModel();
				ElementTreeHolderPanel gui = (ElementTreeHolderPanel) getGUI();
				JXTree tree = gui.getTree();
				final DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
				final StringTreeNode n = (StringTreeNode) path.getLastPathComponent();
				// Only nodes that carry an ElementModelI can load children, so loaded children
				// that carry other objects never load more.
				if (n.getUserInformation() != null
						&& n.getUserInformation() instanceof ElementModelI) {
					ElementModelI em = (ElementModelI) n
							.getUserInformation();
					// Loads only when the node has no children yet or its first child is the
					// placeholder.
					if (n.children().equals(StringTreeNode.EMPTY_ENUMERATION)
							|| isPlaceholder(n.getChildAt(0)))		{
						// The provider is called here, off the event thread. The list it returns
						// is captured for the Runnable below.
						final List<StringTreeNode> children = treeHolder_
								.getChildProvider().getChildrenNode(em);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Another load may already have replaced the placeholder.
								if (n.getChildCount() == 0 || !isPlaceholder(n.getChildAt(0))) {
									return;
								}
								// Only the placeholder is removed, and its path is removed from the stored
								// expansions so it is not reopened later.
								model.removeExpandedPath(path.pathByAddingChild(n.getChildAt(0)));
								n.remove(0);
								// add the loaded children
								for (StringTreeNode child : children) {
									n.add(child);
								}
								// The model tells the tree about the new children; this runs on the event
								// thread.
								treeModel.reload(n);
							}
						});
					}
				}
			}

		}

	}
	
	/**
	 * Holds the current content list and the expanded paths for the view. content_ stays null
	 * until setContent or the one-argument constructor supplies it.
	 */
	private static class ElementTreeHolderModel extends Model {

		private List<ElementModelI> content_;

		/**
		 * Entries are unique, because addExpandedPath checks contains before adding.
		 */
		private List<TreePath> expandedPath_ = new ArrayList<TreePath>();

		public ElementTreeHolderModel() {
			this(null);
		}

		public ElementTreeHolderModel(List<ElementModelI> aContent) {
			content_ = aContent;
		}

		public void setContent(List<ElementModelI> aContent) {
			content_ = aContent;
		}

		public List<ElementModelI> getContent() {
			return content_;
		}

		public List<TreePath> getExpandedPath() {
			return new ArrayList<TreePath>(expandedPath_);
		}

		public void addExpandedPath(TreePath path) {
			if (!expandedPath_.contains(path))
				expandedPath_.add(path);
		}

		/**
		 * Walks the subtree depth first and records every non-leaf path, children before their
		 * parent. A node that holds only a placeholder is recorded too.
		 */
		public void addExpandedFullPath(TreePath path) {
			StringTreeNode node = (StringTreeNode) path.getLastPathComponent();
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				StringTreeNode child = (StringTreeNode) children.nextElement();
				addExpandedFullPath(path.pathByAddingChild(child));
			}
			if (!node.isLeaf()) {
				addExpandedPath(path);
			}
		}

		public void removeExpandedPath(TreePath path) {
			expandedPath_.remove(path);
		}

		public void removeAllExpandedPath() {
			// Removing the list from itself leaves it empty.
			expandedPath_.removeAll(expandedPath_);
		}
	}
	
	private static class ElementTreeHolderPanel extends JPanel {

		private JXTree tree_;

		/** Creates new form ElementTreeHolderPanel */
		public ElementTreeHolderPanel() {
			initComponents();
		}

		public JXTree getTree() {
			return tree_;
		}

		/**
		 * The tree starts with a hidden empty root and allows several separate rows to be selected
		 * at once. It sits in a scroll pane filling the panel.
		 */
		private void initComponents() {
			setLayout(new BorderLayout());

			tree_ = new JXTree();
			tree_.getSelectionModel().setSelectionMode(
					TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			tree_.setRootVisible(false);
			tree_.setMinimumSize(new Dimension(60, 60));
			tree_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			StringTreeNode root = new StringTreeNode();
			tree_.setModel(new DefaultTreeModel(root));
			add(new JScrollPane(tree_), BorderLayout.CENTER);
			setPreferredSize(new java.awt.Dimension(60, 100));
		}
	}

	private static class ElementTreeHolderRenderer
			extends DefaultTreeCellRenderer {

		/**
		 * Set through setContext and passed to isSelectable for each element.
		 */
		private ContextI context_;

		public void setContext(ContextI aContext) {
			context_ = aContext;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree aTree, Object aValue,
				boolean aSelected, boolean aExpanded, boolean aLeaf, int aRow,
				boolean aHasFocus) {
			// The default renderer sets the text and selection colours first. The code below then
			// overrides the font, foreground and icon.
			super.getTreeCellRendererComponent(aTree, aValue, aSelected,
					aExpanded, aLeaf, aRow, aHasFocus);

			StringTreeNode e = (StringTreeNode) aValue;
			StringIconData iconData = e.getData();
			// Element nodes get the element's font, or a plain version of the current font when it
			// has none. Their foreground is the element's colour, or black if it is null, and
			// light grey when the element is not selectable in the context.
			if (e.getUserInformation() instanceof ElementModelI) {
				ElementModelI em = (ElementModelI) e.getUserInformation();
				Font f = em.getFont();
				
				if (f != null) {
					setFont(f);
						} else {
							setFont(getFont().deriveFont(Font.PLAIN));
						}
				if (em.isSelectable(context_)) {
					Color fg = em.getForegroundColor();
					if (fg == null)
						fg = Color.BLACK;
					setForeground(fg);
				} else {

					setForeground(Color.LIGHT_GRAY);
				}

			} else if (iconData != null && iconData.getForeground() != null) {
				this.setForeground(iconData.getForeground());
			}

			// The node's icon replaces the default leaf or folder icon only when it is not null.
			Icon icon = e.getIcon();
			if (icon != null) {
				setIcon(icon);
			}

			return this;
		}
	}
}
