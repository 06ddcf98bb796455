/*
 * Builds a window for describing delimited text data: header and data column ranges, a character
 * that replaces blanks, a comma or semicolon separator, a text area with previous and next
 * buttons, an existing-table row, a result table, and append and cancel buttons. The constructor
 * sets a translated title and calls initGUI, which fills the content pane and sizes the frame.
 * buildPanelSeparators and buildPanelTitles each create fresh controls, store them in fields, and
 * return a panel that initGUI does not add, so the returned panel must be placed by the caller. No
 * listeners are attached in this class; components carry names through setName.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

/**
 * Adding from Excel
 *
 */
@SuppressWarnings("serial")
public class AppendExcelGUI extends JFrame {

	// Indices for field controls
	static final int TAB_TYPE = 1;
	/**
	 * TAB_TYPE through LINE_FIRST_DATA take the values 1 to 12 with no repeats; being
	 * package-private and static, they can be read by other classes of this package without an
	 * instance.
	 */
	static final int SEMICOLON_TYPE = 2;
	static final int COMMA_TYPE = 3;
	static final int SPACE_TYPE = 4;
	static final int FREE_TITLES = 5;
	static final int FIRST_LINE = 6;
	static final int SECOND_LINE = 7;
	static final int EXPAND = 8;
	static final int APPEND = 9;
	static final int CANCEL = 10;
	static final int LINE_TITLE = 11;
	static final int LINE_FIRST_DATA = 12;
	int headerTableLength = -1;

	// Separators
	private JCheckBox checkBoxTab = null; // Tab
	private JCheckBox checkBoxSemiColon = null; // Semicolon
	private JCheckBox checkBoxComma = null; // Comma
	private JCheckBox checkBoxSpace = null; // Space

	// Titles and data
	private JTextField titleLine = null;
	private JTextField firstData = null;

	// Between the defined column of the title and the
	// Column of the data associated with a same field
	private JTextField fromHeader = null;
	private JTextField toHeader = null;
	private JTextField fromData = null;
	private JTextField toData = null;

	// For entering the character replacing the blank
	// when reading a line in each register
	private JTextField replaceBlank = null;
	/**
	 * toDataCB and toHeaderCB are the check boxes placed beside toData and toHeader; both start
	 * unselected while their text fields start read-only and disabled.
	 */
	private JCheckBox toDataCB = null;
	private JCheckBox toHeaderCB = null;
	// *******************************************
	// Options of the separator
	// *******************************************
	private JRadioButton commaSepRadioButton = null;
	private JRadioButton semicolonSepRadioButton = null;

	// Navigation buttons
	private JButton previousLinesButton = null;
	private JButton nextLinesButton = null;

	// Buttons
	private JButton appendButton = null;
	private JButton cancelButton = null;

	private JTextArea textData = null;
	private JScrollPane scrollPaneText = null;
	private JTable tableAppend = null;
	private JPanel separatorDescription = null;

	String[] nbLines = null;
	int nb = -1;

	/**
	 * This first panel is replaced inside initGUI by a left-aligned flow panel named REGISTERS, so
	 * after construction the field holds that second panel.
	 */
	private JPanel registers = new JPanel();
	int nbBlankReg = 0;

	// *******************************************
	// Constructor
	// *******************************************
	public AppendExcelGUI() {
		super(Translator.translate("APPEND_EXCEL"));
		initGUI();
	}

	// ***********************************************
	// Creates the GUI
	// ***********************************************
	public void initGUI() {
		// 10-pixel horizontal and vertical gaps separate the center and south regions.
		getContentPane().setLayout(new BorderLayout(10, 10));

		// Border management
		Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		// The empty border is outside and the etched line inside, giving a 10-pixel margin around
		// each etched frame; it is also the base of every titled border below.
		Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, raisedetched);
		// Wrapping the compound border puts the translated HEADERS_DESCRIPTION caption on the
		// etched line of the header panel.
		Border htitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("HEADERS_DESCRIPTION"));

		// Content
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));

		// Title
		JPanel deskPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel tit = new JLabel();
		tit.setName("TITLE_LABEL");
		deskPanel.add(tit);
		deskPanel.setBorder(emptyBorder);
		center.add(deskPanel);

		// Description panel
		JPanel dataDescription = new JPanel();
		// Four rows in one column: the header, data, register and separator panels fill them in
		// add order, and GridLayout gives each row the same height.
		dataDescription.setLayout(new GridLayout(4, 1));

		// Headers panel description
		JPanel headerPanel = new JPanel(new BorderLayout(10, 10));
		headerPanel.setBorder(htitleBorder);
		// This BoxLayout replaces the BorderLayout passed to the constructor, so the label, field,
		// check box and field line up left to right in the order added.
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		// First column
		JLabel fromLabel = new JLabel(Translator.translate("FROM_TITLE") + " : ");
		fromHeader = new JTextField();
		fromHeader.setName("FROM_HEADER_TEXT");
		headerPanel.add(fromLabel);
		headerPanel.add(fromHeader);
		// Last column
		toHeaderCB = new JCheckBox(Translator.translate("TO_TITLE") + " : ");
		toHeaderCB.setName("TO_HEADER_CHECKBOX");
		toHeaderCB.setSelected(false);
		toHeader = new JTextField();
		toHeader.setName("TO_HEADER_TEXT");
		// toHeader starts both read-only and disabled, matching its unselected check box
		// toHeaderCB.
		toHeader.setEditable(false);
		toHeader.setEnabled(false);
		headerPanel.add(toHeaderCB);
		headerPanel.add(toHeader);
		dataDescription.add(headerPanel);

		// Data panel description
		JPanel dataPanel = new JPanel(new BorderLayout(10, 10));
		Border dtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("DATA_DESCRIPTION"));
		dataPanel.setBorder(dtitleBorder);
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
		// First column
		JLabel fromDataLabel = new JLabel(Translator.translate("FROM_TITLE") + " : ");
		fromData = new JTextField();
		fromData.setName("FROM_DATA_TEXT");
		dataPanel.add(fromDataLabel);
		dataPanel.add(fromData);
		// Last column
		toDataCB = new JCheckBox(Translator.translate("TO_TITLE") + " : ");
		toDataCB.setName("TO_DATA_CHECKBOX");
		toDataCB.setSelected(false);
		toData = new JTextField();
		toData.setName("TO_DATA_TEXT");
		toData.setEditable(false);
		// As for the header range, toData starts read-only and disabled while toDataCB is
		// unselected.
		toData.setEnabled(false);
		dataPanel.add(toDataCB);
		dataPanel.add(toData);
		dataDescription.add(dataPanel);

		// Register description panel
		JPanel registerDescription = new JPanel(new BorderLayout(10, 10));
		registerDescription.setLayout(new BoxLayout(registerDescription, BoxLayout.X_AXIS));
		Border rbtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("REGISTER_DESCRIPTION"));
		registerDescription.setBorder(rbtitleBorder);
		JLabel replaceBlankLabel = new JLabel(Translator.translate("REPLACE_BLANK_IN_REGISTER_ONE_BY") + " : ");
		registerDescription.add(replaceBlankLabel);
		// replaceBlank keeps the default document, so unlike the numeric fields built later it
		// accepts any text.
		replaceBlank = new JTextField();
		replaceBlank.setName("REPLACE_BLANK_TEXTFIELD");
		registerDescription.add(replaceBlank);
		dataDescription.add(registerDescription);

		// Separator panel description
		separatorDescription = new JPanel(new BorderLayout(10, 10));
		separatorDescription.setLayout(new BoxLayout(separatorDescription, BoxLayout.X_AXIS));
		separatorDescription.setName("SEPARATORS_PANEL");
		Border sdtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("SEPARATOR_DESCRIPTION"));
		separatorDescription.setBorder(sdtitleBorder);
		// Placing both radio buttons in one group means selecting one deselects the other;
		// semicolon starts selected, so a separator is chosen before the user acts.
		ButtonGroup separators = new ButtonGroup();
		// Comma separator
		commaSepRadioButton = new JRadioButton(Translator.translate("COMMA") + " ( , )");
		commaSepRadioButton.setName("COMMA_SEP_RADIO_BUTTON");
		commaSepRadioButton.setSelected(false);
		// Semi-colon separator
		semicolonSepRadioButton = new JRadioButton(Translator.translate("SEMICOLON") + " ( ; )");
		semicolonSepRadioButton.setName("SEMICOLON_SEP_RADIO_BUTTON");
		semicolonSepRadioButton.setSelected(true);
		separatorDescription.add(commaSepRadioButton);
		separatorDescription.add(semicolonSepRadioButton);
		separators.add(commaSepRadioButton);
		separators.add(semicolonSepRadioButton);
		dataDescription.add(separatorDescription);

		center.add(dataDescription);

		// Text editor
		JPanel editor = new JPanel();
		editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
		textData = new JTextArea();
		textData.setName("TEXT_DATA");
		textData.setEditable(false);
		textData = new JTextArea();
		textData.setName("TEXT_DATA");
		// Both scroll bars are shown at all times; a JTextArea does not wrap lines by default, so
		// long lines are reached by scrolling sideways.
		scrollPaneText = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// 600 by 180 pixels matches the preferred size of the result table's scroll pane further
		// down.
		scrollPaneText.setPreferredSize(new Dimension(600, 180));
		scrollPaneText.setViewportView(textData);
		scrollPaneText.setBorder(compoundBorder);
		editor.add(scrollPaneText);
		// navigation buttons
		JPanel panelNavigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The buttons only get translated labels and names here; no action is attached in this
		// class.
		previousLinesButton = new JButton(Translator.translate("PREVIOUS_10_LINES"));
		previousLinesButton.setName("PREV_BUTTON");
		nextLinesButton = new JButton(Translator.translate("NEXT_10_LINES"));
		nextLinesButton.setName("NEXT_BUTTON");
		panelNavigation.add(previousLinesButton);
		panelNavigation.add(nextLinesButton);
		editor.add(panelNavigation);

		center.add(editor);

		// Existing table and expand option
		registers = new JPanel(new FlowLayout(FlowLayout.LEFT));
		registers.setName("REGISTERS");
		JLabel title = new JLabel("");
		title.setName("EXIST_TABLE_LABEL");
		registers.add(title);
		JRadioButton expand = new JRadioButton(Translator.translate("ASPRO_EXPAND"));
		expand.setName("EXPAND_RADIO_BUTTON");
		// The expand radio button starts hidden, and since no field keeps it, it is reachable only
		// through the registers panel by its name.
		expand.setVisible(false);
		registers.add(expand);
		center.add(registers);

		// Filtered registers
		tableAppend = new JTable();
		tableAppend.setName("TABLE_APPEND");
		// JComponent clamps alignment values to the range 0 to 1, so 2.0 takes effect as 1.0,
		// bottom alignment.
		tableAppend.getTableHeader().setAlignmentY(2.0F);
		JScrollPane scroll = new JScrollPane(tableAppend);
		scroll.setPreferredSize(new Dimension(600, 180));
		scroll.setBorder(compoundBorder);
		center.add(scroll);
		getContentPane().add(center, BorderLayout.CENTER);

		// Buttons
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 30, 0));
		appendButton = new JButton(Translator.translate("APPEND"));
		appendButton.setName("APPEND_BUTTON");
		south.add(appendButton);
		cancelButton = new JButton(Translator.translate("CANCEL"));
		cancelButton.setName("CANCEL_BUTTON");
		south.add(cancelButton);
		south.setBorder(emptyBorder);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Closing disposes only this frame; pack sizes it to its contents, and it is then set to
		// the preferred size its layout manager computes, insets included.
		pack();
		setResizable(true);
		setSize(getLayout().preferredLayoutSize(this));
	}

	/**
	 * Each call creates four new separator check boxes and overwrites the fields, so controls from
	 * an earlier call are no longer referenced by this frame. The 2 by 3 grid fills row by row:
	 * Tab, Semicolon and Comma take the top row and Space sits alone in the second.
	 */
	public JPanel buildPanelSeparators() {
		JPanel separators = new JPanel(new GridLayout(2, 3));
		// Adding check boxes to a ButtonGroup makes them exclusive, so checking one unchecks
		// whichever was checked before, unlike the independent behaviour check boxes normally
		// have.
		ButtonGroup groupSeparators = new ButtonGroup();

		// Tab
		checkBoxTab = new JCheckBox(Translator.translate("TAB"));
		checkBoxTab.setName("TAB_TYPE_CBOX");
		groupSeparators.add(checkBoxTab);
		separators.add(checkBoxTab);

		// Semicolon
		checkBoxSemiColon = new JCheckBox(Translator.translate("SEMICOLON"));
		checkBoxSemiColon.setName("SEMICOLON_TYPE_CBOX");
		groupSeparators.add(checkBoxSemiColon);
		separators.add(checkBoxSemiColon);

		// Comma
		checkBoxComma = new JCheckBox(Translator.translate("COMMA"));
		checkBoxComma.setName("COMMA_TYPE_CBOX");
		groupSeparators.add(checkBoxComma);
		separators.add(checkBoxComma);

		// Space
		checkBoxSpace = new JCheckBox(Translator.translate("SPACE"));
		checkBoxSpace.setName("SPACE_TYPE_CBOX");
		groupSeparators.add(checkBoxSpace);
		separators.add(checkBoxSpace);

		return separators;
	}

	/**
	 * Builds a 2 by 2 grid with each label on the left and its field on the right, one row for the
	 * title line rank and one for the first data line. Every call creates new titleLine and
	 * firstData fields and overwrites the previous ones.
	 */
	public JPanel buildPanelTitles() {
		JPanel registerDescription = new JPanel();
		registerDescription.setLayout(new GridLayout(2, 2));

		JLabel text = new JLabel(Translator.translate("DESCRIPTION_TITLES_LINE_RANK"));
		registerDescription.add(text);
		titleLine = new JTextField("");
		titleLine.setName("TITLE_LINE");
		// setDocument replaces the field's model with a FormatNumeric built with this frame, so
		// the empty text given to the constructor does not carry over to it.
		titleLine.setDocument(new FormatNumeric(false, false, this));
		registerDescription.add(titleLine);

		text = new JLabel(Translator.translate("FIRST_LINE_OF_DATA"));
		registerDescription.add(text);
		firstData = new JTextField();
		firstData.setName("FIRST_DATA");
		firstData.setDocument(new FormatNumeric(false, false, this));
		registerDescription.add(firstData);
		return registerDescription;
	}

}
