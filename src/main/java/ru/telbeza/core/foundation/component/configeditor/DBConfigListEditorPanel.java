/*
 * Builds a Swing panel split side by side: on the left a scrollable list of datastores with new,
 * delete and edit icon buttons under it, and on the right an editor area topped by a read-only
 * storage type row. The panel adds no listeners of its own. It hands the list, buttons, field and
 * editor area out through getters, so outside code attaches the behaviour and fills in the values.
 * setEditor puts a caller's component in the editor area, below the storage row.
 */
package ru.telbeza.core.foundation.component.configeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DBConfigListEditorPanel extends JPanel {

    /**
     * Backed by the DefaultListModel made in initComponents, so callers fill it through
     * getDatastoreList().getModel().
     */
    private JList datastoreList_;
    private JButton newButton_;
    private JButton deleteButton_;
    private JButton editButton_;

    private JTextField storageType_;

    private JPanel panelEditor_;

    public DBConfigListEditorPanel() {
        initComponents();
    }

    public JList getDatastoreList() {
        return datastoreList_;
    }

    public JTextField getStorageType() {
        return storageType_;
    }

    public JButton getDeleteButton() {
        return deleteButton_;
    }

    public JButton getEditButton() {
        return editButton_;
    }

    public JButton getNewButton() {
        return newButton_;
    }

    /**
     * The storage row holds the NORTH slot of panelEditor_, so the editor placed in CENTER sits
     * under it and takes the remaining space.
     */
    public void setEditor(Component c) {
        panelEditor_.add(c, BorderLayout.CENTER);
    }

    public JPanel getPanelEditor() {
        return panelEditor_;
    }

    /**
     * The constructor calls this, so an override in a subclass runs before that subclass's own
     * field initializers.
     */
    protected void initComponents() {
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        DefaultListModel model = new DefaultListModel();
        datastoreList_ = new JList(model);
        leftPanel.add(new JScrollPane(datastoreList_), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        // The three buttons share one 30x25 preferred size, so they come out the same size
        // whatever their icons measure.
        Dimension d = new Dimension(30, 25);
        newButton_ = makeButton(ImageIconService.getGaiaIcon("add.png"));
        newButton_.setToolTipText(Translator.translate("NEW_DATASTORE"));
        newButton_.setPreferredSize(d);
        deleteButton_ = makeButton(ImageIconService.getGaiaIcon("delete.png"));
        deleteButton_.setToolTipText(Translator.translate("DELETE_DATASTORE"));
        deleteButton_.setPreferredSize(d);
        editButton_ = makeButton(ImageIconService.getGaiaIcon("edit.png"));
        editButton_.setToolTipText(Translator.translate("EDIT_THE_SELECTED_DATASTORE"));
        editButton_.setPreferredSize(d);

        buttonPanel.add(newButton_);
        buttonPanel.add(deleteButton_);
        buttonPanel.add(editButton_);

        leftPanel.add(buttonPanel, BorderLayout.SOUTH);

        panelEditor_ = new JPanel(new BorderLayout());
        // Only top and bottom padding here, because the storage row below adds its own 6-pixel
        // side border.
        panelEditor_.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        JPanel panelStorage = new JPanel();
        panelStorage.setLayout(new BoxLayout(panelStorage, BoxLayout.LINE_AXIS));
        panelStorage.setBorder(BorderFactory.createEmptyBorder(0, 6, 2, 6));
        JLabel labelStorageType = new JLabel(Translator.translate("STORAGE_TYPE"));
        storageType_ = new JTextField();
        storageType_.setPreferredSize(new Dimension(150, 24));
        // Read-only; its text is set from outside through getStorageType().
        storageType_.setEditable(false);

        panelStorage.add(labelStorageType);
        // A fixed 10-pixel gap keeps the label off the field along the horizontal box axis.
        panelStorage.add(Box.createRigidArea(new Dimension(10, 0)));
        panelStorage.add(storageType_);

        panelEditor_.add(panelStorage, BorderLayout.NORTH);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The divider starts 300 pixels from the left, which sets the starting width of the list
        // pane.
        splitPane.setDividerLocation(300);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(panelEditor_);

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private static JButton makeButton(Icon icon) {
        return new JButton(icon);
    }
}
