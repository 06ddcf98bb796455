/*
 * Wires the chooser's tree and search field to behaviour. Selecting a single value shows its info
 * line in the text area, and double-clicking a leaf sends the chooser's double-click signal.
 * Typing in the search field highlights matching rows and scrolls to one of them. The event
 * methods are bound by name through addTargetAction, so renaming doSelectItem or doMouseListener
 * breaks the binding.
 */
package ru.telbeza.core.foundation.component.chooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import ru.telbeza.core.foundation.controller.GUIController;

public class ChooserCtrl extends GUIController {

    /**
     * Shared between the setup below and the document listener, which replaces its predicate on
     * each non-empty search.
     */
    private ColorHighlighter highlighter_;

    @Override
    protected void initActions() {
        final ChooserPanel gui = (ChooserPanel)getGUI();
        final JXTree tree = gui.getTree();

        addTargetAction(this, "doSelectItem", tree, TreeSelectionEvent.class);
        addTargetAction(this, "doMouseListener", tree, MouseEvent.class, "mouseClicked");

        highlighter_ = new ColorHighlighter(null, Color.RED);
        // Until text is typed the predicate matches nothing, so no row is red.
        highlighter_.setHighlightPredicate(new HighlightPredicate() {
            @Override
            public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
                return false;
            }
        });

        tree.setHighlighters(new Highlighter[]{ highlighter_ });

        final JTextField searchText = gui.getSearchText();
        searchText.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updatePattern();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updatePattern();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updatePattern();
            }

            private void updatePattern() {
                String str = searchText.getText();
                Pattern pattern = null;

                // Empty text leaves the highlighter and the tree position as they were.
                if (str != null && str.length() != 0) {
                    // The typed text is a regular expression; input that is not valid, such as
                    // "(", is searched as plain text.
                    try {
                        pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
                    } catch (PatternSyntaxException ex) {
                        pattern = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
                    }
                    // Rows whose text in column 0 matches are drawn in red; the search then finds
                    // a matching row, which is scrolled into view.
                    highlighter_.setHighlightPredicate(new PatternPredicate(pattern, 0));
                    int index = tree.getSearchable().search(pattern);
                    tree.scrollRowToVisible(index);
                }
            }
        });
    }

    /**
     * Setting empty text fires removeUpdate, whose updatePattern skips empty text.
     */
    public void resetSearchTree() {
        ((ChooserPanel)getGUI()).getSearchText().setText("");
    }

    @SuppressWarnings("unchecked")
    public void doSelectItem(TreeSelectionEvent e) {

        final ChooserPanel gui = (ChooserPanel)getGUI();
        ValueDecoratorI decorator = ((Chooser)getView()).getDecorator();

        JTree tree = (JTree) e.getSource();
        int count = tree.getSelectionCount();

        String desc = "";

        // Only a single selection shows an info line; no selection, several selected rows or a
        // category node leave the text area empty. A null info line, as from the default
        // decorator, also leaves it empty.
        if (count == 1) {

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

            if (node.isLeaf()) {
                Object value = node.getUserObject();
                desc = decorator.getInfoLine(value);
            }

        }

        gui.getTextArea().setText(desc);
    }

    public void doMouseListener(MouseEvent e) {

        if (e.getClickCount() == 2) {

            JXTree tree = (JXTree)e.getSource();

            // The node comes from the current selection, not from the click point; the first click
            // of the pair is what selects the row.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();

            // Only value rows send the signal, passing the chooser view along.
            if (node.isLeaf()) {
                send(Chooser.DOUBLE_CLICK_SIGNAL, getView());
            }
        }
    }

}
