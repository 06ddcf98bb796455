/*
 * Builds a Swing panel with a menu bar of File, Edit and View menus across the top and a row of
 * icon-only buttons beneath it. The constructor creates the View menu container, fills the three
 * menus, creates the buttons, and only then lays out both parts, so each step relies on fields set
 * by the one before. setSensitive enables or disables the menu items and eight of the nine buttons
 * from two emptiness flags and an editability flag. setMenuForAssocationTable then switches off
 * the append and add controls on top of that. Labels and tooltips go through Translator.translate,
 * while each component's setName gets the untranslated key or a fixed string.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.utils.Translator;

/**
 * Рисует MenuBarGUI AR.
 *
 */
public class MenuBarGUI extends JPanel {
	
	/**
	 * One listener instance is shared: initButtons attaches this same object as the mouse listener
	 * of all nine toolbar buttons.
	 */
	private ButtonBorderListener buttonBorderListener = new ButtonBorderListener();
    //File
    JMenu fileMenu = null;
    //menus of file
    JMenuItem importMenu = null,appendMenu = null,exportMenu = null,scanMenu = null;           
    //edit menu
    JMenu editMenu = null;
    //views menu
    JMenu viewsMenu = null;
    //buttons
    JButton addProfileButton = null, deleteProfileButton = null, editRegButton=null;
    /**
     * lockAllButton and clearLineButton are switched by setSensitive together with the other
     * buttons on this line.
     */
    JButton lockButton = null, saveButton = null, lockAllButton=null, clearLineButton=null;
    /**
     * tapesLimitDefButton is the one button that setSensitive and setMenuForAssocationTable never
     * touch, so it keeps the enabled state it was created with.
     */
    JButton clearColButton=null,operationsButton=null, tapesLimitDefButton=null;
    //check boxes
    JCheckBox manualCheckButton = null, autoCheckButton = null;
    //file
    JMenuItem newWindowItem = null;
    /**
     * closeItem is never passed to setEnabled in this class, so it stays enabled whatever flags
     * setSensitive receives.
     */
    JMenuItem closeItem=null ,newTableItem=null,combineTableItem=null;
    //file->import
    JMenuItem importProfilesItem = null, importTapesItem = null
    ,importExcelItem = null ,importScanLibriItem=null,importScanCSTItem=null;
    //file->apppend
    JMenuItem appendAsproItem = null, appendExcelItem = null;
    //file->export
    JMenuItem exportAsproItem = null, exportExcelItem = null;
    //edit
    JMenuItem addProfileItem = null, deleteProfileItem = null, editRegisterItem = null, lockItem = null,
    saveItem = null, lockAllItem = null ,clearLineItem=null, clearColItem=null,operationsItem=null; //edit
    //Views
    JMenuItem fullTableItem=null,myProfilesItem=null,modelViewsItem=null,addViewsItem=null,viewItem=null;
    JCheckBox autoCheckBox = null, manualCheckBox=null; //auto & manual check
    /**
     * Filled by the constructor and placed in the NORTH slot of this panel by buildPanelButton.
     */
    JMenuBar menuBar = null;
    JPanel choice = null;
    /**
     * Created by buildPanelButton and placed in the CENTER slot, under the menu bar.
     */
    JPanel panelButtons = null;

    //constructor
    public MenuBarGUI () {
        setName("ASPRO_MENU_BAR_GUI");
        // viewsMenu is created here rather than in buildViewMenu because buildViewMenu starts with
        // removeAll on it and would fail on null. Keeping one instance also lets buildViewMenu be
        // called again to refill the same menu object that stays in the menu bar.
        viewsMenu = new JMenu(Translator.translate("ASPRO_VIEW"));
        viewsMenu.setName("ASPRO_VIEW_MENU");
        // BorderLayout gives the NORTH and CENTER slots that buildPanelButton uses for the menu
        // bar and the button row.
        setLayout(new BorderLayout());

        menuBar = new JMenuBar();
        menuBar.setName("ASPRO_MENU_BAR");
        // Replaces the menu bar's default layout, so the three menus line up from the left edge.
        menuBar.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The three build methods must run before the add calls below, because fileMenu and
        // editMenu are still null until their builders assign them.
        buildFileMenu();
        buildEditMenu();
        buildViewMenu();

        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewsMenu);

        menuBar.setBorderPainted(true);
        // initButtons must come before buildPanelButton, which adds the button fields to the
        // panel. In the reverse order the panel would be given null references.
        initButtons();

        buildPanelButton();
    }

    /**
     * isEmptyP and isEmptyR are combined into isEmpty, which is true only when both are true. For
     * example, with isEmptyP=false, isEmptyR=true and isEditable=true, the new, combine and import
     * entries turn on, export turns on, and newWindowItem turns on because isEmpty is false.
     * addProfileItem, editRegisterItem and the view items that need !isEmptyR turn off, while
     * delete, lock and clear-line turn on. With isEditable=false every item and button below is
     * disabled except the export entries and scanMenu, which still follow their flags.
     */
    public void setSensitive(boolean isEmptyP, boolean isEmptyR, boolean isEditable) {

        boolean isEmpty= isEmptyR && isEmptyP;

        // In the editable branch, creation and import entries need isEmptyR, and append entries
        // follow isEditable, which is true here, so they are always enabled.
        if (isEditable) {
            newTableItem.setEnabled(isEmptyR);//файл
            combineTableItem.setEnabled(isEmptyR);//файл
            importMenu.setEnabled(isEmptyR);//файл
            scanMenu.setEnabled(isEmptyR);
            importProfilesItem.setEnabled(isEmptyR);//файл
            importTapesItem.setEnabled(isEmptyR);
            importScanLibriItem.setEnabled(isEmptyR);
            importExcelItem.setEnabled(isEmptyR);
            importScanCSTItem.setEnabled(isEmptyR);
            
            exportMenu.setEnabled(!isEmptyP);//файл
            exportAsproItem.setEnabled(!isEmptyP);
            exportExcelItem.setEnabled(!isEmptyP);
            appendMenu.setEnabled(isEditable);
            appendAsproItem.setEnabled(isEditable);
            appendExcelItem.setEnabled(isEditable);
        } else {
            newTableItem.setEnabled(isEditable);//файл
            combineTableItem.setEnabled(isEditable);//файл
            // scanMenu follows isEmptyR in both branches, independently of its two items, which
            // the next lines set from isEditable.
            scanMenu.setEnabled(isEmptyR);
            importProfilesItem.setEnabled(isEditable);//файл
            importTapesItem.setEnabled(isEditable);
            importScanLibriItem.setEnabled(isEditable);
            importExcelItem.setEnabled(isEditable);
            importScanCSTItem.setEnabled(isEditable);
            appendMenu.setEnabled(isEditable);
            appendAsproItem.setEnabled(isEditable);
            appendExcelItem.setEnabled(isEditable);
            
            exportMenu.setEnabled(!isEmptyP);//файл
            exportAsproItem.setEnabled(!isEmptyP);
            exportExcelItem.setEnabled(!isEmptyP);
        }

        // On booleans the single & evaluates both sides and gives the same result as &&, so each
        // entry here is enabled only when the table is editable and the named flag allows it.
        newWindowItem.setEnabled(isEditable & !isEmpty);//файл

        addProfileItem.setEnabled(isEditable & !isEmptyR);//edit
        deleteProfileItem.setEnabled(isEditable & !isEmptyP);
        editRegisterItem.setEnabled(isEditable & !isEmptyR);
        operationsItem.setEnabled(isEditable & !isEmptyP);
        lockItem.setEnabled(isEditable & !isEmptyP);
        lockAllItem.setEnabled(isEditable & !isEmptyP);
        // clearColItem depends on !isEmptyR, whereas the matching clearColButton further down
        // depends on !isEmptyP, so the two can differ when exactly one flag is empty.
        clearColItem.setEnabled(isEditable & !isEmptyR);
        clearLineItem.setEnabled(isEditable & !isEmptyP);
        
        addViewsItem.setEnabled(isEditable & !isEmptyR);
        modelViewsItem.setEnabled(isEditable & !isEmptyR); //views
        fullTableItem.setEnabled(isEditable & !isEmptyR);
        myProfilesItem.setEnabled(isEditable & !isEmptyP);

        // The buttons repeat the rule used for the menu items: add and edit-register need a
        // non-empty R side; delete, lock, lock-all, clear and operations need a non-empty P side.
        addProfileButton.setEnabled(isEditable & !isEmptyR);//кнопки панели
        deleteProfileButton.setEnabled(isEditable & !isEmptyP);
        editRegButton.setEnabled(isEditable & !isEmptyR);
        lockButton.setEnabled(isEditable & !isEmptyP);
        lockAllButton.setEnabled(isEditable & !isEmptyP);
        clearLineButton.setEnabled(isEditable & !isEmptyP);
        clearColButton.setEnabled(isEditable & !isEmptyP);
        operationsButton.setEnabled(isEditable & !isEmptyP);
    }

    /**
     * Only turns controls off and never back on. It must be called after setSensitive, because a
     * later setSensitive call sets the append entries from isEditable again. It also sets
     * addProfileItem and addProfileButton from isEditable and !isEmptyR, which would undo this.
     */
    public void setMenuForAssocationTable() {
        appendMenu.setEnabled(false);
        appendAsproItem.setEnabled(false);
        appendExcelItem.setEnabled(false);
        addProfileItem.setEnabled(false);
        addProfileButton.setEnabled(false);
    }

    /**
     * The label key is translated for display, while the name is stored as given. Every caller in
     * this class passes the same key for both, except the Excel import item.
     */
    private JMenuItem buildMenuItem(String name, String label){
    	JMenuItem tableItem = new JMenuItem(Translator.translate(label));
        tableItem.setName(name);
        return tableItem;
    }
    /**
     * Построенное меню "File" */
    public void buildFileMenu() {
        // Each call assigns new objects to fileMenu and all of its item fields. The resulting
        // order is new window, new table, combine, separator, Import submenu, Scan submenu, Append
        // submenu, Export submenu, separator, close.
        fileMenu = new JMenu(Translator.translate("FILE"));
        //item new window
        newWindowItem = buildMenuItem("ASPRO_NEW_WINDOW", "ASPRO_NEW_WINDOW");
        fileMenu.add(newWindowItem);
        //New таблица
        newTableItem = buildMenuItem("ASPRO_NEW_TABLE", "ASPRO_NEW_TABLE");
        fileMenu.add(newTableItem);
//        Add Table
        combineTableItem = buildMenuItem("ASPRO_COMBINE_MENU", "ASPRO_COMBINE_MENU");
        fileMenu.add(combineTableItem);
        
        JSeparator sep1 = new JSeparator();
        fileMenu.add(sep1);
        //Import          
        importMenu = new JMenu(Translator.translate("IMPORT"));
        fileMenu.add(importMenu);
        //import проф
        importProfilesItem = buildMenuItem("ASPRO_IMPORT_ASPRO", "ASPRO_IMPORT_ASPRO");
        importMenu.add(importProfilesItem);
        //import таблицу данных
        importTapesItem = buildMenuItem("ASPRO_IMPORT_TAPES", "ASPRO_IMPORT_TAPES");
        importMenu.add(importTapesItem);
        //import Excel
        importExcelItem = buildMenuItem("ASPRO_IMPORT_EXCEL", "Excel ...");
        importMenu.add(importExcelItem);
        //Scan
        scanMenu = new JMenu(Translator.translate("ASPRO_SCAN"));
        fileMenu.add(scanMenu);
        //Scan Libri
        importScanLibriItem = buildMenuItem("ASPRO_SCAN_LIBRI", "ASPRO_SCAN_LIBRI");
        scanMenu.add(importScanLibriItem);
        //Scan CST
        importScanCSTItem = buildMenuItem("ASPRO_SCAN_CST", "ASPRO_SCAN_CST");
        scanMenu.add(importScanCSTItem);

        //end Import
        //Append        
        appendMenu = new JMenu(Translator.translate("APPEND"));
        fileMenu.add(appendMenu);
        //Append aspro             
        appendAsproItem = buildMenuItem("ASPRO_APPEND_ASPRO", "ASPRO_APPEND_ASPRO");
        appendMenu.add(appendAsproItem);
        //Append Excel
        appendExcelItem = buildMenuItem("ASPRO_APPEND_EXCEL", "ASPRO_APPEND_EXCEL");
        appendMenu.add(appendExcelItem);
        //end Append
        //Export        
        exportMenu = new JMenu(Translator.translate("EXPORT"));
        fileMenu.add(exportMenu);
        //Export Aspro
        exportAsproItem = buildMenuItem("ASPRO_EXPORT_ASPRO", "ASPRO_EXPORT_ASPRO");
        exportMenu.add(exportAsproItem);

        exportExcelItem = buildMenuItem("ASPRO_EXPORT_EXCEL", "ASPRO_EXPORT_EXCEL");
        exportMenu.add(exportExcelItem);

        JSeparator sep2 = new JSeparator();
        fileMenu.add(sep2);
        //and close item
        closeItem = buildMenuItem("CLOSE_ASPRO_MENU_ITEM", "ASPRO_CLOSE");
        fileMenu.add(closeItem);
    }   

    /**
     * Construct Edit Menu
     *
     */
    public void buildEditMenu() {
        // The items are built inline rather than with buildMenuItem, but with the same effect: the
        // translated key becomes the label and the raw key becomes the name.
        editMenu = new JMenu(Translator.translate("EDIT"));
        //add Profile item
        addProfileItem = new JMenuItem(Translator.translate("ASPRO_ADD_PROFILE"));
        addProfileItem.setName("ASPRO_ADD_PROFILE");
        editMenu.add(addProfileItem);
        //delete profile item
        deleteProfileItem = new JMenuItem(Translator.translate("ASPRO_DELETE_PROFILE"));
        deleteProfileItem.setName("ASPRO_DELETE_PROFILE");
        editMenu.add(deleteProfileItem);
        //edit register item
        editRegisterItem = new JMenuItem(Translator.translate("ASPRO_EDIT_REGISTER"));
        editRegisterItem.setName("ASPRO_EDIT_REGISTER");
        editMenu.add(editRegisterItem);
        //lock && unlock item
        lockItem = new JMenuItem(Translator.translate("ASPRO_LOCK_UNLOCK"));
        lockItem.setName("ASPRO_LOCK_UNLOCK");
        editMenu.add(lockItem);
        
        //lock && unlock for all item
        lockAllItem = new JMenuItem(Translator.translate("ASPRO_LOCK_UNLOCK_ALL"));
        lockAllItem.setName("ASPRO_LOCK_UNLOCK_ALL");
        editMenu.add(lockAllItem);
        //clear line item
        clearLineItem = new JMenuItem(Translator.translate("ASPRO_CLEAR_LINE"));
        clearLineItem.setName("ASPRO_CLEAR_LINE");
        editMenu.add(clearLineItem);
        //clear column item
        clearColItem = new JMenuItem(Translator.translate("ASPRO_CLEAR_COLUMN"));
        clearColItem.setName("ASPRO_CLEAR_COLUMN");
        editMenu.add(clearColItem);
        //operations item
        operationsItem = new JMenuItem(Translator.translate("ASPRO_OPERATIONS"));
        operationsItem.setName("ASPRO_OPERATIONS");
        editMenu.add(operationsItem);
    }

    public JMenu buildViewMenu(){
    	// removeAll keeps repeated calls from stacking duplicate entries. Because the four item
    	// fields are then replaced with new objects, listeners added to the previous items stay on
    	// discarded objects, and setSensitive afterwards acts only on the new ones.
    	viewsMenu.removeAll();
        fullTableItem = new JMenuItem(Translator.translate("ASPRO_FULL_TABLE"));
        fullTableItem.setName("ASPRO_FULL_TABLE");
        viewsMenu.add(fullTableItem);
        //my profiles item
        myProfilesItem = new JMenuItem(Translator.translate("ASPRO_MY_PROFILES"));
        myProfilesItem.setName("ASPRO_MY_PROFILES");
        viewsMenu.add(myProfilesItem);

        //model Views menu
        modelViewsItem = new JMenuItem(Translator.translate("ASPRO_MODEL_VIEW"));
        modelViewsItem.setName("ASPRO_MODEL_VIEW");
        viewsMenu.add(modelViewsItem);
        //add View
        addViewsItem = new JMenuItem(Translator.translate("ASPRO_ADD_VIEW"));
        addViewsItem.setName("ASPRO_ADD_VIEW");
        viewsMenu.add(addViewsItem);
        
        // Returns the same viewsMenu instance the constructor put into the menu bar, so the caller
        // sees the refreshed contents without re-adding it.
        return viewsMenu;
    }


    /*
     * Построение кнопок добавить,удалить,редактировать регистры,
     * блокировать профили,очистить строку,очистить колонку,операции,
     * лимиты диапазона лент
     */
    public void initButtons() {
        //кнопка добавить профиль
        addProfileButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/insertRow.png")));
        // All nine buttons follow the same recipe: an icon loaded through the system class loader,
        // a translated tooltip, the shared border, a transparent background, a plain 12-point
        // font, a name and the shared mouse listener. If an image is missing, getSystemResource
        // returns null and the ImageIcon constructor fails, so construction of the whole panel
        // stops. No text is set, so the text-position calls affect layout only if text is added
        // later.
        addProfileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        addProfileButton.setHorizontalTextPosition(AbstractButton.CENTER);
        addProfileButton.setToolTipText(Translator.translate("ASPRO_ADD_PROFILE_HINT"));
        // Every button starts with the same static border object from ButtonBorderListener.
        addProfileButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        // With the content area unfilled and the button non-opaque, only the icon and border are
        // painted over the parent panel.
        addProfileButton.setContentAreaFilled(false);
        addProfileButton.setOpaque(false);
        // The first deriveFont keeps the family and drops bold or italic, and the second keeps
        // that style and sets the size to 12 points.
        addProfileButton.setFont(addProfileButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        addProfileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        addProfileButton.setHorizontalTextPosition(AbstractButton.CENTER);
        addProfileButton.setName("ASPRO_ADD_PROFILE_B");
        addProfileButton.addMouseListener(buttonBorderListener);


        //кнопка удалить профиль
        deleteProfileButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/deleteRow.png")));
        deleteProfileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        deleteProfileButton.setHorizontalTextPosition(AbstractButton.CENTER);
        deleteProfileButton.setToolTipText(Translator.translate("ASPRO_DELETE_PROFILE_HINT"));
        deleteProfileButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        deleteProfileButton.setContentAreaFilled(false);
        deleteProfileButton.setOpaque(false);
        deleteProfileButton.setFont(deleteProfileButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        deleteProfileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        deleteProfileButton.setHorizontalTextPosition(AbstractButton.CENTER);
        deleteProfileButton.setName("ASPRO_DELETE_PROFILE_B");
        deleteProfileButton.addMouseListener(buttonBorderListener);

        //кнопка редактировать регистр (колонку)
        editRegButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/insertColumn.png")));
        editRegButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        editRegButton.setHorizontalTextPosition(AbstractButton.CENTER);
        editRegButton.setToolTipText(Translator.translate("ASPRO_EDIT_REGISTER_HINT"));
        editRegButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        editRegButton.setContentAreaFilled(false);
        editRegButton.setOpaque(false);
        editRegButton.setFont(editRegButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        editRegButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        editRegButton.setHorizontalTextPosition(AbstractButton.CENTER);
        editRegButton.setName("ASPRO_EDIT_REGISTER_B");
        editRegButton.addMouseListener(buttonBorderListener);

        //lock and unlock button
        lockButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/lock.png")));
        lockButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        lockButton.setHorizontalTextPosition(AbstractButton.CENTER);
        lockButton.setToolTipText(Translator.translate("ASPRO_LOCK_UNLOCK_HINT"));
        lockButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        lockButton.setContentAreaFilled(false);
        lockButton.setOpaque(false);
        lockButton.setFont(lockButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        lockButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        lockButton.setHorizontalTextPosition(AbstractButton.CENTER);
        lockButton.setName("ASPRO_LOCK_UNLOCK_B");
        lockButton.addMouseListener(buttonBorderListener);

        //lock and unlock all button
        lockAllButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/lock_all.png")));
        lockAllButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        lockAllButton.setHorizontalTextPosition(AbstractButton.CENTER);
        lockAllButton.setToolTipText(Translator.translate("ASPRO_LOCK_UNLOCK_ALL_HINT"));
        lockAllButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        lockAllButton.setContentAreaFilled(false);
        lockAllButton.setOpaque(false);
        lockAllButton.setFont(lockAllButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        lockAllButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        lockAllButton.setHorizontalTextPosition(AbstractButton.CENTER);
        lockAllButton.setName("ASPRO_LOCK_UNLOCK_ALL_B");
        lockAllButton.addMouseListener(buttonBorderListener);

        //clear line button
        clearLineButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/clear_row.png")));
        clearLineButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        clearLineButton.setHorizontalTextPosition(AbstractButton.CENTER);
        clearLineButton.setToolTipText(Translator.translate("ASPRO_CLEAR_LINE_HINT"));
        clearLineButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        clearLineButton.setContentAreaFilled(false);
        clearLineButton.setOpaque(false);
        clearLineButton.setFont(clearLineButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        clearLineButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        clearLineButton.setHorizontalTextPosition(AbstractButton.CENTER);
        clearLineButton.setName("ASPRO_CLEAR_LINE_B");
        clearLineButton.addMouseListener(buttonBorderListener);

        //clear column button
        clearColButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/clear_cell.png")));
        clearColButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        clearColButton.setHorizontalTextPosition(AbstractButton.CENTER);
        clearColButton.setToolTipText(Translator.translate("ASPRO_CLEAR_COLUMN_HINT"));
        clearColButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        clearColButton.setContentAreaFilled(false);
        clearColButton.setOpaque(false);
        clearColButton.setFont(clearColButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        clearColButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        clearColButton.setHorizontalTextPosition(AbstractButton.CENTER);
        clearColButton.setName("ASPRO_CLEAR_COL_B");
        clearColButton.addMouseListener(buttonBorderListener);

        //operations button
        operationsButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/operations.png")));
        operationsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        operationsButton.setHorizontalTextPosition(AbstractButton.CENTER);
        operationsButton.setToolTipText(Translator.translate("ASPRO_OPERATIONS_HINT"));
        operationsButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        operationsButton.setContentAreaFilled(false);
        operationsButton.setOpaque(false);
        operationsButton.setFont(operationsButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        operationsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        operationsButton.setHorizontalTextPosition(AbstractButton.CENTER);
        operationsButton.setName("ASPRO_OPERATIONS_B");
        operationsButton.addMouseListener(buttonBorderListener);

        //лимиты диапазона лент
        tapesLimitDefButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/map16.gif")));
        // This button is built the same way as the others, but setSensitive does not manage it, as
        // noted at its field.
        tapesLimitDefButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        tapesLimitDefButton.setHorizontalTextPosition(AbstractButton.CENTER);
        tapesLimitDefButton.setToolTipText(Translator.translate("ASPRO_TAPE_DEFINITION_HINT"));
        tapesLimitDefButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
        tapesLimitDefButton.setContentAreaFilled(false);
        tapesLimitDefButton.setOpaque(false);
        tapesLimitDefButton.setFont(tapesLimitDefButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
        tapesLimitDefButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        tapesLimitDefButton.setHorizontalTextPosition(AbstractButton.CENTER);
        tapesLimitDefButton.setName("ASPRO_TAPES_LIMIT_DEF_B");
        tapesLimitDefButton.addMouseListener(buttonBorderListener);
    }

    /*
     * Построение панели кнопок и размещение меню и панели кнопок.
     */
    public void buildPanelButton() {
        // Zero horizontal and vertical gaps place the buttons edge to edge. Spacing around the row
        // comes only from the 5-pixel empty border on every side.
        panelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        panelButtons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panelButtons.add(addProfileButton);
        panelButtons.add(deleteProfileButton);
        panelButtons.add(editRegButton);
        panelButtons.add(lockButton);
        panelButtons.add(lockAllButton);
        panelButtons.add(clearLineButton);
        panelButtons.add(clearColButton);
        panelButtons.add(operationsButton);
        // The button order here fixes the left-to-right order of the toolbar.
        panelButtons.add(tapesLimitDefButton);
        // A zero minimum size means the row does not raise this panel's minimum size, even though
        // the buttons do not shrink with it.
        panelButtons.setMinimumSize(new Dimension(0, 0));

        // BorderLayout gives the NORTH component its preferred height and gives the CENTER
        // component the rest of the panel, so the button row sits directly under the menus.
        add(menuBar, BorderLayout.NORTH);
        add(panelButtons, BorderLayout.CENTER);
    }
}
