package ru.telbeza.core.component.projectmanagereditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * This class is used to have the graphic part of the panel which returns the projects : panel
 * containing the list of the projects and the buttons to add, remove or edit projects.
 * 
 */
public class ProjectManagerPanel extends JPanel
{

    /** the labels */
    static final ResourceBundle LABEL_NAMES = Translator.getBundle();

    // key for the translation of the buttons add and remove
    public static final String ADD_PROJECT_TOOLTIP_KEY = "ADD_PROJECT_TOOLTIP";
    /**
     * Keys into the Translator bundle; getString throws MissingResourceException when a key is
     * absent.
     */
    public static final String REMOVE_PROJECT_TOOLTIP_KEY = "REMOVE_PROJECT_TOOLTIP";
    public static final String EDIT_PROJECT_TOOLTIP_KEY = "EDIT_PROJECT_TOOLTIP";
    public static final String PROJECTS_KEY = "PROJECTS";

    /** graphic components */
    private JSplitPane splitPane_;
    private JList projectList_;
    private JButton addProjectButton_;
    private JButton removeProjectButton_;
    private JButton editProjectButton_;

    /**
     * Constructor to build the graphic part of the project manager
     */
    public ProjectManagerPanel()
    {
        initComponents();
    }

    // ----------------------- GUI --------------------//

    public JList getProjectList()
    {
        return projectList_;
    }

    public JButton getAddProjectButton()
    {
        return addProjectButton_;
    }

    public JButton getRemoveProjectButton()
    {
        return removeProjectButton_;
    }

    public JButton getEditProjectButton()
    {
        return editProjectButton_;
    }

    /**
     * Wraps the component in a scroll pane so long property lists stay reachable.
     */
    public void updateRightComponent(Component c)
    {
        splitPane_.setRightComponent(new JScrollPane(c));
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());

        splitPane_ = new JSplitPane();

        JPanel projectsPanel = new JPanel(new BorderLayout());

        // The bundle is read once when the class loads, so a language change after that is not
        // seen here.
        TitledBorder titleBorder = BorderFactory.createTitledBorder(LABEL_NAMES.getString(PROJECTS_KEY));
        
        projectsPanel.setBorder(BorderFactory.createCompoundBorder(
            titleBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        projectList_ = new JList(new DefaultListModel());
        // Single selection keeps the rest of the code correct, since it reads only the first or
        // sole selected project.
        projectList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectsPanel.add(new JScrollPane(projectList_), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        // avoid to resize the button when we display some icons
        Dimension d = new Dimension(24, 24);

        // add buttons
        addProjectButton_ = new JButton(ImageIconService.getScaled(ImageIconService.getGaiaIcon(
            "add.png").getImage(), 20, 20));
        addProjectButton_.setToolTipText(LABEL_NAMES.getString(ADD_PROJECT_TOOLTIP_KEY));
        addProjectButton_.setPreferredSize(d);
        buttonPanel.add(addProjectButton_);

        // delete the buttons
        removeProjectButton_ = new JButton(ImageIconService.getScaled(ImageIconService.getGaiaIcon(
            "delete.png").getImage(), 20, 20));
        removeProjectButton_.setToolTipText(LABEL_NAMES.getString(REMOVE_PROJECT_TOOLTIP_KEY));
        removeProjectButton_.setPreferredSize(d);
        buttonPanel.add(removeProjectButton_);

        // edit buttons
        editProjectButton_ = new JButton(ImageIconService.getScaled(ImageIconService.getGaiaIcon(
            "edit.png").getImage(), 20, 20));
        editProjectButton_.setToolTipText(LABEL_NAMES.getString(EDIT_PROJECT_TOOLTIP_KEY));
        editProjectButton_.setPreferredSize(d);
        buttonPanel.add(editProjectButton_);

        // adds the button panel to the project panel
        projectsPanel.add(buttonPanel, BorderLayout.SOUTH);
        splitPane_.setLeftComponent(projectsPanel);

        // One-touch arrows let the user collapse either side of the split.
        splitPane_.setOneTouchExpandable(true);

        this.add(splitPane_);

    }

}
