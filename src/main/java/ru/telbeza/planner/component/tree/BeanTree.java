/*
 * Swing tree view that mirrors a BeanTreeModel. Each tree node wraps one bean; its label comes
 * from a BeanNameBuilderI or, without one, from a named field of the bean, and its children come
 * from the model's getKids. The whole node tree is built eagerly from the model root. Each refresh
 * rebuilds it, then re-expands nodes whose ID matches a node that was expanded before the refresh.
 * Double-clicks and presses go to a BeanTreeController, which opens editors registered per bean
 * class.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.model.ModelI;

public class BeanTree extends GUIComponent {

    protected JTree _tree;
    private JScrollPane _scrollpane;
    private DefaultTreeModel _treeModel;
    private BeanTreeNode _rootNode;
    /**
     * _field names the bean field used as the label when no builder is set; _id names the field
     * used to match nodes across rebuilds.
     */
    private String _field;
    private String _id;
    /**
     * Maps each ID value to its node in the current tree; filled as each BeanTreeNode is
     * constructed.
     */
    private Map<Object, BeanTreeNode> _nodeMap;
    private BeanNameBuilderI _builder;

    public BeanTree(Container parent, BeanTreeModel model, String id, BeanNameBuilderI builder) {
        // _builder is set only after the other constructor returns; nodes are built later, in
        // initView and updateView.
        this(parent, model, null, id);
        _builder = builder;
    }
    
    public BeanTree(Container parent, BeanTreeModel model, String field, String id) {
        super(parent, false);
        if (model != null) {
            setModel(model);
        }
        _field = field;
        _id = id;

        _nodeMap = new HashMap<Object, BeanTreeNode>();

        _tree = new JTree();        
        _scrollpane = new JScrollPane();
        _scrollpane.setViewportView(_tree);
    }

    public JTree getTree() {
        return _tree;
    }

    public Object getSelection() {
        BeanTreeNode node = (BeanTreeNode) _tree.getLastSelectedPathComponent();
        return node != null ? node.getBean() : null;
    }

    public void update(Observable o, Object arg) {
        updateView();
    }

    protected ModelI createModel() {
        return getModel();
    }

    protected ImageIcon getNodeIcon(BeanTreeNode node) {
        return null;
    }

    public void initView() {
        _rootNode = new BeanTreeNode(((BeanTreeModel)getModel()).getRoot());
        _treeModel = new DefaultTreeModel(_rootNode);
        _tree.setModel(_treeModel);
        _tree.setCellRenderer(new BeanTreeRenderer());
        // Without a parent GUI the scroll pane is not added anywhere here and is reachable only
        // through createSource.
        if (getParentGUI() != null) {
            getParentGUI().add(_scrollpane);
            getParentGUI().validate();
        }
    }

    public void updateView() {
        // The map is cleared before the new root is built, so afterwards it holds only new nodes;
        // the saved list still holds old nodes, whose beans give the IDs to look up.
        _nodeMap.clear();
        List<BeanTreeNode> expandedState = saveExpandedState();

        _rootNode = new BeanTreeNode(((BeanTreeModel)getModel()).getRoot());
        _treeModel = new DefaultTreeModel(_rootNode);
        _tree.setModel(_treeModel);

        loadExpandedState(expandedState);

        _tree.repaint();
    }

    protected Component createSource(Object parent) {
        return _scrollpane;
    }

    protected void createSubComponent() {
    }

    protected ControllerI createDefaultController() {
        return new BeanTreeController(this);
    }

    public void registerEditor(Class dataClass, EditorI editor) {
        ((BeanTreeController)getController()).registerEditor(dataClass, editor);
    }

    private List<BeanTreeNode> saveExpandedState() {
        return findExpanded((BeanTreeNode)_tree.getModel().getRoot());
    }

    /**
     * Adds the node if it is expanded, then recurses into non-leaf children only, since leaves
     * have nothing to expand.
     */
    private List<BeanTreeNode> findExpanded(BeanTreeNode node) {
        List<BeanTreeNode> list = new ArrayList<BeanTreeNode>();
        TreePath treePath = new TreePath(_treeModel.getPathToRoot(node));
        if (_tree.isExpanded(treePath)) {
            list.add(node);
        }

        for (int i = 0; i < node.getChildCount(); i++) {
            BeanTreeNode child = (BeanTreeNode) node.getChildAt(i);
            if (!child.isLeaf()) {
                list.addAll(findExpanded(child));
            }
        }
        return list;
    }

    private void loadExpandedState(List<BeanTree.BeanTreeNode> list) {
        for (BeanTree.BeanTreeNode n : list) {
            // Nodes are matched by ID, not identity, because every node is new after a rebuild.
            // With no _id field set nothing is re-expanded, and IDs missing from the new tree are
            // skipped.
            BeanTree.BeanTreeNode newNode = _nodeMap.get(n.getId());
            if (newNode != null) {
                _tree.expandPath(new TreePath(_treeModel.getPathToRoot(newNode)));
            }
        }
    }

    public class BeanTreeNode extends DefaultMutableTreeNode {

        private Object _bean;

        BeanTreeNode(Object bean) {
            // Uses the builder when one is set, otherwise the bean's _field value, as the user
            // object whose text the renderer shows.
            super(_builder == null ? DataUtilities.getFieldValue(bean, _field) : _builder.getName(bean));
            _bean = bean;
            if (getId() != null) {
                _nodeMap.put(getId(), this);
            }

            // Children are built recursively at once, so the whole model hierarchy becomes nodes;
            // a null list means no children.
            List kids = ((BeanTreeModel)getModel()).getKids(bean);
            if (kids != null) {
                Iterator iter = kids.iterator();
                while (iter.hasNext()) {
                    add(new BeanTreeNode(iter.next()));
                }

            }

        }

        public Object getBean() {
            return _bean;
        }

        public Object getId() {
            return _id == null ? null : DataUtilities.getFieldValue(_bean, _id);
        }
    }

    class BeanTreeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value != null) {
                BeanTreeNode node = (BeanTreeNode)value;
                // Subclasses supply icons through getNodeIcon; null keeps the default leaf or
                // folder icon.
                ImageIcon icon = getNodeIcon(node);
                if (icon != null) {
                    setIcon(icon);
                }
            }

            return this;
        }

    }
}
