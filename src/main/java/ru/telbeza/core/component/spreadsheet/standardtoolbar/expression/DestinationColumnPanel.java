/*
 * Swing form used to choose the target column for an expression result: an existing column, or a
 * new one with a name, type and position. Two button groups keep existing/new and
 * before/after-last mutually exclusive. The position controls sit in a nested panel. Every caption
 * comes from the Translator resource bundle through the key constants. The widgets are built in
 * the constructor and exposed only through getters; the component fills the column combos and the
 * controller enables widgets and reads their state.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.utils.Translator;

/**
 * Панель группы radioButton для передачи позиции в таблице колонки
 * в которую записывается результат вычисления выражения
 */
public class DestinationColumnPanel extends JPanel {

    /**
     * Bundle for all LABEL_NAMES
     */
    static ResourceBundle LABEL_NAMES = Translator.getBundle();

    /**
     * Fix names
     */
    public static final String TO_COLUMN_KEY = "TO_COLUMN";
    /**
     * Each key is looked up with ResourceBundle.getString while the panel is built, so a key
     * missing from the bundle throws MissingResourceException and the panel is never created.
     */
    public static final String EXISTING_COLUMN_KEY = "EXISTING_COLUMN";
    public static final String NEW_COLUMN_KEY = "NEW_COLUMN";
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME";
    public static final String BEFORE_COL_KEY = "BEFORE";
    public static final String TYPE_KEY = "TYPE";
    public static final String POSITION_KEY = "POSITION";
    public static final String AFTER_LAST_KEY = "AFTER";

    /**
     * Опция для существующей колонки
     */
    private JRadioButton existingColumnOption_;
    /**
     * Опция для новой колонки
     */
    private JRadioButton newColumnOption_;
    /**
     * Опция для выбора колонки до которой необходимо вставить новую 
     */
    private JRadioButton beforeOption_;
    /**
     * Опция для выбора что новая колонка вставляется в конец таблицы 
     */
    private JRadioButton afterOption_;


    /**
     * Lists the table's columns in table order; the controller uses the selected index directly as
     * the column number.
     */
    private JComboBox existingColumnCombo_;
    /**
     * Выпадающий список типов колонки
     */
    private JComboBox columnTypeCombo_;
    /**
     * Выпадающий список всех колонок таблицы при создании
     * новой колонки
     */
    private JComboBox beforeColumnCombo_;
    /**
     * Текстовое поле для заголовка колонки
     */
    private JTextField columnNameText_;

    
    /**
     * All widgets exist once the constructor returns, so the getters never return null afterwards.
     */
    public DestinationColumnPanel() throws HeadlessException {
        initComponents();
    }

    public JTextField getColumnNameText() {
        return columnNameText_;
    }

    public JComboBox getBeforeColumnCombo() {
        return beforeColumnCombo_;
    }

    public JComboBox getColumnTypeCombo() {
        return columnTypeCombo_;
    }

    public JComboBox getExistingColumnCombo() {
        return existingColumnCombo_;
    }

    public JRadioButton getExistingColumnOption() {
        return existingColumnOption_;
    }

    public JRadioButton getNewColumnOption() {
        return newColumnOption_;
    }

    public JRadioButton getBeforeColumnOption() {
        return beforeOption_;
    }

    public JRadioButton getAfterLastColumnOption() {
        return afterOption_;
    }

    private void initComponents() {

        // The titled border groups the form, and the empty 2-pixel border pads its content inside
        // the title frame.
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(LABEL_NAMES.getString(TO_COLUMN_KEY)),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        setLayout(new GridBagLayout());

        // One constraints object is reused for every add, since GridBagLayout stores a copy per
        // component. Any field not reset keeps its last value, which is why gridwidth is set back
        // to 1 after the position panel.
        final GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;

        existingColumnOption_ = new JRadioButton(LABEL_NAMES.getString(EXISTING_COLUMN_KEY));
        c.gridx = 0;
        c.gridy = 0;
        // A weightx of 0.1 against 0.8 for the fields in column 1 gives the fields most of the
        // extra width when the panel grows.
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.insets = new Insets(1, 5, 2, 0);
        add(existingColumnOption_, c);

        existingColumnCombo_ = new JComboBox(new DefaultComboBoxModel());
        c.gridx = 1;
        // The combo goes to column 1, row 1, below and to the right of its radio button, which
        // indents it under that option.
        c.gridy = 1;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.insets = new Insets(0, 0, 0, 0);
        add(existingColumnCombo_, c);

        newColumnOption_ = new JRadioButton(LABEL_NAMES.getString(NEW_COLUMN_KEY));
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.insets = new Insets(5, 5, 2, 0);
        add(newColumnOption_, c);

        // Grouping makes the existing and new options mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(existingColumnOption_);
        group.add(newColumnOption_);

        // Both options start unselected. Until the component clicks one, the controller treats the
        // form as the new-column case, because existing is not selected.
        existingColumnOption_.setSelected(false);
        newColumnOption_.setSelected(false);

        // панель выбора позиции новой колонки
        final JPanel positionPanel = new JPanel(new GridBagLayout());
        // The nested panel has its own GridBagLayout and uses a separate constraints object, c2,
        // so the outer constraints are left unchanged.
        positionPanel.setBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(POSITION_KEY)));

        final GridBagConstraints c2 = new GridBagConstraints();
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.anchor = GridBagConstraints.NORTHWEST;

        beforeOption_ = new JRadioButton(LABEL_NAMES.getString(BEFORE_COL_KEY));
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 0.1;
        c2.weighty = 0.1;
        c2.insets = new Insets(0, 2, 0, 0);
        positionPanel.add(beforeOption_, c2);

        beforeColumnCombo_ = new JComboBox(new DefaultComboBoxModel());
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 0.6;
        c2.weighty = 0.6;
        c2.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(beforeColumnCombo_, c2);

        afterOption_ = new JRadioButton(LABEL_NAMES.getString(AFTER_LAST_KEY));
        c2.gridx = 0;
        c2.gridy = 1;
        // The after-last radio spans both columns of the position panel. Nothing is added to that
        // panel after it, so leaving gridwidth at 2 affects nothing.
        c2.gridwidth = 2;
        c2.gridheight = 1;
        c2.weightx = 0.1;
        c2.weighty = 0.1;
        c2.insets = new Insets(0, 2, 0, 0);
        positionPanel.add(afterOption_, c2);

        ButtonGroup gr = new ButtonGroup();
        gr.add(beforeOption_);
        gr.add(afterOption_);

        // Before is the default position, so a new column is inserted before the chosen column
        // unless the user switches to after-last.
        beforeOption_.setSelected(true);
        afterOption_.setSelected(false);

        c.gridx = 0;
        c.gridy = 3;
        // The position panel spans both outer columns and gets a 20-pixel left inset, which
        // indents it under the new-column option like the name and type rows below.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0.6;
        c.weighty = 0.6;
        c.insets = new Insets(0, 20, 3, 0);
        add(positionPanel, c);
        c.gridwidth = 1;

        final JLabel columnNameLabel = new JLabel(LABEL_NAMES.getString(COLUMN_NAME_KEY));
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.insets = new Insets(0, 20, 3, 0);
        add(columnNameLabel, c);

        columnNameText_ = new JTextField();
        // The preferred size fixes the field at 150 by 24 pixels, so an empty field does not
        // collapse to a sliver.
        columnNameText_.setPreferredSize(new Dimension(150, 24));
        c.gridx = 1;
        c.gridy = 4;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.insets = new Insets(0, 5, 3, 0);
        add(columnNameText_, c);

        final JLabel typeLabel = new JLabel(LABEL_NAMES.getString(TYPE_KEY));
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.insets = new Insets(0, 20, 0, 0);
        add(typeLabel, c);
        // The model lists the InfoType constants in declaration order, and its selected items are
        // those enum values, which the controller casts back to InfoType.
        DefaultComboBoxModel model =
                new DefaultComboBoxModel(DestinationColumnComponent.InfoType.values());

        // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // type combo starts on INTEGER.
        columnTypeCombo_ = new JComboBox(model);

        c.gridx = 1;
        c.gridy = 5;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.insets = new Insets(0, 5, 0, 0);
        add(columnTypeCombo_, c);
    }
}
