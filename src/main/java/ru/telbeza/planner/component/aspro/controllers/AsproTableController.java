/*
 * Drives one profile table window, where each row is a profile and each column is a register. It
 * binds the window's menus, buttons and table events to handler methods or to the sub-controllers
 * registered in the constructor. It also locks and unlocks rows as the user selects them, imports
 * and exports files, deletes profiles after checking associations and jobs, and reacts to
 * data-change messages. The constructor registers and subscribes, start() reads the node and
 * builds the menus through initMenus(), addActions() and updateViewMenu(), and stop()
 * unsubscribes, offers to save pending changes and removes the mask. The handlers share
 * asproModel_, _node and the last selected row and column.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoExporter;
import ru.telbeza.core.foundation.io.aspro.AsproExporter;
import ru.telbeza.core.foundation.io.aspro.AsproImporter;
import ru.telbeza.core.foundation.io.csv.ExcelCSVExporter;
import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.excel.ExcelXLSExporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.gui.MenuBarGUI;
import ru.telbeza.planner.component.aspro.gui.OperationsTable;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.util.AsproTableExport;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.aspro.views.CombineAsproView;
import ru.telbeza.planner.component.aspro.views.TableTableModel;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.io.DataScan;
import ru.telbeza.planner.util.FileChooserAppend;
import ru.telbeza.planner.util.FileChooserExport;
import ru.telbeza.planner.util.FileChooserImport;
import ru.telbeza.planner.util.FindAccessory;
import ru.telbeza.planner.util.GeoFileFilter;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * The public methods that take a Message are the handlers bound by name in addActions() and
 * updateViewMenu(); the int-returning methods without a Message do the work and report 0 for
 * success, 1 for a user cancel or refusal, and a negative value for failure.
 */
public class
AsproTableController extends GedeonController implements SubscriberI
{

  private static final Logger LOGGER = Logger.getLogger(AsproTableController.class);

  /**
   * The model shared with every sub-controller built in the constructor, so all of them read and
   * change the same table data.
   */
  protected AsproModel asproModel_ = null;
  /**
   * Disposed in stop() when it is not null.
   */
  private OperationsTable opetab = null;
  /**
   * Assigned only in start() from the model; menu setup, imports and getChangeBlank() dereference
   * it, so they must run after start().
   */
  private Node _node;
  
  /**
   * Holds a model column index, so table column reordering does not change its meaning; -1 is
   * possible when no column is selected.
   */
  private int lastSelectedCol = 0;
 
  private boolean _isCopy;
  private boolean _isUndo;

  // dernière ligne sélectionnée
  private Profil _lastSelectedProfil = null;

  /**
   * Created on the first combine request and keyed by "COMBINE_ASPRO_DIALOG_" plus the table
   * ident, so later requests reuse the same dialog instead of building a new one.
   */
  private Map<String, CombineAsproView> combineViews = null;

  // Creates new AsproTableController 
  public AsproTableController(GDContext ctx, AsproModel aspromodel, String maskName)
  {
    super(ctx,maskName);
    asproModel_ = aspromodel;
    
    // Each key names a sub-controller that shares this model and mask; addActivator() and
    // activateController() refer to these same keys, so a key changed here must be changed there
    // too.
    registerController("ASPRO_ADD_VIEW_CONTROLLER",new AddViewController(ctx,asproModel_,maskName));
    registerController("ASPRO_MODIF_VIEW_CONTROLLER",new ModifyViewController(ctx,asproModel_,maskName));
    
    registerController("ASPRO_NEW_TABLE_CONTROLLER",new NewTableController(ctx,asproModel_,maskName));
    registerController("ASPRO_ADD_PROFILE_CONTROLLER", new AddProfileController(ctx,asproModel_,maskName));
    registerController("ASPRO_EDIT_REGISTER_CONTROLLER", new EditRegisterController(ctx,asproModel_,maskName));
    registerController("ASPRO_OPERATIONS_CONTROLLER", new OperationController(ctx,asproModel_,maskName));
    registerController("ASPRO_APPEND_EXCEL_CONTROLLER",new AppendExcelController(ctx,asproModel_,maskName));
    registerController("ASPRO_APPEND_ASPRO_CONTROLLER",new AppendAsproController(ctx,asproModel_,maskName));
    registerController("ASPRO_IMPORT_CSV_CONTROLLER", new ImportCSVController(ctx,asproModel_,maskName));
    registerController("ASPRO_IMPORT_XLS_CONTROLLER", new ImportXLSController(ctx,asproModel_,maskName));
    registerController("ASPRO_TAPES_LIMIT_DEF_CONTROLLER", new TapesLimitDefController(ctx,asproModel_,maskName));
    
    // These four subscriptions are removed one by one in stop(); any topic added here needs a
    // matching unsubscribe there, or the controller keeps receiving messages after the window
    // closes.
    Messaging.instance().subscribe(this, "UPDATE_DATA");
    Messaging.instance().subscribe(this, "INSERT_DATA");
    Messaging.instance().subscribe(this, "DELETE_DATA");
    Messaging.instance().subscribe(this, "RESET_ASPRO_TABLE");
    _isCopy = false;
    _isUndo = false;
  }

  /**
   * Add all activators and actions handled by this controller
   */   
  public void addActions()
  {
    // The existing bindings are cleared first because addActions() runs again on every initMenus()
    // call, including when an AsproView changes, and bindings would otherwise pile up on the same
    // components.
    removeTargetActions();
    removeActivators();

    String maskName = getMaskName();
    // >> NEW TABLE
    addActivator(maskName,"ASPRO_NEW_TABLE",
		 "ASPRO_NEW_TABLE_CONTROLLER");

    // >> ADD PROFILE
    addActivator(maskName,"ASPRO_ADD_PROFILE",
		 "ASPRO_ADD_PROFILE_CONTROLLER");

    // The "_B" components are the toolbar buttons that mirror the menu entries, so both routes
    // open the same sub-controller.
    addActivator(maskName,"ASPRO_ADD_PROFILE_B",
		 "ASPRO_ADD_PROFILE_CONTROLLER");

    // >> EDIT REGISTER
    addActivator(maskName,"ASPRO_EDIT_REGISTER",
		 "ASPRO_EDIT_REGISTER_CONTROLLER");

    addActivator(maskName,"ASPRO_EDIT_REGISTER_B",
		 "ASPRO_EDIT_REGISTER_CONTROLLER");

    // >> OPERATIONS
    addActivator(maskName,"ASPRO_OPERATIONS",
		 "ASPRO_OPERATIONS_CONTROLLER");
    addActivator(maskName,"ASPRO_OPERATIONS_B",
		 "ASPRO_OPERATIONS_CONTROLLER");

    //TAPES LIMIT
    addActivator(maskName,"ASPRO_TAPES_LIMIT_DEF_B","ASPRO_TAPES_LIMIT_DEF_CONTROLLER");

    // Handlers are named by strings that match the public Message methods of this class, so a
    // rename must be made in both places.
    addTargetAction(maskName, "ASPRO_TABLE",
                    ListSelectionListener.class, "onSelection");

    addTargetAction(maskName, "ASPRO_TABLE",
                    MouseListener.class, "onClick");

    // Column selection changes arrive here as well as row selection, because selecting a register
    // column locks the editable selected rows in onSelecCol().
    addTargetAction(maskName, "ASPRO_TABLE", TableColumnModelListener.class,
                    "onSelecCol");

    addTargetAction(maskName, "ASPRO_IMPORT_ASPRO", ActionListener.class, "importAspro");

    addTargetAction(maskName, "ASPRO_IMPORT_TAPES", ActionListener.class,
    "importTapes");

    addTargetAction(maskName, "ASPRO_IMPORT_EXCEL", ActionListener.class,
    "importExcel");

    addTargetAction(maskName, "ASPRO_SCAN_LIBRI", ActionListener.class,
    "scanLibri");

    addTargetAction(maskName, "ASPRO_SCAN_CST", ActionListener.class,
    "scanCst");

    addTargetAction(maskName, "ASPRO_EXPORT_ASPRO", ActionListener.class,
    "exportAspro");

    addTargetAction(maskName, "ASPRO_EXPORT_EXCEL", ActionListener.class,
    "exportExcel");

    addTargetAction(maskName, "ASPRO_APPEND_ASPRO", ActionListener.class, "appendAsproFile");
    addTargetAction(maskName, "ASPRO_APPEND_EXCEL", ActionListener.class, "appendExcelFile");
    addTargetAction(maskName, "ASPRO_DELETE_PROFILE", ActionListener.class,
                    "removeProfile");

    addTargetAction(maskName, "ASPRO_LOCK_UNLOCK", ActionListener.class,
                    "lockOrUnlockProfile");

    addTargetAction(maskName, "ASPRO_LOCK_UNLOCK_ALL", ActionListener.class,
                    "lockOrUnlockAllProfile");

    addTargetAction(maskName, "ASPRO_CLEAR_LINE", ActionListener.class,
                    "clearLine");

    addTargetAction(maskName, "ASPRO_CLEAR_COLUMN", ActionListener.class,
                    "clearColumn");

    addTargetAction(maskName, "ASPRO_DELETE_PROFILE_B", ActionListener.class,
                    "removeProfile");

    addTargetAction(maskName, "ASPRO_LOCK_UNLOCK_B", ActionListener.class,
                    "lockOrUnlockProfile");

    addTargetAction(maskName, "ASPRO_LOCK_UNLOCK_ALL_B", ActionListener.class,
                    "lockOrUnlockAllProfile");

    addTargetAction(maskName, "ASPRO_CLEAR_LINE_B", ActionListener.class,
                    "clearLine");

    addTargetAction(maskName, "ASPRO_CLEAR_COL_B", ActionListener.class,
                    "clearColumn");

    addTargetAction(maskName, "CLOSE_ASPRO_MENU_ITEM", ActionListener.class,
                    "quit");

    // The mask's own window is bound under the mask name, so closing the window goes through
    // onClose() and then quit().
    addTargetAction(maskName, maskName, WindowListener.class, "onClose");

    addTargetAction(maskName, "ASPRO_NEW_WINDOW", ActionListener.class, "newWindow");

    addTargetAction(maskName, "ASPRO_COMBINE_MENU", ActionListener.class, "launchAsproCombineView");

    // The view menu depends on the model's current list of views, so it is rebuilt at the end of
    // each binding pass.
    updateViewMenu();
  }

  public void launchAsproCombineView(Message message) {
    // Only the first call builds the dialog and its controller; later calls re-initialise and show
    // the stored dialog, looking it up by the current table ident.
    if (combineViews != null) {
      CombineAsproView view = combineViews.get("COMBINE_ASPRO_DIALOG_" + this.asproModel_.getTable().getIdent_table());
      view.initView();
      view.setVisible(true);
    }
    else {
      combineViews = new HashMap<>();
      String maskName = this.getMaskName();
      CombineAsproView view = new CombineAsproView(getContext(), asproModel_, maskName);
      // The dialog's controller is told the parent mask name so it can refer back to this window.
      CombineAsproController controller = (CombineAsproController) view.getController();
      controller.setParentMask(maskName);
      combineViews.put("COMBINE_ASPRO_DIALOG_" + this.asproModel_.getTable().getIdent_table(), view);
      view.setVisible(true);
    }
  }

  public void updateViewMenu(){
    String maskName = getMaskName();
    Mask mask = getMask() ;
    if(mask != null){
      // The per-view submenus below are added to this menu after MenuBarGUI has rebuilt the
      // standard entries.
      JMenu viewsMenu = (JMenu)mask.getComponent("ASPRO_VIEW_MENU");
      MenuBarGUI menuBarGUI = (MenuBarGUI)mask.getComponent("ASPRO_MENU_BAR_GUI");
      menuBarGUI.buildViewMenu();

      // >> ADD VIEW
      addActivator(maskName,"ASPRO_ADD_VIEW",
                   "ASPRO_ADD_VIEW_CONTROLLER");

      addTargetAction(maskName,"ASPRO_FULL_TABLE",ActionListener.class,"fullTable");
      addTargetAction(maskName,"ASPRO_MY_PROFILES",ActionListener.class,"myProfiles");
      addTargetAction(maskName,"ASPRO_MODEL_VIEW",ActionListener.class,"modelView");

      // Each view gets Display, Modify and Delete items whose component names are the action
      // prefix, an '&', and the view title; getNameView() later splits on the first '&' to recover
      // the title.
      List<AsproView> views = asproModel_.getViews();
      int size = views.size();

      if(size != 0){
        for(int i=0; i<size; i++){
          AsproView view = views.get(i);
          String titleview =view.getName();
          JMenu menuInterim = new JMenu(Translator.translate(titleview));

          JMenuItem displayItem = new JMenuItem(Translator.translate("ASPRO_DISPLAY"));
          JMenuItem modifyItem = new JMenuItem(Translator.translate("ASPRO_MODIFY"));
          JMenuItem deleteItem = new JMenuItem(Translator.translate("ASPRO_DELETE"));

          displayItem.setName("ASPRO_DISPLAY&"+titleview);
          // The three items are enabled only while the project is editable; they are still created
          // and bound when it is not.
          displayItem.setEnabled(this.getContext().isProjectEditable());
          menuInterim.add(displayItem);

          modifyItem.setName("ASPRO_MODIFY&"+titleview);
          modifyItem.setEnabled(this.getContext().isProjectEditable());
          menuInterim.add(modifyItem);

          deleteItem.setName("ASPRO_DELETE&"+titleview);
          deleteItem.setEnabled(this.getContext().isProjectEditable());
          menuInterim.add(deleteItem);

          viewsMenu.add(menuInterim);

          // Display and Delete are handled here, while Modify activates the shared modify-view
          // sub-controller.
          addTargetAction(maskName,"ASPRO_DISPLAY&"+titleview,ActionListener.class,"displayView");

          addActivator(maskName,"ASPRO_MODIFY&"+titleview,
                       "ASPRO_MODIF_VIEW_CONTROLLER");

          addTargetAction(maskName,"ASPRO_DELETE&"+titleview,ActionListener.class,"deleteView");
        }
      }

      // Menu sensitivity depends on the profile and register counts, so it is refreshed after the
      // menus are rebuilt.
      updateTableMenuContext();
    }
  }

  public void onClose(Message message)
  {
    WindowEvent e= (WindowEvent)message.getUserData();
    // Other window events such as opening or deactivation are ignored; only the closing request
    // closes the controller.
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
      quit(message);
  }
  
  public void quit(Message message)
  {
    // Combine dialogs are only hidden, not removed, so a later launchAsproCombineView() on the
    // same controller would show them again.
    if(combineViews!=null){
      for(String key: combineViews.keySet()){
        CombineAsproView view = combineViews.get(key);
        view.setVisible(false);
      }
    }
    // The message is not read, so receive() can call quit(null).
    passivate();
  }

  public void newWindow(Message message)
  {
    // The second window gets its own model on the same node, so its selection, locks and view
    // state are separate from this window's.
    AsproModel model = ModelFactory.createAsproModel(getContext(), _node);
    model.setNode(_node);

    AsproTableView view = (AsproTableView)getView();
    ProjectModel pmodel = view.get_pmodel();

    AsproTableView tableComponent = new AsproTableView(getContext(), null,
                                           pmodel,
                                           model);
    // setNode() on the new controller resets its model to the full table and clears its view
    // reference when the node is a table.
    AsproTableController controller = (AsproTableController)tableComponent.getController();
    controller.setNode(model.getNode());

    tableComponent.setVisible(true);
  }

  /**
   * Shows a pop-up menu with the number and name of the clicked profile
   * 
   * @param message - The triggering message
   */

  public void onClick(Message message) {
    MouseEvent e = (MouseEvent) message.getUserData();
    // Only a completed right-button click shows the popup; presses, releases and left clicks do
    // nothing here.
    if (e.getID() == MouseEvent.MOUSE_CLICKED && (e.getButton() == MouseEvent.BUTTON3)) {
      JTable table = (JTable) this.getMask().getComponent("ASPRO_TABLE");
      AsproTableView view = (AsproTableView) this.getView();
      Point p = e.getPoint(); //coordonnées du clic
      
      int row = table.rowAtPoint(p);
      // The clicked row is a view row, which may be sorted, so it is mapped to the model index
      // before the profile is read.
      int indexRow = view.getSortTableModel().getIndexRVAt(row);

      Profil pr = asproModel_.getProfile(indexRow);
      String nameProfile = pr.getName();
      // The popup label is 1-based: model index 4 gives "Pr 5: " followed by the profile name.
      String mes = "Pr " + (++indexRow) + ": " + nameProfile;

      JPopupMenu popup = new JPopupMenu();
      JMenuItem item = new JMenuItem(mes);

      popup.add(item);
      popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }


  /**
   * Select for edition first profile selected.
   * Unlock modification on last profile selected before the new selection
   * 
   * @param message - The triggering message
   */
  public void onSelection(Message message)
  {
    
    ListSelectionEvent e=(ListSelectionEvent)message.getUserData();
    // While the user is still dragging the selection the event is skipped, so locking happens once
    // when the selection settles.
    if (!e.getValueIsAdjusting())
    {
	    //selected profiles
	    ArrayList<Profil> selectedProfiles = ((AsproTableView)getView()).getSelectedProfiles();
	    if(selectedProfiles!=null && !selectedProfiles.isEmpty())
	    {
		    JTable table = (JTable)MaskManager.instance().get(getMaskName()).getComponent("ASPRO_TABLE");
		        
		    // The column is converted to a model index, so column 0 means the same model column
		    // even after the user drags columns around.
		    int selectedColumn = table.getSelectedColumn();
		    selectedColumn = table.convertColumnIndexToModel(selectedColumn);
		    setLastSelectedCol(selectedColumn);
		        
		    // Selections in model column 0 do not lock or unlock anything.
		    if(selectedColumn!=0)
		    {
		      //release lock on last profile selected and lock on new selected;
		    	//Unlock modification on previous row
		        if (_lastSelectedProfil!=null&&selectedProfiles.size()==1)
		        {
		        	//on release le précédent profil sélectionné (1 = unlock)
		        	asproModel_.lockOrUnlockProfile(_lastSelectedProfil, 1);
		        }
		        //Save last selected
		        if (selectedProfiles.size()==1)
		        {
		        	// The profile is only remembered when nobody holds a lock on it, so the next
		        	// single selection unlocks only a profile that this controller locked.
		        	Profil p = selectedProfiles.get(0);
		        	String lock = asproModel_.getProfileLock(p);
		        	if (lock==null || lock.isEmpty())
		        		_lastSelectedProfil = p;
		        }
		        else
		        {
		        	// A multi-row selection forgets the remembered profile, so switching from it
		        	// to another row unlocks nothing.
		        	_lastSelectedProfil = null;
		        }
		       
		        // 0 = lock
		        int retour = asproModel_.lockOrUnlockProfile(selectedProfiles, 0);
		        // A non-zero return from the lock request means at least one selected profile
		        // could not be locked, and the user is told with an error dialog.
		        if(retour!=0)
		        {
		          JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
		                                        Translator.translate("ASPRO_CANNOT_LOCK_PROFILE"),
		                                        Translator.translate("ERROR"),
		                                        JOptionPane.ERROR_MESSAGE);
		        }
		    }
	    }
    }
  }
  
  /**
   * Lock the editable selected profiles when a register column is selected
   * 
   * @param message - The triggering message
   */
  public void onSelecCol(Message message)
  {
    // do nothing if the event is not a list selection event
    if(message.getUserData() instanceof ListSelectionEvent)
    {
      ListSelectionEvent e=(ListSelectionEvent)message.getUserData();
      // As in onSelection(), intermediate drag events are ignored.
      if (e.getValueIsAdjusting()) {
        return;
      }
      JTable table = ((JTable)getMask().getComponent("ASPRO_TABLE"));

      int selectedColumn = table.getSelectedColumn() ;
      selectedColumn = table.convertColumnIndexToModel(selectedColumn);

      // A negative model index means no column is selected; the last column is then left
      // unchanged.
      if (selectedColumn < 0) {
        return;
      }

      // Locking happens only when the new column is past model column 0, so selecting column 0
      // just updates the remembered column.
      if(getLastSelectedCol() >= 0 && selectedColumn>0)
      {
        //collect the editable selected rows
    	int[] selectedRow = table.getSelectedRows();
        ArrayList<Profil> selectedProfiles = new ArrayList<>();
        for(int compt=0; compt<selectedRow.length; compt++) {
          // Each view row is mapped to its model index, so a sorted table still locks the right
          // profile.
          int rindex = ((TableTableModel)table.getModel()).getIndexRVAt(selectedRow[compt]);
          Profil profile = asproModel_.getProfile(rindex);
          // Editability is tested on view column 1 of each row, and only editable rows are sent to
          // the lock request.
          boolean editable = table.getModel().isCellEditable(selectedRow[compt], 1);
          if(editable)
            selectedProfiles.add(profile);
        }
        // 0 = lock
        asproModel_.lockOrUnlockProfile(selectedProfiles, 0);
      }
      setLastSelectedCol(selectedColumn);
    }
  }

  public int getLastSelectedCol() {
    return lastSelectedCol;
  }

  public void setLastSelectedCol(int lastSelectedCol) {
    this.lastSelectedCol = lastSelectedCol;
  }
  
  /**
   * Launch import aspro file
   * 
   * @param message - The triggering message
   */
  public void importAspro(Message message)
  {
    // Profile imports return 0 on success and then disable the tape limit button, since a profile
    // table has no tapes.
    int status = importAspro("profiles");
    updateTableMenuContext();
    if (status == 0) {
      // Handle tapes import from a profil aspro file.
      allowDrawTape(false);
    }
  }
  
  /**
   * Launch import tapes file
   * 
   * @param message - The triggering message
   */
  public void importTapes(Message message)
  {
    int status = importAspro("tapes");
    updateTableMenuContext();
    // After a failed or cancelled tapes import, the menus are set as if the table had neither
    // profiles nor registers and no association.
    if (status != 0) {
      checkItemState(true, true, false);
    }
    else {
      allowDrawTape(true);
    }
  }

  /**
   * Launch importExcel file
   * 
   * @param message - The triggering message
   */
  public void importExcel(Message message)
  {
    // The return value is ignored; the menus are refreshed whether or not the import ran.
    importExcel();
    updateTableMenuContext();
  }

  /**
   * Scan directory Libri
   * 
   * @param message - The triggering message
   */
  public void scanLibri(Message message)
  {
    // The menu state is refreshed after the scan whatever scanDirectory() returned.
    scanDirectory("libri");
    updateTableMenuContext();
  }

  /**
   * Scan directory CST
   * 
   * @param message - The triggering message
   */
  public void scanCst(Message message)
  {
    scanDirectory("cst");
    updateTableMenuContext();
  }

  /**
   * Export aspros selections file
   * 
   * @param message - The triggering message
   */
  public void exportAspro(Message message)
  {
    exportAspro();
  }

  /**
   * Export aspros selections into excel file
   * 
   * @param message - The triggering message
   */
  public void exportExcel(Message message)
  {
    exportExcel();
  }

  /**
   * Remove selected profiles
   * 
   * @param message - The triggering message
   */
  public void removeProfile(Message message)
  {
    // The selection is cleared whether or not the deletion went ahead.
    removeProfile();
    ((AsproTableView)getView()).clearSelection();
  }

  /**
   * Lock/Unlock a selected profil's line
   * 
   * @param message - The triggering message
   */
  public void lockOrUnlockProfile(Message message)
  {
    // The selection is cleared after the toggle so the next click starts a fresh selection.
    lockOrUnlockProfile();
    ((AsproTableView)getView()).clearSelection();
  }

  /**
   * Lock or Unlock all profiles
   *
   * @param message - The triggering message
   */
  public void lockOrUnlockAllProfile(Message message)
  {
    ((AsproTableView)getView()).stopEditing();
    // Any exception from the model is logged and produces no dialog, while a non-zero return code
    // shows the cannot-lock error.
    try{
      int retour = asproModel_.lockOrUnlockAllProfile();
      if(retour!=0)
      {
        LOGGER.error("lockOrUnlockProfile");
        JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
                                      Translator.translate("ASPRO_CANNOT_LOCK_PROFILE"),
                                      Translator.translate("ERROR"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
    catch(Exception ex)
    {
      LOGGER.error("Cannot lock or unlock the profiles", ex);
    }
  }

  /**
   * @param message - The triggering message
   */
  public void modifyProfile(Message message)
  {
    modifyProfile();
  }
  
  /**
   * Modify profiles
   */
  protected void modifyProfile()
  {
    // Status -1 means the profiles could not be written and -2 means they could not be locked; any
    // other value is treated as success and shows nothing.
    int status = asproModel_.modifyProfile();
    if(status == -1)
    {
      LOGGER.error(" PB modifyProfile()");
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
                                    Translator.translate("ASPRO_CANNOT_MODIFY_PROFILE"),
                                    Translator.translate("ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    else if(status == -2)
    {
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
                                    Translator.translate("ASPRO_CANNOT_LOCK_PROFILE"),
                                    Translator.translate("ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void appendAsproFile(Message message)
  {

    // The project name and project path are passed to the chooser along with the remembered Aspro
    // import directory.
    ProjectData projectData =  getProjectData();
    String name = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

    FileChooserAppend chooser = new FileChooserAppend(getContext().getInitStartPaths().getImportAsproDir(),"aspro", home, name);
    int returnVal = chooser.showOpenDialog((Component)getMask().getRootComponent());
    if(returnVal==JFileChooser.APPROVE_OPTION)
    {
  	   // The replacement string for blank characters travels as the message name, with the chooser
  	   // as user data, so the append sub-controller gets both the file and the replacement.
  	   String stringChangeBlank = getChangeBlank();
  	   Message msg = new Message(stringChangeBlank, chooser);
       activateController("ASPRO_APPEND_ASPRO_CONTROLLER",msg);
    }
  }

  public void appendExcelFile(Message message)
  {
    ProjectData projectData =  getProjectData();
    String name = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

    FileChooserAppend chooser = new FileChooserAppend(getContext().getInitStartPaths().getImportExcelDir(),"excel", home, name);

    int returnVal = chooser.showOpenDialog((Component)getMask().getRootComponent());
    if(returnVal==JFileChooser.APPROVE_OPTION)
    {
      // Excel appends pass an empty message name, so no blank replacement is asked for on this
      // path.
      Message msg = new Message("", chooser);
      activateController("ASPRO_APPEND_EXCEL_CONTROLLER",msg);
    }
  }

  public void fullTable(Message message)
  {
    ((AsproTableView)getView()).stopEditing();
    // Editing is stopped first so a value still in the cell editor is committed before the model
    // reloads all rows and columns.
    asproModel_.resetFullTable();
  }

  public void myProfiles(Message message)
  {
    asproModel_.setMyProfiles(true);
  }

  public void modelView(Message message){
    ((AsproTableView)getView()).stopEditing();

    ProjectData projectData =  getProjectData();
    String name = projectData.getProject().getName();
          

    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());
    // The chooser starts in the remembered model directory and offers a filter for ".mod" files.
    PVRFileChooser chooser = new PVRFileChooser(getContext().getInitStartPaths().getModelDir().getAbsolutePath(), home, name);
    chooser.setAccessory(new FindAccessory(chooser));
    chooser.addChoosableFileFilter(new GeoFileFilter(Translator.translate("ASPRO_MOD_FILE"), ".mod"));
        
    int result = chooser.showDialog((Component)getMask().getRootComponent(), Translator.translate("ASPRO_CHOOSE_MODEL"));
    if(result==JFileChooser.APPROVE_OPTION) {
      // The chosen file is remembered as the model directory, even if it later turns out to be
      // unreadable.
      File d = chooser.getSelectedFile();
      getContext().getInitStartPaths().setModelDir(d);
      Vector<String> registersInTable = readRegisterModel(d);   
  	
      try{
        // The new table view is named after the model file's name and lists only the registers
        // that readRegisterModel() found in this table.
        asproModel_.exportTableView(d.getName(), registersInTable);
      }
      catch(DataAccessException ex) {
        Component component = (Component)getMask().getRootComponent();
        JOptionPane.showMessageDialog(component, ex.getMessage(), Translator.translate("ASPRO_DATA_ACCESS_ERROR"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  protected Vector<String> readRegisterModel(File d){
    String nameRegister;
    // A null result means the file could not be read and an empty result means it lists no
    // registers; each case shows its own dialog and returns that value unchanged.
    Vector<String> registers = GeoUtils.parseModelFile(d, "R");
    if(registers == null) {
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), Translator.translate("CANNOT_READ_FILE") + " " + d.getName(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      return registers;
    }

    if(registers.size()==0) {
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), Translator.translate("ASPRO_NO_REGISTER_IN_MODEL"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
      return registers;
    }

    int nb = registers.size();
    int nb_regtable = asproModel_.getNbRegisters();
    String missingRegisters="Registers ";
    Vector<String> registersInTable = new Vector<String>();
    // Each register named in the model file is searched among the table's registers by exact,
    // case-sensitive name, so the work is the file count times the table count.
    for(int i=0; i<nb; i++){
      boolean found = false;
      nameRegister = registers.elementAt(i);
      for(int j=0; j<nb_regtable; j++){
        String colName = asproModel_.getRegister(j).getName();
        if(nameRegister.equals(colName)) {
          found = true;
          break;
        }
      }
      if(!found){
        missingRegisters+= " " + nameRegister + ",";
      }else{
      	registersInTable.add(nameRegister);
      }
    }

    // Missing names build a string like "Registers  R5, R9,"; the trailing comma is cut and " not
    // found in this table" appended, and the message is shown only if something was added after
    // the "Registers " prefix.
    if(!missingRegisters.equals("Registers ")){
      missingRegisters = missingRegisters.substring(0,missingRegisters.length()-1);
      missingRegisters += " not found in this table";
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), missingRegisters, Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }
    return registersInTable;
  }

  /**
   * Repeats the state logic of initMenus() without rebinding actions, so it is cheap to call after
   * each import or scan.
   */
  public void updateTableMenuContext()
  {
    int identAss = -1;
    //context menu
    boolean isEmptyP, isEmptyR;
    isEmptyP = (asproModel_.getNbProfiles() <= 0);
    isEmptyR = (asproModel_.getNbRegisters() <= 0);


    //Context aspro
    if (_node.getType().trim().equals("table") && asproModel_.getTableType()!=null){
      // Only nodes of type "table" with a known table type change the tape button; it is enabled
      // only for the "tapes" type.
      if (asproModel_.getTableType().equals("tapes"))
        allowDrawTape(true);
      else
        allowDrawTape(false);
    }
    // An association ident of -1 means the table has no association set; any other value also
    // switches on the association-table menu.
    identAss = asproModel_.getIdentAssociation();
    if (identAss == -1)
      checkItemState(isEmptyP, isEmptyR, false);
    else
      checkItemState(isEmptyP, isEmptyR, true);
  }

  private void deleteValues(List<GValue> valuesToDelete){
    // An empty list makes no model call and shows no dialog.
    if (!valuesToDelete.isEmpty()) {
      boolean retour = asproModel_.deleteValues(valuesToDelete);
      if (!retour) {
        LOGGER.error("lockOrUnlockProfile");
        JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
                Translator.translate("ASPRO_CANNOT_CLEAR_LINE_MSG"),
                Translator.translate("ERROR"),
                JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  public void clearLine(Message message)
  {
    Mask mask = getMask();
    JTable asprotable = (JTable)mask.getComponent("ASPRO_TABLE");
    ArrayList<Profil> selectProfiles = ((AsproTableView)getView()).getSelectedProfiles();
    //confirmation si les registres sélectionnés ne sont pas tous affichés
    int nbColsMod = asprotable.getColumnCount();
    // The JTable shows one column more than there are displayed registers; for 10 registers and 8
    // table columns only 7 are shown, so the user must confirm before hidden registers are cleared
    // too.
    int nbCols = asproModel_.getNbRegisters();
    int val;
    if(nbCols!=nbColsMod-1)
    {
      // Only Yes goes on; No or closing the dialog cancels.
      val = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                          Translator.translate("ASPRO_CLEAR_REGISTERS_CONFIRM_MSG"),
                                          Translator.translate("CONFIRMATION_REQUEST"),
                                          JOptionPane.YES_NO_OPTION);
      // Only Yes goes on; No or closing the dialog (-1) cancels.
      if(val!=JOptionPane.YES_OPTION)
        return;
    }
    //confirmation de l'effacement des lignes sélectionnées
    if(selectProfiles.size()>0)
    {
      // The confirmation text is the translated format filled with the number of selected rows.
      val = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                          String.format(Translator.translate("ASPRO_CLEAR_LINES_CONFIRM_MSG"), selectProfiles.size()),
                                          Translator.translate("CONFIRMATION_REQUEST"),
                                          JOptionPane.YES_NO_OPTION);
      // Refusing also clears the row selection so no row stays highlighted after the cancel.
      if(val!=JOptionPane.YES_OPTION)
      {
        asprotable.clearSelection();
        return;
      }
    }
    // A cell still being edited is committed first; otherwise the editor could write its value
    // back after the clear.
    if(asprotable.isEditing())
      asprotable.getCellEditor().stopCellEditing();

    ArrayList<GValue> valuesToDelete = new ArrayList<>();
    for(int i = 0; i<selectProfiles.size(); i++ )
    {
      Profil profile = selectProfiles.get(i);
      // A row is cleared only when it is unlocked or locked by this view's user; for each other
      // row a separate information dialog is shown and the row is skipped.
      String oriVal = asproModel_.getProfileLock(profile);
      GDComponent component = (GDComponent)getView();
      if(oriVal.equals("") || oriVal.equals(component.getUser())) {
        // The loop starts at register index 1, so the register at index 0 keeps its value on every
        // cleared row.
        for(int col=1; col<nbCols; col++){
          Register register = asproModel_.getRegister(col);
          GValue value = asproModel_.getAsproValue(profile, register );
          if (value!=null)
            valuesToDelete.add(value);
        }
      }
      else{
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_PROFILES_ALREADY_LOCKED_MSG"),
          Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
      }
    }
    // All values are deleted in one call after the loop, so a dialog about a locked row does not
    // stop the other rows from being cleared.
    deleteValues(valuesToDelete);
  }

  public void clearColumn(Message message)
  {
    ((AsproTableView)getView()).stopEditing();
    Mask mask = getMask();
    JTable asprotable = (JTable)mask.getComponent("ASPRO_TABLE");
    //check if profile selected
    ArrayList<Profil> toChange = ((AsproTableView)getView()).getSelectedProfiles();
    ArrayList<Profil> alreadyLocked = new ArrayList<Profil>();


    // One row locked by another user stops the whole operation before anything is collected; rows
    // locked by this user are remembered so their lock can be renewed afterwards.
    for(Profil profile: toChange){
      String value = asproModel_.getProfileLock(profile);
      GDComponent component = (GDComponent)getView();
      if(value != null && value.length() > 0){
        if(!value.equals(component.getUser())){
          JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                  Translator.translate("ASPRO_LINES_ARE_LOCKED_MSG"),
                  Translator.translate("ERROR"),
                  JOptionPane.ERROR_MESSAGE);
          return;
        }else{
          alreadyLocked.add(profile);
        }
      }
    }

    //liste des registres sélectionnés
    Register[] selectRegisters = ((AsproTableView)getView()).getSelectedRegisters();
    // Only the selected registers are cleared, for every selected profile, and only cells that
    // have a value are collected.
    List<GValue> valuesToDelete = new ArrayList<>();

    for(int j=0; j<selectRegisters.length; j++)
    {
      Register r = selectRegisters[j];
      //les utilisateurs n'ont pas le droit de clear les registres de localisation
      if (!r.getName().equals("R1")){
        for(Profil profil : toChange){
          GValue value = asproModel_.getAsproValue(profil,r);
          if (value!=null)
            valuesToDelete.add(value);
        }
      }
    }


    // The user confirms the number of values to delete; with nothing to delete there is no dialog,
    // and deleteValues() then does nothing.
    int nbval = valuesToDelete.size();
    if(nbval>0)
    {
      int val = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                          String.format(Translator.translate("ASPRO_CLEAR_VALUES_CONFIRM_MSG"), nbval),
                                          Translator.translate("CONFIRMATION_REQUEST"),
                                          JOptionPane.YES_NO_OPTION);
      if(val!=JOptionPane.YES_OPTION)
      {
        asprotable.clearSelection();
        return;
      }
    }
    deleteValues(valuesToDelete);
    // After the deletion, each row that was already locked by this user is sent a new lock
    // request, and each failure shows its own error dialog.
    for(Profil profil : alreadyLocked){
      // 0 = lock
      int retour = asproModel_.lockOrUnlockProfile(profil, 0);
      if(retour!=0)
      {
        LOGGER.error("lockOrUnlockProfile()");
        JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                Translator.translate("ASPRO_CANNOT_LOCK_PROFILE"),
                Translator.translate("ERROR"),
                JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  protected String getNameView(Message message) {
    ActionEvent event = (ActionEvent)message.getUserData();

    JMenuItem item = (JMenuItem)event.getSource();
    String name = item.getName();

    // Everything after the first '&' is the view title: "ASPRO_MODIFY&Sites" gives "Sites", and a
    // title that itself contains '&' is kept whole.
    return name.substring(name.indexOf('&') + 1);
  }
  
  public void displayView(Message message){
  	
    String titleView = getNameView(message);
    // The model switches the table columns to the view and returns the register names it could not
    // place.
    Vector<String> missingRegisters = asproModel_.resetTableColumnsView(titleView);
    // A null or empty list means every register was found, and no dialog is shown.
    if(missingRegisters == null) return;
    if(missingRegisters.size()==0) return;
    String messageRetour = "";
    // Names are joined with " ," after each one, so ["R4", "R7"] becomes "R4 ,R7 ," before it goes
    // into the translated format.
    for(int j=0; j<missingRegisters.size(); j++) {
        messageRetour += missingRegisters.elementAt(j) + " ," ;
    }
    messageRetour = String.format(Translator.translate("ASPRO_REGISTERS_NOT_FOUND_MSG"), messageRetour);
	  JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
	                                        messageRetour,
	                                        Translator.translate("ASPRO_MODEL_ERROR"),
	                                        JOptionPane.ERROR_MESSAGE);
  }

  
  public void deleteView(Message message){
    String titleView = getNameView(message);
    asproModel_.deleteView(titleView);
  }

  public void allowDrawTape(boolean bool){
    JComponent c;
    Mask mask = getMask();

    // Both a missing mask and a missing button are skipped silently, so this can run before the
    // window's components exist.
    c = (mask == null) ? null : (JComponent) mask.getComponent("ASPRO_TAPES_LIMIT_DEF_B");
    if(c != null) c.setEnabled( bool );
  }

  public void checkItemState(boolean isEmptyP, boolean isEmptyR, boolean association)
  {
    Mask mask = getMask() ;

    if(mask!=null){
      JMenuBar menuBar = (JMenuBar)mask.getComponent("ASPRO_MENU_BAR");
      MenuBarGUI menuBarGUI = (MenuBarGUI)mask.getComponent("ASPRO_MENU_BAR_GUI");

      // Both branches set sensitivity from the emptiness flags and the project's editable state;
      // association tables also get their own menu layout.
      if(association)
      {
    	  menuBarGUI.setSensitive(isEmptyP, isEmptyR, this.getContext().isProjectEditable());
    	  menuBarGUI.setMenuForAssocationTable();
      }
      else
      {
    	  menuBarGUI.setSensitive(isEmptyP, isEmptyR, this.getContext().isProjectEditable());
      }
      menuBar.validate();
    }
  }
    
/**
 * Intercepts messages sent via the Messaging system
 * 
 * @param message - Message to receive
 */  
  @Override
  public void receive(Message message)
  {
      if (message.equals("UPDATE_DATA") || message.equals("INSERT_DATA") || message.equals("DELETE_DATA")) {
          // The three data messages carry a list whose first element decides the reaction; the
          // list is assumed to be non-empty.
          List data = (List)message.getUserData();
          Object o = data.get(0);
          if(o instanceof Node)
          {
              Node node = (Node)data.get(0);
              // Only the deletion of this window's own table node closes the controller; other
              // node changes are ignored.
              if (message.equals("DELETE_DATA")&&node.getType().equals("table"))
              {
            	  int idTable = node.getId();
            	  int idTableRef = asproModel_.getNodeTable().getId();
            	  if(idTable == idTableRef)
            		  quit(null);
              }
          }
          else if (o instanceof AsproView) {
        	  // A change to any AsproView rebuilds the menus, which also rebinds all actions
        	  // through addActions().
        	  initMenus();
          }
          else if(o instanceof Register) {
          	  int identAss = -1;
        	  identAss = asproModel_.getIdentAssociation();
        	  boolean isAss = false;
        	  if (identAss != -1) {
        		isAss = true;
        	  }
        	  Register r = (Register) o;
              // Register changes for other tables are ignored; for this table the menu sensitivity
              // is recomputed from the current counts.
              if (r.getIdent_table()==asproModel_.getTable().getIdent_table())
              {
            	  boolean isEmptyP = (asproModel_.getNbProfiles() <= 0);
                  boolean isEmptyR = (asproModel_.getNbRegisters() <= 0);
            	  checkItemState(isEmptyP, isEmptyR, isAss);
              }
          }
          else if(o instanceof Profil)
          {
        	  Profil p = (Profil)o;
        	  // the rows of an import: the menus and the tapes button follow the table's new type
        	  if (p.getIdent_table()==asproModel_.getTable().getIdent_table())
              {
            	  updateTableMenuContext();
              }	  
          }
      } else if (message.equals("RESET_ASPRO_TABLE")) {
          // The reset message reloads the whole table without checking which table it is aimed at.
          asproModel_.resetFullTable();
      }
  }
/**
 * Start Controller
 * 
 * @return boolean
 */  
  @Override
  public boolean start()
  {
	// _node must be assigned before initMenus(), which reads its type.
	_node = asproModel_.getNode();
    initMenus();

    return true;
 }

  /**
   * Init here context menu for the table
   */

  protected void initMenus()
  {
    // Same state logic as updateTableMenuContext(), followed by a full rebinding of actions.
    int identAss = -1;
    //context menu
    boolean isEmptyP, isEmptyR;
    isEmptyP = (asproModel_.getNbProfiles() <= 0);
    isEmptyR = (asproModel_.getNbRegisters() <= 0);


    //Context aspro
    if (_node.getType().trim().equals("table") && asproModel_.getTableType()!=null){
      if (asproModel_.getTableType().equals("tapes"))
        allowDrawTape(true);
      else
        allowDrawTape(false);
    }
    identAss = asproModel_.getIdentAssociation();
    if (identAss == -1)
      checkItemState(isEmptyP, isEmptyR, false);
    else
      checkItemState(isEmptyP, isEmptyR, true);

    addActions();
  }

/**
 * Stop Controller.
 *
 * @return boolean
 */  
  @Override
  public boolean stop()
  {
    // The base class stops first; the unsubscribes below mirror the four subscriptions made in the
    // constructor.
    super.stop();
    Messaging.instance().unsubscribe(this, "UPDATE_DATA");
    Messaging.instance().unsubscribe(this, "INSERT_DATA");
    Messaging.instance().unsubscribe(this, "DELETE_DATA");
    Messaging.instance().unsubscribe(this, "RESET_ASPRO_TABLE");
    //before to close, check whether be changes not saved

    // Permet de sortir du mode edition si le profil n'etait pas sélectionné
    ((AsproTableView)getView()).stopEditing();
    Mask mask = getMask();
    if((_node != null))
      {
	  	// Pending inserts, updates or deletes trigger a save prompt; Yes writes them through
	  	// modifyProfile(), which reports its own errors, and No discards nothing here but leaves
	  	// them unsaved.
	  	if((asproModel_.getModsInsert().size()>0 ) || (asproModel_.getModsUpdate().size()>0)|| (asproModel_.getModsDelete().size()>0))
	  	{
	      int val = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
	                                              Translator.translate("ASPRO_CHANGES_NOT_SAVED_MSG"),
	                                              Translator.translate("CONFIRMATION_REQUEST"),
	                                              JOptionPane.YES_NO_OPTION);
	      if(val==JOptionPane.YES_OPTION)
	      {
	        modifyProfile();
	      }
        }
	      if(opetab != null)
	        opetab.dispose();
      }

    // The view stops observing the model, then all bindings and the mask itself are removed, so
    // this controller's handlers no longer fire for this window.
    asproModel_.deleteObserver((AsproTableView)getView());
    removeTargetActions();
    removeActivators();
    MaskManager.instance().removeMask(this.getMaskName());

    return true;
  }

  public void setNode(Node node)
  {
    // Only nodes of type "table" reset the model to the full table and clear the view reference;
    // _node itself is not changed here.
    if(node.getType().trim().equals("table"))
    {
      asproModel_.resetFullTable();
      asproModel_.setViewRef("");
    }
  }

  //import aspro file
  public int importAspro(String type)
  {
    ProjectData projectData =  getProjectData();
    Mask mask = getMask() ;
    // The import's table will sit under the parent of the current node, and names are checked
    // against that parent's children.
    Node e = projectData.getParent(_node);
    String pname = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

    int status = 0;
    FileChooserImport chooser = new FileChooserImport(getContext().getInitStartPaths().getImportAsproDir(),type, home , pname);
    int returnVal = chooser.showOpenDialog((Component)mask.getRootComponent());
    // Returns 1 when the user cancels the chooser, -1 on import failure, -2 when the file yields
    // no names or descriptions, and 0 on success.
    if(returnVal != JFileChooser.APPROVE_OPTION) return 1; 
	  	
    File file = chooser.getSelectedFile();

    String fname = file.getName();
    // The chosen file's location is remembered as the next starting point for Aspro imports.
    getContext().getInitStartPaths().setImportAsproDir(file);

    //******Vérification nom de table*****
    fname = fname.substring(0, fname.length() - ".aspro".length() );
    // The name checked is the file name without its last six characters, the length of ".aspro":
    // "sites.aspro" gives "sites".
    int checkstat = projectData.checkChildUnicity(e, "table", type, fname);
    if( checkstat == -3 ) {
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(), Translator.translate("ASPRO_DUPLICATE_TABLE_NAME_MSG"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    } else if( checkstat == -1 ) {
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(), Translator.translate("ASPRO_TABLE_EXISTS_FOR_LEVEL_MSG"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }

    // The user is asked again for a name until checkProjectData's uniqueness check returns
    // something other than -3 (duplicate name) or -1 (a table already exists for this level), or
    // until the prompt is cancelled; the dialog's initial value is the current name.
    while(checkstat == -3 || checkstat == -1) {
      //Vérification nom de table :
     fname = JOptionPane.showInputDialog((Component)getMask().getRootComponent(), Translator.translate("ENTER_NEW_NAME"), fname);
     // Cancelling the rename prompt abandons the import with status 1.
     if (fname == null)
       return 1;
     
     checkstat = projectData.checkChildUnicity(e, "table", type, fname);
    }

    //****** end verification name ******
    
    MaskManager.instance().setWaitCursor();

    String stringChangeBlank = "";
    try{
        // Tapes imports skip blank replacement and use an empty string.
        if (!type.equals("tapes")) {
      // The replacement is read from the view's configuration; only when it is absent is the user
      // asked, with "_" as the proposed value.
      stringChangeBlank = ((GDComponent) getView()).getConfig().getParameter("char-to-replace-blank");
      if (stringChangeBlank == null) {
        stringChangeBlank = JOptionPane.showInputDialog((Component) mask.getRootComponent(),
                Translator.translate("ASPRO_ENTER_VALUE_FOR_BLANK_CHAR_MSG"),
                "_");
        // Cancelling that prompt stores an empty string, so the question is not asked again and
        // blanks are not replaced.
        if (stringChangeBlank == null) {
          stringChangeBlank = "";
        }
        ((GDComponent) getView()).getConfig().setParameter("char-to-replace-blank", stringChangeBlank);

        // The new replacement is broadcast so other listeners can pick it up.
        Messaging.instance().send(new Message("CHANGE_REPLACE", stringChangeBlank));
      }
    }

    AsproImporter importer = new AsproImporter(file);
    importer.setStringChangeBlank(stringChangeBlank);
    Status state = importer.execute(importer.getTracker());
    // On failure the importer is finalised with false and -1 is returned; the finally block still
    // restores the cursor.
    if (state.hasFailed()){
      importer.finalize(false);
      return -1;
    }

    importer.finalize(true);

    // The importer's transfer data supplies the register names, their titles and one vector of
    // cell strings per row.
    Vector<String> names = importer.getDataToTransfert().buildInfoVector();
    Vector<String> descriptions = importer.getDataToTransfert().buildTitlesVector();
    Vector<Vector<String>> datas = importer.getDataToTransfert().buildDataVectors();
    String filePath = file.getAbsolutePath();
      
    // A file with no titles or no names is rejected with -2 and no dialog.
    if(descriptions.size()==0 || names.size()==0)
    {
         MaskManager.instance().setDefaultCursor();
         return -2;
    }
    
    // The model creates the table from the data, using the checked name and the import type.
    asproModel_.importAspro(filePath, fname, type, names, descriptions, datas);
    }
    catch(Exception ex)
    {
    	// Any exception during parsing or table creation is logged, shown as an import error and
    	// returned as -1.
    	LOGGER.error("importAspro(...)",ex);
	    JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
	                                  Translator.translate("ASPRO_CANNOT_IMPORT_MSG"),
	                                  Translator.translate("ERROR"),
	                                  JOptionPane.ERROR_MESSAGE);
	    MaskManager.instance().setDefaultCursor();
	    return -1;
    }
    finally
    {
      MaskManager.instance().setDefaultCursor();
    }
    
    if(status<0)
    {
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                                    Translator.translate("ASPRO_IMPORT_FILE_ERROR_MSG"),
                                    Translator.translate("INFORMATION"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return -1;
    }

    if(status>0)
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                                    String.format(Translator.translate("ASPRO_BLANK_CHARS_WARNING"), stringChangeBlank, status),
                                    Translator.translate("INFORMATION"),
                                    JOptionPane.INFORMATION_MESSAGE);
    return 0;
  }
  
  //import excel file
  public int importExcel() {
    int status = 0;
    Mask mask = getMask();
    ProjectData projectData =  getProjectData();
    String pname = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

    FileChooserImport chooser = new FileChooserImport(getContext().getInitStartPaths().getImportExcelDir(),"excel", home, pname);

    // Returns 1 on cancel and 0 otherwise; the import itself runs in the activated sub-controller.
    int returnVal = chooser.showOpenDialog((Component)mask.getRootComponent());
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      // The Excel type must be set from the chooser before getExcelType() is read.
      chooser.setExcelType();
      File file = chooser.getSelectedFile();
      getContext().getInitStartPaths().setImportExcelDir(file);
      String excelType = chooser.getExcelType();
      Message msg = new Message("", chooser);
      // "csv" goes to the CSV controller, while "xls" and "xlsx" share the XLS controller; any
      // other type activates nothing and still returns 0.
      if(excelType.equals("csv")){
        activateController("ASPRO_IMPORT_CSV_CONTROLLER",msg);
      }else if(excelType.equals("xls")){
        activateController("ASPRO_IMPORT_XLS_CONTROLLER",msg);
      }else if(excelType.equals("xlsx")){
        activateController("ASPRO_IMPORT_XLS_CONTROLLER",msg);
      }
      return status;
    }else return 1;
  }
  
  //scan libri or cst directory
  public int scanDirectory(String type)
  {
    FileChooserImport chooser = null;
    Mask mask = getMask();
    ProjectData projectData =  getProjectData();
    String name = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());
    String filePath;
    
    // "libri" starts in the libri directory; every other type uses the data directory and the
    // "cst" chooser.
    if (type.equals("libri"))
      chooser = new FileChooserImport(getContext().getInitStartPaths().getLibriDir(),"libri", home, name);
    else
      chooser = new FileChooserImport(getContext().getInitStartPaths().getDataDir(),"cst",  home, name);

    int returnVal = chooser.showOpenDialog((Component) getMask().getRootComponent());
    if(returnVal==JFileChooser.APPROVE_OPTION)
    {
      // The chooser's current filter is passed to the scan, so it must be a GeoFileFilter.
      GeoFileFilter filter = (GeoFileFilter)chooser.getFileFilter();

      File file = chooser.getSelectedFile();

      //rep courant
      File dirFile = file.getParentFile();
      // The chosen entry's parent directory is remembered under the scan type.
      getContext().getInitStartPaths().setDir(type, dirFile);

      String fname = file.getName();
      
      //Vérification nom de table :
      String dirName = fname;
      filePath = file.getAbsolutePath();
      Node top = projectData.getParent(_node);
      String elemtop = top.getName();
      
      Node parent = null;
      List<Node> v = projectData.getTables(top, fname);

      // The user is asked for a new name while a table of that name already exists under the
      // parent or the name is empty; the proposed value is the parent's name, an underscore and
      // the entry name.
      while(!v.isEmpty() || dirName.equals(""))
      {
    	  // Cancelling returns -1.
    	  dirName = JOptionPane.showInputDialog((Component)getMask().getRootComponent(),Translator.translate("ASPRO_DUPLICATE_TABLE_NAME_MSG"), elemtop+"_"+fname);
    	 //annuler nouveau nom de table 
    	  if (dirName == null)
    		return -1;
    	  parent = projectData.getParent(_node);
          v = projectData.getTables(parent, dirName);
      }
      
      Vector<String> names = new Vector<String>(), titles =  new Vector<String>();
      Vector<Hashtable<Integer,String>> rows = new Vector<Hashtable<Integer,String>>() ;
      Vector<Vector<String>> data = new Vector<Vector<String>>() ;
      // The scan fills names, titles and one hashtable per row, keyed by column index.
      DataScan.scanOneDirectory(file, names, titles, rows, filter);
      int rowLength = rows.size();
      // No rows means the directory did not match the chosen type; a message is shown and 1 is
      // returned.
      if(rowLength==0) //safeguard
      {
        JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                                      String.format(Translator.translate("ASPRO_WRONG_DIRECTORY_TYPE_MSG"), type, fname),
                                      Translator.translate("INFORMATION"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return 1;
      }
      //convertir les rows
      for(int i=0; i<rowLength; i++) {
        // Each row becomes a vector as long as the names list, with null for missing keys: with
        // three names, a row of {0:"a", 2:"c"} gives ["a", null, "c"].
        Map<Integer,String> row = (Map<Integer,String>)rows.elementAt(i);
        Vector<String> newRow = new Vector<String>();
        int namesLength = names.size();
        for(int k=0; k<namesLength; k++) {
          String val = row.get(Integer.valueOf(k));
          newRow.add(val);
        }
        data.add(newRow);
      }

      MaskManager.instance().setWaitCursor();
      // The table is created with the "scan" type; an exception is logged and returned as -1
      // without a dialog, and the cursor is restored either way.
      try{asproModel_.importAspro(filePath, dirName, "scan", names, titles, data);}
      catch(Exception ex)
      {
        LOGGER.error("scanDirectory() :",ex);
        return -1;
      }
      finally{
        MaskManager.instance().setDefaultCursor();
      }

      return 0;
    }
    return 1 ;
  }

  private String getChangeBlank() {
    String stringChangeBlank = "";
    // The table's "subtype" property decides: "tapes" tables get an empty string, all others
    // follow the same ask-once configuration logic as importAspro().
    String type = getProjectData().getPropertyValue(_node, "subtype");
    if (!type.equals("tapes")) {
      stringChangeBlank = ((GDComponent) getView()).getConfig().getParameter("char-to-replace-blank");
      if (stringChangeBlank == null) {
        stringChangeBlank = JOptionPane.showInputDialog((Component) getMask().getRootComponent(),
                Translator.translate("ASPRO_ENTER_VALUE_FOR_BLANK_CHAR_MSG"),
                "_");
        if (stringChangeBlank == null) {
          stringChangeBlank = "";
        }
        ((GDComponent) getView()).getConfig().setParameter("char-to-replace-blank", stringChangeBlank);

        Messaging.instance().send(new Message("CHANGE_REPLACE", stringChangeBlank));
      }
    }
    return stringChangeBlank;
  }

  //export aspro file
  public int exportAspro()
  {
    int status = 0;
    Mask mask = getMask() ;
    String viewname = asproModel_.getViewRef();
    // When a named view is in effect the user must confirm first; any answer but Yes returns -1.
    if(!viewname.equals("")){
      int val = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                              Translator.translate("ASPRO_ALL_REGISTERS_WILL_BE_EXPORTED_MSG"),
                                              Translator.translate("CONFIRMATION_REQUEST"),
                                              JOptionPane.YES_NO_OPTION);
      if(val!=JOptionPane.YES_OPTION)
        return -1;
    }
    FileChooserExport exportChooser;
    File file;
    // The loop shows a fresh chooser each time; a null file means the chooser was cancelled and 1
    // is returned.
    while(true)
    {
      ProjectData projectData =  getProjectData();
      String name = projectData.getProject().getName();
      String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

      exportChooser = new FileChooserExport((Component)mask.getRootComponent(),
                                            getContext().getInitStartPaths().getExportAsproDir(),"aspro", home, name);
      file = exportChooser.getSelectedFile();
      if (file==null)
        return 1;
      // A new file ends the loop at once; an existing file needs Yes to the overwrite prompt,
      // otherwise the chooser is shown again.
      if(!file.exists())
      {
        break;
      }
      else
      {
        int answer = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                                   Translator.translate("ASPRO_OVERWRITE_FILE_CONFIRM_MSG"),
                                                   Translator.translate("ERROR"),
                                                   JOptionPane.ERROR_MESSAGE,JOptionPane.YES_NO_OPTION);
        if (answer==JOptionPane.YES_OPTION)
          break;
      }
    }
    // The chosen file is remembered as the next export directory before the export starts.
    getContext().getInitStartPaths().setExportAsproDir(file);
    final String fileName = exportChooser.getFileName();
    final ProgressTracker tracker = new ProgressTracker(Translator.translate("EXPORTING_ASPRO") + " ...");
    SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(((Component)getMask().getRootComponent()).getParent(), Translator.translate("EXPORTING_ASPRO"), tracker);
    final ProgressTracker ftracker = tracker ;
    // The export runs as a background task with a progress monitor; on failure passivate() is
    // queued on the event thread, since Swing state must change there.
    BackgroundTaskI task = new BackgroundTaskI() {
      @Override
      public String getName() {
        return "Aspro export";
      }

      @Override
      public void doBackgroundWork() {
        Status status = exportAproTable( fileName, ftracker) ;
        if( status.hasFailed()) {
          SwingUtil.invokeLaterInEDT(new Runnable() {
            @Override
            public void run() {
              passivate();
            }
          });
        }
      }

      @Override
      public void doUIWork() {
        JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),Translator.translate("ASPRO_EXPORTED_SUCCESSFULLY_MSG"),
                Translator.translate("ASPRO_TABLE_EXPORT"), JOptionPane.INFORMATION_MESSAGE);
      }
    };

    // The method returns 0 as soon as the task is started, so its result does not say whether the
    // file was written.
    taskMonitor.startBackgroundTask(task);
    return status;
  }

  private Status exportAproTable(String fileName, ProgressTracker tracker ) {
    DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
    //recuperer les parametres plus proches parents
    // recuperer la liste des profiles de l'utilisateur
    AsproTable param = asproModel_.getNearestParameter();
    List<Common> tabcommons = null;
    // Common rows are loaded and sorted only when a nearest parameter table exists; otherwise null
    // is passed to the export builder.
    if( param != null ) {
      tabcommons = dataservice.loadKids(param, Common.class);
      Collections.sort(tabcommons);
    }
    // Only the profiles and registers the view offers for the user are exported.
    List<Profil> profiles = ((AsproTableView)this.getView()).getUserProfiles();
    List<Register> registers = ((AsproTableView)this.getView()).getUserRegisters();
    DataTransfer dataTransfert = AsproTableExport.buildExportDataFromAspro( fileName, tabcommons, this.asproModel_, profiles, registers );

    // write file
    AsproExporter exporter = new AsproExporter(dataTransfert);
    return exporter.doExport(tracker);
  }

  public int exportExcel() {
    int status = 0;
    Mask mask = getMask();
    FileChooserExport exportChooser;
    File file;
    // Same chooser and overwrite loop as exportAspro(), using the Excel export directory.
    while(true)
    {
      ProjectData projectData =  getProjectData();
      String name = projectData.getProject().getName();
      String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

      exportChooser = new FileChooserExport((Component)mask.getRootComponent(),
                                            getContext().getInitStartPaths().getExportExcelDir(),"excel", home, name);
      file = exportChooser.getSelectedFile();
      if (file==null)
        return 1;
      if(!file.exists())
      {
        break;
      }
      else
      {
        int answer = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
                                                   Translator.translate("ASPRO_OVERWRITE_FILE_CONFIRM_MSG"),
                                                   Translator.translate("ERROR"),
                                                   JOptionPane.ERROR_MESSAGE,JOptionPane.YES_NO_OPTION);
        if (answer==JOptionPane.YES_OPTION)
          break;
      }
    }
    getContext().getInitStartPaths().setExportExcelDir(file);
    // The file type picked in the chooser selects the exporter in createExporter().
    final String fileType = exportChooser.getFileType();
    final String fileName = exportChooser.getFileName();
    ProgressTracker tracker = new ProgressTracker(Translator.translate("EXPORTING_DATA") + " ...");
    SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(((Component)getMask().getRootComponent()).getParent(), Translator.translate("EXPORTING_DATA"), tracker);
    final ProgressTracker ftracker = tracker ;

    BackgroundTaskI task = new BackgroundTaskI() {

      @Override
      public String getName() {
        return "Excel export";
      }

      @Override
      public void doBackgroundWork() {
        GeoExporter exporter = createExporter(ftracker, fileName, fileType);
        // A null exporter, from an unknown type or a refused CSV warning, is logged and the
        // controller is passivated on the event thread.
        if (exporter==null) {
          LOGGER.error("can't find exporter class for fileName " + fileName);
          SwingUtil.invokeLaterInEDT(new Runnable() {
            @Override
            public void run() {
              passivate();
            }
          });
        }
        else {
          Status status = exporter.doExport(ftracker);
          if( status.hasFailed()) {
            SwingUtil.invokeLaterInEDT(new Runnable() {
              @Override
              public void run() {
                passivate();
              }
            });
          }
        }
      }

      @Override
      public void doUIWork() {
        JOptionPane.showMessageDialog((Component)mask.getRootComponent(), Translator.translate("ASPRO_EXPORTED_SUCCESSFULLY_MSG"),
                Translator.translate("ASPRO_TABLE_EXPORT"), JOptionPane.INFORMATION_MESSAGE);
      }
    };

    taskMonitor.startBackgroundTask(task);
    return status;
  }

  private GeoExporter createExporter(ProgressTracker tracker, String fileName, String fileType) {
    GeoExporter exporter = null;
    DataTransfer dataTransfert;
    if( fileType.equals("csv")) {
      int nbCol = asproModel_.getNbRegisters();
      // The 255-column warning counts every register of the table, not only the exported ones.
      if (nbCol > 255) {

        String[] msg = new String[]{Translator.translate("ASPRO_EXPORT"),
          Translator.translate("ASPRO_DONT_EXPORT")};
        Mask mask = getMask();
        int choice = JOptionPane.showOptionDialog((Component)mask.getRootComponent(),Translator.translate("ASPRO_EXCEL_255_COLUMNS_LIMIT_MSG"), Translator.translate("ASPRO_EXPORT_CSV"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, msg, msg[0]);
        // Only the second button, index 1, cancels; closing the dialog returns -1, so the export
        // goes ahead.
        if (choice == 1)
          return null;
      }

      dataTransfert = buildExportData(".csv", fileName);
      exporter = new ExcelCSVExporter(dataTransfert) ;
    }
    else if( fileType.equals("xls") )
    {
      // "xls" and "xlsx" use the same exporter class and differ only in the format string given to
      // DataTransfer.
      dataTransfert = buildExportData(".xls", fileName);
      exporter = new ExcelXLSExporter(dataTransfert) ;
    }
    else if(fileType.equals("xlsx") )
    {
      dataTransfert = buildExportData(".xlsx", fileName);
      exporter = new ExcelXLSExporter(dataTransfert) ;
    }
    // Types other than "csv", "xls" and "xlsx" return null.
    return exporter ;
  }

  private DataTransfer buildExportData(String format, String filename){
    List<Profil> profiles;
    List<Register> registers ;
    int nbcols, nbrows ;
    profiles = ((AsproTableView)this.getView()).getUserProfiles();
    registers = ((AsproTableView)this.getView()).getUserRegisters();

    nbcols = registers.size();
    nbrows = profiles.size();

    DataTransfer dataToExport = new DataTransfer(format);
    dataToExport.setFileName(filename);
    StringBuffer row;
    Profil profile;
    Register register;
    GValue val;
    //Create header
    StringBuffer header = dataToExport.getHeader() ;
    StringBuffer cellBuf ;
    // Each header cell holds the register description, with the register name added through
    // addInfoToCell().
    for(int j=0;j<nbcols; j++)
    {
      Register r = registers.get(j);
      cellBuf = new StringBuffer();
      cellBuf.append(r.getDescription()) ;
      dataToExport.addInfoToCell(cellBuf, r.getName());
      dataToExport.addCell(header, cellBuf.toString());
    }
    String cell;
    // One model lookup is made per cell: 100 profiles and 20 registers mean 2000 lookups; a
    // missing value is written as an empty string so columns stay aligned.
    for(int i=0;i<nbrows;i++)
    {
      row = new StringBuffer();
      for(int j=0;j<nbcols; j++)
      {
        register = registers.get(j);
        profile = profiles.get(i);
        val = asproModel_.getTableValue(profile,register);
        cell = ((val!=null)?val.getValue():"");
        dataToExport.addCell(row,cell);
      }
      dataToExport.addDataRow(row);
    }

    return dataToExport;
  }
  
  //remove selected profil
  public int removeProfile()
  {
    int status = 0;
    ((AsproTableView)this.getView()).stopEditing();
    Mask mask = getMask();
    // The selection is read as model indexes; an empty selection shows a hint and returns 1.
    int[] indexSelectedProfiles = ((AsproTableView)getView()).getDataSelection();
    int length = indexSelectedProfiles.length;
    if(length==0)
    {
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                                    Translator.translate("ASPRO_SELECT_PROFILES_BEFORE_DELETE_MSG"),
                                    Translator.translate("INFORMATION"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return 1;
    }
        
    int identAssociationSet = asproModel_.getIdentAssociation();
    String user = ((GDComponent)getView()).getUser();
    List<Profil> profiles = new ArrayList<>();
    final StringBuffer profilesNameList = new StringBuffer();
    final StringBuffer profilesWithJobsNameList = new StringBuffer();
    List<Association> associations = new ArrayList<Association>();
    //Verif lock des profils et lecture des profils
    boolean lock = true;
    // Every selected profile must be locked by the current user; the first one that is not stops
    // the check, and nothing is deleted.
    for(int i=0; i<length; i++)
    {
      Profil profil = asproModel_.getProfile(indexSelectedProfiles[i]);
      profiles.add(profil);
      String userLock = asproModel_.getProfileLock(profil);
      if(userLock.equals("") || !userLock.equals(user))
      {
        lock = false;
        break;
      }
    }
    if(!lock)
    {
      JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
                                    Translator.translate(Translator.translate("ASPRO_YOU_CAN_REMOVE_ONLY_YOUR_PROFILES_MSG")));
      return 1;
    }
    
    //Verif si profils dans table model
    boolean isChild = false;
    boolean isParent = false;
    List<ProfileAssociation> profileAss = asproModel_.getAsproData().getProfilesAssociation(profiles);
    // With an association set, the profiles count as parent rows if any of their associations
    // belongs to an association whose parent table is this table; otherwise they are child rows.
    if (identAssociationSet != -1) {
      List<Association> assocs = asproModel_.getAsproData().getAssociationsForTableParent(asproModel_.getTable());
      if (assocs!=null && assocs.size()>0){
        for (Association as:assocs){
          int ident_ass = as.getIdent_association();
          for (ProfileAssociation prAs:profileAss){
            if (prAs.getIdent_association()==ident_ass){
              isParent = true;
              break;
            }
          }
        }
      }
      if (!isParent) {
        isChild = true;
      }
    }
    else{
      // A table without an association set is treated as a parent table.
      isParent = true;
    }
    
    if (isParent) {
      // A parent whose profiles have any association still has children, so deletion is refused.
      if(profileAss!=null && profileAss.size()>0) {
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(),
                Translator.translate("ASPRO_CHILDREN_PROFILES_EXIST_MSG"));
        return 1;
      }
    }

    int nbProfilesWithJob = 0;
    // Profiles with jobs are listed one name per line in a confirmation; any answer but Yes
    // cancels.
    for ( Profil pr : profiles ) {
      List<Job> jobs = asproModel_.getProfileJobs(pr);
      boolean hasJobsForProfile = jobs != null && !jobs.isEmpty();
      if( hasJobsForProfile ) {
        nbProfilesWithJob++;
        profilesWithJobsNameList.append(pr.getName()).append('\n');
      }
    }

    if( nbProfilesWithJob > 0 ) {
      int answer = JOptionPane.showConfirmDialog((Component) mask.getRootComponent(),
              String.format(Translator.translate("ASPRO_PROFILES_CONNECTED_WITH_JOBS_MSG"), profilesWithJobsNameList),
              Translator.translate("CONFIRMATION_REQUEST"),
              JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION) {
        return 1;
      }
    }
      
    // Confirmer la suppression des profils selectionné
    int nbProfiles = profiles.size();
    // The confirmation names the first and last selected profiles and the total count, not every
    // name.
    Profil firstprofil = profiles.get(0);
    Profil lastprofil = profiles.get(nbProfiles-1);
    profilesNameList.append(Translator.translate("ASPRO_FIRST_PROFILE_SELECTION")+ ": ").append(firstprofil.getName()).append("\n" +
            Translator.translate("ASPRO_LAST_PROFILE_SELECTION")+ ": ").append(lastprofil.getName()).append('\n');

    if(profiles.size()>0
       && JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
       String.format(Translator.translate("ASPRO_CONFIRM_PROFILES_DELETE"), nbProfiles)+ "\n" + profilesNameList,
       Translator.translate("CONFIRMATION_REQUEST"),
       JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      return 1  ;
    }
  
    // For child rows, one Association is built per distinct association ident: idents 7, 7 and 9
    // give two objects, both tagged with this table's association set.
    if (isChild) {
      HashMap<String, String> associationKey = new HashMap<String, String>();
      for (ProfileAssociation prAss:profileAss) {
        String ident_ass = prAss.getIdent_association() + "";
        if (!associationKey.containsKey(ident_ass)) {
          Association as = new Association();
          as.setIdent_association(prAss.getIdent_association());
          as.setIdent_associationSet(identAssociationSet);
          associations.add(as);
          associationKey.put(ident_ass, ident_ass);
        }
      }
    }
    DataServiceI dataservice = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
    try
    {
      // A false result from the profile delete returns -1 before unlocking; the table ident,
      // converted to a string, is the lock scope for the unlock.
      boolean retour = dataservice.delete(profiles);
      if(!retour)
      {
        status = -1;
        return status;
      }
      dataservice.unlock(new StringBuilder().append(asproModel_.getTable().getIdent_table()).toString(), profiles);
      //Suppression de l'association
      if(isChild && associations.size()>0) {
        retour = dataservice.delete(associations);
        if (!retour) {
          status = -1;
          return status;
        }
      }
    }
    catch(Exception ex)
    {
      // Exceptions are only logged, so the method still returns 0 after one.
      LOGGER.error("Remove Profil: ",ex);
    }
    return status;
   }

   /**
    * Lock or unlock selected profil line
    * 
    * @return int
    */   
   public int lockOrUnlockProfile()
   {
     int status = 0;
     Mask mask = getMask();

     // Empty or null selection returns 0 with no message.
     ArrayList<Profil> profileSelection = ((AsproTableView)getView()).getSelectedProfiles(); // get all profile selected (first of each row in list)
     //rien n'est selectionné
     if(profileSelection==null || profileSelection.isEmpty())
       return 0;
     
     ((AsproTableView)this.getView()).stopEditing();
     
     Register []selectRegisters = ((AsproTableView)getView()).getSelectedRegisters();
     int r = ((AsproTableView)getView()).getSelectedColumn();
     // A register column must be selected too; otherwise the user is told to select one and 1 is
     // returned.
     if(selectRegisters==null || selectRegisters.length==0 || r == -1)
     {
       JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
	                                   Translator.translate("ASPRO_SELECT_FIRST_COLUMN_TO_LOCK_MSG"),
	                                   Translator.translate("INFORMATION"),
	                                   JOptionPane.INFORMATION_MESSAGE);
       return 1;
     }
     
     ArrayList<Profil> lockProfiles = new ArrayList<>();
     ArrayList<Profil> unlockProfiles = new ArrayList<>();
     
     int nbRow = profileSelection.size();
     int retour;
     {
    	 // Unlocked rows are locked and rows locked by this user are unlocked; rows locked by
    	 // someone else are skipped. With A unlocked, B locked by me and C locked by another user,
    	 // A is locked, B unlocked and C untouched.
    	 for (int i=0; i < nbRow; i++) // for all rows selected
    	 {
    		 Profil profile = profileSelection.get(i);
    		 String value = asproModel_.getProfileLock(profile);
    		 String user = getContext().getUser();
    		 if(value.equals("")) //lock
    			 lockProfiles.add(profile);
    		 else if(value.equals(user))// unlock
    			 unlockProfiles.add(profile);
    	 }
    	 
    	 // When every selected row belongs to someone else, nothing is sent and 0 is returned.
    	 if (unlockProfiles.size()==0 && lockProfiles.size()==0)return 0;
    	 else
    	 {
    		 // Unlocking runs only if locking succeeded, and either failure logs, shows the
    		 // cannot-lock error and returns -1.
    		 retour = asproModel_.lockOrUnlockProfile(lockProfiles, 0); // 0 = lock
    		 if (retour==0)
	    	 {
	    		 retour = asproModel_.lockOrUnlockProfile(unlockProfiles, 1); // 1 = unlock
	    	 }
	    	 if(retour!=0)
		     {
    		 	LOGGER.error("lockOrUnlockProfile");
    		 	JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
    		 			Translator.translate("ASPRO_CANNOT_LOCK_PROFILE"),
    		 			Translator.translate("ERROR"),
    		 			JOptionPane.ERROR_MESSAGE);
    		 	status = -1;
    		 }
   		 }
     }
     return status;
   }
  
  public boolean isCopy() {
    return _isCopy;
  }

  public void setIsCopy(boolean copy) {
    _isCopy = copy;
  }

  public boolean isUndo() {
    return _isUndo;
  }

  public void setIsUndo(boolean undo) {
    _isUndo = undo;
  }
}
