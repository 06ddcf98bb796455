/*
 * Builds the job list panel: a menu bar and a row of icon buttons stacked in a north panel, above
 * a tabbed pane of job views with its tabs at the bottom. The constructor runs
 * initProductionViewPanel, which fills the menu bar with four menus and creates the default button
 * row. Callers may then add extra buttons with buildRunButtonPanel and addViewButton, which both
 * find the row as the second child of the north panel. Menu items and buttons get names and action
 * commands here, but no action listeners; the buttons only get the shared ButtonBorderListener as
 * a mouse listener.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.utils.Translator;

/**
 * The main panel which contains the list part:
 * MenuBar,
 * Action Buttons,
 * tabbed pane of job views.
 */
public class ProductionViewGUI extends JPanel {

  /**
   * Action command strings set on the three Maspro run menu items, so one listener can tell them
   * apart through getActionCommand.
   */
  public static String EXTRACT_FROM_MODEL_ACTION = "EXTRACT_FROM_MODEL_ACTION";
  public static String EXTRACT_FROM_JOB_ACTION = "EXTRACT_FROM_JOB_ACTION";
  public static String LAUNCH_FROM_MODEL_ACTION = "LAUNCH_FROM_MODEL_ACTION";

  /**
   * Package-visible menu fields filled by the build methods; they stay null until
   * initProductionViewPanel has run.
   */
  JMenu statMenu = null;

  JMenu scriptMenu = null;

  JMenu submitMenu = null;

  JMenu masproRunMenu_;

  JMenuItem extractMasproFrModelItem_;

  JMenuItem extractMasproFrJobItem_;

  JMenuItem launchMasproModelItem_;
  /** Menu bar. */
  JMenuBar menuBar = null;

  /** Upper north panel (menu bar and button panel stacked vertically) */
  private JPanel north = null;

  /** Excel button. */
  private JButton exportExcelButton;

  /** Clear button. */
  private JButton clearFilterButton;
  
  /** Mark as lost button. */
  private JButton markAsLostButton;

  /** Last jobs button. */
  private JButton viewButton = null;

  /** Button border listener. */
  private ButtonBorderListener buttonBorderListener = new ButtonBorderListener();

  /** Alljobs view. Contains panels. */
  private JTabbedPane allViews = null;

  /**
   * Constructor.
   */
  public ProductionViewGUI() {
    initProductionViewPanel();
  }

  /**
   * Main method to init the view with default values.
   */
  public void initProductionViewPanel() {

    // menu bar
    menuBar = new JMenuBar();
    // FlowLayout with 2-pixel gaps packs the menus to the left, replacing the menu bar's default
    // layout.
    menuBar.setName("PRODUCTION_VIEW_MENUBAR");
    menuBar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    // menuBar -> Stats
    buildStatMenu();
    // menuBar -> Scripts
    buildScriptMenu();
    // menuBar -> Submit
    buildSubmitMenu();
    // menuBar -> Maspro run
    buildMasproMenu();

    // buttons
    setLayout(new BorderLayout(10, 10));
    // Index 0 of north is the menu bar and index 1 is the button row. buildRunButtonPanel and
    // addViewButton depend on that order, so adding anything before the button row would break
    // their lookup and cast.
    north = new JPanel();
    north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
    north.add(menuBar);
    JPanel panelButtons = buildPanelButton();
    north.add(panelButtons);
    add(north, BorderLayout.NORTH);

    // Tabs sit at the bottom. The pane starts empty, and no tabs are added in this class.
    allViews = new JTabbedPane();
    allViews.setTabPlacement(SwingConstants.BOTTOM);
    allViews.setName("JOB_TABBED_PANE");
    add(allViews, BorderLayout.CENTER);

  }

  /**
   * Five named items in a fixed order: exec, post, lists, Asprodesk and Utapedesk. No listeners
   * are attached to them here.
   */
  private void buildStatMenu(){
    statMenu = new JMenu(Translator.translate("STATS"));
    JMenuItem itemStatExec = new JMenuItem(Translator.translate("STATS_EXEC"));
    itemStatExec.setName("STATS_EXEC_MENU");
    JMenuItem itemStatPost = new JMenuItem(Translator.translate("STATS_POST"));
    itemStatPost.setName("STATS_POST_MENU");
    JMenuItem itemStatLists = new JMenuItem(Translator
        .translate("STATS_LIST"));
    itemStatLists.setName("STATS_LIST_MENU");
    JMenuItem itemStatAsprodesk = new JMenuItem(Translator
        .translate("STATS_ASPRODESK"));
    itemStatAsprodesk.setName("STATS_ASPRODESK_MENU");
    JMenuItem itemStatUtapesdesk = new JMenuItem(Translator
        .translate("STATS_UTAPEDESK"));
    itemStatUtapesdesk.setName("STATS_UTAPEDESK_MENU");
    statMenu.add(itemStatExec);
    statMenu.add(itemStatPost);
    statMenu.add(itemStatLists);
    statMenu.add(itemStatAsprodesk);
    statMenu.add(itemStatUtapesdesk);
    menuBar.add(statMenu);
  }

  /**
   * Created empty; no items are added to this menu in this class, and the same holds for the
   * submit menu.
   */
  private void buildScriptMenu(){
    scriptMenu = new JMenu(Translator.translate("SCRIPT"));
    scriptMenu.setName("SCRIPT_MENU");
    menuBar.add(scriptMenu);
  }

  private void buildSubmitMenu(){
    submitMenu = new JMenu(Translator.translate("SUBMIT"));
    submitMenu.setName("SUBMIT_PROD_VIEW_MENU");
    menuBar.add(submitMenu);

  }

  /**
   * Each of the three items carries a translated tooltip, a component name and one of the action
   * command constants, so a listener registered on them can dispatch on the command string.
   */
  private void buildMasproMenu(){
    masproRunMenu_ = new JMenu(Translator.translate("MASPRO_RUN"));
    masproRunMenu_.setName("MASPROC_MENU");
    extractMasproFrModelItem_
        = new JMenuItem(Translator.translate("EXTRACT_MASPRO_MODEL"));
    extractMasproFrModelItem_.setToolTipText(
        Translator.translate(
            "EXECUTE_THE_MASPRO_COMMANDS_FROM_THE_JOB_MODEL_OF_THIS_JOB"));
    extractMasproFrModelItem_.setName("EXTRACT_MASPRO_MODEL");
    extractMasproFrModelItem_.setActionCommand(EXTRACT_FROM_MODEL_ACTION);

    masproRunMenu_.add(extractMasproFrModelItem_);


    extractMasproFrJobItem_ = new JMenuItem(Translator
        .translate("EXTRACT_MASPRO_JOB"));
    extractMasproFrJobItem_.setToolTipText(
        Translator.translate("EXECUTE_THE_MASPRO_COMMANDS_FROM_THE_JOB"));
    extractMasproFrJobItem_.setName("EXTRACT_MASPRO_JOB");
    extractMasproFrJobItem_.setActionCommand(EXTRACT_FROM_JOB_ACTION);
    masproRunMenu_.add(extractMasproFrJobItem_);

    launchMasproModelItem_ = new JMenuItem(Translator.translate("LAUNCH_MASPRO_MODEL"));
    launchMasproModelItem_.setToolTipText(Translator.translate("EXECUTE_THE_MASPRO_COMMANDS_FROM_A_NEW_MASPRO_MODEL"));
    launchMasproModelItem_.setName("LAUNCH_MASPRO_MODEL");
    launchMasproModelItem_.setActionCommand(LAUNCH_FROM_MODEL_ACTION);
    masproRunMenu_.add(launchMasproModelItem_);

    menuBar.add(masproRunMenu_);
  }

  /**
   * Builds the default row of three buttons: export, clear filter and mark as lost. Each is
   * icon-only with an unfilled content area, the shared button border, a plain 12-point font and
   * the shared border listener. Icons are loaded from the system class path under images/.
   */
  private JPanel buildPanelButton() {

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    // Export excel button
    exportExcelButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/excel.png")));
    exportExcelButton.setToolTipText(Translator.translate("EXPORT_VIEW_TO_XLS_CSV_EXCEL"));
    exportExcelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    exportExcelButton.setHorizontalTextPosition(SwingConstants.CENTER);
    exportExcelButton.setName("EXPORT_EXCEL_BUTTON");
    // The first deriveFont keeps the current family and drops any bold or italic style, and the
    // second sets the size to 12 points.
    exportExcelButton.setFont(exportExcelButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
    exportExcelButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    exportExcelButton.setContentAreaFilled(false);
    exportExcelButton.setOpaque(false);
    exportExcelButton.addMouseListener(buttonBorderListener);


    // Clear filter tables button
    clearFilterButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/clearFilter.png")));
    clearFilterButton.setName("CLEAR_FILTER_BUTTON");
    clearFilterButton.setToolTipText(Translator.translate("SET_FULL_TABLE"));
    clearFilterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    clearFilterButton.setHorizontalTextPosition(SwingConstants.CENTER);
    clearFilterButton.setFont(clearFilterButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
    clearFilterButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    clearFilterButton.setContentAreaFilled(false);
    clearFilterButton.setOpaque(false);
    clearFilterButton.addMouseListener(buttonBorderListener);

    // Mark as lost selected jobs
    markAsLostButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("images/contexthelp.png")));
    markAsLostButton.setToolTipText(Translator.translate("MARK_SELECTED_JOB_AS_LOST"));
    markAsLostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    markAsLostButton.setHorizontalTextPosition(SwingConstants.CENTER);
    markAsLostButton.setName("MARK_AS_LOST");
    markAsLostButton.setFont(markAsLostButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
    markAsLostButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    markAsLostButton.setContentAreaFilled(false);
    markAsLostButton.setOpaque(false);
    markAsLostButton.addMouseListener(buttonBorderListener);
    
    // The order of these adds sets the left-to-right order of the buttons.
    buttonPanel.add(exportExcelButton);
    buttonPanel.add(clearFilterButton);
    buttonPanel.add(markAsLostButton);
 
    return buttonPanel;
  }

  /** Adds the build / run buttons at the start of the button panel. */
  public void buildRunButtonPanel() {
    // The build, build-and-run and run-last buttons share a nested FlowLayout row, so they move as
    // one block when inserted.
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton buildButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/build.png")));
    buildButton.setName("BUILD_BUTTON1");
    buildButton.setToolTipText(Translator.translate("BUILD_JOBS_FOR_SELECTION"));
    buildButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    buildButton.setContentAreaFilled(false);
    buildButton.setOpaque(false);
    buildButton.addMouseListener(buttonBorderListener);

    JButton runButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/build_run.png")));
    runButton.setName("BUILD_RUN_BUTTON1");
    runButton.setToolTipText(Translator.translate("BUILD_RUN_JOBS_FOR_SELECTION"));
    runButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    runButton.setContentAreaFilled(false);
    runButton.setOpaque(false);
    runButton.addMouseListener(buttonBorderListener);

    JButton runLastButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/run.png")));
    runLastButton.setName("RUN_LAST_BUTTON1");
    runLastButton.setToolTipText(Translator.translate("RUN_LAST_BUILD_FOR_SELECTION"));
    runLastButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    runLastButton.setContentAreaFilled(false);
    runLastButton.setOpaque(false);
    runLastButton.addMouseListener(buttonBorderListener);

    // The block goes in at index 0 of the button row, before the export button. It relies on north
    // having been built, which the constructor does first, and each further call inserts another
    // block.
    buttonPanel.add(buildButton);
    buttonPanel.add(runButton);
    buttonPanel.add(runLastButton);

    ((JPanel)north.getComponent(1)).add(buttonPanel,0);
  }

  /** Adds the last jobs button at the end of the button panel. */
  public void addViewButton() {
    // Appended at the end of the button row, after whatever is already there, so calling this
    // after buildRunButtonPanel puts it last. Each call adds another button and replaces the
    // viewButton field.
    viewButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/last_jobs.png")));
    viewButton.setName("LASTJOBS_BUTTON");
    // Stores the Integer 4 as client property "button"; nothing in this class reads it back.
    viewButton.putClientProperty("button", new Integer(4));
    viewButton.setToolTipText(Translator.translate("LAST_JOBS"));
    viewButton.setFont(viewButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
    viewButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
    viewButton.setContentAreaFilled(false);
    viewButton.setOpaque(false);
    viewButton.addMouseListener(buttonBorderListener);

    ((JPanel)north.getComponent(1)).add(viewButton);
  }
}
