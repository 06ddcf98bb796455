/*
 * Presents a list of values as a tree grouped by category, with a search field and a double-click
 * signal. The values live in a ChooserModel. The create hooks supply a ChooserPanel as the view
 * and a ChooserCtrl as the controller. updateView rebuilds the tree from the list, asking the
 * decorator for categories and sort order. Selections are read back from the tree, where only leaf
 * nodes carry values and category nodes carry their category string.
 */
package ru.telbeza.core.foundation.component.chooser;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * T must be Comparable because updateView orders the values with Collections.sort, which uses T's
 * own compareTo.
 */
public class Chooser<T extends Comparable> extends GUIComponent {

    private ChooserModel<T> model_;
    private ValueDecoratorI<T> decorator_;
    private boolean allowMultiSelection_;

    public Chooser(List<T> choiceList, ValueDecoratorI<T> decorator, Container parent, boolean initialize) {
        this(choiceList, decorator, parent, false, initialize);
    }

    public Chooser(List<T> choiceList, ValueDecoratorI<T> decorator, Container parent, boolean allowMultiSelection,
                   boolean initialize) {
        // createModel and createSource read the fields assigned below, which is why init() comes
        // only after them.
        super(parent, false);

        model_ = new ChooserModel<T>(choiceList);
        decorator_ = decorator;

        // With no decorator given, every value is named by String.valueOf and has no icon, info
        // line or configuration. Every value also falls in the single category " ", so the tree
        // shows one category node holding all values.
        if (decorator_ == null) {
            decorator_ = new ValueDecoratorI<T>() {
                @Override
                public String getCategory(T value) {
                    return " ";
                }

                @Override
                public ConfigI getConfiguration(T value) {
                    return null;
                }

                @Override
                public Icon getIcon(T value) {
                    return null;
                }

                @Override
                public String getInfoLine(T value) {
                    return null;
                }

                @Override
                public String getName(T value) {
                    return String.valueOf(value);
                }

                @Override
                public void setSortProperty(ValueDecoratorI.SortableProperty sortProp) {
                }
            };
        }

        allowMultiSelection_ = allowMultiSelection;

        if (initialize) {
            init();
        }
    }

    /**
     * Sent by ChooserCtrl when a leaf row is double-clicked, with the chooser view passed along.
     */
    public static final String DOUBLE_CLICK_SIGNAL = "DOUBLE_CLICK_SIGNAL";

    /**
     * Binds the listener's signalPerformed method to DOUBLE_CLICK_SIGNAL on the controller, which
     * must already be the ChooserCtrl that createDefaultController makes.
     */
    public Connection connectDoubleClickListener(SignalListener listener) {
        return ((ChooserCtrl)getController()).addConnection(listener, "signalPerformed",
                DOUBLE_CLICK_SIGNAL, SignalEvent.class);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        // Returns null when nothing is selected; a selected category node also yields null.
        TreePath path = ((ChooserPanel)getSource()).getTree().getSelectionPath();
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        // Only a leaf holds a value of type T; category nodes hold strings, so the cast is made
        // only for leaves.
        return (T)(node.isLeaf() ? node.getUserObject() : null);
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedItems() {
        List<T> selection = new ArrayList<T>();

        // The tree is a JXTree, whose getSelectionPaths() gives an empty array on an empty
        // selection, so an empty list is returned then.
        TreePath[] paths = ((ChooserPanel) getSource()).getTree().getSelectionPaths();

        // Category nodes in a multi-selection are skipped, so the list holds only values, in the
        // order of the selection paths.
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (node.isLeaf()) {
                selection.add((T) node.getUserObject());
            }
        }

        return selection;
    }

    public void resetSearch() {
        ((ChooserCtrl)getController()).resetSearchTree();
    }

    @Override
    protected ControllerI createDefaultController() {
        return new ChooserCtrl();
    }

    @Override
    protected ModelI createModel() {
        return model_;
    }

    /**
     * The value argument is not used; the panel is built only from the decorator and the selection
     * mode.
     */
    @Override
    protected Component createSource(Object value) {
        return new ChooserPanel(decorator_, allowMultiSelection_);
    }

    @Override
    protected void createSubComponent() {
    }

    /**
     * Package-level so that ChooserCtrl can fetch the info line of the selected value.
     */
    ValueDecoratorI<T> getDecorator() {
        return decorator_;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void updateView() {

        JXTree tree = ((ChooserPanel)getSource()).getTree();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        // The tree is rebuilt from scratch on each call, so all old category and value nodes are
        // dropped first.
        root.removeAllChildren();

        Map<String, DefaultMutableTreeNode> categoriesMap = new HashMap<String, DefaultMutableTreeNode>();

        // Sorting a copy leaves the model's list in its original order.
        List<T> sortedList = new ArrayList<T>(model_.getList());

        // An empty list clears and reloads the tree but skips resize.
        if (sortedList.size() > 0) {
            // setSortProperty is called before each sort so the decorator holds CATEGORY while
            // values are grouped and NAME while each group is ordered.
            decorator_.setSortProperty(ValueDecoratorI.SortableProperty.CATEGORY);
            Collections.sort(sortedList);

            List<T> itemList = new ArrayList<T>();
            // The first value's category node is made up front, so the loop never flushes an empty
            // group for it.
            String category = decorator_.getCategory(sortedList.get(0));
            DefaultMutableTreeNode parent = new DefaultMutableTreeNode(category);
            DefaultMutableTreeNode previousParent = parent;

            categoriesMap.put(category, parent);
            root.add(parent);

            for (T item : sortedList) {

                category = decorator_.getCategory(item);
                // A category already in the map means the value joins the pending group, and a new
                // one closes that group. Example: with categories A, A, B, the first two values
                // wait in itemList. On B they are sorted and added to node A, node B is made, and
                // the third value waits in itemList.
                parent = categoriesMap.get(category);

                if (parent == null) {
                    decorator_.setSortProperty(ValueDecoratorI.SortableProperty.NAME);
                    Collections.sort(itemList);
                    for (T it : itemList) {
                        DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(it);
                        previousParent.add(leaf);
                    }

                    parent = new DefaultMutableTreeNode(category);
                    previousParent = parent;
                    categoriesMap.put(category, parent);
                    root.add(parent);

                    itemList.clear();
                }

                itemList.add(item);
            }

            // The last group is never flushed inside the loop, so it is sorted and added here.
            decorator_.setSortProperty(ValueDecoratorI.SortableProperty.NAME);
            Collections.sort(itemList);
            for (T it : itemList) {
                DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(it);
                previousParent.add(leaf);
            }

            ((ChooserPanel) getSource()).revalidate();

            ((DefaultTreeModel)tree.getModel()).reload();
            // Expanding after the reload opens the freshly added category nodes.
            tree.expandAll();

            getGUI().setSize(300, 700);
        } else {
            ((DefaultTreeModel)tree.getModel()).reload();
        }
    }

}
