package ru.telbeza.core.component.spreadsheet;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.component.spreadsheet.tablevalueformatter.TableValueFormatterMgr;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.utils.Translator;

/**
 * This class defines the API for the spread sheet implementation of the Gaia
 * platform. It must be used to create graphical objects that implement all
 * the spread sheet aspects in an application.
 * 
 * <p>
 * The SpreadSheet class is intended to be used as it is.
 * It uses the ModelManager object to get the model that properly works with the
 * View implementation.
 * 
 * <p>
 * A SpreadSheet object requires a lot of pieces in order to be created properly.
 * So, there are some elements that can be customized or that are completly free:
 * <ul>
 * <li><b>SpreadSheetConfig:</b> This is an object used to configure the SpreadSheet
 * graphical elements.</li>
 * <li><b>SpreadSheetPlugin:</b> This is an object used to create some specific functionnality
 * to the SpreadSheet implementation.</li>
 * </ul>
 * 
 */
public class SpreadSheet extends GUIComponent {

    /** The static key string for the row header option. */
    private static String ROW_HEADER_OPTION_KEY = Translator
            .translate("ROW_HEADER");

    /** The static key string for the select all data option. */
    private static String SELECT_ALL_DATA_OPTION_KEY = Translator
            .translate("SELECT_ALL_DATA");

    /** The static key string for the status bar option. */
    private static String STATUS_BAR_OPTION_KEY = Translator
            .translate("STATUS_BAR");

    /** The table. */
    private JTable table_;

    /** The visibility for the options. */
    private LinkedHashMap<String, Boolean> visibleOptions_ =
            new LinkedHashMap<String, Boolean>();

    /** The configuration for this table. */
    private SpreadSheetConfig config_;

    /** The data processing plugin manager. */
    private SpreadSheetProcessingPluginManager processPluginMgr_;

    /** The plugin manager. */
    private SpreadSheetPluginManager pluginManager_;

    /** The table mediator. */
    private ModelManagerI modelMgr_;

    /** The spread sheet accessor. */
    private SpreadSheetAccessor accessor_;

    /** The per cell value formatter manager. */
    private TableValueFormatterMgr tableValueFormatterMgr_ = new TableValueFormatterMgr();

    /** The menu builder for default table items. */
    private MenuBuilder tableMenuBuilder_;

    /** The context container used when this component is considered as a root component. */
    private SpreadSheetContext ssContext_;

    /** Enum that defined the different component position. */
    public enum ComponentPosition {

        /** Represents the north position plugin. */
        NORTH_POSITION_PLUGIN,

        /** Represents the north position tool bar. */
        NORTH_POSITION_TOOLBAR
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm) {
        // With no column or selection model given, null is passed on and JTable creates its own
        // defaults. A fresh DefaultModelManager is used for each instance.
        this(parent, dm, null, null, new DefaultModelManager());
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     * @param modelMgr ModelManagerI
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm,
            final ModelManagerI modelMgr) {
        // The caller's model manager builds the SpreadSheetTableModel, while JTable supplies the
        // default column and selection models.
        this(parent, dm, null, null, modelMgr);
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     * @param cm TableColumnModel: the column model
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm,
            final TableColumnModel cm) {
        // JTable creates a default selection model because null is passed for it.
        this(parent, dm, cm, null, new DefaultModelManager());
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     * @param cm TableColumnModel: the column model
     * @param modelMgr ModelManagerI
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm,
            final TableColumnModel cm, final ModelManagerI modelMgr) {
        this(parent, dm, cm, null, modelMgr);
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     * @param cm TableColumnModel: the column model
     * @param sm ListSelectionModel: the selection model
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm,
            final TableColumnModel cm, final ListSelectionModel sm) {
        // A new DefaultModelManager is created here, so no model manager is shared between spread
        // sheets.
        this(parent, dm, cm, sm, new DefaultModelManager());
    }

    /**
     * Instantiates a new spread sheet.
     * 
     * @param parent Container: the container
     * @param dm DynamicTableModelI: the dynamic table model
     * @param cm TableColumnModel: the column model
     * @param sm ListSelectionModel: the selection model
     * @param modelMgr ModelManagerI
     */
    public SpreadSheet(final Container parent, final DynamicTableModelI dm,
            final TableColumnModel cm, final ListSelectionModel sm, final ModelManagerI modelMgr) {

        // No model is passed to the superclass; the real model is only known once the model
        // manager has wrapped dm.
        super(parent, null, null, false);
        modelMgr_ = modelMgr;
        // The dynamic model is always wrapped by the model manager, so the table and this
        // component work on the same SpreadSheetTableModel.
        SpreadSheetTableModel model = modelMgr_.getSpreadSheetTableModel(dm);
        // table_ must exist before init(), because createSource builds the panel around this exact
        // table.
        table_ = new JTable(model, cm, sm);
        // For preventing JTable to cancel the editting on focus lost event.
        table_.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // The column model is read back from the table rather than taken from cm, since cm may be
        // null and JTable then creates its own.
        model.setColumnModel(table_.getColumnModel());
        // The model must be set before init(), because createSource reads it through getModel() to
        // obtain the row header model.
        setModel(model);
        // Every call below goes through getGUI() and casts it to SpreadSheetPanel, so it must come
        // after init().
        init();

        // The managers and config are created only after init(), so nothing reached during init()
        // may use them.
        pluginManager_ = new SpreadSheetPluginManager();
        config_ = new SpreadSheetConfig();
        processPluginMgr_ = new SpreadSheetProcessingPluginManager();
        accessor_ = new SpreadSheetAccessor(this);
        // Drag is off by default; setDragEnabled(true) turns it back on.
        setDragEnabled(false);
        setTransferHandler(new GaiaCellTransferHandler());
        // This creates ssContext_. Plugins registered after construction receive a non-null
        // context, and setParentContext relies on it.
        initMenuBuilder();
    }

    /* *************** ALL THE DIRECT GETTERS SETTERS ****************** */
    /**
     * This method sets the request auto resize mode for the table.
     * This field is used to determine how columns are resized when the table changes.
     * 
     * @param mode int: Strategy used to resize columns
     */
    public void setAutoResizeModeTable(final int mode) {
        // The tools button icon is updated together with the table mode, so both show the same
        // strategy.
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.initAutoResizeButtonIcon(mode);
        gui.getTable().setAutoResizeMode(mode);
    }

    /**
     * This method sets whether the line must be visible on horizontal direction.
     * 
     * @param bool boolean: true or false
     */
    public void setShowHorizontalLines(final boolean bool) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.getTable().setShowHorizontalLines(bool);
    }

    /**
     * This method sets whether the line must be visible on vertical direction.
     * 
     * @param bool boolean: true or false
     */
    public void setShowVerticalLines(final boolean bool) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.getTable().setShowVerticalLines(bool);
    }

    /**
     * This method sets whether the row and column selections are enable.
     * 
     * @param row if true, rows may be selected
     * @param column true if columns may be selected
     */
    public void setSelectionAllowed(final boolean row, final boolean column) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        JTable table = gui.getTable();
        table.setRowSelectionAllowed(row);
        table.setColumnSelectionAllowed(column);

    }

    /**
     * This method sets the selection model for the table to use during row and column selection.
     * Same int constants as defined in ListSelectionModel.
     * 
     * @param selectionMode int: the selection model
     */
    public void setSelectionMode(final int selectionMode) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.getTable().setSelectionMode(selectionMode);
        // The row header list gets the same mode, so row and header selections follow the same
        // rule.
        gui.getRowHeader().setSelectionMode(selectionMode);
    }

    /**
     * This method enables or disables drag functionality on the table.
     * 
     * @param dragEnabled boolean: if true then enable drag functionality,
     * if false then deactivate drag functionality.
     */
    public void setDragEnabled(final boolean dragEnabled) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.getTable().setDragEnabled(dragEnabled);
    }

    /**
     * This method associates the specified data transfer handler with this
     * component.
     * 
     * @param transferHandler TransferHandler: new data transfer handler
     */
    public void setTransferHandler(final TransferHandler transferHandler) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.getTable().setTransferHandler(transferHandler);
    }

    /**
     * This method registers a new plugin for this graphical object.
     * The plugin's graphical component is added to the view at the given position.
     * 
     * @param plugin SpreadSheetPluginI: the plugin to register
     * @param position ComponentPosition: the position component
     * @param visible boolean: the visibility
     */
    public void registerPlugin(final SpreadSheetPluginI plugin,
            final ComponentPosition position, final boolean visible) {
        // The plugin's name is used as its key both in the plugin manager and in visibleOptions_.
        // These share one map with the translated option keys, so a plugin whose name equals one
        // of those keys overwrites that option.
        pluginManager_.addPlugin(plugin);
        visibleOptions_.put(plugin.getPluginName(), visible);
        // The plugin's processing step is queued by its priority and runs on every updateView
        // through processPluginMgr_.run().
        processPluginMgr_.registerProcessing(plugin.getPriority(),
                plugin.getProcessing());
        plugin.updateSpreadSheetContextContext(ssContext_);
        // The initial visibility is applied now, and again from visibleOptions_ on each
        // revalidatePlugins.
        plugin.setPluginVisible(visible);

        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        gui.addComponent(plugin.getPluginGUI(), position);

    }

    // *********************************************************************
    // ****************** IMPLEMENTATION INTERFACE *************************
    // *********************************************************************

    /**
     * It can receive some signals from the model.
     * {@inheritDoc}
     */
    @Override
    public void update(final Observable o, final Object arg) {

        // Taking the content.
        SignalEvent e = (SignalEvent) arg;
        // arg is always cast to SignalEvent. Signal names not listed here are ignored and are not
        // forwarded to the controller.
        if (e.getName().equals("MODEL_CHANGED_SIGNAL")) {
            refreshSpreadSheet();
            ((SpreadSheetCtrl) getController()).send(e.getName(), e.getContent());
        } else if (e.getName().equals("MODIFIED_DATA_SIGNAL")) {
            // Data changes get a full updateView, which includes the processing plugins.
            // Structural signals only get a lighter refresh.
            updateView();
            ((SpreadSheetCtrl) getController()).send(e.getName(), e.getContent());
        } else if (e.getName().equals("INSERT_COLUMN_SIGNAL")) {
            refreshSpreadSheet();
            ((SpreadSheetCtrl) getController()).send(e.getName(), e.getContent());
        } else if (e.getName().equals("REMOVE_COLUMN_SIGNAL")) {
            refreshSpreadSheet();
            ((SpreadSheetCtrl) getController()).send(e.getName(), e.getContent());
        }

    }

    /* *************** INFORMATION ACCESSOR **************************** */
    /**
     * Returns the table model. It accesses the dynamic data.
     * 
     * @return SpreadSheetTableModel the table model
     */
    public final SpreadSheetTableModel getTableModel() {
        // This cast holds because the constructor and updateModel only ever set a
        // SpreadSheetTableModel.
        return (SpreadSheetTableModel) getModel();
    }

    /**
     * Returns the configuration that allows to access the customization
     * information for this table.
     * 
     * @return SpreadSheetConfig the spread sheet configuration
     */
    public final SpreadSheetConfig getConfig() {
        return config_;
    }

    /**
     * Sets valueFormatter as the per class value formatter for columns with the specified
     * class.
     * 
     * @param type Class: class type key for the registry
     * @param valueFormatter TableValueFormatterI: A TableValueFormatterI to register for the given class.
     */
    public void setValueFormatter(final Class type, final TableValueFormatterI valueFormatter) {
        tableValueFormatterMgr_.registerClassValueFormatter(type, valueFormatter);
    }

    /**
     * Accessor to the data processing plugin manager.
     * 
     * @return the processing plugin manager
     */
    protected SpreadSheetProcessingPluginManager getProcessingPluginManager() {
        return processPluginMgr_;
    }

    /**
     * Accessor to the SpreadSheetPluginManager.
     * @return the SpreadSheetPluginManager
     */
    protected SpreadSheetPluginManager getPluginManager() {
        return pluginManager_;
    }

    /**
     * Updates the DynamicModel for this SpreadSheet.
     * This method is used when we already instantiated a SpreadSheet and
     * we want to update its DynamicModel.
     * Sets the table model and updates every attribute depending on the table model.
     * It updates also pluginManager, controller, and more specific things (as row headers...).
     * 
     * @param newModel DynamicTableModelI: the new DynamicModel
     */
    public void updateModel(final DynamicTableModelI newModel) {

        // Model
        SpreadSheetTableModel model = modelMgr_.getSpreadSheetTableModel(newModel);

        // Table
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        // The table is taken from the panel, so the new model replaces the old one in the table
        // the user sees.
        JTable table = gui.getTable();
        // setModel can rebuild the table's columns, so the column model is handed to the new model
        // only afterwards.
        table.setModel(model);
        model.setColumnModel(table.getColumnModel());

        // We need to update table properties (effects, renderers, editors...).
        model.initTableColumnProperties();

        // Row header
        JList rowHeader = gui.getRowHeader();
        // The row header has to follow the new model, or it would keep the old row count and
        // labels.
        rowHeader.setModel(model.getRowHeaderModel());

        // Saving modifications
        setModel(model);
        // Plugins receive the same model instance that this component now holds.
        pluginManager_.updateModel(model);
        // Controller
        getController().checkEnable();

        // Refreshing table.
        model.fireTableModelChanged();

    }

    // *******************************************************************
    // ****************** DELEGATE METHOD ********************************
    // *******************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    protected ControllerI createDefaultController() {
        return new SpreadSheetCtrl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component createSource(final Object parent) {
        // table_ and the model must both be set before this runs; the constructor ensures that
        // order.
        return new SpreadSheetPanel(table_,
                ((SpreadSheetTableModel) getModel()).getRowHeaderModel());
    }

    /**
     * This method does absolutely nothing.
     * {@inheritDoc}
     */
    @Override
    protected void createSubComponent() {}

    /**
     * This method does absolutely nothing.
     * {@inheritDoc}
     */
    @Override
    protected ModelI createModel() {
        // The model is supplied by the constructor through setModel, not created here.
        return null;
    }

    /**
     * Returns the visibleOptions_ attribute.
     * @return the visibility for the options
     */
    protected final HashMap<String, Boolean> getVisibleOptions() {
        // This returns the live map, so changes made by callers take effect at the next
        // revalidateOptions.
        return visibleOptions_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateView() {

        // Getting the configuration.
        SpreadSheetConfig spreadSheetConfig = config_;

        // Storing the correct options for revalidation.
        if (spreadSheetConfig.isRowHeaderOption()) {
            // Options are only ever switched on here. An option cleared in the config stays
            // visible until its entry is changed in visibleOptions_.
            visibleOptions_.put(ROW_HEADER_OPTION_KEY, Boolean.TRUE);
        }
        if (spreadSheetConfig.isSelectAllDataButtonOption()) {
            visibleOptions_.put(SELECT_ALL_DATA_OPTION_KEY, Boolean.TRUE);
        }
        if (spreadSheetConfig.isStatusBarOption()) {
            visibleOptions_.put(STATUS_BAR_OPTION_KEY, Boolean.TRUE);
        }

        // Options are revalidated before plugins, and both happen before processing and repaint,
        // so the repaint shows the final layout.
        revalidateOptions();
        revalidatePlugins();
        // If the table column property are undefined, we initialize them.
        if (getTableModel().getTableColumnProperties().isEmpty()) {
            // Column properties are filled only when empty, so ones already set up, for example by
            // updateModel, are not reset.
            getTableModel().initTableColumnProperties();
        }
        
        // Apply all the formatting that should be done through data processing.
        processPluginMgr_.run();

        // This repaint follows processPluginMgr_.run() so that the formatting applied there is
        // shown.
        getGUI().repaint();

        // Updating the status bar.
        accessor_.updateStatusBarInfos();
    }

    /**
     * This method revalidate the options specified.
     */
    protected void revalidateOptions() {

        // Getting the gui.
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();

        // While no option or plugin has been stored, the row header, select-all button and status
        // bar keep their current visibility. Only the tool buttons below are always applied.
        if (!visibleOptions_.isEmpty()) {

            // Updating the row header.
            boolean rowHeader;

            // A missing key counts as false. This is why the null check comes before unboxing.
            Boolean rowH = visibleOptions_.get(ROW_HEADER_OPTION_KEY);
            if (rowH != null && rowH) {
                gui.getRowHeader().setVisible(true);
                rowHeader = true;
            } else {
                gui.getRowHeader().setVisible(false);
                rowHeader = false;
            }

            // Updating the selection button
            boolean select;
            Boolean sel = visibleOptions_.get(SELECT_ALL_DATA_OPTION_KEY);
            if (sel != null && sel) {
                gui.getSelectAllButton().setVisible(true);
                select = true;
            } else {
                gui.getSelectAllButton().setVisible(false);
                select = false;
            }

            // The scroll pane keeps the row header view as long as either the row header or the
            // select-all button is on. It is removed only when both are off.
            if (rowHeader || select) {
                gui.getScrollPane().setRowHeaderView(gui.getRowHeader());
            } else {
                gui.getScrollPane().setRowHeaderView(null);
            }

            // Updating the status bar.
            Boolean statusBar = visibleOptions_.get(STATUS_BAR_OPTION_KEY);
            if (statusBar != null && statusBar) {
                gui.setStatusBarVisible(true);
            } else {
                gui.setStatusBarVisible(false);
            }
        }

        // Configuring Tools button and menu.
        gui.getHelpButton().setVisible(config_.isHelpButton());
        // The tool buttons always follow config_, whatever visibleOptions_ holds.
        gui.getRendererButton().setVisible(config_.isRendererButton());
        gui.getAutoResizeButton().setVisible(config_.isResizeButton());
        gui.getVisibleColumnButton().setVisible(config_.isVisibleColumnButton());
        gui.withButtonBorder(config_.isWithButtonBorder());

    }

    /**
     * This method revalidate the plugins.
     */
    protected void revalidatePlugins() {

        // Each visibility is looked up by plugin name. It is only present for plugins added
        // through registerPlugin, which stores it under that same name.
        if (!pluginManager_.isEmpty()) {
            Iterator<String> it = pluginManager_.pluginNameIterator();
            while (it.hasNext()) {
                String key = it.next();
                Boolean visibility = visibleOptions_.get(key);
                pluginManager_.getPlugin(key).setPluginVisible(visibility);
            }
        }
    }

    /**
     * This method refresh the spread sheet.
     */
    protected void refreshSpreadSheet() {
        // Status bar figures are updated before repainting so that the repaint shows them. The row
        // header is repainted and revalidated separately from the table.
        accessor_.updateStatusBarInfos();
        getGUI().repaint();
        ((SpreadSheetPanel) getGUI()).getTable().revalidate();
        ((SpreadSheetPanel) getGUI()).getRowHeader().repaint();
        ((SpreadSheetPanel) getGUI()).getRowHeader().revalidate();
    }

    /**
     * Accessor to the spread sheet UI accessor.
     * 
     * @return the SpreadSheetUIAccessorI
     */
    public SpreadSheetUIAccessorI getAccessor() {
        return accessor_;
    }

    // **********************************************************************
    // ****************** CONTEXT METHOD ************************************
    // **********************************************************************
    /**
     * Return the value formatter manager.
     * @return an instance of TableValueFormatterMgr
     */
    TableValueFormatterMgr getTableValueFormatterMgr() {
        return tableValueFormatterMgr_;
    }

    /**
     * Return the menuBuilder used for the default menu's entries.
     * The menuBuilder entries list can also be customized.
     * @return the default table menuBuilder
     */
    protected MenuBuilder getTableMenuBuilder() {
        return tableMenuBuilder_;
    }

    /**
     * Return the context of the spreadsheet, which is a root context for spreadsheet's specific properties.
     * 
     * @return the spreadsheet context
     */
    public ContextI getSpreadSheetContext() {
        return ssContext_;
    }

    /**
     * Set the spreadsheet's context parent. Must never be null.
     * @param parentContext the parent context.
     */
    public void setParentContext(final ContextI parentContext) {
        // ssContext_ is created in the constructor, so this can be called at any time after
        // construction.
        ssContext_.setParentContext(parentContext);
    }

    /**
     * Instantiates the table's menu builder with an empty entry builder list
     * and creates the spreadsheet context.
     */
    private void initMenuBuilder() {
        tableMenuBuilder_ = new MenuBuilder();
        // The entry list starts empty, so the default menu has no items until callers add builders
        // through getTableMenuBuilder.
        tableMenuBuilder_.setEntryBuilders(new ArrayList<>());
        ssContext_ = new SpreadSheetContext();
        // The context keeps a reference back to this spread sheet, so it can give access to the
        // spread sheet's own properties.
        ssContext_.setSpreadSheet(this);
    }

    /**
     * Dispose the component and its children. {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Disposing all plugins.
        Iterator<String> itPN = pluginManager_.pluginNameIterator();
        // Plugins are disposed before super.dispose(), while the panel that holds their components
        // still exists.
        while (itPN.hasNext()) {
            pluginManager_.getPlugin(itPN.next()).dispose();
        }
        // Disposing the spreadsheet.
        super.dispose();
    }
}
