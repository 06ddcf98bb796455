/*
 * Builds a Swing dialog for setting up an Excel import. The top area takes header and data row
 * ranges and a replacement for blanks. The centre has a table-type choice and a scrolling text
 * preview with paging buttons, and Ok and Cancel sit at the bottom. The dialog only lays out
 * components and attaches no listeners. Each control gets a name through setName, mostly from the
 * public string constants, so other code can find it by name.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import ru.telbeza.utils.Translator;

/**
 * All widget references are kept in fields so later code can read or change them after
 * construction. Each field is null until initDialog runs.
 */
public class ImportExcelXlsGUI extends JDialog {
	static final int PREVIOUS = 1;
	static final int NEXT = 2;
	static final int OK = 3;
	static final int CANCEL = 4;

	/**
	 * These strings are passed to setName on the matching components. A lookup by name must use
	 * exactly these values.
	 */
	public static final String TO_HEADER_CHECKBOX = "TO_HEADER_CHECKBOX";
	public static final String FROM_HEADER_TEXT = "FROM_HEADER_TEXT";
	public static final String TO_HEADER_TEXT = "TO_HEADER_TEXT";
	public static final String FROM_DATA_TEXT = "FROM_DATA_TEXT";
	public static final String TO_DATA_CHECKBOX = "TO_DATA_CHECKBOX";
	public static final String TO_DATA_TEXT = "TO_DATA_TEXT";
	public static final String REPLACE_BLANK_TEXTFIELD = "REPLACE_BLANK_TEXTFIELD";
	public static final String INFO_TEXTAREA = "INFO_TEXTAREA";
	public static final String TEXT_DATA = "TEXT_DATA";

	public int maxindex = 0;

	private JRadioButton asproTypeRadioButton = null;
	private JRadioButton tapesTypeRadioButton = null;
	private JButton previousLinesButton = null;
	private JButton nextLinesButton = null;
	private JButton cancelButton = null;
	private JButton okButton = null;
	private JTextField fromHeader = null, toHeader = null;
	private JTextField fromData = null, toData = null;
	private JTextField replaceBlank = null;
	private JCheckBox toDataCB = null, toHeaderCB = null;
	private JLabel infoArea = null;
	private JScrollPane scrollPaneText = null;
	private JTextArea textData = null;

	/**
	 * The title is resolved through the translator, and the whole component tree is built before
	 * the constructor returns.
	 */
	public ImportExcelXlsGUI(Frame parent) {
		super(parent, Translator.translate("IMPORT_FROM_EXCEL"));
		initDialog();
	}

	/**
	 * Components are added to the content pane without clearing it first. A second call would add
	 * a duplicate set of panels.
	 */
	public void initDialog() {
		// NORTH gets the settings panels, CENTER the type choice and preview, and SOUTH the Ok and
		// Cancel buttons. Each area is separated by 10-pixel gaps.
		getContentPane().setLayout(new BorderLayout(10, 10));

		Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		// The border is a 10-pixel empty margin outside a raised etched line. This one border
		// object is wrapped by every titled border below and also set directly on the preview
		// panel.
		Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, raisedetched);
		BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("DATA_VALIDATION"));

		JPanel dataDescription = new JPanel();
		dataDescription.setLayout(new BoxLayout(dataDescription, BoxLayout.Y_AXIS));

		JPanel infoPanel = new JPanel(new BorderLayout(10, 10));
		Border ititleBorder = BorderFactory.createTitledBorder(compoundBorder, Translator.translate("INFORMATION"));
		infoPanel.setBorder(ititleBorder);
		infoArea = new JLabel();
		infoArea.setName(INFO_TEXTAREA);

		infoPanel.add(infoArea);
		dataDescription.add(infoPanel);

		Border htitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("HEADERS_DESCRIPTION"));
		JPanel headerPanel = new JPanel(new BorderLayout(10, 10));
		headerPanel.setBorder(htitleBorder);
		// This BoxLayout replaces the BorderLayout given to the constructor. The label, the "from"
		// field, the checkbox and the "to" field therefore sit in one horizontal row.
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));

		JLabel fromLabel = new JLabel(Translator.translate("FROM_TITLE") + " : ");
		fromHeader = new JTextField();
		fromHeader.setName(FROM_HEADER_TEXT);

		headerPanel.add(fromLabel);
		headerPanel.add(fromHeader);

		toHeaderCB = new JCheckBox(Translator.translate("TO_TITLE") + " : ");
		toHeaderCB.setName(TO_HEADER_CHECKBOX);
		toHeaderCB.setSelected(false);
		toHeader = new JTextField();
		toHeader.setName(TO_HEADER_TEXT);
		// The "to" field starts both disabled and read-only, and its checkbox starts unselected.
		// Nothing here links them, so other code must enable the field when the box is ticked.
		toHeader.setEditable(false);
		toHeader.setEnabled(false);
		headerPanel.add(toHeaderCB);
		headerPanel.add(toHeader);

		dataDescription.add(headerPanel);

		JPanel dataPanel = new JPanel(new BorderLayout(10, 10));
		Border dtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("DATA_DESCRIPTION"));
		dataPanel.setBorder(dtitleBorder);
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));

		JLabel fromDataLabel = new JLabel(Translator.translate("FROM_TITLE") + " : ");
		fromData = new JTextField();
		fromData.setName(FROM_DATA_TEXT);

		dataPanel.add(fromDataLabel);
		dataPanel.add(fromData);

		toDataCB = new JCheckBox(Translator.translate("TO_TITLE") + " : ");
		toDataCB.setName(TO_DATA_CHECKBOX);
		toDataCB.setSelected(false);
		toData = new JTextField();
		toData.setName(TO_DATA_TEXT);
		// The data "to" field starts disabled and read-only in the same way as the header one.
		toData.setEditable(false);
		toData.setEnabled(false);
		dataPanel.add(toDataCB);
		dataPanel.add(toData);

		dataDescription.add(dataPanel);
		JPanel registerDescription = new JPanel();
		registerDescription.setLayout(new BoxLayout(registerDescription, BoxLayout.X_AXIS));

		Border rbtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("REGISTER_DESCRIPTION"));
		registerDescription.setBorder(rbtitleBorder);

		JLabel replaceBlankLabel = new JLabel(Translator.translate("REPLACE_BLANK_IN_REGISTER_ONE_BY") + " : ");
		registerDescription.add(replaceBlankLabel);

		// This field has no default text, so it starts empty.
		replaceBlank = new JTextField();
		replaceBlank.setName(REPLACE_BLANK_TEXTFIELD);
		registerDescription.add(replaceBlank);

		dataDescription.add(registerDescription);

		getContentPane().add(dataDescription, BorderLayout.NORTH);

		JPanel preview = new JPanel(new BorderLayout(10, 10));
		Border typesTitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				Translator.translate("TYPES_OF_TABLE"));

		JPanel type = new JPanel();
		type.setLayout(new BoxLayout(type, BoxLayout.Y_AXIS));
		// The ButtonGroup makes the two radio buttons mutually exclusive. Because profiles is
		// preselected, exactly one type is selected when the dialog opens.
		ButtonGroup types = new ButtonGroup();
		asproTypeRadioButton = new JRadioButton(Translator.translate("PROFILES"));
		asproTypeRadioButton.setSelected(true);
		asproTypeRadioButton.setName("ASPRO_TYPE_RADIO");
		tapesTypeRadioButton = new JRadioButton(Translator.translate("TAPES"));
		tapesTypeRadioButton.setName("TAPES_TYPE_RADIO");
		types.add(asproTypeRadioButton);
		types.add(tapesTypeRadioButton);
		type.add(asproTypeRadioButton);
		type.add(tapesTypeRadioButton);

		type.setBorder(typesTitleBorder);
		preview.add(type, BorderLayout.NORTH);

		textData = new JTextArea();
		textData.setName(TEXT_DATA);

		// Both scrollbars are always shown, so the preview's layout does not shift as text is
		// loaded. The 500x200 preferred size is what pack uses to size the centre area, because
		// the empty text area has a small preferred size of its own.
		scrollPaneText = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPaneText.setPreferredSize(new Dimension(500, 200));
		scrollPaneText.setViewportView(textData);
		preview.add(scrollPaneText, BorderLayout.CENTER);

		// The buttons' labels say they move the preview by ten lines, but the paging itself is not
		// implemented in this class.
		JPanel panelNavigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
		previousLinesButton = new JButton(Translator.translate("PREVIOUS_10_LINES"));
		previousLinesButton.setName("PREV_BUTTON");
		nextLinesButton = new JButton(Translator.translate("NEXT_10_LINES"));
		nextLinesButton.setName("NEXT_BUTTON");
		panelNavigation.add(previousLinesButton);
		panelNavigation.add(nextLinesButton);

		preview.add(scrollPaneText, BorderLayout.CENTER);
		preview.add(panelNavigation, BorderLayout.SOUTH);

		getContentPane().add(preview, BorderLayout.CENTER);
		preview.setBorder(compoundBorder);

		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 30, 0));

		// The Ok label is a fixed, untranslated string padded with spaces to widen the button. Its
		// component name is APPEND_BUTTON, not an OK name.
		okButton = new JButton("   Ok  ");
		okButton.setName("APPEND_BUTTON");
		south.add(okButton);

		cancelButton = new JButton(Translator.translate("CANCEL"));
		cancelButton.setName("CANCEL_BUTTON");
		south.add(cancelButton);

		south.setBorder(emptyBorder);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Closing the window disposes the dialog rather than just hiding it, which releases its
		// native resources.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();

		setResizable(true);
		// After pack, the dialog is sized to what its own layout reports as preferred for the
		// whole window. Resizing is explicitly allowed.
		setSize(getLayout().preferredLayoutSize(this));
	}

}
