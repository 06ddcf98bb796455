/*
 * Builds a Swing editor panel split into two sides. The left side holds a single-selection tree
 * with a hidden root, plus buttons for adding, deleting and moving entries. The right side holds a
 * configuration area with an application list, and an apply button below it. The class only lays
 * out widgets and exposes them through getters; callers attach listeners and fill the tree and
 * list models. Label texts come from a bundle fetched during construction and stored in a static
 * field, so each new instance overwrites it.
 */
package ru.telbeza.core.component.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * <p>Description: Application/Family tree editor panel</p>
 * 
 */
public class ApplicationFamilyTreeEditorPanel extends JPanel {

	/** The label names */
	static ResourceBundle LABEL_NAMES;

	/**
	 * Resource-bundle keys for the panel's texts; ResourceBundle.getString throws
	 * MissingResourceException when a key is absent, which would abort construction.
	 */
	public static final String NEW_FAMILY_KEY = "NEW_FAMILY";
	public static final String DELETE_FAMILY_KEY = "DELETE_FAMILY";
	public static final String APPLY_MODIFICATIONS_KEY = "APPLY_MODIFICATIONS";
	public static final String APPLICATION_LIST_KEY = "APPLICATION_LIST";
	public static final String MODIFCATIONS_MESSAGE = "MODIFCATIONS_FAMILY_MESSAGE";
	public static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	/** The family tree */
	private JTree familyTree_;

	/**
	 * The buttons are created without any listeners; whoever holds the panel wires their actions
	 * through the getters.
	 */
	private JButton newFamilyButton_;
	private JButton deleteFamilyButton_;
	private JButton upFamilyButton_;
	private JButton downFamilyButton_;
	private JButton applyModificationsButton_;

	/**
	 * Keeps the application list in its CENTER region and leaves NORTH free for
	 * setConfigEditorComponent.
	 */
	private JPanel configEditorPanel_;

	private JList applicationList_;

	/**
	 * Public Constructor.
	 */
	public ApplicationFamilyTreeEditorPanel() {
		super();
		// Every widget field is assigned here, so the getters return non-null values once
		// construction finishes.
		initComponents();
	}

	public JTree getFamilyTree() {
		return familyTree_;
	}

	public JButton getNewFamilyButton() {
		return newFamilyButton_;
	}

	public JButton getDeleteFamilyButton() {
		return deleteFamilyButton_;
	}

	public JButton getUpFamilyButton() {
		return upFamilyButton_;
	}

	public JButton getDownFamilybutton() {
		return downFamilyButton_;
	}

	public JButton getApplyModificationsButton() {
		return applyModificationsButton_;
	}

	public JList getApplicationList() {
		return applicationList_;
	}

	/**
	 * Adds the given component at the top of the configuration editor panel.
	 */
	public void setConfigEditorComponent(Component compo) {
		// BorderLayout lays out one component per region, so a later call takes the place of an
		// earlier one in the layout. Adding to a panel that is already showing needs a revalidate
		// before the change appears.
		configEditorPanel_.add(compo, BorderLayout.NORTH);
	}

	/** Initialiaze the components. */
	private void initComponents() {
		// Get the bundle to translate labels
		LABEL_NAMES = Translator.getBundle();

		// Create border layout panel
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Main split pane (left-right panels)
		JSplitPane splitpane = new JSplitPane();
		// The divider starts 300 pixels from the left, which sets the initial width of the tree
		// side.
		splitpane.setDividerLocation(300);
		splitpane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// --- Left panel
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// - Family Tree
		familyTree_ = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		familyTree_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// At most one node can be selected at a time.
		familyTree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		familyTree_.setRootVisible(false);
		treePanel.add(familyTree_, BorderLayout.CENTER);


		JPanel buttonPanel = new JPanel();

		// - New Family button
		newFamilyButton_ = new JButton(new ImageIcon(getClass().getClassLoader().getResource(
				"ru/telbeza/core/icons/add.png")));
		newFamilyButton_.setToolTipText(LABEL_NAMES.getString(NEW_FAMILY_KEY));
		buttonPanel.add(newFamilyButton_);
		
		// - Delete Family button
		deleteFamilyButton_ = new JButton(new ImageIcon(getClass().getClassLoader().getResource(
				"ru/telbeza/core/icons/delete.png")));
		deleteFamilyButton_.setToolTipText(LABEL_NAMES.getString(DELETE_FAMILY_KEY));
		buttonPanel.add(deleteFamilyButton_);

		// - Up/Down family buttons
		JPanel movePanel = new JPanel();
		// PAGE_AXIS stacks the up and down buttons vertically inside the otherwise horizontal
		// button row.
		movePanel.setLayout(new BoxLayout(movePanel, BoxLayout.PAGE_AXIS));
		// Up Family button
		upFamilyButton_ = new JButton(ImageIconService.getGaiaIcon("up.png"));
		movePanel.add(upFamilyButton_);
		// Down Family button
		downFamilyButton_ = new JButton(ImageIconService.getGaiaIcon("down.png"));
		movePanel.add(downFamilyButton_);
		buttonPanel.add(movePanel);

		treePanel.add(buttonPanel, BorderLayout.SOUTH);

		splitpane.setLeftComponent(treePanel);

		// --- Right panel
		JPanel rightPanel = new JPanel(new BorderLayout());
		
		// Create the configuration editor panel
		configEditorPanel_ = new JPanel(new BorderLayout());

		// - Application list
		// Create list panel
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 2, 2));
		JLabel label = new JLabel(LABEL_NAMES.getString(APPLICATION_LIST_KEY));
		label.setBorder(BorderFactory.createEmptyBorder(0, 3, 7, 0));
		listPanel.add(label, BorderLayout.NORTH);
		// Create the list
		applicationList_ = new JList(new DefaultListModel());
		// The list's DefaultListModel starts empty and is filled by callers through
		// getApplicationList(); the scroll pane lets long lists scroll.
		listPanel.add(new JScrollPane(applicationList_), BorderLayout.CENTER);
		configEditorPanel_.add(listPanel, BorderLayout.CENTER);
		
		rightPanel.add(configEditorPanel_, BorderLayout.CENTER);
		
		JPanel rightButtonPanel = new JPanel();
		// - Apply modifications button
		applyModificationsButton_ = new JButton(LABEL_NAMES.getString(APPLY_MODIFICATIONS_KEY));
		rightButtonPanel.add(applyModificationsButton_);

		rightPanel.add(rightButtonPanel, BorderLayout.SOUTH);
		
		splitpane.setRightComponent(rightPanel);

		// Add split pane to main panel
		add(splitpane, BorderLayout.CENTER);
	}

}
