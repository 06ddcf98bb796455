/*
 * Builds a Swing editor panel that arranges the controls for configuring how list items are
 * displayed, but attaches no behaviour to them. Other code takes the buttons and panels through
 * the getters and wires up dragging, editing and preview. Every component is created once, in
 * iniComponents, during construction. The north area holds four drag sources (property, text,
 * separator, glue) and four configuration buttons (edit, left, right, delete). The center stacks
 * the first-line and second-line drop panels, and the south area pairs the preview panel with the
 * colors button.
 */
package ru.telbeza.core.foundation.component.datalist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Class that permits to configure the DataListRenderer
 * 
 */
public class DataListEditorPanel extends JPanel {
	/**
	 * Shared by all instances but reassigned from Translator.getBundle() every time a panel is
	 * constructed, so it always holds the bundle fetched by the most recent construction.
	 */
	static ResourceBundle LABEL_NAMES;
	/**
	 * The key constants are looked up in LABEL_NAMES during construction; a key absent from the
	 * bundle makes ResourceBundle.getString throw MissingResourceException, and the panel is then
	 * not built.
	 */
	public static final String PROPERTY_KEY = "PROPERTY";
	public static final String PROPERTY_TOOLTIP_KEY = "PROPERTY_TOOLTIP";
	public static final String TEXT_KEY = "TEXT";
	public static final String TEXT_TOOLTIP_KEY = "TEXT_TOOLTIP";
	public static final String SEPARATOR_KEY = "SEPARATOR";
	public static final String SEPARATOR_TOOLTIP_KEY = "SEPARATOR_TOOLTIP";
	public static final String GLUE_KEY = "GLUE";
	public static final String GLUE_TOOLTIP_KEY = "GLUE_TOOLTIP";
	public static final String EDIT_TOOLTIP_KEY = "EDIT_TOOLTIP";
	public static final String LEFT_TOOLTIP_KEY = "LEFT_TOOLTIP";
	public static final String RIGHT_TOOLTIP_KEY = "RIGHT_TOOLTIP";
	public static final String DELETE_TOOLTIP_KEY = "DELETE_TOOLTIP";
	public static final String COLORS_TOOLTIP_KEY = "COLORS_TOOLTIP";
	public static final String FIRST_LINE_KEY = "FIRST_LINE";
	public static final String SECOND_LINE_KEY = "SECOND_LINE";
	public static final String PREVIEW_KEY = "PREVIEW";
	public static final String ADD_AN_ELEMENT_KEY = "ADD_AN_ELEMENT";
	public static final String CONFIGURATION_ELEM_KEY = "CONFIGURATION_ELEM";
	public static final String COLORS_KEY = "COLORS";
		
	/**
	 * Each component field is assigned once in iniComponents and never replaced, so the getters
	 * hand out the live components that callers attach listeners and contents to.
	 */
	private JButton propertyButton_;
	private JButton textButton_;
	private JButton separatorButton_;
	private JButton glueButton_;
	private JButton deleteButton_;
	private JButton editbutton_;
	private JButton leftButton_;
	private JButton rightButton_;
	private JButton colorsButton_;
	private JPanel firstLinePanel_;
	private JPanel secondLinePanel_;
	private JPanel previewPanel_;
	/**
	 * Created empty; this class adds no buttons to it, so callers fill it through getButtonGroup.
	 */
	private ButtonGroup buttonGroup_;
	/**
	 * Default constructor
	 */
	public DataListEditorPanel() {
		// Every field is assigned here, so the getters return null only if called from within
		// construction before this finishes.
		iniComponents();
	}

	public JButton getDeleteButton() {
		return deleteButton_;
	}

	public JButton getColorsButton() {
		return colorsButton_;
	}

	public JButton getEditbutton() {
		return editbutton_;
	}

	public ButtonGroup getButtonGroup() {
		return buttonGroup_;
	}

	public JPanel getFirstLinePanel() {
		return firstLinePanel_;
	}

	public JButton getGlueButton() {
		return glueButton_;
	}

	public JButton getLeftButton() {
		return leftButton_;
	}

	public JPanel getPreviewPanel() {
		return previewPanel_;
	}

	public JButton getPropertyButton() {
		return propertyButton_;
	}

	public JButton getRightButton() {
		return rightButton_;
	}

	public JPanel getSecondLinePanel() {
		return secondLinePanel_;
	}

	public JButton getSeparatorButton() {
		return separatorButton_;
	}

	public JButton getTextButton() {
		return textButton_;
	}

	/**
	 * Initializes the components of the panel
	 */
	private void iniComponents () {
		// Must run before any getString call below, since each label and tooltip reads from this
		// bundle.
		LABEL_NAMES = Translator.getBundle();


		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// dw is a 5-pixel horizontal gap placed by rigid areas between buttons in the X_AXIS
		// boxes; panelDim gives each line panel a preferred size of 100 by 50.
		Dimension dw = new Dimension(5, 0);
		Dimension panelDim = new Dimension(100, 50);
		// panel of buttons
		JPanel buttonpanel = new JPanel();
		buttonpanel.setLayout(new BoxLayout (buttonpanel, BoxLayout.X_AXIS));

		//drag and drop panel
		JPanel dndPanel = new JPanel();
		dndPanel.setLayout(new BorderLayout ());
		// The titled border takes its caption from ADD_AN_ELEMENT_KEY, with a 2-pixel empty border
		// inside it as padding.
		dndPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(ADD_AN_ELEMENT_KEY)),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		// explanations of drag and drop
		StringBuffer message = new StringBuffer("<html>");
		message.append("Drag and drop one or more elements into the <b>\"First Line\"</b> or");
		message.append("<br>");
		message.append(" the <b>\"Second Line\"</b> fields, to customize the information displayed.</html>");
		JLabel explainDNDLabel = new JLabel(message.toString());
		explainDNDLabel.getFont().deriveFont(Font.PLAIN);
		dndPanel.add(explainDNDLabel, BorderLayout.NORTH);
		
		// panel for drag and drop buttons
		JPanel buttonsDNDPanel =new JPanel();
		buttonsDNDPanel.setLayout(new BoxLayout(buttonsDNDPanel, BoxLayout.X_AXIS));
		// The 10-pixel top inset separates the drag source buttons from the explanation label
		// above them.
		buttonsDNDPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// Each drag source gets its caption and tooltip from the bundle and the shared
		// white-on-gray styling of buildDnDButton.
		propertyButton_ = buildDnDButton(LABEL_NAMES.getString(PROPERTY_KEY), LABEL_NAMES.getString(PROPERTY_TOOLTIP_KEY));
		buttonsDNDPanel.add(propertyButton_);
		buttonsDNDPanel.add(Box.createRigidArea(dw));
		textButton_ = buildDnDButton(LABEL_NAMES.getString(TEXT_KEY), LABEL_NAMES.getString(TEXT_TOOLTIP_KEY));
		buttonsDNDPanel.add(textButton_);
		buttonsDNDPanel.add(Box.createRigidArea(dw));
		separatorButton_ = buildDnDButton(LABEL_NAMES.getString(SEPARATOR_KEY), LABEL_NAMES.getString(SEPARATOR_TOOLTIP_KEY));
		buttonsDNDPanel.add(separatorButton_);
		buttonsDNDPanel.add(Box.createRigidArea(dw));
		glueButton_ = buildDnDButton(LABEL_NAMES.getString(GLUE_KEY), LABEL_NAMES.getString(GLUE_TOOLTIP_KEY));
		buttonsDNDPanel.add(glueButton_);
		buttonsDNDPanel.add(Box.createRigidArea(dw));
		dndPanel.add(buttonsDNDPanel, BorderLayout.CENTER);
		
		
		// panel for configuration buttons
		JPanel configButtonWrapper = new JPanel (new BorderLayout());
		JPanel configButtonPanel = new JPanel();
		configButtonPanel.setLayout(new BoxLayout(configButtonPanel, BoxLayout.X_AXIS));
		configButtonPanel.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(CONFIGURATION_ELEM_KEY)));
		// The edit, left and right icons come from ImageIconService by file name, while the delete
		// icon below is loaded from a path resolved relative to this class's package.
		editbutton_ = new JButton(ImageIconService.getGaiaIcon("edit.png"));
		editbutton_.setToolTipText(LABEL_NAMES.getString(EDIT_TOOLTIP_KEY));
		configButtonPanel.add(editbutton_);
		configButtonPanel.add(Box.createRigidArea(dw));
		leftButton_ = new JButton(ImageIconService.getGaiaIcon("left.png"));
		leftButton_.setToolTipText(LABEL_NAMES.getString(LEFT_TOOLTIP_KEY));
		configButtonPanel.add(leftButton_);
		configButtonPanel.add(Box.createRigidArea(dw));
		rightButton_ = new JButton(ImageIconService.getGaiaIcon("right.png"));
		rightButton_.setToolTipText(LABEL_NAMES.getString(RIGHT_TOOLTIP_KEY));
		configButtonPanel.add(rightButton_);
		configButtonPanel.add(Box.createRigidArea(dw));
		deleteButton_ = new JButton(new ImageIcon (DataListEditorPanel.class.getResource("resources/images/trash.gif")));
		deleteButton_.setToolTipText(LABEL_NAMES.getString(DELETE_TOOLTIP_KEY));
		configButtonPanel.add(deleteButton_);
		configButtonPanel.add(Box.createRigidArea(dw));

		// Added with the wrapper's BorderLayout default position, center, so the configuration box
		// fills the wrapper.
		configButtonWrapper.add(configButtonPanel);
		
		buttonpanel.add(dndPanel);
		buttonpanel.add(configButtonWrapper);

		// In NORTH the button row keeps its preferred height, leaving the remaining vertical space
		// to the line panels.
		add(buttonpanel, BorderLayout.NORTH);

		// Panel colors
		JPanel colorsButtonPanel = new JPanel();
		// This colors panel is only filled and placed further down, once the colors button exists.
		colorsButtonPanel.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(COLORS_KEY)));

		//Panel drag and drop
		buttonGroup_ = new ButtonGroup ();
		//First line panel
		firstLinePanel_ = new JPanel();
		firstLinePanel_.setLayout(new BoxLayout (firstLinePanel_, BoxLayout.X_AXIS));
		firstLinePanel_.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(FIRST_LINE_KEY)));
		firstLinePanel_.setPreferredSize(panelDim);

		//Second line panel
		secondLinePanel_ = new JPanel();
		secondLinePanel_.setLayout(new BoxLayout (secondLinePanel_, BoxLayout.X_AXIS));
		secondLinePanel_.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(SECOND_LINE_KEY)));
		secondLinePanel_.setPreferredSize(panelDim);
		
		// GridLayout with two rows and one column gives both line panels equal height, the first
		// above the second, and in CENTER they take whatever space north and south leave.
		JPanel panel = new JPanel (new GridLayout (2, 1));
		panel.add(firstLinePanel_);
		panel.add(secondLinePanel_);
		add(panel, BorderLayout.CENTER);

		// Panel preview
		previewPanel_ = new JPanel ();
		previewPanel_.setLayout(new BorderLayout ());
		previewPanel_.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(PREVIEW_KEY)));
		// The preview asks for 100 by 70, slightly taller than each line panel.
		previewPanel_.setPreferredSize(new Dimension (100, 70));
		
		colorsButton_ = new JButton(ImageIconService.getGaiaIcon("palette.png"));
		colorsButton_.setToolTipText(LABEL_NAMES.getString(COLORS_TOOLTIP_KEY));
		colorsButtonPanel.add(colorsButton_);
		JPanel panel2 = new JPanel (new BorderLayout ());
		// The colors panel sits at the east edge at its preferred width, and the preview in the
		// center takes the rest of the row.
		panel2.add(colorsButtonPanel, BorderLayout.EAST);
		panel2.add(previewPanel_, BorderLayout.CENTER);
		add(panel2, BorderLayout.SOUTH);
	}
	
	/**
	 * Builds a button for drag and drop
	 * @param label the label of the button
	 * @param toolTipText the tooltip
	 * @return the button created
	 */
	private JButton buildDnDButton (String label, String toolTipText) {
		JButton b = new JButton(label);
		b.setToolTipText(toolTipText);
		// Opacity is set so the white background is actually painted, marking these buttons apart
		// from the icon buttons.
		b.setOpaque(true);
		b.setBackground(Color.WHITE);
		b.setForeground(Color.GRAY);
		return b;
	}
}
