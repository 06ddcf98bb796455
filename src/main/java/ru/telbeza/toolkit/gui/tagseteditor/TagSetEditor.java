/*
 * Shows a TagSet as a list and lets the user add a typed or picked tag and remove the selected
 * ones. The buttons only change the TagSet. An observer on the set rebuilds the list after each
 * change, so the list also follows changes made through other code. The constructor registers that
 * observer and then calls refresh once, so the list starts filled.
 */
package ru.telbeza.toolkit.gui.tagseteditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Edits a {@link TagSet}: the list of its tags, and below it a field where a tag is typed or
 * picked among the predefined ones, with buttons to add it and to remove the selected tags.
 */
public class TagSetEditor {

    private final TagSet tagSet_;

    private final JPanel panel_ = new JPanel(new BorderLayout(2, 2));

    private final DefaultListModel<String> listModel_ = new DefaultListModel<String>();

    private final JList<String> list_ = new JList<String>(listModel_);

    private final JComboBox<String> tagField_ = new JComboBox<String>();

    private final JButton addButton_ = new JButton("+");

    private final JButton removeButton_ = new JButton("-");

    public TagSetEditor(TagSet tagSet) {
        tagSet_ = tagSet;
        // Editable, so a new tag can be typed as well as picked from the predefined ones.
        tagField_.setEditable(true);
        addButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the editor's item rather than the selected item, so typed text that was
                // never committed still counts; TagSet.add trims it and ignores blanks, so an
                // empty field adds nothing.
                Object tag = tagField_.getEditor().getItem();
                if (tag != null) {
                    tagSet_.add(tag.toString());
                }
                // Cleared after every press, even when nothing was added.
                tagField_.getEditor().setItem("");
            }
        });
        removeButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each removal notifies the observer, which rebuilds the list and drops its
                // selection; the selected values were read once before the loop, so every one of
                // them is still removed.
                for (String tag : list_.getSelectedValuesList()) {
                    tagSet_.remove(tag);
                }
            }
        });
        tagSet_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                refresh();
            }
        });

        JPanel south = new JPanel(new BorderLayout(2, 2));
        south.add(tagField_, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(addButton_, BorderLayout.WEST);
        buttons.add(removeButton_, BorderLayout.EAST);
        south.add(buttons, BorderLayout.EAST);
        list_.setVisibleRowCount(4);
        panel_.add(new JScrollPane(list_), BorderLayout.CENTER);
        panel_.add(south, BorderLayout.SOUTH);
        // Fills the list with the tags already in the set, since the observer only reacts to later
        // changes.
        refresh();
    }

    public TagSet getTagSet() {
        return tagSet_;
    }

    /**
     * Sets the tags offered in the tag field.
     */
    public void setPredefinedTags(Set<String> tags) {
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
        if (tags != null) {
            for (String tag : tags) {
                model.addElement(tag);
            }
        }
        tagField_.setModel(model);
        // A DefaultComboBoxModel selects its first added element, which would show in the editor;
        // clearing keeps the field empty.
        tagField_.getEditor().setItem("");
    }

    /**
     * Allows or forbids changing the tags.
     */
    public void setEditable(boolean editable) {
        // The list stays enabled, so tags can still be viewed and selected while editing is
        // forbidden.
        tagField_.setEnabled(editable);
        addButton_.setEnabled(editable);
        removeButton_.setEnabled(editable);
    }

    public JComponent getGUI() {
        return panel_;
    }

    private void refresh() {
        // Rebuilt whole, in the set's insertion order.
        listModel_.clear();
        for (String tag : tagSet_.getTags()) {
            listModel_.addElement(tag);
        }
    }
}
