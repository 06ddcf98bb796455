package ru.telbeza.core.component.sitemanagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Site management GUI.
 * It makes possible the selection of a particular station and the definition of
 * its parameters.
 *
 * A JList is on the left to list all the sites and the site content is on the
 * right.
 */

public class SiteManagementPanel extends javax.swing.JPanel
{
    /**
     * Static and reassigned by every new panel, so all instances share the last loaded bundle.
     */
    public static ResourceBundle LABEL_NAMES;
    public static final String SITE_LIST_KEY = "SITE_LIST";
    public static final String ADD_SITE_TOOLTIP_KEY = "ADD_SITE_TOOLTIP";
    public static final String REMOVE_SITE_TOOLTIP_KEY = "REMOVE_SITE_TOOLTIP";
    public static final String EDIT_SITE_TOOLTIP_KEY = "EDIT_SITE_TOOLTIP";

    /**
     * Creates new instance of SiteManagementPanel
     */
    public SiteManagementPanel()
    {
        initComponents();
    }


    public JList getSiteList()
    {
        return siteList_;
    }
    public JButton getAddSiteButton()
    {
        return addSiteButton_;
    }

    public JButton getRemoveSiteButton()
    {
        return removeSiteButton_;
    }

    public JButton getEditSiteButton()
    {
        return editSiteButton_;
    }


    /**
     * Put the content component in the right part of the component.
     * @param content content to put
     */
    public void setRightComponent(Component content)
    {
        splitPane_.setRightComponent(content);
    }



    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        LABEL_NAMES = Translator.getBundle();

        setLayout(new BorderLayout());
        splitPane_ = new JSplitPane();
        splitPane_.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // The site list starts 200 pixels wide; the right side stays empty until setRightComponent
        // is called.
        splitPane_.setDividerLocation(200);

        // panel on the left holds the JList
        splitPane_.setLeftComponent(createSiteListPanel());
        add( splitPane_, BorderLayout.CENTER);
    }


    /**
     * Create the JList with the site list and the 3 buttons add, remove and edit.
     * @return the panel containing the list
     */
    private JPanel createSiteListPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));
        JLabel label = new JLabel(LABEL_NAMES.getString( SITE_LIST_KEY));
        panel.add( label, BorderLayout.NORTH);

        JPanel siteListPanel = new JPanel( new BorderLayout());
        siteListPanel.setBorder( BorderFactory.createEmptyBorder( 5,0,0,0));
        siteList_ = new JList( new DefaultListModel());
        // Single selection matches the controller, which only acts on the first selected site.
        siteList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrPane = new JScrollPane( siteList_);
        siteListPanel.add(scrPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        addSiteButton_ = new JButton(ImageIconService.getGaiaIcon("add.png"));
        addSiteButton_.setToolTipText(LABEL_NAMES.getString( ADD_SITE_TOOLTIP_KEY));
        buttonPanel.add( addSiteButton_);

        removeSiteButton_ = new JButton(ImageIconService.getGaiaIcon("delete.png"));
        removeSiteButton_.setToolTipText(LABEL_NAMES.getString( REMOVE_SITE_TOOLTIP_KEY));
        buttonPanel.add( removeSiteButton_);

        editSiteButton_ = new JButton(ImageIconService.getGaiaIcon("edit.png"));
        editSiteButton_.setToolTipText(LABEL_NAMES.getString( EDIT_SITE_TOOLTIP_KEY));
        buttonPanel.add( editSiteButton_);
        siteListPanel.add(buttonPanel, BorderLayout.SOUTH);

        panel.add(siteListPanel, BorderLayout.CENTER);
        return panel;
    }


    private JList siteList_;
    private JButton addSiteButton_;
    private JButton removeSiteButton_;
    private JButton editSiteButton_;
    private JSplitPane splitPane_;
}
