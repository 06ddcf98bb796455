/*
 * Swing controller for one parameter window that binds named mask components to handler methods
 * and reacts to messaging topics. It enables or disables the table buttons from editability and
 * emptiness, and opens a second view of the same node. It also moves a parameter table's commons
 * in and out of files. Export runs a file chooser loop, then a background task whose exporter is
 * picked by file type. Import picks an importer by extension, turns the rows into Common objects
 * and hands them to the model. Locking first asks a service whether the node is in use, then may
 * ask at which level to apply the lock.
 */
package ru.telbeza.planner.component.parameter.controller;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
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
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.aspro.CommonExporter;
import ru.telbeza.core.foundation.io.aspro.CommonImporter;
import ru.telbeza.core.foundation.io.csv.ExcelCSVExporter;
import ru.telbeza.core.foundation.io.csv.ExcelCSVImporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSExporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.common.ContainerController;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.parameter.view.ParameterView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.services.GDServiceI;
import ru.telbeza.planner.util.FileChooserExport;
import ru.telbeza.planner.util.FileChooserImport;
import ru.telbeza.planner.util.InitStartPaths;
import ru.telbeza.utils.Translator;

/**
 * Subscribes to messaging in its constructor, so receive is called for the topics registered
 * there, alongside the component handlers the base class dispatches.
 */
public class ParameterController extends ContainerController implements SubscriberI {
  private static final Logger LOGGER = Logger.getLogger(ParameterController.class) ;

  private ParameterModel   _paramModel ;
  private ParameterView    _view ;
  /**
   * Read once from the context in the constructor and not refreshed afterwards; it drives every
   * checkParameterButtonState call made here.
   */
  private boolean          _isEditable = true ;
  /**
   * Kept so newWindow can hand the project model to each extra ParameterView it opens.
   */
  private ProjectModel     _pmodel = null ;
  /**
   * Set only in the constructor, from the parameter model's node; newWindow declares a local of
   * the same name instead of using it.
   */
  private Node _node ;
  //Export
  private ExcelCSVExporter _csvExporter   = null;
  /**
   * Serves both the xls and the xlsx file types; the target extension travels in the DataTransfer,
   * not in the exporter.
   */
  private ExcelXLSExporter _xlsExporter   = null;
  private CommonExporter   _commonExporter = null;

  public ParameterController (GDContext ctx, ProjectModel model, 
                              ParameterModel paramModel, String maskName) {
    super(ctx, model, maskName);
    _pmodel = model ;
    // Both topics are handled in receive; INSERT_DATA refreshes button state and DELETE_DATA may
    // close this window.
    Messaging.instance().subscribe (this, "INSERT_DATA") ;
    Messaging.instance().subscribe (this, "DELETE_DATA") ;
    
    _paramModel = paramModel;
    _node=paramModel.getNode() ;
    // Start paths are set up for this node here so the export and import choosers later open in
    // its directories.
    getContext().getInitStartPaths().init(_node);
    _isEditable = getContext().isProjectEditable();
    
    // Sub-controllers are registered under names that the activators below refer to, so each name
    // must match between the two calls.
    registerController("NEW_TABLE_CONTROLLER", new NewTableParameterController(getContext(), _paramModel, maskName));
    registerController("APPEND_PARAMETER_CONTROLLER", new ParameterAppendController(getContext(), _paramModel, maskName));
    
    addActivator(maskName, "NEW_TABLE_BUTTON", "NEW_TABLE_CONTROLLER");
    addActivator(maskName, "ADD_COMMON_BUTTON", "APPEND_PARAMETER_CONTROLLER");
    
    // The strings name handler methods of this class that take a Message, so they must be kept in
    // step with the method names.
    addTargetAction(maskName, "PARAMETER_TABLE",    ListSelectionListener.class, "onSelection") ;
    addTargetAction(maskName, "NEW_WINDOW_PARAMETER",    ActionListener.class, "newWindow") ;
    addTargetAction(maskName, "IMPORT_COMMON_BUTTON",    ActionListener.class, "importCommon") ;
    addTargetAction(maskName, "EXPORT_COMMON_BUTTON",    ActionListener.class, "exportCommon") ;
    addTargetAction(maskName, "DELETE_COMMON_BUTTON",    ActionListener.class, "deleteCommon") ;
    addTargetAction(maskName, "LOCK_COMMON_BUTTON",    ActionListener.class, "lockCommon") ;

    addTargetAction(maskName, "CLOSE_PARAMETER_MENU_ITEM",    ActionListener.class, "quit") ;
    // The mask name is also used as the component key here, binding the window listener to the
    // mask's own window.
    addTargetAction(maskName, maskName,    WindowListener.class, "onClose") ;

    _csvExporter = new ExcelCSVExporter(null);
    _xlsExporter = new ExcelXLSExporter(null);
    _commonExporter = new CommonExporter(null);
  }

  /**
   * Builds a new model and view for the same node, so the extra window is independent of this
   * controller's model.
   */
  public void newWindow(Message message){
    Node           _node = _paramModel.getNode();
    ParameterModel model = ModelFactory.createParameterModel(getContext(),_node);
    ParameterView  parameterComponent  = new ParameterView(getContext(), _pmodel, model) ;
    parameterComponent.setVisible(true);
  }

   /**
    * Both branches assume the user data is a non-empty List and inspect only its first element.
    */
   public void receive (Message message) {
     if(message.equals("INSERT_DATA") && isActiv()){
      List<?> data = (List<?>) message.getUserData() ;
      Object o = data.get(0);
      // A Common inserted while this controller is active means the table now has content, so the
      // buttons switch to the non-empty state.
      if(o instanceof Common){
        checkParameterButtonState(false, _isEditable);
      }
    }else if(message.equals("DELETE_DATA")){
      List<?> data = (List<?>) message.getUserData() ;
      Object o = data.get(0) ;
      // Only a deleted node of type "parameter" whose id equals this model's node id hides the
      // window; for example deleting node 12 closes only the window showing node 12.
      if(o instanceof Node && isActiv()){
        Node node = (Node)data.get(0) ;
        if(node.getType().equals("parameter")) {
          int idTable = node.getId();
          int idTableRef = _paramModel.getNode().getId();

          if( idTable == idTableRef){
            // quit ignores its message, so null is passed.
            quit(null);
        }
      }
    }
   }
  }
  
  public void exportCommon( Message message ) {
    exportCommon() ;
  }
  
  /**
   * Returns 1 when the chooser is cancelled and 0 otherwise; 0 is returned as soon as the
   * background task starts, so it does not report whether the export succeeded.
   */
  public int exportCommon() {
    int status =0;
    
    final Mask mask = getMask();
    
    FileChooserExport exportChooser ;
    File file;
    // The chooser is shown again until the user picks a file that does not exist or confirms
    // overwriting one; answering No on an existing file reopens it.
    do{
    ProjectData projectData = getProjectData();
    String name = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject()) ;
    exportChooser = new FileChooserExport
        (  (Component)mask.getRootComponent(), getContext().getInitStartPaths().getExportExcelDir(),"all",home,name);
    
    file = exportChooser.getSelectedFile();
    if(file == null) return 1;
    if(!file.exists()) break;
    
    int answer = JOptionPane.showConfirmDialog((Component)mask.getRootComponent(),
        Translator.translate("THE_FILE_SELECTED_ALREADY_EXISTS"),
        Translator.translate("ERROR"),
        JOptionPane.YES_NO_OPTION, 
        JOptionPane.ERROR_MESSAGE);
    
      if(answer == JOptionPane.YES_OPTION)break;

    } while(true);
    
    // Remembers the chosen file as the start location of the next export chooser, even if the
    // export later fails.
    getContext().getInitStartPaths().setExportExcelDir(file);

    // Captured as finals so the anonymous background task can read them.
    final String fileType = exportChooser.getFileType();
    final String fileName = exportChooser.getFileName();
    
    final ProgressTracker tracker = new ProgressTracker(Translator.translate("EXPORTING_DATA") + " ...");
    SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor( ((Component)getMask().getRootComponent()).getParent() ,
        Translator.translate("EXPORTING"), tracker);
    
    final ProgressTracker ftracker = tracker;
    
    taskMonitor.startBackgroundTask( new BackgroundTaskI() {
      // Written by doBackgroundWork and read by doUIWork, which may run on different threads;
      // volatile makes the write visible to the reader.
      private volatile boolean _exported = false;

      public String getName() {
         return "Export parameters";
      }

      public void doBackgroundWork() {
        // A null exporter means an unknown file type or a declined wide csv export; both end in
        // passivate without any success message.
        GeoExporter exporter = createExporter(ftracker, fileName, fileType);
        
        if( exporter == null ) {
          LOGGER.error("can't find exporter class for fileName " + fileName);
          // passivate is posted to the Swing event thread rather than called from the worker
          // thread.
          SwingUtil.invokeLaterInEDT(new Runnable() {
            public void run() {
              passivate();
            }
          });
        } else {
          
          // Progress is reported through the same tracker that the task monitor displays.
          Status status = exporter.doExport(ftracker);
          
          if(status.hasFailed()) {
            SwingUtil.invokeLaterInEDT(new Runnable() {
              public void run() {
                passivate();
              }
            });
          } else {
            _exported = true;
          }
        }
      }

      public void doUIWork() {
        // The success message appears only when doExport finished without failure.
        if(!_exported) return;
        JOptionPane.showMessageDialog((Component)mask.getRootComponent(),
            Translator.translate("ASPRO_EXPORTED_SUCCESSFULLY_MSG"),Translator.translate("EXPORTING_TABLE"),JOptionPane.INFORMATION_MESSAGE);
      }
    });
      
    return status;
  }
  
  /**
   * Maps the chooser's file type to one of the shared exporters and loads it with freshly built
   * data; any other type returns null.
   */
  private GeoExporter createExporter(ProgressTracker tracker, String fileName, String fileType){
    GeoExporter exporter = null; 
    if( fileType.equals("csv") ){
      int nbCol = _paramModel.getCommons().size();
      // Excel's 255 column limit: with, say, 300 commons the user is warned, and only the second
      // button (NO_OPTION) cancels; closing the dialog yields CLOSED_OPTION and the export goes
      // on.
      if( nbCol > 255){
        String [] msg= { Translator.translate("ASPRO_EXPORT"),Translator.translate("ASPRO_DONT_EXPORT")};
        
        Mask mask = getMask();
        
        int choice = JOptionPane.showOptionDialog((Component)mask.getRootComponent(),
        Translator.translate("ASPRO_EXCEL_255_COLUMNS_LIMIT_MSG"),
        Translator.translate("ASPRO_EXPORT_CSV"), JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE, null, msg, msg[0]);
        if(choice == JOptionPane.NO_OPTION){
          return null;
        }
      }
      DataTransfer dataTransfert = buildExportData(_paramModel, ".csv", fileName);
      exporter = _csvExporter ;
      exporter.setData(dataTransfert);
    }else if( fileType.equals("xls") ){
      DataTransfer dataTransfert = buildExportData(_paramModel, ".xls", fileName);
      exporter = _xlsExporter ;
      exporter.setData(dataTransfert);
    }else if( fileType.equals("xlsx") ){
      DataTransfer dataTransfert = buildExportData(_paramModel, ".xlsx", fileName);
      exporter = _xlsExporter ;
      exporter.setData(dataTransfert);
    }else if( fileType.equals("aspro") ){
      DataTransfer dataTransfert = buildExportData(_paramModel, ".aspro", fileName);
      exporter = _commonExporter ;
      exporter.setData(dataTransfert);
    }
    return exporter;
  }

  /**
   * The format is the last extension including its dot, so "p.v1.xlsx" gives ".xlsx"; a name
   * without a dot yields null, and anything other than .csv or .aspro goes to ExcelXLSImporter
   * with that extension.
   */
  private static GeoImporter createImporter(File f){
    int lastIndex = f.getName().lastIndexOf(".");
    if (lastIndex == -1) {
      return null;
    }
    
    String format = f.getName().substring(lastIndex);

    if(format.equals(".csv")){
      return new ExcelCSVImporter(f);
    } else if(format.equals(".aspro")){
      return new CommonImporter(f);
    } else {
      return new ExcelXLSImporter(f,format );
    }
  }

  /**
   * Writes five header labels and one five-cell row per common: name, description, value, category
   * and origin. The import side reads only the first four cells, so the origin column is dropped
   * on re-import.
   */
  public static DataTransfer buildExportData(ParameterModel paramModel, String format, String filename) {
    DataTransfer dataToExport = new DataTransfer(format);
    dataToExport.setFileName(filename);
    StringBuffer header = dataToExport.getHeader();
    List<Common>commonsList = paramModel.getCommons();
    // Sorting a copy keeps the model's own list in its original order.
    List<Common>commons = new ArrayList<Common>(commonsList.size()) ;
    for(Common c : commonsList) {
      commons.add(c) ;
    }
    // Uses Common's natural ordering, so the export order follows its compareTo.
    Collections.sort(commons) ;
    
    dataToExport.addCell(header, CommonImporter.COMMONS_LABEL[0]);
    dataToExport.addCell(header, CommonImporter.COMMONS_LABEL[1]);
    dataToExport.addCell(header, CommonImporter.COMMONS_LABEL[2]);
    dataToExport.addCell(header, CommonImporter.COMMONS_LABEL[3]);
    dataToExport.addCell(header, CommonImporter.COMMONS_LABEL[4]);
    for (Common c : commons) {
      StringBuffer row = new StringBuffer();
      dataToExport.addCell(row, c.getName());
      dataToExport.addCell(row, c.getDescription());
      dataToExport.addCell(row, c.getValue());
      dataToExport.addCell(row, c.getCategory());
      dataToExport.addCell(row, paramModel.getCommonOrigin(c));
      dataToExport.addDataRow(row);
    }

    return dataToExport;
  }

  
  /**
   * A null or empty commons list counts as empty, which enables only the new-table and import
   * buttons when editable.
   */
  public boolean start() {
    _view = (ParameterView)getView();

    List<?> commons = _paramModel.getCommons() ;
    boolean isEmpty = commons == null || commons.size() <= 0;
    checkParameterButtonState(isEmpty, _isEditable);
    
    return true;
  }

  public boolean stop() {
    // Returns false when start never ran, since the view is cached only there.
    if (_view == null)
      return false;

    // Ends any cell edit before the model's node is cleared and the view stops observing it.
    _view.stopEditing();

    _paramModel.setNode(null);
    _paramModel.deleteObserver(_view);

    return super.stop();
  }

  public void  onClose(Message message){
    WindowEvent e = (WindowEvent)message.getUserData();
    // Only WINDOW_CLOSING hides the view; every other window event is ignored.
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      _view.setVisible(false);
    }
  }
  
  public void  quit(Message message){
    // Hides the view without disposing it; the message is ignored and may be null.
    _view.setVisible(false);
  }
  
  public void updateModel(Node node){
    _paramModel.setNode(node);
  }

  /**
   * Editable: an empty table enables only NEW_TABLE and IMPORT, while a non-empty one enables ADD,
   * DELETE, LOCK and EXPORT. Not editable: isEmpty is ignored, the first five buttons are disabled
   * and EXPORT stays enabled. Nothing happens if the mask is not found.
   */
  public void checkParameterButtonState(boolean isEmpty, boolean isEditable){
    Mask tablePanel = MaskManager.instance().get(getMaskName());
    if( tablePanel != null ) {
      if(isEditable){
        ((JComponent)tablePanel.getComponent("NEW_TABLE_BUTTON")).setEnabled(isEmpty);
        ((JComponent)tablePanel.getComponent("IMPORT_COMMON_BUTTON")).setEnabled(isEmpty);
        ((JComponent)tablePanel.getComponent("ADD_COMMON_BUTTON")).setEnabled(!isEmpty);
        ((JComponent)tablePanel.getComponent("DELETE_COMMON_BUTTON")).setEnabled(!isEmpty);
        ((JComponent)tablePanel.getComponent("LOCK_COMMON_BUTTON")).setEnabled(!isEmpty);
        ((JComponent)tablePanel.getComponent("EXPORT_COMMON_BUTTON")).setEnabled(!isEmpty);
      }else{
        ((JComponent)tablePanel.getComponent("NEW_TABLE_BUTTON")).setEnabled(isEditable);
        ((JComponent)tablePanel.getComponent("IMPORT_COMMON_BUTTON")).setEnabled(isEditable);
        ((JComponent)tablePanel.getComponent("ADD_COMMON_BUTTON")).setEnabled(isEditable);
        ((JComponent)tablePanel.getComponent("DELETE_COMMON_BUTTON")).setEnabled(isEditable);
        ((JComponent)tablePanel.getComponent("LOCK_COMMON_BUTTON")).setEnabled(isEditable);
        ((JComponent)tablePanel.getComponent("EXPORT_COMMON_BUTTON")).setEnabled(!isEditable);
      }
    }
  }
  
  public void importCommon( Message message ) {
    try {

      ProjectData projectData = getProjectData();
      String name = projectData.getProject().getName();
      String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject()) ;
      int status =0;

      InitStartPaths ip = getContext().getInitStartPaths();
      // The importer start path falls back to null when the context holds no start paths.
      File path = ip==null ? null : ip.getImportAsproDir();
      FileChooserImport chooser = new FileChooserImport(path, "all", home, name);
      int result = chooser.showDialog (null, Translator.translate("IMPORT_PARAMETERS"));

      // A cancelled dialog sets status to -1, which leaves f null so no import runs.
      if (result != JFileChooser.APPROVE_OPTION)
        status = -1;

      File f = status == -1 ? null : chooser.getSelectedFile();
      // The finally block restores the default cursor even if the import throws.
      MaskManager.instance().setWaitCursor() ;
      try {
        if(f != null){
          ip.setImportAsproDir(f);
          int retour = importCommonsAndUpdateModel(f);
          // A failed import is only logged; the button update below still runs because status
          // stays 0.
          if(retour != 0){
            LOGGER.error("PB importCommon()");
          }
        }
      } finally {
        MaskManager.instance().setDefaultCursor() ;
      }
      
      if(status == -1){
        return ;
      }
      //mettre a jour les commons
      this.checkParameterButtonState(false, _isEditable);
    } catch(Exception e) {
      LOGGER.error("importCommon",e);
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
          Translator.translate("CANNOT_IMPORT_FILE"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Returns -1 when importCommons yields null and 0 after updating the model. The model gets the
   * file name without its last extension ("base.csv" gives "base") and the absolute path.
   */
  public int importCommonsAndUpdateModel(File f) {
    List<Common> commons  = importCommons(f);
    if(commons == null)
      return -1;

    String name;
    int lastIndex = f.getName().lastIndexOf(".");
    if (lastIndex != -1) {
      name = f.getName().substring(0, lastIndex);
    }else{
      name = f.getName();
    }

    _paramModel.updateModelFromCommonValues(commons, name, f.getAbsolutePath());
    return 0;
  }

  public static List<Common> importCommons(File f) {
    GeoImporter importer = createImporter(f);
    // no importer for a file without extension
    if(importer == null){
      LOGGER.error("Cannot import the commons: no importer for " + f.getName());
      return null;
    }
    // Row 0 is read as the header and data rows start at row 1, matching the layout
    // buildExportData writes.
    importer.getDataToTransfert().setHeaderFromTo(0, 0);
    importer.getDataToTransfert().setDataFromTo(1, -1);
    // Runs without a progress tracker.
    Status status = importer.execute(null);
   
    if(status.hasFailed()){
      // finalize is called on both paths, with false after a failure and true before the rows are
      // read.
      importer.finalize(false);
      LOGGER.error("Cannot import the commons: "+status.getShortMsg());
      return null;
    } else {
      importer.finalize(true);
      return buildCommonsFromData(importer);
    }
  }
  
  /**
   * Each data row fills a Common from its first four cells; a row with fewer than four cells makes
   * elementAt throw.
   */
  private static List<Common> buildCommonsFromData(GeoImporter importer) {
    List<Common> commons = new ArrayList<Common>();
    Vector<Vector<String>> datas = importer.getDataToTransfert().buildDataVectors();
    Iterator<Vector<String>> it = datas.iterator();
    Vector<String> rowv = null;
    while (it.hasNext()) {
      rowv = it.next();
      Common common = new Common();
      common.setName(rowv.elementAt(0));
      common.setDescription( rowv.elementAt(1));
      common.setValue(rowv.elementAt(2));
      common.setCategory(rowv.elementAt(3));
      commons.add(common);
    }
    return commons;
  }

  public void deleteCommon( Message message ) {
    // The selection is cast to ArrayList, so getSelection must return that concrete type.
    ArrayList<Common> list = (ArrayList<Common>) _view.getSelection();
    if (!list.isEmpty()) {
      int result = JOptionPane.showConfirmDialog((Component)getMask().getRootComponent(), Translator.translate("SURE_DELETE_SELECTED_LOCKED_COMMONS") + " ",
                                  Translator.translate("CONFIRMATION_REQUEST"), JOptionPane.YES_NO_OPTION);
      // Only an explicit Yes deletes; No or closing the dialog keeps the selection.
      if (result != JOptionPane.YES_OPTION) {
        return;
      }
      _paramModel.deleteCommons(list);
    } else {
      JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), Translator.translate("COMMONS_MUST_BE_LOCKED_BEFORE_DELETING"));
    }
  }

  public void lockCommon( Message message ){
    lockCommon(true);
  }

  /**
   * true comes from the lock button and goes to lockUnlockCommons; false comes from a table
   * selection and goes to lockCommons.
   */
  public void lockCommon(boolean lockunlock){
    try {      
      boolean answered = true;
      int choice = -1;

      //verifier si le parametre n'est pas utilise par un job Maspro non termine
      Node node =  _paramModel.getNode();
      String param_name = node.getName();
      
      // The node id is sent to the service as a string.
      String appliedParam = "" + node.getId(); 
      
      GDServiceI service = (GDServiceI)getContext()
                          .getInput(ServiceManager.class).get("GDSERVICE");
      int MasproSessions = service.getMasproSessionPar(getContext().getProject(), appliedParam, getContext().getUser());
      
      // Any session count above zero stops the lock with a message before the selection is
      // inspected.
      if(MasproSessions > 0){
        JOptionPane.showMessageDialog( (Component)getMask().getRootComponent(),
          Translator.translate("THIS_PARAM_IS_USED_BY_MASPRO_JOB") );
        return;
      }
      
      List<Common> selection = _view.getSelection();
      if(selection == null || selection.size() == 0) return;
        
      //gestion des blocages existants
      for(int i = 0; i < selection.size(); i++){
        Common common = selection.get(i);
        String orig_name = _paramModel.getCommonOrigin(common);
        if(param_name.compareTo(orig_name) != 0) answered = false;
      }

      // Closing the dialog returns CLOSED_OPTION, which hits the default case and shows the
      // question again.
      while(!answered){
        String [] msg= { Translator.translate("REDEFINE_IN_THIS_LEVEL"),Translator.translate("DONT_REDEFINE"), Translator.translate("CANCEL").toLowerCase()};
        choice = JOptionPane.showOptionDialog( (Component)getMask().getRootComponent(), 
                    Translator.translate("RISK_OF_HERITED_PARAM_REDEFINITION_AT_THIS_LEVEL"),
                    Translator.translate("TITLE"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, msg, msg[0]);
          switch(choice){
            case JOptionPane.YES_OPTION: answered = true; break;//OUI
            case JOptionPane.NO_OPTION: answered = true; break;//NON
            case JOptionPane.CANCEL_OPTION: answered = true; break;//CANCEL
            default: answered = false; break;
        }
      }
      _view.stopEditing();
      
      List<Common> selec = new ArrayList<Common>();
      // No takes the selected commons of this table's level and Cancel returns. Yes, or no
      // question asked (choice still -1), takes those of level 0.
      if(choice == JOptionPane.NO_OPTION){//1 seule table choisie
        selec.addAll(_view.getThisLevelSelected(_paramModel.getTable().getIdent_table()));
      } else if(choice == JOptionPane.CANCEL_OPTION){
        return;
      } else { //la racine toujours
        selec.addAll(_view.getThisLevelSelected(0));
      }

      if(lockunlock) _paramModel.lockUnlockCommons(selec);
      else _paramModel.lockCommons(selec);
      
    } catch(Exception e) {
      // Exceptions, including service failures, are logged and otherwise swallowed.
      LOGGER.error("lockCommon",e);
    }
  }
  
  public void onSelection(Message message){
    ListSelectionEvent e = (ListSelectionEvent)message.getUserData();
    // Events still adjusting are skipped so one drag triggers a single lock call.
    if (!e.getValueIsAdjusting()){
      JTable table = (JTable)MaskManager.instance().get(getMaskName()).getComponent("PARAMETER_TABLE");
      int selectedColumn = table.getSelectedColumn();
      // The view column is converted to the model column so reordered columns still map correctly;
      // any column other than model column 0 locks the selection.
      selectedColumn = table.convertColumnIndexToModel(selectedColumn);
      if(selectedColumn != 0) lockCommon(false);
    }
  }

}
