/*
 * Builds a dialog for combining tables, laid out left to right as three titled panels for all
 * tables, the selected tables and the combined table, with columns of arrow buttons between them.
 * The base dialog's help and apply buttons are hidden, the result name goes into a text field, and
 * every control gets a name. No listeners are attached here, and the two table panels stay empty
 * in this class.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class CombineAsproGUI extends GenericDialog {
		
	private static final long serialVersionUID = 1L;
	/**
	 * Translated once, when the class is initialised, so every dialog instance shows the text
	 * resolved at that moment.
	 */
	public static final String TITLE_COMBINE_TABLE_DIALOG = Translator.translate("ASPRO_COMBINE_TABLES_TITLE");
	public static final String TITLE_COMBINE_TABLE        = Translator.translate("ASPRO_COMBINE_TABLE");
	public static final String TITLE_SELECTED_TABLES      = Translator.translate("ASPRO_COMBINE_SELECTED_TABLES");
	public static final String TITLE_ALL_TABLES           = Translator.translate("ASPRO_COMBINE_ALL_TABLES");	

	/**
	 * Constructor.
	 * Invokes {@link #initComponents()} after its super's invocation.
	 * 
	 * @param parent the dialog's parent or {@code null} if the dialog is parentless
	 */
	public CombineAsproGUI(Dialog parent) {
		// The two constructors differ only in the parent type, and each builds the content right
		// after the base dialog exists.
		super(parent, TITLE_COMBINE_TABLE_DIALOG, true);
		initComponents();
	}

	/**
	 * Constructor.
	 * Invokes {@link #initComponents()} after its super's invocation.
	 * 
	 * @param parent the dialog's parent or {@code null} if the dialog is parentless
	 */
	public CombineAsproGUI(Frame parent) {
		super(parent, TITLE_COMBINE_TABLE_DIALOG, true);
		initComponents();
	}

	/**
	 * Initialization of the dialog including all controls within it.
	 */
	public void initComponents() {
		// Any exception while building is printed to standard output and swallowed, so the
		// constructor still returns, possibly with a partly built dialog.
		try {
			
			getHelpButton().setVisible(false);
			getApplyButton().setVisible(false);
			
			// Zero width and 15 pixels high: in the vertical button column these spacers add gaps
			// between buttons without widening the column.
			Dimension h = new Dimension(0,15);
			
			JPanel centralPanel_ = new JPanel();
			centralPanel_.setLayout(new BoxLayout(centralPanel_, BoxLayout.X_AXIS));
			centralPanel_.setName("CENTRAL_PANEL");
			//---------------------------------------------таблица с кнопками управления
			JPanel allTablesPanel_ = new JPanel();	
			allTablesPanel_.setLayout(new BorderLayout(10,10));
			allTablesPanel_.setName("ALL_TABLE_PANEL");
			// A titled frame on the outside, then 2 pixels of padding inside it on the left,
			// bottom and right, with none on top under the title.
			allTablesPanel_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(TITLE_ALL_TABLES), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
			
			JPanel buttonPanelAllTables_ = new JPanel();
			buttonPanelAllTables_.setLayout(new BoxLayout(buttonPanelAllTables_, BoxLayout.PAGE_AXIS));

			JButton rightButton_ = new JButton(ImageIconService.getGaiaIcon("right.png"));
			rightButton_.setName("RIGHT_BUTTON");
			JButton leftButton_ = new JButton(ImageIconService.getGaiaIcon("left.png"));
			leftButton_.setName("LEFT_BUTTON");
			JButton upButton_ = new JButton(ImageIconService.getGaiaIcon("up.png"));
			upButton_.setName("UP_BUTTON");
			JButton downButton_ = new JButton(ImageIconService.getGaiaIcon("down.png"));
			downButton_.setName("DOWN_BUTTON");
			
			// The buttons stack top to bottom in add order (right, left, up, down), each followed
			// by a 15-pixel gap.
			buttonPanelAllTables_.add(rightButton_);
			buttonPanelAllTables_.add(Box.createRigidArea(h));
			buttonPanelAllTables_.add(leftButton_);
			buttonPanelAllTables_.add(Box.createRigidArea(h));
			buttonPanelAllTables_.add(upButton_);
			buttonPanelAllTables_.add(Box.createRigidArea(h));
			buttonPanelAllTables_.add(downButton_);	
			buttonPanelAllTables_.add(Box.createRigidArea(h));
			buttonPanelAllTables_.setBorder(BorderFactory.createEmptyBorder(0, 4,4,4));

			//-----------------------------------------таблица с назначенными таблицами
			
			JPanel selectedTablesPanel_ = new JPanel();
			selectedTablesPanel_.setLayout(new BorderLayout(10,10));
			selectedTablesPanel_.setName("SELECTED_TABLE_PANEL");
			selectedTablesPanel_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(TITLE_SELECTED_TABLES), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
			
			JPanel buttonPanelCombineTable_ = new JPanel();
			buttonPanelCombineTable_.setLayout(new BoxLayout(buttonPanelCombineTable_, BoxLayout.PAGE_AXIS));
			JButton combineButton_ = new JButton(ImageIconService.getGaiaIcon("right.png"));
			combineButton_.setName("COMBINE_BUTTON");
			buttonPanelCombineTable_.add(combineButton_);	
			buttonPanelCombineTable_.setBorder(BorderFactory.createEmptyBorder(8, 4,4,4));
			
			
			//----------------------------------------результирующая таблица
			JPanel combineTablePanel_ = new JPanel();
			combineTablePanel_.setLayout(new BorderLayout(10,10));
			combineTablePanel_.setName("COMBINE_TABLE_PANEL");
			combineTablePanel_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(TITLE_COMBINE_TABLE), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
			
			// One row and two columns give the label and the name field equal halves of the width.
			JPanel tableDef = new JPanel(new GridLayout(1,2));
		    JLabel nameLabel   = new JLabel(Translator.translate("ASPRO_TABLE_NAME") + ":  ");
		    JTextField nameTable_ = new  JTextField();
		    nameTable_.setName("TABLE_NAME");
			tableDef.add(nameLabel);	
			tableDef.add(nameTable_);	
		    // Only the north area of the result panel is filled; its centre stays empty.
		    combineTablePanel_.add(tableDef, BorderLayout.NORTH);
		    
			// The X_AXIS BoxLayout places children left to right in this add order, so each button
			// column sits between its neighbouring panels.
			centralPanel_.add(allTablesPanel_);	
			centralPanel_.add(buttonPanelAllTables_);
			centralPanel_.add(selectedTablesPanel_);
			centralPanel_.add(buttonPanelCombineTable_);
			centralPanel_.add(combineTablePanel_);
						
			centralPanel_.setBorder(BorderFactory.createEmptyBorder(10, 4,4,4));
			setCenterComponent(centralPanel_);
			// A fixed 850 by 500 pixels rather than a packed size.
			setSize(850, 500);

			
		} catch (Exception e) {
			System.out.println("initComponents-CombineAsproGUI: " + e);
		}

	}
}
