package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;
import ru.telbeza.toolkit.gui.formattextdocument.StringTextField;
import ru.telbeza.utils.Translator;

/**
 * Settings panel for reading a column-formatted text file. It holds the column mode, the column
 * count and separator, a model file path, how many header lines to skip and which lines to ignore.
 * It only builds and exposes the widgets; no listeners are attached here, so enabling fields and
 * switching cards is up to the caller through the getters.
 */
public class OptionsToIgnoreLinesInFilePanel extends JPanel {
    /**
     * Static, so it is shared by every instance and reassigned on each construction. Every create
     * method reads it, so it must be set before any of them runs.
     */
    static ResourceBundle LABEL_NAMES;

    public static final String COLUMN_SETTINGS_KEY = "COLUMN_SETTINGS";
    public static final String TABULATED_COLUMNS_KEY = "TABULATED_COLUMNS";
    public static final String SEPARATED_COLUMNS_KEY = "SEPARATED_COLUMNS";
    public static final String SKIP_LINES_KEY = "SKIP_LINES";
    public static final String HEADER_LENGTH_KEY = "HEADER_LENGTH";
    public static final String LINES_KEY = "LINES";
    public static final String IGNORE_LINES_KEY = "IGNORE_LINES";
    public static final String BEGINNING_OPTION_KEY = "BEGINNING_OPTION";
    public static final String NOT_BEGINNING_OPTION_KEY = "NOT_BEGINNING_OPTION";
    public static final String REGEX_OPTION_KEY = "REGEX_OPTION";
    public static final String LIST_STRINGS_KEY = "LIST_STRINGS";
    public static final String TOOLTIP_STRINGS_KEY = "TOOLTIP_STRINGS";
    public static final String LIST_CHARACTERS_KEY = "LIST_CHARACTERS";
    public static final String TOOLTIP_CHARS_KEY = "TOOLTIP_CHARS";
    public static final String NUMBER_KEY = "NUMBER";
    public static final String REG_EXP_KEY = "REG_EXP";
    public static final String TOOLTIP_REGEX_KEY = "TOOLTIP_REGEX";
    public static final String ERR_SEP_STRING_KEY = "ERR_SEP_STRING";
    public static final String FILE_MODEL_PATH_KEY = "FILE_MODEL_PATH_KEY";
    public static final String MODE_KEY = "MODE_KEY";
    public static final String TABULATED_MODE_KEY = "TABULATED_MODE_KEY";
    public static final String CHAR_SEPARATOR_MODE_KEY = "CHAR_SEPARATOR_MODE_KEY";
    public static final String SELECT_MODE_KEY = "SELECT_MODE_KEY";
    public static final String NUMBEROF_COLUMNS_KEY = "NUMBEROF_COLUMNS_KEY";
    public static final String SEPARATOR_CHAR_KEY = "SEPARATOR_CHAR_KEY";

    private JRadioButton tabulatedRadioB_;
    private JRadioButton separatedRadioB_;
    private JCheckBox skipLineCheck_;
    private JCheckBox listStringsCheck_;
    private JCheckBox listCharactersCheck_;
    private JCheckBox numberCheck_;
    private JCheckBox listNotBStringsCheck_;
    private JCheckBox listNotBCharactersCheck_;
    private JCheckBox numberNotBCheck_;
    private JTextField separatorText_;
    private JTextField skipLineText_;
    private JTextField listStringsText_;
    private JTextField listCharactersText_;
    private JTextField listNotBStringsText_;
    private JTextField listNotBCharactersText_;
    private JTextField regexpText_;
    private JComboBox optionIgnoreLinesCombo_;
    private JPanel panelCardOption_;
    private JButton selectFileButton_;
    private JTextField selectTextField_;
    private JTextField nbColumnTextField_;
    private JLabel separatorHelperLabel_;

    public OptionsToIgnoreLinesInFilePanel() {
        initComponents();
    }

    public JCheckBox getListCharactersCheck() {
        return listCharactersCheck_;
    }

    public JCheckBox getListNotBCharactersCheck() {
        return listNotBCharactersCheck_;
    }

    public JTextField getListCharactersText() {
        return listCharactersText_;
    }

    public JTextField getListNotBCharactersText() {
        return listNotBCharactersText_;
    }

    public JCheckBox getListStringsCheck() {
        return listStringsCheck_;
    }

    public JCheckBox getListNotBStringsCheck() {
        return listNotBStringsCheck_;
    }

    public JTextField getListStringsText() {
        return listStringsText_;
    }

    public JTextField getListNotBStringsText() {
        return listNotBStringsText_;
    }

    public JCheckBox getNumberCheck() {
        return numberCheck_;
    }

    public JCheckBox getNumberNotBCheck() {
        return numberNotBCheck_;
    }

    public JComboBox getOptionIgnoreLinesCombo() {
        return optionIgnoreLinesCombo_;
    }

    /**
     * Returns the CardLayout panel, not the whole ignore-lines panel. Switch its cards with the
     * combo's selected string.
     */
    public JPanel getOptionIgnoreLinesPanel() {
        return panelCardOption_;
    }

    public JTextField getRegularExpressionText() {
        return regexpText_;
    }

    public JRadioButton getSeparatedRadioB() {
        return separatedRadioB_;
    }

    public JTextField getSeparatorText() {
        return separatorText_;
    }

    public JLabel getSeparatorHelperLabel() {
        return separatorHelperLabel_;
    }

    public JCheckBox getSkipLineCheck() {
        return skipLineCheck_;
    }

    public JTextField getSkipLineText() {
        return skipLineText_;
    }

    public JButton getSelectFileButton() {
        return selectFileButton_;
    }

    public JTextField getSelectFileTextField() {
        return selectTextField_;
    }

    public JTextField getNbColumnTextField() {
        return nbColumnTextField_;
    }

    public JRadioButton getTabulatedRadioB() {
        return tabulatedRadioB_;
    }

    private void initComponents() {
        // Must come first: all labels below are looked up in this bundle. A key the bundle lacks
        // makes getString throw and aborts construction.
        LABEL_NAMES = Translator.getBundle();
        // panel de label
        JPanel panelLabel = new JPanel();
        panelLabel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        JLabel label = new JLabel(LABEL_NAMES.getString(COLUMN_SETTINGS_KEY));
        panelLabel.add(label);
       
        // Sections are stacked top to bottom in the order added, with rigid spacers between them.
        // Larger gaps go above the first three sections and smaller ones above the last two.
        setLayout(new BoxLayout (this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        Dimension largeGap = new Dimension(0, 15);
        Dimension smallGap = new Dimension(0, 10);

        this.add(panelLabel);

        this.add(Box.createRigidArea(largeGap));
        this.add(createPanelFormatFile());

        this.add(Box.createRigidArea(largeGap));
        this.add(createNbColumnsPanel());

        this.add(Box.createRigidArea(largeGap));
        this.add(createPanelChooseFile());

        this.add(Box.createRigidArea(smallGap));
        this.add(createPanelSkipHeader());

        this.add(Box.createRigidArea(smallGap));
        this.add(createPanelIgnoreLines());
    }

    private JPanel createPanelChooseFile() {
        JPanel chooseFilePanel = new JPanel();
        // Titled with the tabulated-mode label: the model file chosen here belongs to that mode.
        chooseFilePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                        LABEL_NAMES.getString(TABULATED_MODE_KEY)),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        BorderLayout layout = new BorderLayout();
        layout.setHgap(6);
        chooseFilePanel.setLayout(layout);

        JLabel label = new JLabel(LABEL_NAMES.getString(FILE_MODEL_PATH_KEY));
        selectTextField_ = new JTextField();
        selectTextField_.setPreferredSize(new Dimension(600, 25));
        // Read-only, so the path is only filled in by code, for example in response to
        // selectFileButton_.
        selectTextField_.setEditable(false);
        selectFileButton_ = new JButton("...");
        selectFileButton_.setPreferredSize(new Dimension(25, 25));

        chooseFilePanel.add(label, BorderLayout.WEST);
        chooseFilePanel.add(selectTextField_, BorderLayout.CENTER);
        chooseFilePanel.add(selectFileButton_, BorderLayout.EAST);
        return chooseFilePanel;
    }

    private JPanel createNbColumnsPanel() {
        JPanel nbColumnsPanel = new JPanel();
        // Titled with the separator-mode label: the column count and separator belong to that
        // mode.
        nbColumnsPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                        LABEL_NAMES.getString(CHAR_SEPARATOR_MODE_KEY)),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        layout.setHgap(6);
        nbColumnsPanel.setLayout(layout);

        nbColumnTextField_ = new JTextField();
        nbColumnTextField_.setPreferredSize(new Dimension(50, 25));
        separatorText_ = new StringTextField(1);
        // Read-only from the start. This panel never enables it, so a separator can only be
        // entered after the caller makes it editable.
        separatorText_.setEditable(false);
        separatorText_.setPreferredSize(new Dimension(70, 25));
        // Empty at first. It is exposed through getSeparatorHelperLabel so the caller can show a
        // hint next to the separator.
        separatorHelperLabel_ = new JLabel("");

        JLabel label = new JLabel(LABEL_NAMES.getString(NUMBEROF_COLUMNS_KEY));
        JLabel separatorLabel = new JLabel(LABEL_NAMES.getString(SEPARATOR_CHAR_KEY));

        nbColumnsPanel.add(label);
        nbColumnsPanel.add(nbColumnTextField_);
        nbColumnsPanel.add(separatorLabel);
        nbColumnsPanel.add(separatorText_);
        nbColumnsPanel.add(separatorHelperLabel_);

        return nbColumnsPanel;
    }

    private JPanel createPanelFormatFile() {
        JPanel panelRadioColumns = new JPanel();
        panelRadioColumns.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                        LABEL_NAMES.getString(SELECT_MODE_KEY)),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        ButtonGroup group = new ButtonGroup();

        tabulatedRadioB_ = new JRadioButton(LABEL_NAMES.getString(TABULATED_COLUMNS_KEY));
        // Tabulated is the default mode. The ButtonGroup keeps exactly one of the two radios
        // selected.
        tabulatedRadioB_.setSelected(true);
        separatedRadioB_ = new JRadioButton(LABEL_NAMES.getString(SEPARATED_COLUMNS_KEY));

        group.add(tabulatedRadioB_);
        group.add(separatedRadioB_);

        panelRadioColumns.add(tabulatedRadioB_);
        // Blank label used only as horizontal spacing between the two radios under the default
        // FlowLayout.
        panelRadioColumns.add(new JLabel("             "));
        panelRadioColumns.add(separatedRadioB_);
        return panelRadioColumns;
    }

    private JPanel createPanelSkipHeader() {
        JPanel panelSkipHeader = new JPanel();
        panelSkipHeader.setLayout(new BorderLayout());
        panelSkipHeader.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                LABEL_NAMES.getString(SKIP_LINES_KEY)), 
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel panelLines = new JPanel();
        panelLines.setLayout(new FlowLayout(FlowLayout.LEFT));
        skipLineCheck_ = new JCheckBox(LABEL_NAMES.getString(HEADER_LENGTH_KEY));        
        skipLineText_ = new IntegerTextField(4);
        skipLineText_.setPreferredSize(new Dimension(50, 24));
        // Starts read-only, like the other input fields paired with a check box. The caller must
        // make it editable.
        skipLineText_.setEditable(false);        
        JLabel linesLabel = new JLabel(LABEL_NAMES.getString(LINES_KEY));
        
        panelLines.add(skipLineCheck_);
        panelLines.add(skipLineText_);
        panelLines.add(linesLabel);

        panelSkipHeader.add(panelLines, BorderLayout.NORTH);
        return panelSkipHeader;
    }

    private JPanel createPanelIgnoreLines() {
        JPanel ignoreLinesPanel = new JPanel();
        ignoreLinesPanel.setLayout(new BorderLayout());
        ignoreLinesPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                        LABEL_NAMES.getString(IGNORE_LINES_KEY)), 
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel optionComboPanel = new JPanel(new BorderLayout());
        // These three strings are also the card names in panelCardOption_, in the same order. A
        // caller can pass the selected item straight to CardLayout.show. The three translations
        // must stay distinct, or one card cannot be reached.
        String[] list = {LABEL_NAMES.getString(BEGINNING_OPTION_KEY), 
                LABEL_NAMES.getString(NOT_BEGINNING_OPTION_KEY), LABEL_NAMES.getString(REGEX_OPTION_KEY)};
        optionIgnoreLinesCombo_ = new JComboBox(list);
        // NORTH keeps the combo at its preferred height instead of stretching to the height of the
        // tallest card.
        optionComboPanel.add(optionIgnoreLinesCombo_, BorderLayout.NORTH);

        // Card names reuse the combo labels above. Changing a key here without changing it in the
        // combo list breaks the combo-to-card link.
        panelCardOption_ = new JPanel(new CardLayout());
        panelCardOption_.add(createPanelIgnoreLinesBeginning(), 
                LABEL_NAMES.getString(BEGINNING_OPTION_KEY));
        panelCardOption_.add(createPanelIgnoreLinesNotBeginning(), 
                LABEL_NAMES.getString(NOT_BEGINNING_OPTION_KEY));
        panelCardOption_.add(createPanelIgnoreLinesRegExp(), 
                LABEL_NAMES.getString(REGEX_OPTION_KEY));

        ignoreLinesPanel.add(optionComboPanel, BorderLayout.WEST);
        ignoreLinesPanel.add(panelCardOption_, BorderLayout.CENTER);
        return ignoreLinesPanel;
    }

    private JPanel createPanelIgnoreLinesBeginning() {
    	JPanel beginningWithPanel = new JPanel();
    	beginningWithPanel.setLayout(new BoxLayout(beginningWithPanel, BoxLayout.Y_AXIS));

        JPanel panelStrings = new JPanel();
        panelStrings.setLayout (new BoxLayout (panelStrings, BoxLayout.LINE_AXIS));
        listStringsCheck_= new JCheckBox(LABEL_NAMES.getString(LIST_STRINGS_KEY));
        listStringsCheck_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_STRINGS_KEY));
        // The fixed 150 px width on the check boxes lines up the text fields of the strings and
        // characters rows.
        listStringsCheck_.setPreferredSize(new Dimension(150, 24));
        // Action command "0" marks the check boxes of the "beginning" card and "1" those of the
        // "not beginning" card. A shared listener can then tell the two groups apart, since their
        // labels are identical.
        listStringsCheck_.setActionCommand("0");
        listStringsText_ = new JTextField();
        listStringsText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_STRINGS_KEY));
        listStringsText_.setPreferredSize(new Dimension(100, 24));
        // Starts read-only. Nothing in this class makes it editable, so the caller must enable it,
        // typically when the matching check box is ticked.
        listStringsText_.setEditable(false);
        panelStrings.add(listStringsCheck_);
        panelStrings.add(Box.createRigidArea(new Dimension(10, 0)));
        panelStrings.add(listStringsText_);

        JPanel panelChar = new JPanel();
        panelChar.setLayout (new BoxLayout (panelChar, BoxLayout.LINE_AXIS));
        listCharactersCheck_ = new JCheckBox(LABEL_NAMES.getString(LIST_CHARACTERS_KEY));
        listCharactersCheck_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_CHARS_KEY));
        listCharactersCheck_.setPreferredSize(new Dimension(150, 24));
        listCharactersCheck_.setActionCommand("0");
        listCharactersText_ = new JTextField();
        listCharactersText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_CHARS_KEY));
        listCharactersText_.setPreferredSize(new Dimension(100, 24));
        listCharactersText_.setEditable(false);
        panelChar.add(listCharactersCheck_);
        panelChar.add(Box.createRigidArea(new Dimension(10, 0)));
        panelChar.add(listCharactersText_);

        JPanel panelNumCh =new JPanel ();
        panelNumCh.setLayout (new BorderLayout ());
        panelNumCh.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        numberCheck_ = new JCheckBox(LABEL_NAMES.getString(NUMBER_KEY));
        numberCheck_.setActionCommand("0");
        // NORTH keeps the check box at its own height, so the row is not stretched in the vertical
        // BoxLayout.
        panelNumCh.add(numberCheck_, BorderLayout.NORTH);

        beginningWithPanel.add(panelStrings);
        beginningWithPanel.add(panelChar);
        beginningWithPanel.add(panelNumCh);

		return beginningWithPanel;
	}
    
    /**
     * Mirror of the beginning card with separate widgets. The two cards keep independent state,
     * and their check boxes differ only by action command.
     */
    private JPanel createPanelIgnoreLinesNotBeginning() {
        JPanel notBeginningWithPanel = new JPanel();
        notBeginningWithPanel.setLayout(new BoxLayout(notBeginningWithPanel, BoxLayout.Y_AXIS));

        JPanel panelStrings = new JPanel();
        panelStrings.setLayout(new BoxLayout(panelStrings, BoxLayout.LINE_AXIS));
        listNotBStringsCheck_= new JCheckBox(LABEL_NAMES.getString(LIST_STRINGS_KEY));
        listNotBStringsCheck_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_STRINGS_KEY));
        listNotBStringsCheck_.setPreferredSize(new Dimension(150, 24));
        // "1" marks this card's check boxes, as opposed to the "0" used on the beginning card.
        listNotBStringsCheck_.setActionCommand("1");
        listNotBStringsText_ = new JTextField();
        listNotBStringsText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_STRINGS_KEY));
        listNotBStringsText_.setPreferredSize(new Dimension(100, 24));
        listNotBStringsText_.setEditable(false);
        panelStrings.add(listNotBStringsCheck_);
        panelStrings.add(Box.createRigidArea(new Dimension(10, 0)));
        panelStrings.add(listNotBStringsText_);

        JPanel panelChar = new JPanel();
        panelChar.setLayout(new BoxLayout(panelChar, BoxLayout.LINE_AXIS));
        listNotBCharactersCheck_ = new JCheckBox(LABEL_NAMES.getString(LIST_CHARACTERS_KEY));
        listNotBCharactersCheck_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_CHARS_KEY));
        listNotBCharactersCheck_.setPreferredSize(new Dimension(150, 24));
        listNotBCharactersCheck_.setActionCommand("1");
        listNotBCharactersText_ = new JTextField();
        listNotBCharactersText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_CHARS_KEY));
        listNotBCharactersText_.setPreferredSize(new Dimension(100, 24));
        listNotBCharactersText_.setEditable(false);
        panelChar.add(listNotBCharactersCheck_);
        panelChar.add(Box.createRigidArea(new Dimension(10, 0)));
        panelChar.add(listNotBCharactersText_);

        JPanel panelNumCh = new JPanel();
        panelNumCh.setLayout(new BorderLayout());
        panelNumCh.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        numberNotBCheck_ = new JCheckBox(LABEL_NAMES.getString(NUMBER_KEY));
        numberNotBCheck_.setActionCommand("1");
        panelNumCh.add(numberNotBCheck_, BorderLayout.NORTH);

        notBeginningWithPanel.add(panelStrings);
        notBeginningWithPanel.add(panelChar);
        notBeginningWithPanel.add(panelNumCh);

        return notBeginningWithPanel;
    }

    /**
     * The regex field is editable from the start, unlike the fields paired with check boxes,
     * because it has no check box gating it.
     */
    private JPanel createPanelIgnoreLinesRegExp() {
        JPanel regexpPanel = new JPanel();
        JPanel panelRegex = new JPanel();

        panelRegex.setLayout (new BoxLayout (panelRegex, BoxLayout.LINE_AXIS));
        JLabel labelReg = new JLabel(LABEL_NAMES.getString(REG_EXP_KEY));
        labelReg.setToolTipText(LABEL_NAMES.getString(TOOLTIP_REGEX_KEY));
        regexpText_ = new JTextField();
        regexpText_.setPreferredSize(new Dimension(300, 24));
        panelRegex.add(labelReg);
        panelRegex.add(Box.createRigidArea(new Dimension(10, 0)));
        panelRegex.add(regexpText_);
        regexpPanel.add(panelRegex);
        return regexpPanel;
    }
}
