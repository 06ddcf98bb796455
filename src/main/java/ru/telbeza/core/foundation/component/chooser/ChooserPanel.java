/*
 * Builds the chooser's Swing view: a search row above a scrollable tree whose hidden root receives
 * the category and value nodes that Chooser.updateView adds. CellRenderer draws value rows from
 * the decorator's name, info line and icon, and draws category rows as bold text. A text area and
 * a config editor are also created and exposed through getters.
 */
package ru.telbeza.core.foundation.component.chooser;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.tree.StyledTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.utils.Translator;

class ChooserPanel extends JPanel{

    private JXTree xTree_;
    private JTextField searchText_;
    private JTextArea textArea_;
    private ConfigEditor configEditor_;

    /**
     * The renderer is set after initComponents because the tree only exists once that has run.
     */
    ChooserPanel(ValueDecoratorI decorator, boolean enableMultiselection){
        initComponents(enableMultiselection);
        xTree_.setCellRenderer(new CellRenderer(decorator));
    }

    private final void initComponents(boolean enableMultiselection) {

        setLayout(new BorderLayout());

        JPanel searchPanel = new JPanel();

        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
        searchPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JLabel label = new JLabel(Translator.translate("SEARCH"));
        searchText_ = new JTextField();
        DefaultPopupInstaller.hook(searchText_);

        searchPanel.add(label);
        searchPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        searchPanel.add(searchText_);

        xTree_ = new JXTree();

        // Discontiguous mode lets any set of rows be picked, which getSelectedItems reads;
        // otherwise only one row can be selected at a time.
        xTree_.getSelectionModel().setSelectionMode(enableMultiselection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                : TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The root holds no value, so it is hidden and its children, the category nodes, appear as
        // the top rows.
        xTree_.setRootVisible(false);
        xTree_.setMinimumSize(new Dimension(60, 60));
        xTree_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        xTree_.expandAll();
        // An empty root gives the tree an empty model until Chooser.updateView fills it.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        xTree_.setModel(new DefaultTreeModel(root));

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        textArea_ = new JTextArea();
        textArea_.setEditable(false);
        rightPanel.add(textArea_, BorderLayout.NORTH);

        configEditor_ = new ConfigEditor(this);
        rightPanel.add(configEditor_.getGUI(), BorderLayout.CENTER);

        add(searchPanel, BorderLayout.NORTH);
        add(new JScrollPane(xTree_), BorderLayout.CENTER);
    }

    ConfigEditor getConfigEditor() {
        return configEditor_;
    }

    JTextArea getTextArea() {
        return textArea_;
    }

    JXTree getTree() {
        return xTree_;
    }

    JTextField getSearchText() {
        return searchText_;
    }

    /**
     * Styled so that a value's name and its info line can be drawn in different fonts on one row.
     */
    private static class CellRenderer extends StyledTreeCellRenderer {

        ValueDecoratorI decorator_;

        CellRenderer(ValueDecoratorI decorator) {
            decorator_ = decorator;
        }

        protected void customizeStyledLabel(JTree tree, Object value, boolean sel, boolean expanded,
                                               boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object myObject = node.getUserObject();
            // The renderer is reused for every row, so ranges from the previous row are cleared
            // first.
            clearStyleRanges();

            // The hidden root is a leaf once the list is empty, and holds no value for the decorator.
            if (leaf && !node.isRoot()) {
                // Leaf rows hold values: the name is drawn plain black and the info line, after
                // three spaces, italic gray. Example: name "abc" and info "x" give "abc   x", with
                // a plain range from 0 of length 3 and an italic range from 3 of length 4.
                String name = decorator_.getName(myObject);
                String info = decorator_.getInfoLine(myObject);
                String text = info == null ? name : name + "   " + info;
                setText(text);
                setIcon(decorator_.getIcon(myObject));
                addStyleRange(new StyleRange(0, name.length(), Font.PLAIN, Color.BLACK));
                if (info != null) {
                    addStyleRange(new StyleRange(name.length(), text.length() - name.length(),
                            Font.ITALIC, Color.GRAY));
                }
            } else {
                // Category rows hold their category string, drawn bold; the cast relies on
                // Chooser.updateView storing strings in these nodes.
                String text = (String)myObject;
                setText(text);
                addStyleRange(new StyleRange(Font.BOLD, Color.BLACK));
            }
        }
    }

}
