package ru.telbeza.core.component.spreadsheet.tabletoolbar;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import ru.telbeza.utils.Translator;

/**
 * Toolbar with the row and column insert/delete buttons of the spreadsheet panel
 */ 
public class TableToolbarPanel extends JToolBar {

	// --- Constants ---------------------------------------------------------------
	/** Clef des Strings affiché pour InsertRow */
	public static final String INSERT_ROW_KEY			= "INSERT_ROW";
	/** Clef des Strings affiché comme tooltip de InsertRow */
	public static final String INSERT_ROW_TOOLTIP_KEY	= "INSERT_ROW_TOOLTIP";
	/** Clef des Strings affiché pour Insert */
	public static final String INSERT_COLUMN_KEY		= "INSERT_COLUMN";
	/** Clef des Strings affiché comme tooltip de Insert */
	public static final String INSERT_COLUMN_TOOLTIP_KEY= "INSERT_COLUMN_TOOLTIP";
	
	/** Clef des Strings affiché pour deleteRow */
	public static final String DELETE_ROW_KEY			= "DELETE_ROW";
	/** Clef des Strings affiché comme tooltip de deleteRow */
	public static final String DELETE_ROW_TOOLTIP_KEY	= "DELETE_ROW_TOOLTIP";
	/** Clef des Strings affiché pour deleteColumn */
	public static final String DELETE_COLUMN_KEY			= "DELETE_COLUMN";
	/** Clef des Strings affiché comme tooltip de deleteColumn */
	public static final String DELETE_COLUMN_TOOLTIP_KEY	= "DELETE_COLUMN_TOOLTIP";
	
	/** All labels and tip of component */
	static final ResourceBundle LABEL_NAMES	= Translator.getBundle();

	// --- Attributes ---------------------------------------------------------------
	/** Button insert a row */
	private JButton insertRowButton_;
	
	/** Button insert a column */
	private JButton insertColumnButton_;
	
	/** Button delete rows */
	private JButton deleteRowButton_;
	
	/** Button delete columns */
	private JButton deleteColumnButton_;
	
	// -----------------------------------Constructeur------------------------------------------------
	/**
	 * Construit une nouvelle barre d'outils
	 * 
	 */
	public TableToolbarPanel() {
		// All four buttons are always created; TableToolbar hides them from the config rather than
		// leaving them out.
		initComponents();
	}
	
	// --- Public accessors methods ---------------------------------------------------
	/**
	 * Accesseur sur le bouton <i>deleteColumn</i>
	 * @return Button deleteColumn
	 */
	public JButton getDeleteColumnButton() {
		return deleteColumnButton_;
	}
	
	/**
	 * Accesseur sur le bouton <i>deleteRow</i>
	 * @return Button deleteRow
	 */ 
	public JButton getDeleteRowButton() {
		return deleteRowButton_;
	}
	
	/**
	 * Accesseur sur le bouton <i>insertColumn</i>
	 * @return Button insertColumn
	 */ 
	public JButton getInsertColumnButton() {
		return insertColumnButton_;
	}
	
	/**
	 * Accesseur sur le bouton <i>insertRow</i>
	 * @return Button insertRow
	 */
	public JButton getInsertRowButton() {
		return insertRowButton_;
	}

	/**
	 * Initialisation of the components
	 */ 
	private void initComponents() {
		// The icons are resolved relative to this class's package; a missing image makes
		// getResource return null.
		insertRowButton_ = new JButton(new ImageIcon(TableToolbarPanel.class.getResource("resources/images/insertRow.png")));
		// Tooltip keys must exist in the Translator bundle, otherwise getString throws
		// MissingResourceException.
		insertRowButton_.setToolTipText(LABEL_NAMES.getString(INSERT_ROW_TOOLTIP_KEY));
		this.add(insertRowButton_);

		insertColumnButton_ = new JButton(new ImageIcon(TableToolbarPanel.class.getResource("resources/images/insertColumn.png")));
		insertColumnButton_.setToolTipText(LABEL_NAMES.getString(INSERT_COLUMN_TOOLTIP_KEY)); 
		this.add(insertColumnButton_);

		deleteRowButton_ = new JButton(new ImageIcon(TableToolbarPanel.class.getResource("resources/images/deleteRow.png")));
		deleteRowButton_.setToolTipText(LABEL_NAMES.getString(DELETE_ROW_TOOLTIP_KEY)); 
		this.add(deleteRowButton_);
		
		deleteColumnButton_ = new JButton(new ImageIcon(TableToolbarPanel.class.getResource("resources/images/deleteColumn.png")));
		deleteColumnButton_.setToolTipText(LABEL_NAMES.getString(DELETE_COLUMN_TOOLTIP_KEY)); 
		this.add(deleteColumnButton_);

		// Left alignment so the toolbar lines up with the left edge in a BoxLayout parent.
		setAlignmentX(LEFT_ALIGNMENT);
		// Not floatable, so the toolbar cannot be dragged out of the spreadsheet panel.
		setFloatable(false);
	}
}
