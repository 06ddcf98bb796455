package ru.telbeza.core.foundation.component.datatree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.TranscriptorI;
import ru.telbeza.core.foundation.component.datatree.command.CollapseAllCommandBuilder;
import ru.telbeza.core.foundation.component.datatree.command.DataTreeContext;
import ru.telbeza.core.foundation.component.datatree.command.DeselectAllCommandBuilder;
import ru.telbeza.core.foundation.component.datatree.command.ExpandAllCommandBuilder;
import ru.telbeza.core.foundation.component.datatree.command.InvertSelectionCommandBuilder;
import ru.telbeza.core.foundation.component.datatree.command.SelectAllCommandBuilder;
import ru.telbeza.core.foundation.component.datatree.command.SortTreeCommandBuilder;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;
import ru.telbeza.toolkit.tools.dragndrop.StringTransferHandler;

/**
 * Tree view of a list of data (ConfigI). The data are grouped by the values of the visible
 * properties of the model (DataTreeModel), in their index order; each datum is a leaf named by
 * the value of the last visible property, and siblings follow the natural order of the data.
 * The tree shows the transcript of a datum as its tooltip, exports the selected data by drag and
 * hands the dropped strings to its importer; its popup menu holds the tree commands.
 */
public class DataTree extends GUIComponent {

	/** Signal sent to the observers when the display of the tree (its levels) changed. */
	public static final String CONTEXT_CHANGED_SIGNAL = "CONTEXT_CHANGED_SIGNAL";

	private TranscriptorI transcriptor_;
	private StringExporter exporter_;
	private DropImporterI<String> importer_;
	private ContextI parentContext_;
	private MenuBuilder menuBuilder_;
	private List<ConfigI> data_ = new ArrayList<ConfigI>();
	private JDialog frame_;

	public DataTree(Container parent) {
		this(parent, true);
	}

	public DataTree(Container parent, boolean initialize) {
		super(parent, false);
		setModel(createModel());
		if (initialize) {
			init();
		}
	}

	public DataTree(Container parent, ModelI model) {
		super(parent, false);
		setModel(model);
		init();
	}

	/**
	 * @param component the component in which the tree is shown, or whose window owns the tree's
	 *        own dialog
	 * @param inFrame true to show the tree in its own dialog (a Swing component or null selects
	 *        this constructor over the Container one)
	 */
	public DataTree(JComponent component, boolean inFrame) {
		super(null, false);
		if (inFrame) {
			frame_ = new JDialog(component == null ? null : SwingUtilities.getWindowAncestor(component));
			setParentGUI(frame_.getContentPane());
		} else if (component instanceof Container) {
			setParentGUI((Container) component);
		}
		setModel(createModel());
		init();
	}

	// ------------------------------------------------------------------ settings

	public void setTranscriptorInformation(TranscriptorI transcriptor) {
		transcriptor_ = transcriptor;
	}

	public void setExporter(StringExporter exporter) {
		exporter_ = exporter;
	}

	public void setImporter(DropImporterI<String> importer) {
		importer_ = importer;
	}

	public void setParentContext(ContextI context) {
		parentContext_ = context;
	}

	/**
	 * @return the builder of the popup menu, holding at first the tree commands (expand, collapse,
	 *         selections, levels)
	 */
	public MenuBuilder getMenuBuilder() {
		if (menuBuilder_ == null) {
			menuBuilder_ = new MenuBuilder();
			menuBuilder_.setEntryBuilders(new ArrayList<>());
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new ExpandAllCommandBuilder()));
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new CollapseAllCommandBuilder()));
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new SelectAllCommandBuilder()));
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new DeselectAllCommandBuilder()));
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new InvertSelectionCommandBuilder()));
			menuBuilder_.appendMenuEntryBuilder(CommandMenuItemBuilder.make(new SortTreeCommandBuilder()));
		}
		return menuBuilder_;
	}

	/**
	 * A tree has no column sorting: its order comes from its levels.
	 */
	public List<GBeanI> getSortingColumnGbeans() {
		return new ArrayList<GBeanI>();
	}

	private JTree getTree() {
		return ((DataTreePanel) getGUI()).getTree();
	}

	// ------------------------------------------------------------------ content

	/**
	 * Shows the given data, grouped by the visible properties of the model.
	 */
	public void updateTree(List<ConfigI> data) {
		data_ = data == null ? new ArrayList<ConfigI>() : new ArrayList<ConfigI>(data);
		rebuild();
	}

	private void rebuild() {
		if (getSource() == null) {
			return;
		}
		JTree tree = getTree();
		StringTreeNode root = buildTree(data_, ((DataTreeModel) getModel()).getVisibleItems());
		((DefaultTreeModel) tree.getModel()).setRoot(root);
		tree.expandRow(0);
	}

	/**
	 * Builds the nodes of the data: under the root, one group per distinct value of each level but
	 * the last (named by String.valueOf of the value), and a leaf per datum named by its value of
	 * the last level (by its own string without levels). The data are taken in their natural
	 * order, so groups and leaves appear in that order.
	 */
	@SuppressWarnings("unchecked")
	static StringTreeNode buildTree(List<? extends ConfigI> data, List<StringIconData> levels) {
		List<ConfigI> sorted = new ArrayList<ConfigI>(data);
		Collections.sort((List) sorted);
		StringTreeNode root = new StringTreeNode();
		for (ConfigI config : sorted) {
			StringTreeNode parent = root;
			for (int i = 0; i < levels.size() - 1; i++) {
				StringIconData level = levels.get(i);
				String value = String.valueOf(config.getProperty(level.getName()));
				StringTreeNode group = findGroup(parent, value);
				if (group == null) {
					group = new StringTreeNode(new StringIconData(value, level.getIcon()), null);
					parent.add(group);
				}
				parent = group;
			}
			StringIconData name;
			if (levels.isEmpty()) {
				name = new StringIconData(String.valueOf(config), null);
			} else {
				StringIconData last = levels.get(levels.size() - 1);
				name = new StringIconData(String.valueOf(config.getProperty(last.getName())), last.getIcon());
			}
			parent.add(new StringTreeNode(name, config));
		}
		return root;
	}

	private static StringTreeNode findGroup(StringTreeNode parent, String name) {
		for (Enumeration e = parent.children(); e.hasMoreElements();) {
			StringTreeNode child = (StringTreeNode) e.nextElement();
			if (child.getUserInformation() == null && name.equals(child.getUserObject())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the data of the selected leaves (groups are left out)
	 */
	public List getSelectedInformationList() {
		List<Object> list = new ArrayList<Object>();
		TreePath[] paths = getTree().getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object info = ((StringTreeNode) path.getLastPathComponent()).getUserInformation();
				if (info != null) {
					list.add(info);
				}
			}
		}
		return list;
	}

	/**
	 * Selects the leaves whose datum is in the list, or whose exported string (see setExporter)
	 * is the string of an element of the list.
	 */
	public void setSelectedInformationList(List list) {
		JTree tree = getTree();
		List<String> strings = new ArrayList<String>();
		for (Object o : list) {
			strings.add(String.valueOf(o));
		}
		List<TreePath> paths = new ArrayList<TreePath>();
		StringTreeNode root = (StringTreeNode) tree.getModel().getRoot();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			StringTreeNode node = (StringTreeNode) e.nextElement();
			Object info = node.getUserInformation();
			if (info != null && (list.contains(info)
					|| (exporter_ != null && strings.contains(exporter_.exportToString(info))))) {
				paths.add(new TreePath(node.getPath()));
			}
		}
		tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
		if (!paths.isEmpty()) {
			tree.scrollPathToVisible(paths.get(0));
		}
	}

	// ------------------------------------------------------------------ view

	@Override
	protected ModelI createModel() {
		return new DataTreeModel();
	}

	@Override
	protected ControllerI createDefaultController() {
		return new DataTreeCtrl(this);
	}

	@Override
	protected Component createSource(Object parent) {
		DataTreePanel panel = new DataTreePanel();
		if (parent instanceof Container) {
			((Container) parent).add(panel);
		}
		return panel;
	}

	/**
	 * Sets up the tree: icons and transcript tooltips, drag and drop, popup menu, focus signals.
	 */
	@Override
	protected void createSubComponent() {
		final JTree tree = getTree();
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				StringTreeNode node = (StringTreeNode) value;
				if (node.getIcon() != null) {
					setIcon(node.getIcon());
				}
				String info = null;
				if (transcriptor_ != null && node.getUserInformation() != null) {
					info = transcriptor_.getDataInfo(node.getUserInformation());
				}
				setToolTipText(info == null || info.isEmpty() ? null : HTMLToolTipBuilder.fromMultiLinesDetail(info.trim()));
				return this;
			}
		});
		// dragging needs a display
		if (!GraphicsEnvironment.isHeadless()) {
			tree.setDragEnabled(true);
		}
		tree.setTransferHandler(new StringTransferHandler() {
			@Override
			protected String exportString(JComponent c) {
				StringBuilder sb = new StringBuilder();
				for (Object info : getSelectedInformationList()) {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(exporter_ == null ? String.valueOf(info) : exporter_.exportToString(info));
				}
				return sb.toString();
			}

			@Override
			protected void importString(JComponent c, String str) {
				importer_.importData(str);
			}

			@Override
			protected void cleanup(JComponent c, boolean remove) {
			}

			@Override
			public boolean canImport(JComponent c, DataFlavor[] flavors) {
				return importer_ != null && super.canImport(c, flavors);
			}

			@Override
			public boolean importData(TransferSupport support) {
				if (importer_ != null && support.isDrop()) {
					importer_.setDropPoint(support.getDropLocation().getDropPoint());
				}
				return super.importData(support);
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		tree.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				((DataTreeCtrl) getController()).send("focus gained", tree);
			}

			public void focusLost(FocusEvent e) {
				((DataTreeCtrl) getController()).send("focus lost", tree);
			}
		});
		rebuild();
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		JTree tree = getTree();
		int row = tree.getRowForLocation(e.getX(), e.getY());
		if (row >= 0 && !tree.isRowSelected(row)) {
			tree.setSelectionRow(row);
		}
		DataTreeContext context = new DataTreeContext(parentContext_);
		context.setDataTree(this);
		getMenuBuilder().buildPopupMenu(context).show(tree, e.getX(), e.getY());
	}

	/**
	 * A change of the model (levels shown or their order) rebuilds the tree and tells the
	 * observers that the display changed.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		rebuild();
		setChanged();
		notifyObservers(CONTEXT_CHANGED_SIGNAL);
	}

	@Override
	public void showView() {
		super.showView();
		if (frame_ != null) {
			frame_.pack();
			frame_.setVisible(true);
		}
	}

	@Override
	public void hideView() {
		super.hideView();
		if (frame_ != null) {
			frame_.setVisible(false);
		}
	}
}
