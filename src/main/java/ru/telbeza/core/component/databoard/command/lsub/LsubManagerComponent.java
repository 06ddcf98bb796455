/*
 * Shows the user's custom commands in an editable spreadsheet and writes the edits back to an
 * LsubParamMgr. The inner table model turns the manager's map (class key to list of LsubParam)
 * into two parallel row lists and also keeps a snapshot of copies taken at load time. Edits made
 * through the model raise signals that update turns into a warning dialog or passes on as
 * MODIFICATIONS_LSUB_SIGNAL to listeners added with connectModifiedLsubParams. dumpLsubParams
 * writes the current rows back into the manager's map and saves them, while dumpStartedLsubParams
 * puts the snapshot back without saving. DefaultCtrl connects the toolbar and popup actions for
 * choosing the default command and importing commands, and the default row is highlighted with
 * style_.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam.CommandOwnerType;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPanel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.tabletoolbar.TableToolbar;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Component for user custom commands manager.
 */
public class LsubManagerComponent extends GUIComponent {

    /**
     * Built in createSource and set to null in dispose, so every method that uses it must run
     * between those two calls.
     */
    private SpreadSheet spreadSheet_;
    /**
     * Source and destination of all data: the model reads its map in initModel, and both dump
     * methods refill that same map.
     */
    private LsubParamMgr lsubParamMgr_;
    /**
     * This button and defaultLsubMenuItem_ both call DefaultCtrl.doSetDefaultLsub, and
     * importLsubButton_ calls doImportLsub.
     */
    private JButton defaultLsubButton_;
    private JButton importLsubButton_;
    private JMenuItem defaultLsubMenuItem_;

    /**
     * Left-aligned, light blue row style that marks the default command; it is reapplied after
     * every model change and every change of default.
     */
    private Style style_;

    /**
     * The banner's click handler compares the current subtitle with this same String instance to
     * decide which text to show next.
     */
    final String IN_THIS_TABLE_U_MANAGE_YOUR_CUSTOM_COMMANDS = Translator
            .translate("IN_THIS_TABLE_U_MANAGE_YOUR_CUSTOM_COMMANDS");

    /**
     * Modifications for {@link LsubParam parameters list}.
     */
    public static final String MODIFICATIONS_LSUB_SIGNAL = "MODIFICATIONS_LSUB_SIGNAL";

    /**
     * No modification is allowed, when the user is not in shared mode and delete the
     * selection concerning a admin command.
     */
    public static final String NO_ALLOWED_MODIF_SIGNAL = "NO_ALLOWED_MODIF_SIGNAL";

    /**
     * Static counter shared by every instance, used to give inserted rows the labels "command1",
     * "command2" and so on; it is never reset, so numbering carries on across components and model
     * reloads.
     */
    private static int COUNT = 1;

    public LsubManagerComponent( Container parent, LsubParamMgr lsubParamMgr ) {
        super(parent, false);
        // Must be assigned before the table model is constructed, because the model's constructor
        // calls initModel, which reads lsubParamMgr_ from this outer instance.
        lsubParamMgr_ = lsubParamMgr;

        LsubParametersTableModel model = new LsubParametersTableModel();
        // The model is set here, before init, because createSource casts getModel() to
        // LsubParametersTableModel; createModel returns null and plays no part.
        setModel(model);

        // Style of default lsub row
        style_ = new Style();
        style_.setStyleProperty(Translator.translate("Horizontal alignment"), Style.AlignmentProperties.Left);
        style_.setStyleProperty(Translator.translate("Background cell color"), new Color(157, 192, 204));
        init();

        // Init row styles
        int defaultCmdRow = model.getRowDefaultLsub();
        // getRowDefaultLsub returns -1 when there is no default or it is not in the rows; the
        // model index is converted to a view index because the Sort plugin can reorder rows.
        if ( defaultCmdRow >= 0 ) {
            SpreadSheetTableModel tableModel = spreadSheet_.getTableModel();
            tableModel.setRowStyle(style_, tableModel.convertRowModelIndexToView(defaultCmdRow) );
        }
    }

    /**
     * The returned Connection ties the listener to MODIFICATIONS_LSUB_SIGNAL, which update
     * re-sends through the controller.
     */
    public Connection connectModifiedLsubParams( SignalListener listener ) {
        return ((DefaultCtrl) getController()).addConnection(listener, "signalPerformed",
                MODIFICATIONS_LSUB_SIGNAL, SignalEvent.class);
    }

    /**
     * Restores in memory the parameters as they were when the model was initialized.
     * Warning : The parameters are not saved!
     *
     * @see ru.telbeza.core.component.databoard.command.lsub.LsubParam
     * @see ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr#getParameters()
     */
    public void dumpStartedLsubParams() {
        // Rebuilds the manager's map from the snapshot lists: for example, started classes [A, B,
        // A] with params p1, p2, p3 give {A: [p1, p3], B: [p2]}. The map is cleared and refilled
        // in place rather than replaced, so the table's current rows are left unchanged.
        LsubParametersTableModel dataModel = (LsubParametersTableModel) getModel();
        List<LsubParam> paramList = dataModel.getStartedParamList();
        List<String> classList = dataModel.getStartedClassList();
        Map<String, List<LsubParam>> lsubParams = lsubParamMgr_.getParameters();
        lsubParams.clear();
        int count = paramList.size();
        for ( int i = 0; i < count; i++ ) {
            String classKey = classList.get(i);
            List<LsubParam> pList = lsubParams.get(classKey);
            if ( pList == null ) {
                pList = new ArrayList<>();
                lsubParams.put(classKey, pList);
            }
            pList.add(paramList.get(i));
        }
    }

    /**
     * Dumps the current parameters of the model into the parameter manager and saves them.
     */
    public void dumpLsubParams() {
        // Same grouping as dumpStartedLsubParams, but it uses the live row lists, so the manager
        // then holds the same LsubParam instances the table shows, and later cell edits change
        // those objects too.
        LsubParametersTableModel dataModel = (LsubParametersTableModel) getModel();
        List<LsubParam> paramList = dataModel.getParamList();
        List<String> classList = dataModel.getClassList();
        Map<String, List<LsubParam>> lsubParams = lsubParamMgr_.getParameters();
        lsubParams.clear();
        int count = paramList.size();
        for ( int i = 0; i < count; i++ ) {
            String classKey = classList.get(i);
            List<LsubParam> pList = lsubParams.get(classKey);
            if ( pList == null ) {
                pList = new ArrayList<>();
                lsubParams.put(classKey, pList);
            }
            pList.add(paramList.get(i));
        }

        // immediately save the parameters
        Status dumpStatus = lsubParamMgr_.dump();

        //If dumpStatus has failed, we display an error message.
        if ( dumpStatus.hasFailed() ) {
            JOptionPane.showMessageDialog(getGUI(), ComponentBuilder.buildMessageBox(dumpStatus),
                    Translator.translate("FAILED_TO_SAVE_YOUR_SETTINGS"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /* (non-Javadoc)
     *
    * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
    */
    public void update( Observable o, Object arg ) {
        // when warning signal, send only a warning message to the user, all tests are in
        // the table model
        if ( ((SignalEvent) arg).getName().equals(NO_ALLOWED_MODIF_SIGNAL) ) {
            // A delete in which no row could be removed only produces this warning; no
            // modification signal is passed on.
            JOptionPane.showMessageDialog(getParentGUI(), Translator.translate("U_CAN_NOT_DELETE_THE_SELECTION"),
                    Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
        } else {
            ((DefaultCtrl) getController()).send(MODIFICATIONS_LSUB_SIGNAL, null);
        }
    }

    
    protected ControllerI createDefaultController() {
        return new DefaultCtrl();
    }

    
    /**
     * The model comes from the constructor's setModel call, not from this method.
     */
    protected ModelI createModel() {
        return null;
    }

    /* (non-Javadoc)
     *
    * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
    */
    protected Component createSource( Object parent ) {
        spreadSheet_ = new SpreadSheet(getParentGUI(), (LsubParametersTableModel) getModel());
        spreadSheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // With single-interval selection, deleteRowsAt and doSetDefaultLsub only ever see one
        // contiguous block of selected rows.
        spreadSheet_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        TableStyle style = new TableStyle();
        style.setStyleProperty(Translator.translate("Horizontal alignment"), Style.AlignmentProperties.Left);
        spreadSheet_.getAccessor().getRenderable().setTableStyle(style);
        spreadSheet_.setVisible(true);

        spreadSheet_.registerPlugin(new Sort((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(),
                spreadSheet_.getAccessor()), SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, false);
        spreadSheet_.registerPlugin(new StandardToolbar((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(),
                spreadSheet_.getAccessor()), SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);

        // Generic table toolbar
        TableToolbar tableToolbar =
                new TableToolbar((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(), spreadSheet_
                        .getAccessor());
        // The model always has four fixed columns and ignores column inserts and deletes, so those
        // toolbar actions are turned off.
        tableToolbar.getConfig().setDeleteColumn(false);
        tableToolbar.getConfig().setInsertColumn(false);

        spreadSheet_.registerPlugin(tableToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);

        // Add specific buttons to set command as default and to import commands.
        JToolBar tool = new JToolBar();
        tool.setFloatable(false);
        tool.setAlignmentX(Component.LEFT_ALIGNMENT);

        defaultLsubButton_ = new JButton(Translator.translate("SET_AS_DEFAULT_COMMAND"));
        defaultLsubButton_.setToolTipText(Translator.translate("SET_AS_DEFAULT_COMMAND_TOOLTIP"));
        tool.add(defaultLsubButton_);

        importLsubButton_ = new JButton(Translator.translate("IMPORT"));
        importLsubButton_.setToolTipText(Translator.translate("IMPORT_PARAMETERS_JOB_MANAGER"));
        tool.add(importLsubButton_);

        ((SpreadSheetPanel) spreadSheet_.getGUI()).addComponent(tool, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR);

        // Add command to popup.
        defaultLsubMenuItem_ = new JMenuItem(Translator.translate("SET_AS_DEFAULT_COMMAND"));
        defaultLsubMenuItem_.setToolTipText(Translator.translate("SET_AS_DEFAULT_COMMAND_TOOLTIP"));
        // The popup item does the same thing as defaultLsubButton_ and is wired to it in
        // DefaultCtrl.initActions.
        spreadSheet_.getAccessor().getRowHeaderPopup().add(defaultLsubMenuItem_);

        // Update row styles when model change
        spreadSheet_.getAccessor().connectModelChangedListener(new SignalListener() {

            // Inserts, deletes and sorting move rows, so every row style is cleared first and only
            // the default row, looked up again by model index, is restyled; otherwise the
            // highlight would stay on whatever row now sits at the old position.
            public void signalPerformed( SignalEvent ev ) {
                SpreadSheetTableModel tableModel = spreadSheet_.getTableModel();
                tableModel.clearRowStyles();
                int defaultCmdRow = ((LsubParametersTableModel) getModel()).getRowDefaultLsub();
                if ( defaultCmdRow >= 0 ) {
                    tableModel.setRowStyle(style_, tableModel.convertRowModelIndexToView(defaultCmdRow));
                }
                ((SpreadSheetPanel) spreadSheet_.getGUI()).repaint();
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(spreadSheet_.getGUI(), BorderLayout.CENTER);
        final BannerPanel banner = new BannerPanel(Translator.translate("COMMANDS_MANAGER"),
                IN_THIS_TABLE_U_MANAGE_YOUR_CUSTOM_COMMANDS);
        banner.setBackground(Color.WHITE);
        banner.setForeground(Color.DARK_GRAY);

        banner.getSubtitleLabel().addMouseListener(new MouseAdapter() {

            // Toggle between the subtitle and the quick help hint
            public void mouseClicked( MouseEvent e ) {
                // This is a reference comparison against the field, so it matches only while the
                // banner holds that exact instance.
                if ( banner.getSubtitle() == IN_THIS_TABLE_U_MANAGE_YOUR_CUSTOM_COMMANDS ) {
                    banner.setSubtitle("[ ... " + Translator.translate("CLICK_FOR_QUICK_HELP_TEXT") + " ... ]");
                } else {
                    banner.setSubtitle(IN_THIS_TABLE_U_MANAGE_YOUR_CUSTOM_COMMANDS);
                }

            }
        });

        panel.add(banner, BorderLayout.NORTH);

        return panel;
    }

    protected void createSubComponent() {

    }


    /**
     * Return the command list (labels, command and owner type) from the view model.
     *
     * @return command list.
     */
    protected List<LsubParam> getCommandList() {
        // Returns the model's live list, not a copy, so changes made by a caller show up in the
        // table.
        return ((LsubParametersTableModel) getModel()).getParamList();
    }

    
    public void dispose() {
        // The spreadsheet is disposed before the superclass; afterwards spreadSheet_ is null, and
        // any method that uses it would fail.
        spreadSheet_.dispose();
        spreadSheet_ = null;
        super.dispose();
    }

    protected void importJobmgrParameters( Map<String, List<LsubParam>> selection ) {
        LsubParametersTableModel model = (LsubParametersTableModel) getModel();
        // Imported rows are added at the end without sorting, and the table is refreshed by hand
        // because the model keeps no TableModelListeners.
        model.addAll(selection);
        spreadSheet_.getTableModel().fireTableDataChanged();
    }

    
    public void showView() {
        // The view still opens when writing is disabled; the user is only warned that their
        // changes will not be saved.
        if ( !lsubParamMgr_.isWriteEnabled() ) {
            JOptionPane.showMessageDialog(getParentGUI(), ComponentBuilder.buildMessageBox(Translator
                            .translate("YOUR_COMMAND_SETTINGS_LOCKED_AND_WILL_NOT_SAVED"),
                            Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
                    Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
        }
        super.showView();
    }

    /**
     * Reinitializes the table model from the parameter manager.
    */
    public void initModel() {
        // Discards every unsaved edit and takes a new snapshot, so dumpStartedLsubParams will
        // afterwards restore this reloaded state.
        LsubParametersTableModel model = (LsubParametersTableModel) getModel();
        model.initModel();
        spreadSheet_.getTableModel().fireTableDataChanged();
    }


    public static class DefaultCtrl extends GUIController {

        /**
         * Reads the view's components directly, so createSource must already have built them;
         * otherwise null targets would be registered.
         */
        protected void initActions() {
            LsubManagerComponent view = (LsubManagerComponent) getView();
            addTargetAction(this, "doSetDefaultLsub", view.defaultLsubButton_);
            addTargetAction(this, "doSetDefaultLsub", view.defaultLsubMenuItem_);
            addTargetAction(this, "doImportLsub", view.importLsubButton_);
        }

        public void doSetDefaultLsub( ActionEvent e ) {
            LsubManagerComponent view = (LsubManagerComponent) getView();
            SpreadSheetUIAccessorI accessor = view.spreadSheet_.getAccessor();
            int[] rows = accessor.getSelectedRows();

            // Both no selection and a selection of several rows are refused, because exactly one
            // command can be the default.
            if ( rows.length != 1 ) {
                JOptionPane.showMessageDialog(view.getGUI(), Translator
                        .translate("SELECT_A_ROW_TO_SET_THE_COMMAND_AS_DEFAULT"), Translator
                        .translate("CAN_NOT_SET_AS_DEFAULT"), JOptionPane.ERROR_MESSAGE);
            } else {
                SpreadSheetTableModel tableModel = view.spreadSheet_.getTableModel();
                LsubParametersTableModel dataModel = (LsubParametersTableModel) view.spreadSheet_.getTableModel()
                        .getDataModel();
                // The selected row index is used directly as a position in the model's parameter
                // list.
                view.lsubParamMgr_.setDefaultLsub(dataModel.getParamList().get(rows[0]));

                // Update new row styles
                tableModel.clearRowStyles();
                // Assumes getRowDefaultLsub finds the new default; the styles are rebuilt the same
                // way the model-change listener rebuilds them.
                tableModel.setRowStyle(view.style_, tableModel.convertRowModelIndexToView(dataModel.getRowDefaultLsub()));
                ((SpreadSheetPanel) view.spreadSheet_.getGUI()).repaint();
            }
        }

        public void doImportLsub( ActionEvent e ) {
            // The dialog is parented to the window that contains this component's panel.
            final ImportLsubParamsFromJobmgr importer =
                    new ImportLsubParamsFromJobmgr(((JPanel) getGUI()).getTopLevelAncestor());

            importer.connectOkSignalTo(new SignalListener() {

                public void signalPerformed( SignalEvent ev ) {
                    LsubManagerComponent view = (LsubManagerComponent) getView();
                    // Imported commands get an owner type by this rule: Admin in shared mode,
                    // otherwise Project if project writing is enabled, otherwise User.
                    // insertRowsAt uses the same rule.
                    boolean mode = view.lsubParamMgr_.isSharedMode();
                    LsubParam.CommandOwnerType ownerType = LsubParam.CommandOwnerType.User;
                    if ( mode ) {
                        ownerType = LsubParam.CommandOwnerType.Admin;
                    } else if ( view.lsubParamMgr_.isProjectWriteEnable() ) {
                        ownerType = LsubParam.CommandOwnerType.Project;
                    }
                    Map<String, List<LsubParam>> selection = importer.getSelectedParameters(ownerType);
                    // The selection is added to the table but not saved; saving still requires
                    // dumpLsubParams.
                    view.importJobmgrParameters(selection);

                }
            });

            // The OK listener is connected before the dialog opens, so confirming the dialog runs
            // the import.
            importer.showImportDialog();
        }
    }

    /**
     *  Table model for representing commands using a JTable.
     */
    private class LsubParametersTableModel extends Model implements DynamicTableModelI {

        /**
         * paramList_ and classList_ are parallel lists: index i of classList_ holds the class key
         * of row i, and every change updates both lists at the same index so their sizes stay
         * equal.
         */
        private List<LsubParam> paramList_ = new ArrayList<>();
        private List<String> classList_ = new ArrayList<>();
        /**
         * Snapshot taken at load time that holds copies of the parameters, so edits to the live
         * rows leave it unchanged.
         */
        private List<LsubParam> paramListStarted_ = new ArrayList<>();
        private List<String> classListStarted_ = new ArrayList<>();

        public LsubParametersTableModel() {
            initModel();
        }

        public void initModel() {
            paramList_.clear();
            classList_.clear();
            paramListStarted_.clear();
            classListStarted_.clear();

            LsubParam p;
            List<LsubParam> pL;
            Map<String,List<LsubParam>> lsubParams = lsubParamMgr_.getParameters();
            // When the manager has no map, all four lists stay empty and the table shows no rows.
            if ( lsubParams != null ) {
                for ( String key : lsubParams.keySet() ) {
                    pL = lsubParams.get(key);
                    // Sorts the manager's own lists in place by LsubParam's natural order; rows
                    // end up grouped by class key, with the groups in keySet order.
                    Collections.sort(pL);
                    for ( Iterator<LsubParam> iter1 = pL.iterator(); iter1.hasNext(); ) {
                        p = iter1.next();
                        classList_.add(key);
                        paramList_.add(p);
                        classListStarted_.add(key);
                        // A new LsubParam is built from label, command and owner type so the
                        // snapshot does not share objects with the live rows.
                        paramListStarted_
                                .add(new LsubParam(p.getLabel(), p.getParam(), p.getOwnerType()));
                    }
                }
            }
        }

        public List<LsubParam> getParamList() {
            return paramList_;
        }

        public List<String> getClassList() {
            return classList_;
        }

        public List<LsubParam> getStartedParamList() {
            return paramListStarted_;
        }

        public List<String> getStartedClassList() {
            return classListStarted_;
        }

        public int getRowDefaultLsub() {
            // indexOf finds the default by equals among the live rows and gives -1 when it is
            // absent or no default is set.
            return lsubParamMgr_.getDefaultLsub() != null ? paramList_.indexOf(lsubParamMgr_.getDefaultLsub()) : -1;
        }

        /**
         * {@inheritDoc}
         * 
         * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#insertRowsAt(int, int)
         *
         */
        public void insertRowsAt( int index, int nbRows ) {
            // insertion of a command: it is necessary to take into account the
            // sorting by class and the relative index of the insertion.
            String prevClass;

            // New rows take the class of the row just before the insertion point, or of row 0 when
            // inserting at the top, so they join that class group. Example: classes [A, A, B],
            // index 2, two rows gives [A, A, A, A, B]. An empty model gives them the class "".
            if ( classList_ != null && classList_.size() > 0 ) {
                if ( index == 0 ) {
                    prevClass = classList_.get(0);
                } else {
                    prevClass = classList_.get(index - 1);
                }
            } else {
                prevClass = "";
            }
            boolean sharedMode = lsubParamMgr_.isSharedMode();
            CommandOwnerType ownerType = CommandOwnerType.User;
            if ( sharedMode ) {
                ownerType = CommandOwnerType.Admin;
            } else if ( lsubParamMgr_.isProjectWriteEnable() ) {
                ownerType = CommandOwnerType.Project;
            }
            for ( int i = 0; i < nbRows; i++ ) {
                classList_.add(index + i, prevClass);
                // The label takes the shared COUNT value, and the command text starts out empty.
                LsubParam param = new LsubParam("command" + COUNT, "", ownerType);
                paramList_.add(index + i, param);
                COUNT++;
            }
            notify(MODIFICATIONS_LSUB_SIGNAL);
        }

        
        public int insertColumnsAt( int index, int nbColumns, Class type ) {
            // Columns are fixed at four, so nothing is inserted and 0 is returned.
            return 0;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#deleteRowsAt(int[])
         */
        public void deleteRowsAt( int[] index ) {
            // admin commands can only be deleted in shared mode.
            int[] rows = index.clone();
            Arrays.sort(rows);
            boolean delete = false;
            boolean sharedMode = lsubParamMgr_.isSharedMode();

            // Rows are removed from the highest index down so lower indexes stay valid. Example:
            // for rows [1, 3], row 3 is removed first, and row 1 is still the same row when it is
            // removed.
            for ( int i = rows.length - 1; i >= 0; i-- ) {
                int row = rows[i];

                if ( sharedMode ) {
                    // every command may be deleted in shared mode.
                } else if ( getValueAt(row, 3).equals(CommandOwnerType.Admin) ) {
                    continue;
                }
                paramList_.remove(row);
                classList_.remove(row);
                delete = true;
            }

            // A partial delete sends only the modification signal; the warning signal is sent only
            // when nothing was removed, which also happens when the array is empty.
            if ( delete ) {
                notify(MODIFICATIONS_LSUB_SIGNAL);
            } else {
                notify(NO_ALLOWED_MODIF_SIGNAL);
            }
        }

        
        public void deleteColumnsAt( int[] index ) throws DataAccessException {
            //not used
        }

        
        /**
         * No column is read-only as a whole; permissions are decided per cell in isCellEditable.
         */
        public boolean isReadOnlyColumn( int indexCol ) {
            return false;
        }

        
        public void changeColumnName( int columnIndex, String newColumnName ) {
            // not used
        }

        
        public boolean isOneColumnReadOnly() {
            return false;
        }

        
        public int getRowCount() {
            return paramList_.size();
        }

        
        public int getColumnCount() {
            // Columns are class, name, command and owner type, in that order, matching getValueAt
            // and setValue.
            return 4;
        }

        
        public String getColumnName( int columnIndex ) {
            if ( columnIndex == 0 ) {
                return Translator.translate("CLASS");
            } else if ( columnIndex == 1 ) {
                return Translator.translate("NAME");
            } else if ( columnIndex == 2 ) {
                return Translator.translate("COMMAND");
            } else {
                return Translator.translate("OWNER_TYPE");
            }
        }

        
        public Class<?> getColumnClass( int columnIndex ) {
            // The owner column reports the enum type, and every other column reports String.
            if ( columnIndex == 3 ) { return CommandOwnerType.class; }
            return String.class;
        }

        
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            // An Admin row's owner column is read-only in every mode; its other columns are
            // editable only in shared mode. Example: an Admin row in shared mode is editable in
            // column 1 but not in column 3.
            if ( columnIndex == 3 ) {
                CommandOwnerType ownerType = (CommandOwnerType) getValueAt(rowIndex, 3);
                if ( ownerType.equals(CommandOwnerType.Admin) ) { return false; }
            }

            boolean sharedMode = lsubParamMgr_.isSharedMode();
            if ( !sharedMode ) {
                CommandOwnerType ownerType = (CommandOwnerType) getValueAt(rowIndex, 3);
                if ( ownerType.equals(CommandOwnerType.Admin) ) { return false; }
            }
            // the default command is editable.
            return true;
        }

        
        /**
         * Any column index from 3 up returns the owner type.
         */
        public Object getValueAt( int rowIndex, int columnIndex ) {
            LsubParam p = paramList_.get(rowIndex);
            if ( columnIndex == 0 ) {
                return classList_.get(rowIndex);
            } else if ( columnIndex == 1 ) {
                return p.getLabel();
            } else if ( columnIndex == 2 ) {
                return p.getParam();
            } else {
                return p.getOwnerType();
            }
        }

        
        /**
         * Applies the value without the permission check, which setValueAt performs; every
         * accepted change sends MODIFICATIONS_LSUB_SIGNAL.
         */
        public void setValue( Object aValue, int rowIndex, int columnIndex ) {
            LsubParam p = paramList_.get(rowIndex);
            if ( columnIndex == 0 ) {
                classList_.set(rowIndex, (String) aValue);
                notify(MODIFICATIONS_LSUB_SIGNAL);
            } else if ( columnIndex == 1 ) {
                p.setLabel((String) aValue);
                notify(MODIFICATIONS_LSUB_SIGNAL);
            } else if ( columnIndex == 2 ) {
                p.setParam((String) aValue);
                notify(MODIFICATIONS_LSUB_SIGNAL);
            } else if ( columnIndex == 3 ) {
                boolean sharedMode = lsubParamMgr_.isSharedMode();
                // Outside shared mode, Admin cannot be chosen, and Project can be chosen only when
                // project writing is enabled; a refused value shows a dialog and returns without
                // changing anything or sending a signal.
                if ( !sharedMode && aValue.equals(CommandOwnerType.Admin) ) {
                    JOptionPane.showMessageDialog(((JPanel) getGUI()).getTopLevelAncestor(), Translator
                            .translate("U_CAN_NOT_SET_THE_OWNER_TYPE_AS_ADMIN"), Translator
                                    .translate("CAN_NOT_CHANGE_OWNER_TYPE"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                } else if ( !sharedMode && !lsubParamMgr_.isProjectWriteEnable()
                        && aValue.equals(CommandOwnerType.Project) ) {
                    JOptionPane.showMessageDialog(((JPanel) getGUI()).getTopLevelAncestor(), Translator
                            .translate("U_CAN_NOT_SET_THE_OWNER_TYPE_AS_PROJECT"), Translator
                                    .translate("CAN_NOT_CHANGE_OWNER_TYPE"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                p.setOwnerType((CommandOwnerType) aValue);
                notify(MODIFICATIONS_LSUB_SIGNAL);
            }
        }

        
        public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
            // Checks permission first so that a refused edit shows an error instead of silently
            // doing nothing.
            if ( !isCellEditable(rowIndex, columnIndex) ) {
                JOptionPane.showMessageDialog(((JPanel) getGUI()).getTopLevelAncestor(), Translator
                        .translate("COMMAND_EDIT_NO_PERMISSION"),
                        Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            setValue(aValue, rowIndex, columnIndex);
        }

        /**
         * Registrations are dropped, so this model never notifies table listeners; the outer code
         * refreshes the view with fireTableDataChanged instead.
         */
        public void addTableModelListener( TableModelListener l ) {
            // not used.
        }

        
        public void removeTableModelListener( TableModelListener l ) {
            // not used.
        }

        /**
         * Add new parameters to current model. The format of input parameters is a Map :
         * <ul>
         *<li>Key : the parameter class name.</li>
         *<li>Value : a List of parameters.</li>
         *</ul>
         *
         * @param selection  map of imported parameters.
         */
        public void addAll( Map<String, List<LsubParam>> selection ) {
            // Rows are added at the end in map iteration order, using the same instances, without
            // sorting or checking for duplicates, and the snapshot lists are left unchanged.
            for ( Iterator<Entry<String, List<LsubParam>>> iter0 = selection.entrySet()
                    .iterator(); iter0.hasNext(); ) {
                Entry<String, List<LsubParam>> entry = iter0.next();
                String key = entry.getKey();
                for ( Iterator<LsubParam> iter1 = entry.getValue().iterator(); iter1.hasNext(); ) {
                    LsubParam item = iter1.next();

                    classList_.add(key);
                    paramList_.add(item);
                }
            }
            notify(MODIFICATIONS_LSUB_SIGNAL);
        }

    }
}
