/*
 * Builds a form for importing delimited text. Four titled sections on top cover the header row
 * range, the data row range, a replacement for blanks and the separator. A middle area holds a
 * table-type choice, a preview text area and paging buttons, with OK and Cancel at the bottom.
 * Every control is stored in a private field and named, but this class attaches no listeners and
 * exposes no fields, so it only lays out the form.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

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

public class ImportExcelCsvGUI extends JDialog {
	/**
	 * A ButtonGroup set up in initDialog keeps exactly one of the two type buttons selected, and
	 * Aspro starts selected.
	 */
	private JRadioButton asproTypeRadioButton  = null;
	private JRadioButton tapesTypeRadioButton  = null;
	private JButton previousLinesButton        = null;
	private JButton nextLinesButton            = null;
	private JButton cancelButton               = null;
	private JButton okButton                   = null;
	private JTextField fromHeader              = null;
	/**
	 * Both "to" fields start disabled and read-only, with their checkboxes unticked.
	 */
	private JTextField toHeader                = null;
	private JTextField fromData                = null;
	private JTextField toData                  = null;
	private JTextField replaceBlank            = null;
	private JCheckBox toDataCB                 = null;
	private JCheckBox toHeaderCB               = null;
	/**
	 * Grouped so that only one separator can be chosen; semicolon is the starting choice.
	 */
	private JRadioButton commaSepRadioButton       = null;
	private JRadioButton semicolonSepRadioButton   = null;
	private JScrollPane scrollPaneText             = null;
	private JTextArea textData                     = null;
	
	
	/**
	 * Constructor.
	 */
	public ImportExcelCsvGUI(final Frame parent) {
		// The window title is a fixed string, unlike the translated texts inside the dialog.
		super(parent,"Import from Excel");
		initDialog();
	}	
		
	public void initDialog() {
	
	
		//Конфигурация Dialog
	    getContentPane().setLayout(new BorderLayout(10, 10));
	    final Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
	    final Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
	    // Shared by every section: a 10-pixel outer margin around a raised etched line, and each
	    // titled border below wraps this same compound.
	    final Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, raisedetched);
	    BorderFactory.createTitledBorder(compoundBorder,
			 Translator.translate("DATA_VALIDATION")); 	   
	    final Border htitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				 Translator.translate("HEADERS_DESCRIPTION"));

	    
	    //Заголовок
	    final JPanel dataDescription = new JPanel();
	    // Four equal-height rows, filled top to bottom in add order: header, data, register and
	    // separator sections.
	    dataDescription.setLayout(new GridLayout(4, 1));
	    
	    final JPanel headerPanel = new JPanel(new BorderLayout(10, 10));
	    
		headerPanel.setBorder(htitleBorder);
		// The BoxLayout replaces the BorderLayout given to the constructor, so label, field,
		// checkbox and field sit side by side in add order.
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
	    
 
	    final JLabel fromLabel = new JLabel(Translator.translate("FROM_TITLE")+ " : ");
	    fromHeader = new JTextField();
	    fromHeader.setName("FROM_HEADER_TEXT");
	    
		headerPanel.add(fromLabel);
		headerPanel.add(fromHeader);
	
		
		
		toHeaderCB = new JCheckBox(Translator.translate("TO_TITLE")+ " : ");
		toHeaderCB.setName("TO_HEADER_CHECKBOX");
		toHeaderCB.setSelected(false);
		toHeader = new JTextField();
		toHeader.setName("TO_HEADER_TEXT");
		toHeader.setEditable(false);
		toHeader.setEnabled(false);
		
		headerPanel.add(toHeaderCB);
		headerPanel.add(toHeader);

		dataDescription.add(headerPanel);

		//Описание данных
		final JPanel dataPanel = new JPanel(new BorderLayout(10, 10));	
		final Border dtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				 Translator.translate("DATA_DESCRIPTION"));
		
		dataPanel.setBorder(dtitleBorder);
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
	    
	    
	    final JLabel fromDataLabel = new JLabel(Translator.translate("FROM_TITLE")+ " : ");
	    fromData = new JTextField();
	    fromData.setName("FROM_DATA_TEXT");
	    
	    dataPanel.add(fromDataLabel);
	    dataPanel.add(fromData);
	    
	    toDataCB = new JCheckBox(Translator.translate("TO_TITLE")+ " : ");
	    toDataCB.setName("TO_DATA_CHECKBOX");
	    toDataCB.setSelected(false);
	    toData = new JTextField();
	    toData.setName("TO_DATA_TEXT");
	    toData.setEditable(false);
	    toData.setEnabled(false);

	    dataPanel.add(toDataCB);
	    dataPanel.add(toData);
	    
	    dataDescription.add(dataPanel);
	    
	    //Описание регистров
	    final JPanel registerDescription = new JPanel(new BorderLayout(10, 10));
	    registerDescription.setLayout(new BoxLayout(registerDescription, BoxLayout.X_AXIS));
		final Border rbtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				 Translator.translate("REGISTER_DESCRIPTION"));	   	    
		registerDescription.setBorder(rbtitleBorder);
		
		final JLabel replaceBlankLabel = new JLabel(Translator.translate("REPLACE_BLANK_IN_REGISTER_ONE_BY")+ " : ");
		registerDescription.add(replaceBlankLabel);
		replaceBlank = new JTextField();
		replaceBlank.setName("REPLACE_BLANK_TEXTFIELD");
		registerDescription.add(replaceBlank);
	    dataDescription.add(registerDescription);
	    
	    //Описание разделителя
	    final JPanel separatorDescription = new JPanel(new BorderLayout(10, 10));
	    separatorDescription.setLayout(new BoxLayout(separatorDescription, BoxLayout.X_AXIS));
		final Border sdtitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				 Translator.translate("SEPARATOR_DESCRIPTION"));		    
		separatorDescription.setBorder(sdtitleBorder);   
	    // The ButtonGroup only makes the two buttons mutually exclusive; they must also be added
	    // to the panel to be displayed.
	    final ButtonGroup separators = new ButtonGroup();
	    
	    commaSepRadioButton = new JRadioButton(Translator.translate("COMMA") + " ( , )");
	    commaSepRadioButton.setName("COMMA_SEP_RADIO_BUTTON");
	    commaSepRadioButton.setSelected(false);
	    semicolonSepRadioButton = new JRadioButton(Translator.translate("SEMICOLON") + " ( ; )");
	    semicolonSepRadioButton.setName("SEMICOLON_SEP_RADIO_BUTTON");
	    semicolonSepRadioButton.setSelected(true);
	    separatorDescription.add(commaSepRadioButton);
	    separatorDescription.add(semicolonSepRadioButton);
	    separators.add(commaSepRadioButton);
	    separators.add(semicolonSepRadioButton);
	    
	    dataDescription.add(separatorDescription);   
		getContentPane().add(dataDescription, BorderLayout.NORTH);

	    //Панель навигации по строкам Excel
		
		final JPanel preview = new JPanel();
		preview.setLayout(new BoxLayout(preview, BoxLayout.Y_AXIS));
		
		
		//тип таблицы aspro/tapes
		final Border typeTitleBorder = BorderFactory.createTitledBorder(compoundBorder,
				 Translator.translate("TYPES_OF_TABLE"));
		// One row with two equal cells for the two table-type choices.
		final JPanel type = new JPanel(new GridLayout(1,2));
		
	    final ButtonGroup types = new ButtonGroup();
	    asproTypeRadioButton = new JRadioButton("Aspro");
	    asproTypeRadioButton.setName("ASPRO_RADIO_BUT");
	    asproTypeRadioButton.setSelected(true);
	    tapesTypeRadioButton = new JRadioButton(Translator.translate("TAPES"));
	    tapesTypeRadioButton.setName("TAPES_RADIO_BUT");
	    types.add(asproTypeRadioButton);
	    types.add(tapesTypeRadioButton);
	    type.add(asproTypeRadioButton);
	    type.add(tapesTypeRadioButton);
	    type.setBorder(typeTitleBorder);
	    preview.add(type);
	    //предварительный просмотр
	    textData = new JTextArea();
	    textData.setName("TEXT_DATA");
	    // Both scroll bars always show, so the preview keeps the same layout whether its text is
	    // short or wide.
	    scrollPaneText = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	    // Gives pack a 500 by 200 pixel target for the preview, since an empty text area would
	    // otherwise ask for almost no space.
	    scrollPaneText.setPreferredSize(new Dimension( 500, 200));
	    scrollPaneText.setViewportView(textData);
	    preview.add(scrollPaneText);
	    
	    //кнопки навигации
	    final JPanel panelNavigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    // The buttons carry translated labels for paging by ten lines but get no action listeners
	    // here.
	    previousLinesButton = new JButton(Translator.translate("PREVIOUS_10_LINES"));
	    previousLinesButton.setName("PREV_BUTTON");
	    nextLinesButton = new JButton(Translator.translate("NEXT_10_LINES"));
	    nextLinesButton.setName("NEXT_BUTTON");
	    panelNavigation.add(previousLinesButton);
	    panelNavigation.add(nextLinesButton);
		preview.add(panelNavigation);
		
		
		
		
		getContentPane().add(preview, BorderLayout.CENTER);
		preview.setBorder(compoundBorder);
		//кнопки подтверждения и отмены
		final JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 30, 0));
		// The spaces around Ok widen the button beyond its bare text.
		okButton = new JButton("   Ok  ");
		okButton.setName("OK_BUTTON");
		south.add(okButton);
	    cancelButton = new JButton(Translator.translate("CANCEL"));
	    cancelButton.setName("CANCEL_BUTTON");
	    south.add(cancelButton);
		south.setBorder(emptyBorder);
		getContentPane().add(south, BorderLayout.SOUTH);

		// Closing the window disposes of the dialog rather than just hiding it.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setResizable(true);
	    
		// Sets the size again to the preferred size that the dialog's own layout manager reports,
		// the same measure pack uses when no preferred size has been set.
		setSize(getLayout().preferredLayoutSize(this));
		
	}
}
