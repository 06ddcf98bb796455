package ru.telbeza.core.component.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXList;

import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.utils.Translator;

/**
 * View part of the application definition.
 */
public class ApplicationDefinitionPanel extends JPanel {

    /** Internationalization labels. */
    static ResourceBundle LABEL_NAMES;

    /** Key for application list label. */
    public static final String APPLICATION_LIST_KEY = "APPLICATION_LIST";

    /** Key for the new application button. */
    public static final String NEW_APPLICATION_KEY = "NEW_APPLICATION";

    /** Key for the delete application button. */
    public static final String DELETE_APPLICATION_KEY = "DELETE_APPLICATION";

    /** Key for apply modifications button. */
    public static final String APPLY_MODIFICATIONS_KEY = "APPLY_MODIFICATIONS";

    /**
     * Key to the label to confirm the apply modifications on the application
     * definition.
     */
    public static final String MODIFCATIONS_MESSAGE = "MODIFCATIONS_APP_MESSAGE";

    /**
     * Key to the label to the title of the message box to the apply
     * modifications on the application definition.
     */
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";

    /** Key for search text label. */
    public static final String SEARCH_TEXT_KEY = "SEARCH_TEXT";

    /** For the rightcomponent. */
    private JPanel rightPanel_;

    /** The application list. */
    private JXList applicationList_;

    /** The search field. */
    private JTextField searchTextField_;

    /** Button to add an application. */
    private JButton newApplicationButton_;

    /** Button to delete an application. */
    private JButton deleteApplicationButton_;

    /** Button to apply modifications on a choosen application. */
    private JButton applyModificationsButton_;

    /**
     * Builds the whole layout at once, so every getter returns a non-null widget after
     * construction.
     */
    public ApplicationDefinitionPanel() {
        initComponents();
    }

    public JButton getNewApplicationButton() {
        return newApplicationButton_;
    }

    public JButton getDeleteApplicationButton() {
        return deleteApplicationButton_;
    }

    public JButton getApplyModificationsButton() {
        return applyModificationsButton_;
    }

    public JXList getApplicationList() {
        return applicationList_;
    }

    public JTextField getSearchTextField() {
        return searchTextField_;
    }

    /**
     * Adds to CENTER, so a second call replaces the first component in the layout; the apply
     * button stays in SOUTH.
     */
    public void setRightComponent(Component compo) {
        rightPanel_.add(compo, BorderLayout.CENTER);
    }

    /**
     * Create the GUI.
     */
    private void initComponents() {

        // Gets internationalization labels
        LABEL_NAMES = Translator.getBundle();

        // Defines a layout
        setLayout(new BorderLayout());

        // Defines a split pane
        JSplitPane splitPane = new JSplitPane();
        splitPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The divider starts 200 pixels from the left, giving the application list that width
        // initially.
        splitPane.setDividerLocation(200);

        // Defines the left panel which contains the list of application
        // configurations
        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
        searchPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JLabel searchLabel = new JLabel(LABEL_NAMES.getString(SEARCH_TEXT_KEY));
        searchTextField_ = new JTextField();
        searchPanel.add(searchLabel);
        // A 10-pixel gap separates the search label from the field.
        searchPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        searchPanel.add(searchTextField_);
        leftPanel.add(searchPanel, BorderLayout.NORTH);
        JLabel label = new JLabel(LABEL_NAMES.getString(APPLICATION_LIST_KEY));
        // This label is given a border but is never added to a panel, so it is not displayed.
        label.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
        applicationList_ = new JXList(new GaiaListModel<GenericAppConfig>());
        // Single selection matches the controllers, which read only one selected index.
        applicationList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        leftPanel.add(new JScrollPane(applicationList_), BorderLayout.CENTER);

        // Defines a button panel
        JPanel buttonPanel = new JPanel(new FlowLayout());
        // The icon is loaded through the class loader; if the resource is missing, getResource
        // returns null and ImageIcon fails.
        newApplicationButton_ = new JButton(new ImageIcon(getClass()
                .getClassLoader().getResource(
                        "ru/telbeza/core/icons/add.png")));
        newApplicationButton_.setToolTipText(LABEL_NAMES
                .getString(NEW_APPLICATION_KEY));
        buttonPanel.add(newApplicationButton_);
        deleteApplicationButton_ = new JButton(new ImageIcon(getClass()
                .getClassLoader().getResource(
                        "ru/telbeza/core/icons/delete.png")));
        deleteApplicationButton_.setToolTipText(LABEL_NAMES
                .getString(DELETE_APPLICATION_KEY));
        buttonPanel.add(deleteApplicationButton_);
        leftPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Sets components in the split pane
        splitPane.setLeftComponent(leftPanel);
        rightPanel_ = new JPanel(new BorderLayout());
        JPanel rightButtonPanel = new JPanel();
        // The apply button stays below whatever component is later set in the center of the right
        // panel.
        applyModificationsButton_ = new JButton(LABEL_NAMES
                .getString(APPLY_MODIFICATIONS_KEY));
        rightButtonPanel.add(applyModificationsButton_);
        rightPanel_.add(rightButtonPanel, BorderLayout.SOUTH);
        splitPane.setRightComponent(rightPanel_);

        add(splitPane);
    }
}
