/*
 * Builds the spreadsheet's Swing layout around a JTable supplied by the caller: a north toolbar of
 * table option buttons, a scroll pane holding the table with a select-all button in its upper-left
 * corner, and a status bar of count labels below, hidden at first. The constructor runs
 * initComponents, which creates the popups, configures the table and the row-header list, calls
 * createHelpButton to build the toolbar, then nests the scroll pane and status bar inside
 * tablePanel_. No listeners are attached here; the getters hand the widgets out so other code can
 * wire their behaviour and fill the labels. addComponent later inserts extra components either
 * into the toolbar or into a panel above the table that is created on first use.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;
import ru.telbeza.utils.Translator;

public class SpreadSheetPanel extends JPanel {

    /**
     * Loaded once when the class loads; every *_KEY constant below is read from it with getString,
     * which throws MissingResourceException if the bundle lacks that key.
     */
    static final ResourceBundle LABEL_NAMES = Translator.getBundle();

    public static final String OPTIONS_TOOLTIP_KEY = "OPTIONS_TOOLTIP";
    public static final String AUTORESIZE_TOOLTIP_KEY = "AUTORESIZE_TOOLTIP";
    public static final String RENDERER_TOOLTIP_KEY = "RENDERER_TOOLTIP";
    public static final String ROW_COL_COUNT_STATUS_KEY = "ROW_COL_COUNT_STATUS";
    public static final String SELECTION_ROW_COL_COUNT_KEY = "SELECTION_ROW_COL_COUNT";
    public static final String SELECTION_ROW_COUNT_KEY = "SELECTION_ROW_COUNT";
    public static final String VISIBLE_COLUMNS_KEY = "VISIBLE_COLUMNS";

    /**
     * Passed to setName on the popups so they can be told apart by name; initComponents sets only
     * the column-header and row-header names.
     */
    public final static String COLUMN_HEADER_POPUP = "COLUMN_HEADER_POPUP";
    public final static String ROW_HEADER_POPUP = "ROW_HEADER_POPUP";
    public final static String TABLE_POPUP = "TABLE_POPUP";

    /**
     * initAutoResizeButtonIcon chooses between these two icons for autoResizeButton_.
     */
    public static final ImageIcon RESIZE_ICON = ImageIconService.getGaiaIcon("resize.png");
    public static final ImageIcon NOT_RESIZE_ICON = ImageIconService.getGaiaIcon("not_resize.png");

    private JTable table_; //le jtable contenant les donnÈes

    /**
     * Created hidden and not installed as the scroll pane's row header here, since initComponents
     * sets the row header view to null.
     */
    private JList rowHeader_; //la liste contenant les numÈros de ligne

    private JButton selectAllButton_; //bouton de sÈlection de la table

    private JButton optionsButton_; //bouton associÈ au menu des options

    private JButton helpButton_;

    private JButton rendererButton_;

    private JButton visibleColumnButton_;

    private JToggleButton autoResizeButton_;

    private JScrollPane scrollPane_; //le scrollPane associÈ ‡ la table

    private SpreadSheetHeaderPopup columnHeaderPopup_; //le menu contextuel sur l'entÍte de table

    private CustomJPopupMenu rowHeaderPopup_; //le menu contextuel sur le label de ligne

    private CustomJPopupMenu optionsPopup_; //le menu des options

    private JPanel tablePanel_;

    /**
     * Stays null until the first addPluginNorth call creates it and places it above the scroll
     * pane.
     */
    private JPanel northPluginPanel_ = null;

    private JPanel statusBarPanel_;

    private JLabel rowsColsLbl_;

    private JLabel selectedRowsColsLbl_;

    private JLabel nbSelectedCellsLbl_;

    private JLabel selectedRowColumnLbl_;

    private JToolBar northToolbar_;

    /**
     * The table's selection, auto-resize and row-height settings are overwritten by
     * initComponents, and the table becomes the view of a new scroll pane.
     */
    public SpreadSheetPanel(JTable table, RowHeaderListModel rowHeaderModel) {

        initComponents(table, rowHeaderModel);
    }

    protected JList getRowHeader() {
        return rowHeader_;
    }

    protected JTable getTable() {
        return table_;
    }

    protected JButton getSelectAllButton() {
        return selectAllButton_;
    }

    protected JScrollPane getScrollPane() {
        return scrollPane_;
    }

    protected SpreadSheetHeaderPopup getSpreadSheetColumnHeaderPopup() {
        return columnHeaderPopup_;
    }

    protected CustomJPopupMenu getSpreadSheetRowHeaderPopup() {
        return rowHeaderPopup_;
    }

    protected JButton getOptionsButton() {
        return optionsButton_;
    }

    protected CustomJPopupMenu getOptionsPopup() {
        return optionsPopup_;
    }

    protected JLabel getRowColCountLbl() {
        return rowsColsLbl_;
    }

    protected JLabel getSelectedCellCountLbl() {
        return nbSelectedCellsLbl_;
    }

    protected JLabel getSelectedRowColCountLbl() {
        return selectedRowsColsLbl_;
    }

    protected JLabel getSelectedRowColumnLbl() {
        return selectedRowColumnLbl_;
    }

    /**
     * The status bar sits in a JViewport inside a JScrollPane, so getParent().getParent() reaches
     * that scroll pane; toggling it as well makes the whole south area appear or vanish, not just
     * the panel inside it.
     */
    protected void setStatusBarVisible(boolean visible) {

        statusBarPanel_.setVisible(visible);
        if (statusBarPanel_.getParent().getParent() instanceof JScrollPane)// ScrollPane
            statusBarPanel_.getParent().getParent().setVisible(visible);
    }

    protected JButton getHelpButton() {
        return helpButton_;
    }

    public JToggleButton getAutoResizeButton() {
        return autoResizeButton_;
    }

    public JButton getRendererButton() {
        return rendererButton_;
    }

    public JButton getVisibleColumnButton() {
        return visibleColumnButton_;
    }

    /**
     * The default toolbar index keeps new components ahead of the glue and rightToolbar: with
     * leftToolbar, glue and rightToolbar there are 3 children, giving index 1, right after
     * leftToolbar; once one component is added there are 4, giving index 2, just after it. Every
     * other position appends to the plugin panel via index -1.
     */
    public void addComponent(Component compo, SpreadSheet.ComponentPosition position) {
        if (compo != null) {
            if (position == SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR) {
                int index = northToolbar_.getComponentCount() - 2;
                addToolbarNorth(compo, index);
            } else {
                addPluginNorth(compo, -1);
            }
        }
    }

    /**
     * The index goes straight to Container.add; a negative value appends, and an index greater
     * than the child count makes Container.add throw IllegalArgumentException.
     */
    public void addComponent(Component compo, SpreadSheet.ComponentPosition position, int index) {
        if (compo != null) {
            if (position == SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR) {
                addToolbarNorth(compo, index);
            } else {
                addPluginNorth(compo, index);
            }
        }
    }

    /**
     * Only the false case does anything, replacing the three toolbar buttons' borders with 2-pixel
     * empty ones; passing true keeps whatever borders they already have.
     */
    protected void withButtonBorder(boolean withBorder) {
        if (!withBorder) {
            autoResizeButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            visibleColumnButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            rendererButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
    }

    /**
     * Each call also appends a 10-pixel vertical rigid spacer at the end of the panel, even when
     * compo itself is inserted at an earlier index.
     */
    private void addPluginNorth(Component compo, int index) {

        if (northPluginPanel_ == null) {
            northPluginPanel_ = new JPanel();
            northPluginPanel_.setLayout(new BoxLayout(northPluginPanel_, BoxLayout.Y_AXIS));
            northPluginPanel_.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            // Added to the north of tablePanel_ only once, on creation, so it sits between the
            // toolbar and the scroll pane.
            tablePanel_.add(northPluginPanel_, BorderLayout.NORTH);
        }
        if (index < 0) {
            northPluginPanel_.add(compo);
        } else {
            northPluginPanel_.add(compo, index);
        }
        northPluginPanel_.add(Box.createRigidArea(new Dimension(0, 10)));

    }

    private void addToolbarNorth(Component compo, int index) {
        if (index < 0) {
            northToolbar_.add(compo);
        } else {
            northToolbar_.add(compo, index);
        }

    }

    /**
     * Steps run in order: popups, table settings, row-header list, corner and options buttons,
     * toolbar, scroll pane, then status bar; the row-header list copies the table's row height, so
     * it must come after setRowHeight.
     */
    private void initComponents(JTable table, RowHeaderListModel rowHeaderModel) {

        // definition de la grille d'affichage
        setLayout(new BorderLayout());
        // ajout de la popupMenu associÈ a l'entÍte de colonne
        columnHeaderPopup_ = new SpreadSheetHeaderPopup();
        columnHeaderPopup_.setName(COLUMN_HEADER_POPUP);

        // ajout de la popupMenu associÈ au label de ligne
        rowHeaderPopup_ = new CustomJPopupMenu();
        rowHeaderPopup_.setName(ROW_HEADER_POPUP);

        table_ = table;
        // autorisation de selection par ligne et par colonne
        table_.setRowSelectionAllowed(true);
        table_.setColumnSelectionAllowed(true);
        table_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, columns keep their own widths and the always-present horizontal
        // scroll bar handles overflow.
        table_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table_.setAutoscrolls(true);
        table_.setRowHeight(20);

        // on cree le JList associÈ au label des lignes du tableau
        rowHeader_ = new JList(rowHeaderModel);
        rowHeader_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rowHeader_.setBackground(table_.getTableHeader().getBackground());
        // A fixed cell height equal to the table's 20-pixel rows keeps the list entries level with
        // the table rows.
        rowHeader_.setFixedCellHeight(table_.getRowHeight());
        rowHeader_.setVisible(false);

        // on cree le boutton coin en haut a gauche
        selectAllButton_ = new JButton();
        selectAllButton_.setVisible(false);
        // on cree le bouton pour les options
        optionsButton_ = new JButton(new ImageIcon(SpreadSheetPanel.class.getResource("resources/images/plugins.gif")));
        optionsButton_.setToolTipText(LABEL_NAMES.getString(OPTIONS_TOOLTIP_KEY));
        // The options button and its popup are only created here; both are handed out through
        // getOptionsButton and getOptionsPopup.
        optionsPopup_ = new CustomJPopupMenu();

        // on cree la barre d'outils et le bouton help
        createHelpButton();

        // on init le scrollpane
        scrollPane_ = new JScrollPane(table_);
        // on positionne le label en coin on peut y acceder par
        // scrollPane.getCorner("UPPER_LEFT_CORNER");
        scrollPane_.setCorner(JScrollPane.UPPER_LEFT_CORNER, selectAllButton_);

        // Showing both scroll bars at all times keeps the viewport's size the same whether or not
        // the content overflows.
        scrollPane_.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane_.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane_.setRowHeaderView(null);

        tablePanel_ = new JPanel(new BorderLayout());
        tablePanel_.add(scrollPane_, BorderLayout.CENTER);

        statusBarPanel_ = createStatusBarPanel();

        // The status bar is wrapped in a borderless scroll pane with no scroll bars;
        // setStatusBarVisible depends on this wrapper being the panel's grandparent.
        JScrollPane scrPane = new JScrollPane(statusBarPanel_, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrPane.setBorder(BorderFactory.createEmptyBorder());
        tablePanel_.add(scrPane, BorderLayout.SOUTH);
        // Only the inner panel is hidden here; setStatusBarVisible(true) shows both it and the
        // wrapper.
        statusBarPanel_.setVisible(false);

        add(tablePanel_, BorderLayout.CENTER);

    }

    /**
     * mode is one of JTable's AUTO_RESIZE_* constants: AUTO_RESIZE_OFF gets NOT_RESIZE_ICON and
     * every other value gets RESIZE_ICON. createHelpButton sets no icon on the toggle, so this
     * call is what gives it one.
     */
    public void initAutoResizeButtonIcon(int mode) {
        if (mode == JTable.AUTO_RESIZE_OFF)
            autoResizeButton_.setIcon(NOT_RESIZE_ICON);
        else
            autoResizeButton_.setIcon(RESIZE_ICON);
    }

    /**
     * Builds northToolbar_ from a left group holding the auto-resize toggle, visible-columns and
     * renderer buttons, horizontal glue that pushes the rest to the right edge, and a right group
     * holding the help button, which starts hidden; the result goes in this panel's north area.
     */
    private void createHelpButton() {
        northToolbar_ = new JToolBar();
        northToolbar_.setAlignmentX(Component.LEFT_ALIGNMENT);
        northToolbar_.setFloatable(false);

        JToolBar leftToolbar = new JToolBar();
        leftToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);
        leftToolbar.setFloatable(false);

        autoResizeButton_ = new JToggleButton();
        // Starts unselected, while initComponents sets the table to AUTO_RESIZE_OFF.
        autoResizeButton_.setSelected(false);
        autoResizeButton_.setToolTipText(LABEL_NAMES.getString(AUTORESIZE_TOOLTIP_KEY));
        leftToolbar.add(autoResizeButton_);

        visibleColumnButton_ = new JButton(ImageIconService.getGaiaIcon("col_visible.png"));
        visibleColumnButton_.setToolTipText(LABEL_NAMES.getString(VISIBLE_COLUMNS_KEY));
        leftToolbar.add(visibleColumnButton_);

        rendererButton_ = new JButton(ImageIconService.getGaiaIcon("config.png"));
        rendererButton_.setToolTipText(LABEL_NAMES.getString(RENDERER_TOOLTIP_KEY));
        leftToolbar.add(rendererButton_);

        JToolBar rightToolbar = new JToolBar();
        rightToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightToolbar.setFloatable(false);

        helpButton_ = new JButton(ImageIconService.getGaiaIcon("help.png"));
        rightToolbar.add(helpButton_);
        helpButton_.setVisible(false);

        northToolbar_.add(leftToolbar);
        // The glue and rightToolbar must stay the last two children for addComponent's default index.
        northToolbar_.add(Box.createHorizontalGlue());
        northToolbar_.add(rightToolbar);
        add(northToolbar_, BorderLayout.NORTH);
    }

    /**
     * Lays out four bordered cells along a horizontal BoxLayout: the first three pair a caption
     * from LABEL_NAMES with a value label that other code fills through the getters, and the last
     * holds only selectedRowColumnLbl_. One GridBagConstraints object is reused because
     * GridBagLayout copies the constraints at each add, so its fields are reset before every call.
     */
    private JPanel createStatusBarPanel() {
        JPanel statusBarPanel = new JPanel();
        statusBarPanel.setBorder(BorderFactory.createEmptyBorder());
        statusBarPanel.setLayout(new BoxLayout(statusBarPanel, BoxLayout.LINE_AXIS));

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Internal padding adds 10 pixels to each label's minimum width and height.
        c.ipadx = 10;
        c.ipady = 10;
        // Every caption and value label is given the status bar panel's default font, so they all
        // match.
        Font font = statusBarPanel.getFont();
        JPanel nbRowsColsPanel = new JPanel(new GridBagLayout());
        nbRowsColsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2),
                BorderFactory.createLineBorder(new Color(196, 196, 196))));
        JLabel label = new JLabel(LABEL_NAMES.getString(ROW_COL_COUNT_STATUS_KEY));
        label.setHorizontalTextPosition(SwingConstants.LEADING);

        label.setFont(font);
        // Captions take weight 0 and values weight 1, so any spare width in a cell goes to the
        // value label.
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        nbRowsColsPanel.add(label, c);

        rowsColsLbl_ = new JLabel();
        rowsColsLbl_.setFont(font);
        rowsColsLbl_.setHorizontalTextPosition(SwingConstants.LEADING);
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 1;
        c.gridy = 0;
        nbRowsColsPanel.add(rowsColsLbl_, c);

        statusBarPanel.add(nbRowsColsPanel);

        JPanel nbSelectedRowsColsPanel = new JPanel(new GridBagLayout());
        nbSelectedRowsColsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 2,
                2), BorderFactory.createLineBorder(new Color(196, 196, 196))));
        label = new JLabel(LABEL_NAMES.getString(SELECTION_ROW_COL_COUNT_KEY), SwingConstants.LEADING);
        label.setFont(font);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        nbSelectedRowsColsPanel.add(label, c);

        selectedRowsColsLbl_ = new JLabel();
        selectedRowsColsLbl_.setFont(font);
        selectedRowsColsLbl_.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 1;
        c.gridy = 0;
        nbSelectedRowsColsPanel.add(selectedRowsColsLbl_, c);

        statusBarPanel.add(nbSelectedRowsColsPanel);

        JPanel nbSelectedCellsPanel = new JPanel(new GridBagLayout());
        nbSelectedCellsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2),
                BorderFactory.createLineBorder(new Color(196, 196, 196))));
        label = new JLabel(LABEL_NAMES.getString(SELECTION_ROW_COUNT_KEY), SwingConstants.LEADING);
        label.setFont(font);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        nbSelectedCellsPanel.add(label, c);

        nbSelectedCellsLbl_ = new JLabel();
        nbSelectedCellsLbl_.setFont(font);
        nbSelectedCellsLbl_.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 1;
        c.gridy = 0;
        nbSelectedCellsPanel.add(nbSelectedCellsLbl_, c);

        statusBarPanel.add(nbSelectedCellsPanel);

        JPanel selectedRowCellPanel = new JPanel(new GridBagLayout());
        // Unlike the other cells, this last one has no 2-pixel right gap in its outer empty
        // border.
        selectedRowCellPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0),
                BorderFactory.createLineBorder(new Color(196, 196, 196))));

        selectedRowColumnLbl_ = new JLabel();
        selectedRowColumnLbl_.setFont(font);
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        selectedRowCellPanel.add(selectedRowColumnLbl_, c);

        statusBarPanel.add(selectedRowCellPanel);
        return statusBarPanel;
    }
}
