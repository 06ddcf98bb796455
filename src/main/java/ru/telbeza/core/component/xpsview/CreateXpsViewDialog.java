/*
 * Builds a dialog whose centre holds three framed panels laid out left to right, with an arrow
 * button between each pair. The left panel shows a type combo on top and leaves its centre free
 * for a component supplied through setLeftElement. The middle panel holds an information label, a
 * delete button and a preselection tree. The right panel holds a view name field, a second type
 * combo, rename and delete buttons and the view definition tree. No listeners or data are attached
 * here: each widget is handed out by a getter, and expandAll is a static helper for trees whose
 * model is a DefaultTreeModel rooted at a StringTreeNode.
 */
package ru.telbeza.core.component.xpsview;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * boîte de dialogue de création d'une vue de postraitement les informations.
 * 
 */
public class CreateXpsViewDialog extends GenericDialog 
{
	/**
	 * Loaded once when the class is initialised and shared by every instance; all captions and
	 * tooltips built in initComponents are looked up here by key, and a key absent from the bundle
	 * makes getString throw MissingResourceException while the dialog is being built.
	 */
	final static ResourceBundle LABEL_NAMES = Translator.getBundle();

	

	
	/** Intitulé de la boîte de dialogue de création de vue de post-traitement **/
	public static final String TITLE_KEY = "TITLE_XPS_VIEW";

	/** Libellé de type de version **/
	public static final String TYPE_KEY = "TYPE";

	/** Informations sur les objets présélectionnés **/
	public static final String PRE_SELECTED_INFOS_KEY = "PRE_SELECTED_INFOS";
	
	/** Libellé de la liste de versions **/
	public static final String VERSIONS_KEY = "VERSIONS";

	/** Libellé de la liste de versions **/
	public static final String ALL_VERSIONS_KEY = "ALL_VERSIONS";
	
	/** Libellé du cadre de définition de vue **/
	public static final String VIEW_DEFINITION_KEY = "VIEW_DEFINITION";

	/** Libellé de la liste des version présélectionnées **/
	public static final String PRE_SELECTED_VERSIONS_KEY = "PRE_SELECTED_VERSIONS";

	/** Libellé de l'infocule du bouton de suppression des éléments présélectionnés **/
	public static final String PRE_SELECTED_DELETION_TOOLTIP_KEY = "PRE_SELECTED_DELETION_TOOLTIP";

	/** Libellé de l'infocule du bouton d'ajout des présélections **/
	public static final String ADD_PRE_SELECTION_TOOLTIP_KEY = "ADD_PRE_SELECTION_TOOLTIP";

	/** Libellé de l'infocule du bouton d'ajout d'un attribut dans la vue **/
	public static final String ADD_ATTRIBUTE_TOOLTIP_KEY = "ADD_ATTRIBUTE_TOOLTIP";

	/** Libellé du nom de la vue **/
	public static final String VIEW_NAME_KEY = "VIEW_NAME";
	
	/** Libellé de l'infocule du bouton de suppression des attributs dans la vue **/
	public static final String VIEW_DELETION_TOOLTIP_KEY = "VIEW_DELETION_TOOLTIP";

	/** Libellé de l'infocule du bouton de renomage d'un attribut ou une catégorie dans la vue **/
	public static final String ATT_RENAME_TOOLTIP_KEY = "ATT_RENAME_TOOLTIP";
	
	/** Libellé de la clé des vues **/
	public static final String VIEW_KEY_NAME_KEY = "VIEW_KEY_NAME";
	
	/** Bulle d'aide de message de confirmation **/
	public static final String CANNOT_ADD_V_TITLE_KEY = "CANNOT_ADD_V_TITLE";		

	/** Bulle d'aide de message de confirmation **/
	public static final String CANNOT_ADD_T_TITLE_KEY = "CANNOT_ADD_T_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String CANNOT_ADD_VIEW_TITLE_KEY = "CANNOT_ADD_VIEW_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String NAME_NOT_CHANGED_TITLE_KEY = "NAME_NOT_CHANGED_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String NAME_ALREADY_EXIST_TITLE_KEY = "NAME_ALREADY_EXIST_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String NAME_TOO_LONG_TITLE_KEY = "NAME_TOO_LONG_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String CANNOT_REMOVE_ATT_TITLE_KEY = "CANNOT_REMOVE_ATT_TITLE";

	/** Bulle d'aide de message de confirmation **/
	public static final String CANNOT_ADD_ATT_TITLE_KEY = "CANNOT_ADD_ATT_TITLE";
	
	/** Bulle d'aide de message **/
	public static final String NAME_EMPTY_TITLE_KEY = "NAME_EMPTY_TITLE";
	
	/** Bulle d'aide de message **/
	public static final String BAD_VIEW_STRUCTURE_TITLE_KEY = "BAD_VIEW_STRUCTURE_TITLE";

	/** Bulle d'aide de message **/
	public static final String CHECK_VIEW_STRUCTURE_TITLE_KEY = "CHECK_VIEW_STRUCTURE_TITLE";

	/** Message d'erreur **/
	public static final String FAILED_TO_CREATE_VIEW_KEY = "FAILED_TO_CREATE_VIEW";
	
	/** Message d'information **/
	public static final String VT_ALREADY_EXIST_MSG_KEY = "VT_ALREADY_EXIST_MSG";

	/** Message d'information **/
	public static final String UNDEFINE_DOMAIN_TABLE_MSG_KEY = "UNDEFINE_DOMAIN_TABLE_MSG";

	/** Message d'information **/
	public static final String DOMAINS_DONT_MATCH_1_MSG_KEY = "DOMAINS_DONT_MATCH_1_MSG";

	/** Message d'information **/
	public static final String DOMAINS_DONT_MATCH_2_MSG_KEY = "DOMAINS_DONT_MATCH_2_MSG";

	/** Message d'information **/
	public static final String CANNOT_ADD_VIEWS_MSG_KEY = "CANNOT_ADD_VIEWS_MSG";

	/** Message d'information **/
	public static final String ENTER_NEW_NAME_MSG_KEY = "ENTER_NEW_NAME_MSG";

	/** Message d'information **/
	public static final String NEW_NAME_NOT_CHANGED_MSG_KEY = "NEW_NAME_NOT_CHANGED_MSG";

	/** Message d'information **/
	public static final String NEW_NAME_ALREADY_EXIST_MSG_KEY = "NEW_NAME_ALREADY_EXIST_MSG";
	
	/** Message d'information **/
	public static final String NEW_NAME_TOO_LONG_MSG_KEY = "NEW_NAME_TOO_LONG_MSG";
	
	/** Message d'information **/
	public static final String CANNOT_REMOVE_ATT_PL_1_MSG_KEY = "CANNOT_REMOVE_ATT_PL_1_MSG";

	/** Message d'information **/
	public static final String CANNOT_REMOVE_ATT_PL_2_MSG_KEY = "CANNOT_REMOVE_ATT_PL_2_MSG";

	/** Message d'information **/
	public static final String CANNOT_REMOVE_ATT_1_MSG_KEY = "CANNOT_REMOVE_ATT_1_MSG";

	/** Message d'information **/
	public static final String CANNOT_REMOVE_ATT_2_MSG_KEY = "CANNOT_REMOVE_ATT_2_MSG";

	/** Message d'information **/
	public static final String CANNOT_ADD_ATT_1_MSG_KEY = "CANNOT_ADD_ATT_1_MSG";

	/** Message d'information **/
	public static final String CANNOT_ADD_ATT_2_MSG_KEY = "CANNOT_ADD_ATT_2_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_1_MSG_KEY = "BAD_STRUCTURE_1_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_2_MSG_KEY = "BAD_STRUCTURE_2_MSG";
	
	/** Message d'information **/
	public static final String NAME_EMPTY_MSG_KEY = "NAME_EMPTY_MSG";
	
	/** Message d'information **/
	public static final String VIEW_NAME_TOO_LONG_MSG_KEY = "VIEW_NAME_TOO_LONG_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_NAME_1_MSG_KEY = "BAD_STRUCTURE_NAME_1_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_NAME_2_MSG_KEY = "BAD_STRUCTURE_NAME_2_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_NAME_3_MSG_KEY = "BAD_STRUCTURE_NAME_3_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_ATT_1_MSG_KEY = "BAD_STRUCTURE_ATT_1_MSG";
	
	/** Message d'information **/
	public static final String BAD_STRUCTURE_ATT_2_MSG_KEY = "BAD_STRUCTURE_ATT_2_MSG";
		
	/** Message d'information **/
	public static final String XPS_FAILED_MSG_KEY = "XPS_FAILED_MSG";
	
	/** Message d'information **/
	public static final String CAST_ATT_TYPE_1_MSG_KEY = "CAST_ATT_TYPE_1_MSG";	
	
	/** Message d'information **/
	public static final String CAST_ATT_TYPE_2_MSG_KEY = "CAST_ATT_TYPE_2_MSG";
	
	/** Message d'information **/
	public static final String CAST_ATT_TYPE_3_MSG_KEY = "CAST_ATT_TYPE_3_MSG";
	
	/** Message d'information **/
	public static final String CAST_ATT_TYPE_4_MSG_KEY = "CAST_ATT_TYPE_4_MSG";
	
	/** Message d'information **/
	public static final String ATT_COUNT_VIEW_1_MSG_KEY = "ATT_COUNT_VIEW_1_MSG";	
	
	/** Message d'information **/
	public static final String ATT_COUNT_VIEW_2_MSG_KEY = "ATT_COUNT_VIEW_2_MSG";
	
	/** Bulle d'aide de message de confirmation **/
	public static final String ATT_COUNT_VIEW_TITLE_KEY = "ATT_COUNT_VIEW_TITLE";

	
	
	
	
	/**
	 * Every component field is assigned only in initComponents, which both constructors call, so
	 * the fields are non-null once construction returns; the getters return these same live
	 * components.
	 */
	private JTextField      viewNameText_;
	/**
	 * Type selector at the top of the left panel; it is created empty and its items must be added
	 * by the code that uses the dialog.
	 */
	private JComboBox       typeCombo_;
	
	/**
	 * Second type selector, in the view definition panel; it is also created empty.
	 */
	private JComboBox       viewTypeCombo_;
    /**
     * Sits between the left panel and the preselection panel.
     */
    private JButton         toPreselectionButton_;
    /**
     * Sits between the preselection panel and the view definition panel.
     */
    private JButton         toViewButton_;
    private JButton         removePreselectionButton_;
    private JButton         removeAttViewButton_;
    private JButton         renameAttViewButton_;
    
	/**
	 * Preselection tree with a hidden StringTreeNode root, so only the root's children are shown
	 * as rows.
	 */
	private JXTree          preselectionTree_;	
	private JTree           viewTree_;
	

	/**
	 * BorderLayout container whose NORTH region holds the type row and whose CENTER region stays
	 * empty until setLeftElement fills it.
	 */
	private JPanel leftPanel_;
	
	/**
	 * The superclass is constructed first, then the whole component tree is built, so the getters
	 * can be used as soon as the constructor returns.
	 */
	public CreateXpsViewDialog (Dialog parent, boolean modal) {
	    super(parent, modal);
	    initComponents();
	}

	
	public CreateXpsViewDialog (Frame parent, boolean modal) {
	    super(parent, modal);
	    initComponents();
	}

	/**
	 * Puts the element in the CENTER region of the left panel, below the type row; BorderLayout
	 * keeps a single component per region, so a later call takes that region over from the earlier
	 * element.
	 */
	public void setLeftElement(JComponent element) {
		leftPanel_.add    (element, BorderLayout.CENTER);
	}
	
	
	/**
	 * @return Returns the viewNameText.
	 */
	
	public JTextField getViewNameText() {
		return viewNameText_;
	}

	/**
	 * @return Returns the typeCombo.
	 */
	public JComboBox getTypeCombo() {
		return typeCombo_;
	}
	
	/**
	 * @return Returns the viewTypeCombo.
	 */
	public JComboBox getViewTypeCombo() {
		return viewTypeCombo_;
	}
	
	/**
	 * @return Returns the toPreselectionButton_.
	 */
	public JButton getToPreselectionButton() {
		return toPreselectionButton_;
	}

	/**
	 * @return Returns the toViewButton_.
	 */
	public JButton getToViewButton() {
		return toViewButton_;
	}
		
	/**
	 * @return Returns the removePreselectionButton_.
	 */
	public JButton getRemovePreselectionButton() {
		return removePreselectionButton_;
	}	
	
	/**
	 * @return Returns the removeAttViewButton_.
	 */
	public JButton getRemoveAttViewButton() {
		return removeAttViewButton_;
	}	
	
	/**
	 * @return Returns the renameAttViewButton_.
	 */
	public JButton getRenameAttViewButton() {
		return renameAttViewButton_;
	}	
			
	public JXTree getPreselectionTree() {
		return preselectionTree_;
	}

	/**
	 * Retourne l'arbre de définition de la vue
	 * @return Returns the viewTree_.
	 */

	public JTree getViewTree() {
		return viewTree_;
	}
	
	/**
	 * Fills a horizontal BoxLayout panel in this order: left panel, gap, arrow, gap, preselection
	 * panel, gap, arrow, gap, view panel. It then installs that panel as the dialog's centre
	 * component, so the order of the add calls is the left-to-right order on screen.
	 */
	private void initComponents(){

		// The title is looked up with a literal key, which is not the key stored in TITLE_KEY.
		setTitle      (LABEL_NAMES.getString("TITLE_XPS_CREATE_VIEW"));
	
		JPanel centerPanel = new JPanel();	
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.LINE_AXIS));
		
		// Width 10 and height 0 give a purely horizontal rigid gap. The three framed panels each
		// prefer 240x400, so the preferred width is 3*240 + 4*10 = 760 pixels plus the widths of
		// the two arrow buttons.
		Dimension space     = new Dimension(10, 0);
		Dimension panelSize = new Dimension(240,400);
		
		// Both variables are reused by each section; reassigning them builds a new component and
		// leaves the previous one in the parent it was added to.
		JLabel label = null;
		JPanel panel = null;
		
		// ************************************************************************************
		// Panneau gauche
		leftPanel_ = new JPanel(new BorderLayout());
		// Outer titled frame, then a 2-pixel empty margin inside it.
		leftPanel_.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder(LABEL_NAMES.getString(ALL_VERSIONS_KEY)),
								BorderFactory.createEmptyBorder(2,2,2,2)));
		leftPanel_.setPreferredSize(panelSize);
	
		//----------------------------------------------------------------------------------------
		panel = new JPanel(new BorderLayout());
		// In this BorderLayout row the label (WEST) keeps its preferred width and the combo
		// (CENTER) takes the remaining width; the bottom empty borders of 5 and 8 pixels space the
		// row from the content below.
		label = new JLabel(LABEL_NAMES.getString(TYPE_KEY));
		label.setBorder(BorderFactory.createEmptyBorder(0,4,5,2));
		typeCombo_ = new JComboBox();
		typeCombo_.setBorder(BorderFactory.createEmptyBorder(0,2,8,0));
		panel.add(label, BorderLayout.WEST);
		panel.add(typeCombo_, BorderLayout.CENTER);
		
		//----------------------------------------------------------------------------------------
		leftPanel_.add(panel, BorderLayout.NORTH);
		centerPanel.add(leftPanel_);
	
		//----------------------------------------------------------------------------------------
		centerPanel.add(Box.createRigidArea(space));
	    // The same right.png icon is used for toViewButton_, so only the tooltip tells the two
	    // arrows apart.
	    toPreselectionButton_=new JButton(ImageIconService.getGaiaIcon("right.png"));
		toPreselectionButton_.setToolTipText(LABEL_NAMES.getString(ADD_PRE_SELECTION_TOOLTIP_KEY));
		centerPanel.add(toPreselectionButton_);
		centerPanel.add(Box.createRigidArea(space));

		// ************************************************************************************
		// Panneau central
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder(LABEL_NAMES.getString(PRE_SELECTED_VERSIONS_KEY)),
								BorderFactory.createEmptyBorder(0,2,2,2)));
		panel.setPreferredSize(panelSize);
		// The text passes through HTMLToolTipBuilder.fromMultiLinesDetail before going into the
		// label, which is placed above the tree.
		label = new JLabel(HTMLToolTipBuilder.fromMultiLinesDetail(LABEL_NAMES.getString(PRE_SELECTED_INFOS_KEY)));
		
		// Inner panel: toolbar on top, scrolled tree in the centre; it fills the CENTER of the
		// middle panel under the information label.
		JPanel p = new JPanel(new BorderLayout());
		
		//----------------------------------------------------------------------------------------
		JToolBar toolbar = new JToolBar();
	    // With GridBagLayout and default constraints (zero weights), the buttons form a single row
	    // centred in the toolbar; the preferred height is fixed at 22 pixels.
	    toolbar.setLayout(new GridBagLayout());
	    toolbar.setFloatable(false);
	    toolbar.setPreferredSize(new Dimension(100, 22));

	    //----------------------------------------------------------------------------------------
	    removePreselectionButton_ = new JButton();
	    // The icon is scaled down to 14x14 and wrapped in a new ImageIcon. The thin empty border,
	    // zero margin and non-opaque setting keep the button compact and let it show the toolbar
	    // background.
	    removePreselectionButton_.setIcon(new ImageIcon(ImageIconService.getGaiaIcon("delete.png").getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH)));
	    removePreselectionButton_.setToolTipText(LABEL_NAMES.getString(PRE_SELECTED_DELETION_TOOLTIP_KEY));
	    removePreselectionButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	    removePreselectionButton_.setMargin(new Insets(0, 0, 0, 0));
	    removePreselectionButton_.setOpaque(false);
	    toolbar.add(removePreselectionButton_, new GridBagConstraints());
	    
		
		//----------------------------------------------------------------------------------------
		preselectionTree_ = new JXTree();
		// Several unrelated nodes can be selected at once, so code reading the selection has to
		// handle more than one path.
		preselectionTree_.getSelectionModel().setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// With a hidden root and no children, the tree has zero rows; expandAll handles that case
		// by expanding the root path first.
		preselectionTree_.setRootVisible(false);
		preselectionTree_.setMinimumSize(new Dimension(40,60));
		preselectionTree_.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
	    // The model root is a new empty StringTreeNode; the content has to be added through the
	    // model returned by getPreselectionTree().
	    preselectionTree_.setModel(new DefaultTreeModel(new StringTreeNode()));
		
		//----------------------------------------------------------------------------------------
		p.add(toolbar   ,BorderLayout.NORTH);
		// Wrapped in a scroll pane so a large tree scrolls inside the fixed 240x400 panel.
		p.add(new JScrollPane(preselectionTree_),BorderLayout.CENTER);
		panel.add(label, BorderLayout.NORTH);
		panel.add(p, BorderLayout.CENTER);
		centerPanel.add(panel);
		
		//----------------------------------------------------------------------------------------
		centerPanel.add(Box.createRigidArea(space));
	    toViewButton_=new JButton (ImageIconService.getGaiaIcon("right.png"));
		toViewButton_.setToolTipText(LABEL_NAMES.getString(ADD_ATTRIBUTE_TOOLTIP_KEY));
		centerPanel.add(toViewButton_);
		centerPanel.add(Box.createRigidArea(space));

		// ************************************************************************************
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(LABEL_NAMES.getString(VIEW_DEFINITION_KEY)),
							BorderFactory.createEmptyBorder(2,2,2,2)));
		panel.setPreferredSize(panelSize);
	
		// A 2x2 grid: column 0 holds the labels, column 1 holds the name field and the type combo.
		JPanel ssPanel = new JPanel(new GridBagLayout());
		
		// A single constraints object is reused for every cell; GridBagLayout copies the
		// constraints on each add, so changing c afterwards does not move components already
		// added.
		GridBagConstraints c = new GridBagConstraints();
		// HORIZONTAL fill widens the fields to their column's width but keeps their preferred
		// height.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth  = 1;

		label = new JLabel(LABEL_NAMES.getString(VIEW_NAME_KEY));
		c.gridx = 0;
		c.gridy = 0;
		// Column weights are 0.4 and 0.8, so extra width is split 1:2. For example, 30 spare
		// pixels give 10 to the label column and 20 to the field column. The weighty values have
		// no effect because the grid sits in a NORTH region, which gets only its preferred height.
		c.weightx = 0.4;
		c.weighty = 0.4;
		c.insets = new Insets(0,4,0,0); 
		ssPanel.add(label, c);

		viewNameText_ = new JTextField();
		// Preferred size 100x24 sets the minimum width the field column asks for.
		viewNameText_.setPreferredSize(new Dimension(100,24));
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.8;
		c.weighty = 0.8;
		c.insets = new Insets(3,0,3,0); 
		// Top and bottom insets of 3 pixels space the name row from the type row.
		ssPanel.add(viewNameText_, c);
		
		label = new JLabel(LABEL_NAMES.getString(TYPE_KEY));
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.4;
		c.weighty = 0.4;
		c.insets = new Insets(0,4,0,0); 
		ssPanel.add(label, c);

		viewTypeCombo_ = new JComboBox();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.8;
		c.weighty = 0.8;
		c.insets = new Insets(3,0,4,0); 
		ssPanel.add(viewTypeCombo_, c);
		//----------------------------------------------------------------------------------------
		p = new JPanel(new BorderLayout());
		
		//----------------------------------------------------------------------------------------
		toolbar = new JToolBar();
	    // Same toolbar setup as the preselection toolbar: centred row, not floatable, 22 pixels
	    // high.
	    toolbar.setLayout(new GridBagLayout());
	    toolbar.setFloatable(false);
	    toolbar.setPreferredSize(new Dimension(100, 22));

	    //----------------------------------------------------------------------------------------
	    renameAttViewButton_ = new JButton();
	    renameAttViewButton_.setIcon(new ImageIcon(ImageIconService.getGaiaIcon("rename.png").getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH)));
	    renameAttViewButton_.setToolTipText(LABEL_NAMES.getString(ATT_RENAME_TOOLTIP_KEY));
	    renameAttViewButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	    renameAttViewButton_.setMargin(new Insets(0, 0, 0, 0));
	    renameAttViewButton_.setOpaque(false);
	    // Added before the delete button, so the rename button appears to its left in the GridBag
	    // row.
	    toolbar.add(renameAttViewButton_, new GridBagConstraints());

	    //----------------------------------------------------------------------------------------
	    removeAttViewButton_ = new JButton();
	    removeAttViewButton_.setIcon(new ImageIcon(ImageIconService.getGaiaIcon("delete.png").getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH)));
	    removeAttViewButton_.setToolTipText(LABEL_NAMES.getString(VIEW_DELETION_TOOLTIP_KEY));
	    removeAttViewButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	    removeAttViewButton_.setMargin(new Insets(0, 0, 0, 0));
	    removeAttViewButton_.setOpaque(false);
	    toolbar.add(removeAttViewButton_, new GridBagConstraints());
	    
	    
		//----------------------------------------------------------------------------------------
		viewTree_ = new JTree();
		// Same configuration as the preselection tree except for a plain JTree and a 2-pixel top
		// border.
		viewTree_.getSelectionModel().setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		viewTree_.setRootVisible(false);
		viewTree_.setMinimumSize(new Dimension(40,60));
		viewTree_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Starts with an empty StringTreeNode root; the view definition is built into this model
		// from outside.
		viewTree_.setModel(new DefaultTreeModel(new StringTreeNode()));
		
		//----------------------------------------------------------------------------------------
		p.add(toolbar   ,BorderLayout.NORTH);
		p.add(new JScrollPane(viewTree_),BorderLayout.CENTER);
		// The name/type grid takes its preferred height at the top, and the toolbar and tree get
		// all the remaining height.
		panel.add(ssPanel, BorderLayout.NORTH);
		panel.add(p, BorderLayout.CENTER);
		centerPanel.add(panel);
	
		// GenericDialog places the assembled three-panel row in the dialog.
		setCenterComponent(centerPanel);
	}
	
	
	/**
	 * Requires the tree's model to be a DefaultTreeModel whose root is a StringTreeNode, but the
	 * casts below run only when the tree has no rows. Example: hidden root holding A (with child
	 * a1) and B. There are 0 rows, so the root path is expanded and the rows become A and B. At
	 * i=0, A expands and the rows become A, a1, B. At i=1 and i=2 there is nothing left to expand.
	 */
	static void expandAll(JTree tree) {
	    
		// Zero rows happens when the root is hidden and not yet expanded; expanding it turns its
		// children into rows so the loop below has something to visit.
		if (tree.getRowCount() == 0 ) {
	    	DefaultTreeModel model =(DefaultTreeModel)tree.getModel();
	    	StringTreeNode node = (StringTreeNode)model.getRoot();
	    	TreePath path = new TreePath(node);
	    	tree.expandPath(path );
	    }
	    // getRowCount() is read again on every pass, so rows added by expanding a node are visited
	    // later in the same loop; this expands descendants at every depth in a single sweep.
	    for (int i = 0; i < tree.getRowCount(); i++) {
	        tree.expandRow(i);
	    }
	}
	
	
}
