/*
 * Builds a form that stacks a translated heading, a scrollable table for describing columns, and
 * two text fields for a format name and a file extension. The table starts with no rows and seven
 * columns. Columns 1 and 4 get checkbox header renderers, and each is placed under its own column
 * group; a list beside the table acts as a row header. Every text comes from the Translator bundle
 * held in the static LABEL_NAMES, which initComponents assigns on each construction, and the
 * getters hand the widgets to other code that fills and reads them.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import ru.telbeza.toolkit.gui.groupabletableheader.CheckBoxHeader;
import ru.telbeza.toolkit.gui.groupabletableheader.ColumnGroup;
import ru.telbeza.toolkit.gui.groupabletableheader.GroupableTableColumnModel;
import ru.telbeza.toolkit.gui.groupabletableheader.GroupableTableHeader;
import ru.telbeza.toolkit.gui.groupabletableheader.RowHeaderAbstractListModel;
import ru.telbeza.utils.Translator;

public class DefinitionColumnsPanel extends JPanel {
    /**
     * Shared by every instance and reassigned whenever a panel is built, so it is null until the
     * first construction.
     */
    static ResourceBundle LABEL_NAMES;

    /**
     * Bundle keys looked up in LABEL_NAMES; CHOSEN_COLUMNS and TYPE label the two column groups
     * rather than single columns.
     */
    public static final String DEFINITION_COLUMNS_KEY = "DEFINITION_COLUMNS";
    public static final String INPUT_KEYS_KEY = "INPUT_KEYS";
    public static final String CHOSEN_COLUMNS_KEY = "CHOSEN_COLUMNS";
    public static final String ALL_KEY = "ALL";
    public static final String NAME_KEY = "NAME";
    public static final String COLUMNS_KEY = "COLUMNS";
    public static final String TYPE_KEY = "TYPE";
    public static final String LIKE_FIRST_KEY = "LIKE_FIRST";
    public static final String FORMAT_KEY = "FORMAT";
    public static final String VALUE_KEY = "VALUE";

    public static final String FORMAT_NAME_KEY = "FORMAT_NAME";
    public static final String TOOLTIP_NAME_KEY = "TOOLTIP_NAME";
    public static final String FORMAT_EXT_KEY = "FORMAT_EXT";
    public static final String TOOLTIP_EXT_KEY = "TOOLTIP_EXT";

    /**
     * Each widget is created while the panel is built and returned as is by its getter.
     */
    private JTable columnTable_;
    private JTextField formatNameText_;
    private JTextField formatExtensionText_;
    private JList rowHeader_;
    private CheckBoxHeader checkBoxHeaderAll_;
    private CheckBoxHeader checkBoxHeaderLikeFirst_;
    
    public DefinitionColumnsPanel() {
        initComponents();
    }

    // ----------------------------------------------------------
    // METHODES METIER
    // ----------------------------------------------------------

    public JTable getColumnTable() {
        return this.columnTable_;
    }

    public JTextField getFormatNameText() {
        return this.formatNameText_;
    }

    public JTextField getFormatExtensionText() {
        return this.formatExtensionText_;
    }
    
    public JList getRowHeader() {
        return this.rowHeader_;
    }
    
    /**
     * Returns the header of column 1, which starts checked.
     */
    public JCheckBox getCheckBoxHeaderAll() {
        return this.checkBoxHeaderAll_;
    }
    
    /**
     * Returns the header of column 4, which starts unchecked.
     */
    public JCheckBox getCheckBoxHeaderLikeFirst() {
        return this.checkBoxHeaderLikeFirst_;
    }

    // ----------------------------------------------------------
    // MISE EN PLACE DE L'IHM
    // ----------------------------------------------------------

    private void initComponents() {
        // Must run before any getString call below, since every label of this panel is read from
        // this bundle.
        LABEL_NAMES = Translator.getBundle();

        JPanel panelLabel = new JPanel();
        panelLabel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        JLabel label = new JLabel(LABEL_NAMES.getString(DEFINITION_COLUMNS_KEY));
        panelLabel.add(label);
        
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.add(panelLabel, BorderLayout.NORTH);
        // The table panel takes the centre so it receives any extra height, while the heading and
        // the format fields keep their preferred heights.
        this.add(this.createPanelTable(), BorderLayout.CENTER);
        this.add(this.createPanelFormatNameExt(), BorderLayout.SOUTH);

    }


    private JPanel createPanelTable() {
        JPanel panelTable = new JPanel();
        panelTable.setLayout(new BorderLayout());

        // Header texts in column order: index 1 is ALL and index 4 is LIKE_FIRST, which receive
        // the checkbox headers, while index 3 (COLUMNS) and index 6 (VALUE) are the read-only
        // columns.
        Object[] columnName = {
            LABEL_NAMES.getString(INPUT_KEYS_KEY),
            LABEL_NAMES.getString(ALL_KEY),
            LABEL_NAMES.getString(NAME_KEY),
            LABEL_NAMES.getString(COLUMNS_KEY),
            LABEL_NAMES.getString(LIKE_FIRST_KEY),
            LABEL_NAMES.getString(FORMAT_KEY),
            LABEL_NAMES.getString(VALUE_KEY)
        };

        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only columns 3 and 6 are closed to editing; every other cell can be edited.
                return (column != 3 && column != 6);
            }            
        };

        // A null data vector yields a model with zero rows and these seven column names.
        tableModel.setDataVector(null, columnName);

        this.columnTable_ = new JTable();
        // The groupable column model is installed before the model is set, because setModel builds
        // the TableColumns into whatever column model the table holds at that moment; the header
        // is built on the same model, and the casts below rely on that.
        this.columnTable_.setColumnModel(new GroupableTableColumnModel());
        this.columnTable_.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel) this.columnTable_.getColumnModel()));
        this.columnTable_.setModel(tableModel);
        this.columnTable_.setRowHeight(25);

        // Columns exist only now that setModel has run, so getColumn(1) and getColumn(4) are valid
        // here.
        GroupableTableColumnModel cm = (GroupableTableColumnModel) this.columnTable_.getColumnModel();

        TableColumn col = cm.getColumn(1);

        // Checked by default; it replaces the plain header renderer of column 1.
        this.checkBoxHeaderAll_ = new CheckBoxHeader(null);
        this.checkBoxHeaderAll_.setSelected(true);
        col.setHeaderRenderer(this.checkBoxHeaderAll_);

        col = cm.getColumn(4);
        this.checkBoxHeaderLikeFirst_ = new CheckBoxHeader(null);
        this.checkBoxHeaderLikeFirst_.setSelected(false);
        col.setHeaderRenderer(this.checkBoxHeaderLikeFirst_);

        // Each group holds one column, so each checkbox header sits under its own group title.
        ColumnGroup g_chosen = new ColumnGroup(LABEL_NAMES.getString(CHOSEN_COLUMNS_KEY));
        g_chosen.add(cm.getColumn(1));

        ColumnGroup g_type = new ColumnGroup(LABEL_NAMES.getString(TYPE_KEY));
        g_type.add(cm.getColumn(4));

        cm.addColumnGroup(g_chosen);
        cm.addColumnGroup(g_type);

        GroupableTableHeader header = (GroupableTableHeader) this.columnTable_.getTableHeader();
        // The list cells get the table's row height so that each list entry lines up with a table
        // row, and the header background makes the list read as a header strip.
        this.rowHeader_ = new JList(new RowHeaderAbstractListModel());
        this.rowHeader_.setBackground(header.getBackground());
        this.rowHeader_.setFixedCellWidth(50);
        this.rowHeader_.setFixedCellHeight(this.columnTable_.getRowHeight());
        JScrollPane scroll = new JScrollPane(this.columnTable_);
        
        // As the row header view, the list scrolls vertically together with the table.
        scroll.setRowHeaderView(this.rowHeader_);
        panelTable.add(scroll, BorderLayout.CENTER);
        // Preferred size of 700 by 90 pixels; BorderLayout still stretches the panel to fill the
        // centre.
        panelTable.setPreferredSize(new Dimension(700, 90));

        return panelTable;
    }
    
    private JPanel createPanelFormatNameExt() {
        JPanel panelFormat = new JPanel();
        panelFormat.setLayout(new BoxLayout(panelFormat, BoxLayout.X_AXIS));
        panelFormat.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
        JLabel formatName = new JLabel(LABEL_NAMES.getString(FORMAT_NAME_KEY));

        this.formatNameText_ = new JTextField();
        this.formatNameText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_NAME_KEY));
        JLabel formatExt = new JLabel(LABEL_NAMES.getString(FORMAT_EXT_KEY));
        this.formatExtensionText_ = new JTextField();
        this.formatExtensionText_.setToolTipText(LABEL_NAMES.getString(TOOLTIP_EXT_KEY));

        // d1 spaces each label from its field, and d2 separates the two label-field pairs and pads
        // the right end.
        Dimension d1 = new Dimension(10,0);
        Dimension d2 = new Dimension(30,0);
        panelFormat.add(formatName);
        panelFormat.add(Box.createRigidArea(d1));
        panelFormat.add(this.formatNameText_);
        panelFormat.add(Box.createRigidArea(d2));
        panelFormat.add(formatExt);
        panelFormat.add(Box.createRigidArea(d1));
        panelFormat.add(this.formatExtensionText_);
        panelFormat.add(Box.createRigidArea(d2));
        return panelFormat;
    }

}
