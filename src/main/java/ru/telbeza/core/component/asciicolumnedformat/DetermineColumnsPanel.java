/*
 * Builds the panel for the column-definition step: a translated heading, a read-only preview of
 * file lines in a monospaced font, and below it a settings field and a check-file button.
 * DetermineColumns fills these widgets, and its controller listens to them through the getters.
 * The static LABEL_NAMES bundle assigned here is also read by DetermineColumns for its error
 * dialogs, so a panel must have been built before any of those dialogs is shown.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.telbeza.utils.Translator;

public class DetermineColumnsPanel extends JPanel {
    /**
     * Shared with DetermineColumns for dialog texts and reassigned on every construction.
     */
    static ResourceBundle LABEL_NAMES;

    public static final String DETERMINE_COLUMNS_KEY = "DETERMINE_COLUMNS";
    public static final String SELECT_COLUMNS_KEY = "SELECT_COLUMNS";
    public static final String PREVIEW_KEY = "PREVIEW";

    public static final String SETTINGS_KEY = "SETTINGS";
    public static final String CHECK_FILE_KEY = "CHECK_FILE";
    public static final String TOOLTIP_CHECK_FILE_KEY = "TOOLTIP_CHECK_FILE";

    /**
     * Keys of the two error messages DetermineColumns shows: one for a selection spanning several
     * lines and one for malformed settings.
     */
    public static final String ERR_SELECTION_KEY = "ERR_SELECTION";
    public static final String ERR_SYNTAXE_SETTINGS_KEY = "ERR_SYNTAXE_SETTINGS";

    private JTextField settingsColumnText_;
    private JTextArea previewTextArea_;
    private JButton checkFileButton_;

    public DetermineColumnsPanel() {
        initComponents();
    }

    // ----------------------------------------------------------
    // METHODES METIER
    // ----------------------------------------------------------

    public JTextArea getPreviewTextArea() {
        return this.previewTextArea_;
    }

    public JTextField getSettingsColumnText(){
        return this.settingsColumnText_;
    }

    public JButton getCheckFileButton(){
        return this.checkFileButton_;
    }

    // ----------------------------------------------------------
    // MISE EN PLACE DE L'IHM
    // ----------------------------------------------------------

    private void initComponents() {
        // Must be loaded before any getString call in the builders below.
        LABEL_NAMES = Translator.getBundle();

        JPanel panelLabel = new JPanel();
        panelLabel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        JLabel label = new JLabel(LABEL_NAMES.getString(DETERMINE_COLUMNS_KEY));
        panelLabel.add(label);

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.add(panelLabel, BorderLayout.NORTH);
        // The preview takes the centre and grows with the panel, while the heading and the
        // settings row keep their preferred heights.
        this.add(this.createPanelPreview(), BorderLayout.CENTER);
        this.add(this.createPanelDefineColumns(), BorderLayout.SOUTH);

    }

    private JPanel createPanelPreview(){
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(LABEL_NAMES.getString(PREVIEW_KEY)),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      
        this.previewTextArea_ = new JTextArea();
        // The user only selects text here, and the controller turns each selection into a column
        // range.
        this.previewTextArea_.setEditable(false);
        this.previewTextArea_.setToolTipText(LABEL_NAMES.getString(SELECT_COLUMNS_KEY));
        // Plain 14-point monospaced text, so a given character offset within a line sits at the
        // same screen column on every line.
        this.previewTextArea_.setFont(Font.decode("Monospaced-PLAIN-14"));
        previewPanel.add(new JScrollPane(this.previewTextArea_), BorderLayout.CENTER);
        return previewPanel;
    }

    private JPanel createPanelDefineColumns(){
        JPanel panelColumn = new JPanel();
        panelColumn.setLayout(new BoxLayout(panelColumn, BoxLayout.X_AXIS));
        panelColumn.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
        JLabel labelSettings = new JLabel(LABEL_NAMES.getString(SETTINGS_KEY));   

        this.settingsColumnText_ = new JTextField();
        // Preferred size of 170 by 24 pixels inside a horizontal box, with 10-pixel gaps on each
        // side.
        this.settingsColumnText_.setPreferredSize(new Dimension(170,24));
        this.checkFileButton_ = new JButton(LABEL_NAMES.getString(CHECK_FILE_KEY));
        this.checkFileButton_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_CHECK_FILE_KEY));
        panelColumn.add(labelSettings);
        panelColumn.add(Box.createRigidArea(new Dimension(10,0)));
        panelColumn.add(this.settingsColumnText_);
        panelColumn.add(Box.createRigidArea(new Dimension(10,0)));
        panelColumn.add(this.checkFileButton_);

        return panelColumn;
    }

}
