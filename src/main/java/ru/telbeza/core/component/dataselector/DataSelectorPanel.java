/*
 * Builds a Swing panel for picking a data store. A top row holds a label, a SetComboBox and three
 * icon buttons (new, remove, edit) above a horizontal split: a board area on the left and, on the
 * right, a scrollable panel with titled editor and information sections. The constructor builds
 * everything once through initComponents. Callers then use the getters to reach the combo box and
 * buttons and attach their own behaviour. They fill the three content areas through
 * setDataBoardPanel, setEditor and setInfoPanel, which rely on the fields created during
 * construction.
 */
package ru.telbeza.core.component.dataselector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import ru.telbeza.core.foundation.component.datastore.SetComboBox;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Panel to select DataStore and his resources.
 * 
 */
@SuppressWarnings("serial")
public final class DataSelectorPanel extends JPanel {

	/**
	 * Shared list of labels
	 */
	public static final ResourceBundle LABEL_NAMES = Translator.getBundle();

	/**
	 * New data store key.
	 */
	public static final String NEW_KEY = "NEW_DATASTORE";
	/**
	 * Data store edition key.
	 */
	public static final String EDIT_KEY = "EDIT_DATASTORE";
	/**
	 * Data store removing key.
	 */
	public static final String REMOVE_KEY = "REMOVE_DATASTORE";
	
	/**
	 * SetComboBox label
	 */
	public static final String DATA_STORE_KEY = "DATA_STORE";

	/**
	 * Right panel
	 */
	private JPanel rightPanel_;
	/**
	 * The combo box and the three buttons are created in createTopComponent; this class registers
	 * no selection or action listeners on them, so callers must add those through the getters.
	 */
	private SetComboBox dataStoreCombo_;
	private JButton newButton_;
	private JButton editButton_;
	private JButton removeButton_;
	/**
	 * These three content panels all use BorderLayout, so a component added without a constraint
	 * is placed in CENTER.
	 */
	private JPanel dataBoardPanel_;
	private JPanel editorPanel_;
	private JPanel infoPanel_;

	/**
	 * DataSelectorPanel constructor.
	 */
	public DataSelectorPanel() {
		initComponents();
	}

	/*
	 * ---------------------------------------------------------- METHODS
	 * ----------------------------------------------------------
	 */

	/**
	 * Returns edit button.
	 * 
	 * @return edit button
	 */
	public JButton getEditButton() {
		return this.editButton_;
	}

	/**
	 * Returns new button.
	 * 
	 * @return new button
	 */
	public JButton getNewButton() {
		return this.newButton_;
	}

	/**
	 * Returns remove button.
	 * 
	 * @return remove button
	 */
	public JButton getRemoveButton() {
		return this.removeButton_;
	}
	
	public SetComboBox getDataStoreCombo() {
		return this.dataStoreCombo_;
	}
	
	/**
	 * Unlike setEditor and setInfoPanel, this does not clear the panel first; BorderLayout lays
	 * out only the component most recently added at CENTER.
	 */
	public void setDataBoardPanel(Component compo) {
		dataBoardPanel_.add(compo, BorderLayout.CENTER);
	}
	
	public JPanel getRightPanel( ) {
		return rightPanel_;
	}
	
	/**
	 * Calling removeAll before add keeps a single child, which is placed in CENTER inside the
	 * titled border.
	 */
	public void setEditor (Component c) {
		editorPanel_.removeAll();
		editorPanel_.add(c);
	}
	
	public void setInfoPanel(Component c) {
		infoPanel_.removeAll();
		infoPanel_.add(c);
	}
	


	/**
	 * The split pane gets the board area on its left and the editor/info area on its right; the
	 * top row goes to NORTH and the split fills the remaining CENTER space.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		
		JSplitPane splitBottom_ = new JSplitPane();
		splitBottom_.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

		splitBottom_.setLeftComponent(createLeftComponent());
		splitBottom_.setRightComponent(createRightComponent());
		add(createTopComponent(), BorderLayout.NORTH);
		add(splitBottom_, BorderLayout.CENTER);

	}

	private Component createTopComponent() {
		JPanel topPanel = new JPanel();
		JPanel buttonsPanel = new JPanel();
				
		topPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		topPanel.setLayout(new BorderLayout());
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		
		// ResourceBundle.getString throws MissingResourceException if the DATA_STORE key is absent
		// from the bundle.
		JLabel dataStoreLabel_= new JLabel(LABEL_NAMES.getString(DataSelectorPanel.DATA_STORE_KEY));
		
		dataStoreCombo_ = new SetComboBox();
		
		// This 32x32 size overrides the 30x30 preferred size set in makeButton, and the
		// EmptyBorder with 5-pixel left and right insets replaces the null border.
		Dimension d = new Dimension(32, 32);

        newButton_ = makeButton(ImageIconService.getGaiaIcon("add.png"));
        newButton_.setPreferredSize(d);
        newButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
        newButton_.setToolTipText(LABEL_NAMES.getString(DataSelectorPanel.NEW_KEY));
        
        removeButton_ = makeButton(ImageIconService.getGaiaIcon("delete.png"));
        removeButton_.setPreferredSize(d);
        removeButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
        removeButton_.setToolTipText(LABEL_NAMES.getString(DataSelectorPanel.REMOVE_KEY));

        editButton_ = makeButton(ImageIconService.getGaiaIcon("edit.png"));
        editButton_.setPreferredSize(d);
        editButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
        editButton_.setToolTipText(LABEL_NAMES.getString(DataSelectorPanel.EDIT_KEY));

        dataStoreLabel_.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        topPanel.add(dataStoreLabel_, BorderLayout.WEST);
        
	    dataStoreCombo_.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        topPanel.add(dataStoreCombo_, BorderLayout.CENTER);
        
        // The 5-pixel struts go before, between and after the buttons, so the row is strut, new,
        // strut, remove, strut, edit, strut.
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(newButton_);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(removeButton_);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(editButton_);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(buttonsPanel, BorderLayout.EAST);
       
		return topPanel;
	}

	private Component createRightComponent() {
		JScrollPane rightScrollPane = new JScrollPane ();
		
		// rightPanel_ is the viewport view, so the scroll pane scrolls once the editor and info
		// sections outgrow the visible area. The editor at NORTH keeps its preferred height, and
		// the info section takes the rest.
		rightPanel_ = new JPanel(new BorderLayout());
		rightScrollPane.setViewportView(rightPanel_);
		
		editorPanel_ = new JPanel(new BorderLayout());
		infoPanel_ = new JPanel(new BorderLayout());
		
		editorPanel_.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createTitledBorder(Translator.translate("RESOURCE_IDENTIFICATION")))
			);
		
		infoPanel_.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createTitledBorder(Translator.translate("RESOURCE_INFORMATION")))
			);	
		
			
		rightPanel_.add(editorPanel_, BorderLayout.NORTH);
		rightPanel_.add(infoPanel_, BorderLayout.CENTER);
		
		return rightScrollPane;
	}

	private Component createLeftComponent() {
		JPanel dbViewContainer_ = new JPanel();
        dbViewContainer_.setLayout(new BorderLayout());
        // JSplitPane uses the left component's preferred size, here 330 pixels wide, when it first
        // places the divider.
        dbViewContainer_.setPreferredSize(new Dimension (330, 300));
        
        JPanel switchablePanel_ = new JPanel();
        // CardLayout holds only the single "Data view" card, so that card is always the one shown.
        switchablePanel_.setLayout(new CardLayout());
        
        dataBoardPanel_ = new JPanel(new BorderLayout());
        
        switchablePanel_.add(dataBoardPanel_, "Data view");
       	dbViewContainer_.add(switchablePanel_, BorderLayout.CENTER);
		
		return dbViewContainer_;
	}

	/**
	 * Generic helper method for buttons in this Database HMI panel 
	 * 
	 * @param icon icon associated to the button
	 * @return a flat button showing the icon, highlighted on mouse hover
	 */
	private static JButton makeButton(Icon icon) {
        // Builds a flat, non-focusable button. The mouse listener turns the content-area fill on
        // when the pointer enters and off when it leaves, so the button is highlighted only while
        // hovered.
        final JButton result = new JButton(icon);
        result.setPreferredSize(new Dimension(30, 30));
        result.setOpaque(false);
        result.setBorder(null);
        result.setContentAreaFilled(false);
        result.setFocusable(false);
        result.setBorderPainted(true);
        result.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(final MouseEvent e) {
                result.setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                result.setContentAreaFilled(false);
            }
        });
        
        return result;
    }


}
