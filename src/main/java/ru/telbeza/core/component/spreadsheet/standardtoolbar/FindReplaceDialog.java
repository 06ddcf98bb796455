package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * This class is a dialog for search and replace in a spreadsheet.
 */
public class FindReplaceDialog extends JDialog {
    /**
     * Labels come from the shared translator bundle; each getString call below throws
     * MissingResourceException if its key is absent, so every key constant must exist in that
     * bundle.
     */
    static final ResourceBundle LABEL_NAMES = Translator.getBundle();
    public static final String FIND_KEY = "FIND";
    public static final String REPLACE_WITH_KEY = "REPLACE_WITH";
    public static final String DIRECTION_KEY = "DIRECTION";
    public static final String FORWARD_KEY = "FORWARD";
    public static final String BACKWARD_KEY = "BACKWARD";
    public static final String SEARCH_KEY = "SEARCH";
    public static final String BY_ROWS_KEY = "BY_ROWS";
    public static final String BY_COLUMNS_KEY = "BY_COLUMNS";
    public static final String OPTIONS_KEY = "OPTIONS";
    public static final String CASE_SENSITIVE_KEY = "CASE_SENSITIVE";
    public static final String WHOLE_WORD_KEY = "WHOLE_WORD";
    public static final String WRAP_SEARCH_KEY = "WRAP_SEARCH";
    public static final String REGEX_KEY = "REGEX";
    public static final String REPLACE_FIND_KEY = "REPLACE_FIND";
    public static final String REPLACE_KEY = "REPLACE";
    public static final String REPLACE_ALL_KEY = "REPLACE_ALL";
    public static final String CLOSE_KEY = "CLOSE";
    public static final String FIND_TOOLTIP_KEY = "FIND_TOOLTIP";
    public static final String REPLACE_FIND_TOOLTIP_KEY = "REPLACE_FIND_TOOLTIP";
    public static final String REPLACE_TOOLTIP_KEY = "REPLACE_TOOLTIP";
    public static final String REPLACE_ALL_TOOLTIP_KEY = "REPLACE_ALL_TOOLTIP";
    public static final String CLOSE_TOOLTIP_KEY = "CLOSE_TOOLTIP";
    /**
     * The constant's name and its key differ: this one resolves to "HELP_FIND_TOOLTIP", not
     * "HELP_TOOLTIP".
     */
    public static final String HELP_TOOLTIP_KEY = "HELP_FIND_TOOLTIP";
    private JComboBox findCombobox_;
    private JComboBox replaceCombobox_;
    private JRadioButton forwardRadioButton_;
    private JRadioButton backwardRadioButton_;
    private JRadioButton byRowsRadioButton_;
    private JRadioButton byColumnsRadioButton_;
    private JCheckBox caseSensitiveCheck_;
    private JCheckBox regexCheck_;
    private JCheckBox wholeWordCheck_;
    private JCheckBox wrapSearchCheck_;
    private JButton findButton_;
    private JButton replaceFindButton_;
    private JButton replaceButton_;
    private JButton replaceAllButton_;
    private JButton closeButton_;
    private JButton helpButton_;
    /**
     * All widgets are created in initComponents, which both constructors call, so the getters
     * never return null once construction completes.
     */
    private JLabel messageLabel_;

    /**
     * Constructs a new instance with the Dialog that will own the Dialog
     * and its title.
     *
     * @param owner the Dialog from which the dialog is displayed.
     * @param title the String to display in the dialog's title bar.
     * @param modal specifies whether dialog blocks user input to other top-level windows when shown (modal dialog).
     * @throws java.awt.HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public FindReplaceDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        // Components are built only after super returns, because they are added to the content
        // pane that the JDialog constructor sets up.
        super(owner, title, modal);
        initComponents();
    }

    /**
     * Constructs a new instance with the Frame that will own the Frame
     * and its title.
     *
     * @param owner       the Frame from which the dialog is displayed.
     * @param title the String to display in the dialog's title bar.
     * @param modal specifies whether dialog blocks user input to other top-level windows when shown (modal dialog).
     * @throws java.awt.HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public FindReplaceDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        initComponents();
    }

    /**
     * Returns the {@link javax.swing.JRadioButton} linked to the backward search.
     *
     * @return the {@link javax.swing.JRadioButton}.
     */
    public JRadioButton getBackwardRadioButton() {
        return backwardRadioButton_;
    }

    /**
     * Returns the {@link javax.swing.JCheckBox} linked to the case sensitive search.
     *
     * @return the {@link javax.swing.JCheckBox}.
     */
    public JCheckBox getCaseSensitiveCheck() {
        return caseSensitiveCheck_;
    }

    /**
     * Returns the {@link javax.swing.JButton} linked to the close action.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getCloseButton() {
        return closeButton_;
    }

    /**
     * Returns the {@link javax.swing.JButton} that launches help.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getHelpButton() {
        return helpButton_;
    }

    /**
     * Returns the {@link javax.swing.JButton} linked to the find action.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getFindButton() {
        return findButton_;
    }

    /**
     * Returns the {@link javax.swing.JComboBox} linked to the find field.
     *
     * @return the {@link javax.swing.JComboBox}.
     */
    public JComboBox getFindCombobox() {
        return findCombobox_;
    }

    /**
     * Returns the {@link javax.swing.JRadioButton} linked to the forward search.
     *
     * @return the {@link javax.swing.JRadioButton}.
     */
    public JRadioButton getForwardRadioButton() {
        return forwardRadioButton_;
    }

    /**
     * Returns the {@link javax.swing.JLabel} used the display messages.
     *
     * @return the {@link javax.swing.JLabel}.
     */
    public JLabel getMessageLabel() {
        return messageLabel_;
    }

    /**
     * Returns the {@link javax.swing.JCheckBox} linked to the regex search.
     *
     * @return the {@link javax.swing.JCheckBox}.
     */
    public JCheckBox getRegexCheck() {
        return regexCheck_;
    }

    /**
     * Returns the {@link javax.swing.JButton} linked to the replace all action.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getReplaceAllButton() {
        return replaceAllButton_;
    }

    /**
     * Returns the {@link javax.swing.JButton} linked to the replace action.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getReplaceButton() {
        return replaceButton_;
    }

    /**
     * Returns the {@link javax.swing.JComboBox} linked to the replace field.
     *
     * @return the {@link javax.swing.JComboBox}.
     */
    public JComboBox getReplaceCombobox() {
        return replaceCombobox_;
    }

    /**
     * Returns the {@link javax.swing.JButton} linked to the replace/find action.
     *
     * @return the {@link javax.swing.JButton}.
     */
    public JButton getReplaceFindButton() {
        return replaceFindButton_;
    }

    /**
     * Returns the {@link javax.swing.JRadioButton} linked to the by rows search.
     *
     * @return the {@link javax.swing.JRadioButton}.
     */
    public JRadioButton getByRowsRadioButton() {
        return byRowsRadioButton_;
    }

    /**
     * Returns the {@link javax.swing.JRadioButton} linked to the by columns search.
     *
     * @return the {@link javax.swing.JRadioButton}.
     */
    public JRadioButton getByColumnsRadioButton() {
        return byColumnsRadioButton_;
    }

    /**
     * Returns the {@link javax.swing.JCheckBox} linked to the whole word search.
     *
     * @return the {@link javax.swing.JCheckBox}.
     */
    public JCheckBox getWholeWordCheck() {
        return wholeWordCheck_;
    }

    /**
     * Returns the {@link javax.swing.JCheckBox} linked to the wrap search.
     *
     * @return the {@link javax.swing.JCheckBox}.
     */
    public JCheckBox getWrapSearchCheck() {
        return wrapSearchCheck_;
    }

    /**
     * Lays out a single GridBag grid of two columns: find panel in row 0 (both columns), direction
     * and scope in row 1, options in row 2, two rows of buttons in rows 3 and 4, then message and
     * close panel in row 5.
     */
    private void initComponents() {
        // build the upper part of the dialog
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 3, 8));
        // One constraints object is reused for every cell, so any field not reset before an add
        // keeps the value from the previous add; keep this in mind when reordering blocks.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // find/replace panel
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        centerPanel.add(createFindPanel(), c);
        // direction panel
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        // The 3-pixel right inset here and the 3-pixel left inset on the column 1 cell leave a
        // 6-pixel gap between the two columns; the button rows repeat this pattern.
        c.insets = new Insets(15, 0, 0, 3);
        centerPanel.add(createDirectionPanel(), c);
        // scope panel
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(15, 3, 0, 0);
        centerPanel.add(createScopePanel(), c);
        // options panel
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(10, 0, 0, 0);
        centerPanel.add(createOptionsPanel(), c);
        // buttons and error message
        Dimension d = new Dimension(140, 24);
        // find button
        findButton_ = new JButton(LABEL_NAMES.getString(FIND_KEY));
        findButton_.setPreferredSize(d);
        findButton_.setToolTipText(LABEL_NAMES.getString(FIND_TOOLTIP_KEY));
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(15, 0, 0, 3);
        centerPanel.add(findButton_, c);
        // replace/find button
        replaceFindButton_ = new JButton(LABEL_NAMES.getString(REPLACE_FIND_KEY));
        replaceFindButton_.setPreferredSize(d);
        replaceFindButton_.setToolTipText(LABEL_NAMES.getString(REPLACE_FIND_TOOLTIP_KEY));
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(15, 3, 0, 0);
        centerPanel.add(replaceFindButton_, c);
        // replace button
        replaceButton_ = new JButton(LABEL_NAMES.getString(REPLACE_KEY));
        replaceButton_.setPreferredSize(d);
        replaceButton_.setToolTipText(LABEL_NAMES.getString(REPLACE_TOOLTIP_KEY));
        c.gridx = 0;
        c.gridy = 4;
        c.insets = new Insets(6, 0, 0, 3);
        centerPanel.add(replaceButton_, c);
        // replace all button
        replaceAllButton_ = new JButton(LABEL_NAMES.getString(REPLACE_ALL_KEY));
        replaceAllButton_.setPreferredSize(d);
        replaceAllButton_.setToolTipText(LABEL_NAMES.getString(REPLACE_ALL_KEY));
        c.gridx = 1;
        c.gridy = 4;
        c.insets = new Insets(6, 3, 0, 0);
        centerPanel.add(replaceAllButton_, c);
        // error message
        messageLabel_ = new JLabel();
        c.gridx = 0;
        c.gridy = 5;
        c.insets = new Insets(15, 1, 0, 0);
        centerPanel.add(messageLabel_, c);
        // help/close panel
        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The negative right inset pulls the close panel 5 pixels to the right, offsetting
        // FlowLayout's default gap so the close button sits flush with the column edge.
        closePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, -5));
        helpButton_ = new JButton(ImageIconService.getGaiaIcon("help.png"));
        helpButton_.setToolTipText(LABEL_NAMES.getString(HELP_TOOLTIP_KEY));
        closePanel.add(helpButton_);
        // close button
        closeButton_ = new JButton(LABEL_NAMES.getString(CLOSE_KEY));
        closeButton_.setToolTipText(LABEL_NAMES.getString(CLOSE_TOOLTIP_KEY));
        closePanel.add(closeButton_);
        // PAGE_END anchors the help/close panel to the bottom of its cell; the label in the same
        // row keeps NORTHWEST because it was added before this change.
        c.anchor = GridBagConstraints.PAGE_END;
        c.insets = new Insets(8, 0, 0, 0);
        c.gridx = 1;
        c.gridy = 5;
        centerPanel.add(closePanel, c);
        content.add(centerPanel, BorderLayout.CENTER);
        // end of center panel
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The fixed pixel sizes and insets above assume the packed size, so resizing is blocked.
        setResizable(false);
    }

    /**
     * Builds the two labelled editable combo boxes; each gets its own model so find and replace
     * histories never mix.
     */
    private JPanel createFindPanel() {
        // find/replace panel
        JPanel findPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // find top label
        JLabel findLabel = new JLabel(LABEL_NAMES.getString(FIND_KEY));
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(3, 0, 0, 6);
        findPanel.add(findLabel, c);
        // find combobox
        FindReplaceComboBoxModel comboModel = new FindReplaceComboBoxModel();
        // Editable so the user can type a new term rather than only pick earlier entries.
        findCombobox_ = new JComboBox<>(comboModel);
        findCombobox_.setEditable(true);
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        findPanel.add(findCombobox_, c);
        // replace bottom label
        JLabel replaceLabel = new JLabel(LABEL_NAMES.getString(REPLACE_WITH_KEY));
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.gridx = 0;
        c.gridy = 1;
        // Label gets an 8-pixel top inset against the combo's 5 so its text lines up with the
        // combo's text baseline.
        c.insets = new Insets(8, 0, 0, 6);
        findPanel.add(replaceLabel, c);
        // replace combobox
        comboModel = new FindReplaceComboBoxModel();
        replaceCombobox_ = new JComboBox<>(comboModel);
        replaceCombobox_.setEditable(true);
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(5, 0, 0, 0);
        findPanel.add(replaceCombobox_, c);
        // return the whole find panel
        return findPanel;
    }

    /**
     * Forward is preselected and the ButtonGroup keeps exactly one of forward/backward selected at
     * a time.
     */
    private JPanel createDirectionPanel() {
        // prepare the direction panel
        JPanel directionPanel = new JPanel(new GridLayout(2, 1));
        directionPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(LABEL_NAMES.getString(DIRECTION_KEY)),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // forward radio button
        forwardRadioButton_ = new JRadioButton(LABEL_NAMES.getString(FORWARD_KEY));
        // Selecting before grouping is allowed; ButtonGroup keeps this existing selection as the
        // group's current one.
        forwardRadioButton_.setSelected(true);
        // backward radio button
        backwardRadioButton_ = new JRadioButton(LABEL_NAMES.getString(BACKWARD_KEY));
        directionPanel.add(forwardRadioButton_);
        directionPanel.add(backwardRadioButton_);
        ButtonGroup group = new ButtonGroup();
        group.add(forwardRadioButton_);
        group.add(backwardRadioButton_);
        // return the whole direction panel
        return directionPanel;
    }

    /**
     * Same pattern as the direction panel: by rows is the default and the group keeps the two
     * options mutually exclusive.
     */
    private JPanel createScopePanel() {
        // prepare the scope panel
        JPanel scopePanel = new JPanel(new GridLayout(2, 1));
        scopePanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(LABEL_NAMES.getString(SEARCH_KEY)),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // by rows radio button
        byRowsRadioButton_ = new JRadioButton(LABEL_NAMES.getString(BY_ROWS_KEY));
        byRowsRadioButton_.setSelected(true);
        // by columns radio button
        byColumnsRadioButton_ = new JRadioButton(LABEL_NAMES.getString(BY_COLUMNS_KEY));
        scopePanel.add(byRowsRadioButton_);
        scopePanel.add(byColumnsRadioButton_);
        ButtonGroup group2 = new ButtonGroup();
        group2.add(byRowsRadioButton_);
        group2.add(byColumnsRadioButton_);
        // return the whole scope panel
        return scopePanel;
    }

    /**
     * Case sensitive and wrap share row 0; whole word and regex each span both columns in rows 1
     * and 2.
     */
    private JPanel createOptionsPanel() {
        // prepare the options panel
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(LABEL_NAMES.getString(OPTIONS_KEY)),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.anchor = GridBagConstraints.NORTHWEST;
        constraint.weightx = 0.5;
        constraint.weighty = 0.5;
        // case sensitive check
        caseSensitiveCheck_ = new JCheckBox(LABEL_NAMES.getString(CASE_SENSITIVE_KEY));
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 0, 0, 5);
        optionsPanel.add(caseSensitiveCheck_, constraint);
        // wrap search check
        wrapSearchCheck_ = new JCheckBox(LABEL_NAMES.getString(WRAP_SEARCH_KEY));
        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 5, 0, 0);
        optionsPanel.add(wrapSearchCheck_, constraint);
        // whole word check
        wholeWordCheck_ = new JCheckBox(LABEL_NAMES.getString(WHOLE_WORD_KEY));
        constraint.gridheight = 1;
        // gridwidth 2 set here also applies to the regex check below, since the constraints object
        // is reused.
        constraint.gridwidth = 2;
        constraint.gridx = 0;
        constraint.gridy = 1;
        constraint.insets = new Insets(6, 0, 0, 0);
        optionsPanel.add(wholeWordCheck_, constraint);
        // regular expression check
        regexCheck_ = new JCheckBox(LABEL_NAMES.getString(REGEX_KEY));
        constraint.gridx = 0;
        constraint.gridy = 2;
        constraint.insets = new Insets(6, 0, 0, 0);
        optionsPanel.add(regexCheck_, constraint);
        // return the whole options panel
        return optionsPanel;
    }
}
