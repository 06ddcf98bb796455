/*
 * Connects the production view's Swing components and popup menus to job actions, and carries each
 * action out on the jobs selected in the current tab. Components found by name in the mask are
 * bound to handler methods through addTargetAction. Popup entries post message names suffixed with
 * this instance's toString, and receive sends each one to its handler only while the controller is
 * running. Almost every handler turns selected view rows into indices of the list from
 * getJobApplicable, using the filter model's index vector, and then opens, diffs, copies, submits,
 * drops, deletes, moves, re-statuses or exports those jobs, or runs the masprorun tool or a user
 * script on them. Slow work is handed to an ActivityMonitor, a SimpleTaskMonitor, the
 * ThreadManager or the editor GUI, so the Swing thread is not held while files are read or
 * commands run. start must be called before popup messages are handled, and stop clears the model,
 * so no handler may run after stop.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.text.Document;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.jobmanager.LREQRunner;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.console.OutputListConsole;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.PropertyResolver;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.component.taskpaneprogress.ActivityMonitor;
import ru.telbeza.core.foundation.component.taskpaneprogress.UpdateActivityProgressI;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.csv.ExcelCSVExporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSExporter;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.common.PopupMenuController;
import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.gui.prod.ProductionEditorGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewGUI;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.production.model.JobManagerModel;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.component.production.view.JobResourceInfo;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.production.view.ProductionBoardTableModel;
import ru.telbeza.planner.component.production.view.ProductionViewTableModel;
import ru.telbeza.planner.component.production.view.ProductionViewView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.services.JobService;
import ru.telbeza.planner.thread.ThreadManager;
import ru.telbeza.planner.util.FileChooserExport;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterAndSortModel;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterException;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.toolkit.tools.files.ReverseFileReader;
import ru.telbeza.toolkit.tools.files.TempFileManager;
import ru.telbeza.utils.Translator;

/**
 * The controller has two entry paths that reach the same handlers: component events bound in
 * addActions, and popup messages routed by receive. For example, markAsLost runs both from the
 * MARK_AS_LOST button and from the MARK_AS_LOST popup entry, and openJob runs both on a double
 * click and from the OPEN_JOB popup entry.
 */
public class ProductionViewController
  extends GedeonController
  implements SubscriberI
{
  /**
   * Maximum number of one-second checks doMasproRun makes while waiting for a job file to appear,
   * so it waits at most about ten seconds per job before reporting it as not found.
   */
  private static int ITERATION_COUNT = 10;
  
  /**
   * Shared by every instance in the JVM and decremented by buildJobName, so the first generated
   * run number is -1, then -2, and so on; no two job names built in one session share a number.
   */
  private static AtomicInteger UNIQUE_RUN_NUMBER = new AtomicInteger(0);

  private static Logger LOGGER = Logger.getLogger(ProductionViewController.class);
  /**
   * Source of components looked up by name, such as JOB_TABBED_PANE, JOBS_TABLE and
   * CLEAR_FILTER_BUTTON, and of the root Production component.
   */
  private Mask _mask;
  /**
   * Supplies the applicable job list, the process manager and the file operations; stop sets it to
   * null.
   */
  private ProductionViewModel _model;
  /**
   * Index of the tab last reported by jobTableSelection; exportExcel reads it to pick which jobs
   * to export, so it must follow the tab pane.
   */
  private int _selectedView;
  
  /**
   * These three values mark a submitted job; markAsLost and deleteJobs test the same literal
   * strings together with JobData.submittedStatusList.
   */
  private static final String SUB = "Sub";
  
  private static final String SUB_AUTO = "Sub_auto";
  
  private static final String SUB_TO2 = "Sub_TO2";

  /**
   * Only stores its collaborators; no listener is bound and no topic is subscribed until
   * addActions and start are called.
   */
  public ProductionViewController(GDContext ctx, Mask mask, ProductionViewModel model)
  {
    super(ctx);
    this._mask = mask;
    this._model = model;
    this._selectedView = 0;
  }

  /**
   * Each topic name ends with this instance's toString, and the popup builders below post their
   * entries under the same suffixed names, so a popup opened by one production view reaches only
   * its own controller.
   */
  public boolean start()
  {
    Messaging.instance().subscribe(this, "MOVE_TO_OLDLISTS" + toString());
    Messaging.instance().subscribe(this, "HIDE_LIST" + toString());
    Messaging.instance().subscribe(this, "DELETE_JOB" + toString());
    Messaging.instance().subscribe(this, "MARK_AS_LOST" + toString());
    Messaging.instance().subscribe(this, "OPEN_LIST" + toString());
    Messaging.instance().subscribe(this, "OPEN_LIST_WITH" + toString());
    Messaging.instance().subscribe(this, "DIFF_LIST" + toString());
    Messaging.instance().subscribe(this, "UPDATE_STATUS_FROM_LIST" + toString());
    Messaging.instance().subscribe(this, "COPY_LIST" + toString());
    Messaging.instance().subscribe(this, "OPEN_JOB" + toString());
    Messaging.instance().subscribe(this, "OPENJOBWITH" + toString());
    Messaging.instance().subscribe(this, "SUBMIT_JOB" + toString());
    Messaging.instance().subscribe(this, "INTERRUPT_JOB" + toString());
    Messaging.instance().subscribe(this, "UPDATE_STATUS" + toString());
    Messaging.instance().subscribe(this, "DIFF_JOB" + toString());
    Messaging.instance().subscribe(this, "COPY_JOB" + toString());
    Messaging.instance().subscribe(this, "NOT_CHECKED" + toString());
    Messaging.instance().subscribe(this, "CHECKED" + toString());
    Messaging.instance().subscribe(this, "ERR_JOB" + toString());
    Messaging.instance().subscribe(this, "OK_RERUN" + toString());
    Messaging.instance().subscribe(this, "-" + toString());
    Messaging.instance().subscribe(this, "ERR" + toString());
    Messaging.instance().subscribe(this, "OK_RERUN_TAP" + toString());
    Messaging.instance().subscribe(this, "-TAP" + toString());
    Messaging.instance().subscribe(this, "ERR_TAP" + toString());
    return true;
  }

  /**
   * Removes every topic added in start, so a topic added there must also be removed here or the
   * messaging instance keeps a reference to a stopped controller.
   */
  public boolean stop()
  {
    super.stop();
    Messaging.instance().unsubscribe(this, "MOVE_TO_OLDLISTS" + toString());
    Messaging.instance().unsubscribe(this, "HIDE_LIST" + toString());
    Messaging.instance().unsubscribe(this, "DELETE_JOB" + toString());
    Messaging.instance().unsubscribe(this, "MARK_AS_LOST" + toString());
    Messaging.instance().unsubscribe(this, "OPEN_JOB" + toString());
    Messaging.instance().unsubscribe(this, "OPENJOBWITH" + toString());
    Messaging.instance().unsubscribe(this, "OPEN_LIST" + toString());
    Messaging.instance().unsubscribe(this, "OPEN_LIST_WITH" + toString());
    Messaging.instance().unsubscribe(this, "DIFF_LIST" + toString());
    Messaging.instance().unsubscribe(this, "UPDATE_STATUS_FROM_LIST" + toString());
    Messaging.instance().unsubscribe(this, "COPY_LIST" + toString());
    Messaging.instance().unsubscribe(this, "SUBMIT_JOB" + toString());
    Messaging.instance().unsubscribe(this, "INTERRUPT_JOB" + toString());
    Messaging.instance().unsubscribe(this, "UPDATE_STATUS" + toString());
    Messaging.instance().unsubscribe(this, "DIFF_JOB" + toString());
    Messaging.instance().unsubscribe(this, "COPY_JOB" + toString());
    Messaging.instance().unsubscribe(this, "NOT_CHECKED" + toString());
    Messaging.instance().unsubscribe(this, "CHECKED" + toString());
    Messaging.instance().unsubscribe(this, "ERR_JOB" + toString());
    Messaging.instance().unsubscribe(this, "OK_RERUN" + toString());
    Messaging.instance().unsubscribe(this, "-" + toString());
    Messaging.instance().unsubscribe(this, "ERR" + toString());
    Messaging.instance().unsubscribe(this, "OK_RERUN_TAP" + toString());
    Messaging.instance().unsubscribe(this, "-TAP" + toString());
    Messaging.instance().unsubscribe(this, "ERR_TAP" + toString());
    // All handlers read _model, so none of them may be called after stop.
    this._model = null;
    return true;
  }

  /**
   * Binds the tab pane, the statistics menus, the export, maspro, clear-filter and mark-as-lost
   * controls, and then the mouse and key listeners of each job table. Every call shares one try
   * block, so the first failing binding skips all the bindings after it, and the error is only
   * logged.
   */
  public void addActions()
  {
    try
    {
      addTargetAction(this._mask.getName(), "JOB_TABBED_PANE", ChangeListener.class, "jobTableSelection");
      addTargetAction(this._mask.getName(), "STATS_EXEC_MENU", ActionListener.class, "statsExec");
      addTargetAction(this._mask.getName(), "STATS_POST_MENU", ActionListener.class, "statsPost");
      addTargetAction(this._mask.getName(), "STATS_LIST_MENU", ActionListener.class, "statsList");
      addTargetAction(this._mask.getName(), "STATS_ASPRODESK_MENU", ActionListener.class, "statsAsprodesk");
      addTargetAction(this._mask.getName(), "STATS_UTAPEDESK_MENU", ActionListener.class, "statsUtapedesk");
      addTargetAction(this._mask.getName(), "EXPORT_EXCEL_BUTTON", ActionListener.class, "exportExcel");
      addTargetAction(this._mask.getName(), "EXTRACT_MASPRO_MODEL", ActionListener.class, "doMasproRun");
      addTargetAction(this._mask.getName(), "EXTRACT_MASPRO_JOB", ActionListener.class, "doMasproRun");
      addTargetAction(this._mask.getName(), "LAUNCH_MASPRO_MODEL", ActionListener.class, "doMasproRun");
      addTargetAction(this._mask.getName(), "CLEAR_FILTER_BUTTON", ActionListener.class, "clearFilter");
      addTargetAction(this._mask.getName(), "MARK_AS_LOST", ActionListener.class, "markAsLost");
      // The number of job tables follows the number of models, which means the process manager
      // must already hold its models when this runs.
      List<Node> models = this._model.getProcessManager().getModels();
      int sizeModels = models.size();
      int indexView = 0;
      // With more than one model there are three fixed tabs plus one per model: four models give
      // seven tables, JOBS_TABLE_0 to JOBS_TABLE_6. With zero or one model only the three fixed
      // tables are bound.
      if (sizeModels > 1) {
        indexView = sizeModels + 3;
      } else {
        indexView = 3;
      }
      for (int i = 0; i < indexView; i++)
      {
        // Both listeners of one table lead to this controller, onClick for the mouse and
        // onClickKey for the keyboard.
        addTargetAction(this._mask.getName(), "JOBS_TABLE_" + i, MouseListener.class, "onClick");
        addTargetAction(this._mask.getName(), "JOBS_TABLE_" + i, KeyListener.class, "onClickKey");
      }
    }
    catch (Exception e)
    {
      LOGGER.error("addActions", e);
    }
  }

  /**
   * Binds the build, run and run-last buttons only when the Production root has no panel;
   * otherwise nothing is bound here.
   */
  public void addActionsFromTaskBoard()
  {
    String maskName = this._mask.getName();
    Production pr = (Production)this._mask.getRootComponent();
    if (pr.getPanel() == null) {
      try
      {
        addTargetAction(maskName, "BUILD_BUTTON", ActionListener.class, "build");
        addTargetAction(maskName, "BUILD_RUN_BUTTON", ActionListener.class, "run");
        addTargetAction(maskName, "RUN_LAST_BUTTON", ActionListener.class, "runLast");
      }
      catch (Exception e)
      {
        LOGGER.error("addActions", e);
      }
    }
  }

  /**
   * Looks the job file path up by job name through the process manager. getJobsPathName treats a
   * null result from this same call as "no path", so callers must allow for null.
   */
  private String getPathForJob(String jobName)
  {
    return this._model.getProcessManager().getJobPath(jobName);
  }

  /**
   * Builds every model held by the process manager, whatever is selected, through a
   * JobSequenceView opened with run set to false and no command. With no models the user is only
   * told to select some.
   */
  public void build(Message message)
  {
    List<Node> models = this._model.getProcessManager().getModels();
    if (models.size() == 0)
    {
      Component parentMask = (Component)((ProductionViewView)getView()).getMask().getRootComponent();
      JOptionPane.showMessageDialog(parentMask, Translator.translate("SELECT_MODELS_PLEASE"), 
        Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      // Keys are model ids as decimal strings, for example id 12 becomes "12". The value stays
      // null and is passed on unchanged to the JobSequenceView.
      HashMap<String, ArrayList<Profil>> prForModel = new HashMap();
      for (Node mod : models)
      {
        int id = mod.getId();
        prForModel.put(id + "", null);
      }
      runJob("normalJob", false, null, prForModel);
    }
  }

  /**
   * Unlike build, the models come from the jobs selected in the current tab, so only the models of
   * those rows are run, with run set to true and a null command.
   */
  public void run(Message message)
  {
    String cmd = null;
    List<Node> models = new ArrayList();
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    // The current tab is read when the handler runs, so the action applies to whichever tab is
    // visible at that moment.
    SortTable sortTab = getSelectedView();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    List<Job> jobs = this._model.getJobApplicable();
    int[] prodViewSelection = sortTab.getSelectedRows();
    int length = prodViewSelection.length;
    if (length > 0)
    {
      for (int i = 0; i < length; i++)
      {
        // A selected view row indexes the filter model's vector, which gives the row in the
        // applicable-job list. For example, filtered values [5, 9] with view row 1 selected give
        // job 9.
        int rindexFModel = filteredValues.get(prodViewSelection[i]).intValue();
        Job job = jobs.get(rindexFModel);
        int indexModel = this._model.getProcessManager().getIndexForModel(job.getModele_name());
        Node modelNode = this._model.getProcessManager().getModelNode(indexModel);
        models.add(modelNode);
      }
    }
    // An empty selection leaves no models, so the same prompt as in build appears.
    if (models.size() == 0)
    {
      Component parentMask = (Component)((ProductionViewView)getView()).getMask().getRootComponent();
      JOptionPane.showMessageDialog(parentMask, Translator.translate("SELECT_MODELS_PLEASE"), 
        Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      // Rows from the same model share one key, so three selected jobs of model id 7 give one
      // entry "7" and that model runs once.
      HashMap<String, ArrayList<Profil>> prForModel = new HashMap();
      for (Node modelNode : models)
      {
        int id = modelNode.getId();
        prForModel.put(id + "", null);
      }
      runJob("normalJob", true, cmd, prForModel);
    }
  }

  /**
   * Opens the sequence dialog. The type names the kind of run ("normalJob", "lastJob" or "thisJob"
   * in this class), run decides whether jobs are launched and cmd is passed through unchanged.
   */
  private void runJob(String type, boolean run, String cmd, HashMap<String, ArrayList<Profil>> prForModels)
  {
    JobSequenceView view = new JobSequenceView(getContext(), this._model.getProcessManager(), type, run, cmd);
    // The per-model map is set before the view is shown, so the dialog opens with it already in
    // place.
    view.set_prForModels(prForModels);
    view.setVisible(true);
  }

  /**
   * Same selection-to-model mapping as run; only the run type given to runJob differs.
   */
  public void runLast(Message message)
  {
    String cmd = null;
    List<Node> models = new ArrayList();
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    SortTable sortTab = getSelectedView();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    List<Job> jobs = this._model.getJobApplicable();
    int[] prodViewSelection = sortTab.getSelectedRows();
    int length = prodViewSelection.length;
    if (length > 0)
    {
      for (int i = 0; i < length; i++)
      {
        int rindexFModel = filteredValues.get(prodViewSelection[i]).intValue();
        Job job = jobs.get(rindexFModel);
        int indexModel = this._model.getProcessManager().getIndexForModel(job.getModele_name());
        Node modelNode = this._model.getProcessManager().getModelNode(indexModel);
        models.add(modelNode);
      }
    }
    if (models.size() == 0)
    {
      Component parentMask = (Component)((ProductionViewView)getView()).getMask().getRootComponent();
      JOptionPane.showMessageDialog(parentMask, Translator.translate("SELECT_MODELS_PLEASE"), 
        Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      HashMap<String, ArrayList<Profil>> prForModel = new HashMap();
      for (Node mode : models)
      {
        int id = mode.getId();
        prForModel.put(id + "", null);
      }
      // "lastJob" is the only difference from run.
      runJob("lastJob", true, cmd, prForModel);
    }
  }

  /**
   * A mouse release on a job table copies the selection onto the production board table, and a
   * click opens a popup or acts on the clicked cell. Other event ids are ignored.
   */
  public void onClick(Message message)
  {
    MouseEvent e = (MouseEvent)message.getUserData();
    // Both event ids are handled because a release and a click come separately for one press; the
    // release does the board sync and the click does the popup or the open.
    if ((e.getID() == MouseEvent.MOUSE_CLICKED) || (e.getID() == MouseEvent.MOUSE_RELEASED))
    {
      ProductionViewGUI prodViewGUI = null;
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      SortTable sortTab = getSelectedView();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobs = new ArrayList();
      // The jobs list is filled only in the "all_jobs" view. In the other views each row finds its
      // job by profile and model below.
      if (this._model.getProcessManager().getView().equals("all_jobs")) {
        jobs = this._model.getJobApplicable();
      }
      // The steps below mirror the table selection onto the board table JOBS_TABLE.
      if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
        int[] prodViewSelection = sortTab.getSelectedRows();
        // When the board table is not in the mask, nothing is mirrored.
        JTable prodBoardTable = (JTable)this._mask.getComponent("JOBS_TABLE");
        if (prodBoardTable != null)
        {
          // The board selection is cleared first, so after the toggles below only the cells of the
          // current rows are selected. Autoscroll is turned off before the cells are changed.
          prodBoardTable.clearSelection();
          prodBoardTable.setAutoscrolls(false);
          int length = prodViewSelection.length;
          // Groups board row indices by board view column, so each column's rows can be sorted and
          // selected in order.
          Hashtable<Integer, ArrayList<Integer>> indexes = new Hashtable();
          if (length > 0)
          {
            ProductionBoardTableModel model = (ProductionBoardTableModel)prodBoardTable.getModel();
            for (int i = 0; i < length; i++)
            {
              int rindexFModel = filteredValues.get(prodViewSelection[i]).intValue();
              Job job;
              // In the "last_jobs" view a row is not an index into getJobApplicable. It stands for
              // one profile of one model and is decoded from the row number.
              if (this._model.getProcessManager().getView().equals("last_jobs"))
              {
                List<Profil> profiles = this._model.getProcessManager().getAsproData().getProfiles(this._model.getProcessManager().getTable(), false);
                List<Node> models = this._model.getProcessManager().getModels();
                if (models == null) {
                  return;
                }
                // Rows are laid out model by model with profiles.size() rows each. With 3
                // profiles, row 7 gives model 7 / 3 = 2 and profile 7 % 3 = 1. The profile list
                // must not be empty, because the row is divided by its size.
                int indexModel = rindexFModel / profiles.size();
                int indexPr = rindexFModel % profiles.size();
                if ((indexPr == 0) && (indexModel == 0)) {
                  indexPr = rindexFModel;
                }
                Node model1 = models.get(indexModel);
                String modelName = model1.getName();
                Profil pr = profiles.get(indexPr);
                // Fetches the jobs of that profile and model and keeps the first one. An empty
                // result returns at once, so none of the rows collected so far is selected on the
                // board.
                jobs = this._model.getProcessManager().getDataForProfileAndModel(pr, modelName, true);
                if (jobs.size() <= 0) {
                  return;
                }
                job = jobs.get(0);
              }
              else
              {
                job = jobs.get(rindexFModel);
              }
              // Board coordinates come from the job's model and profile names, not from the view
              // row, so the same job lands on the same board cell whatever the view's sort or
              // filter.
              int indexModel = this._model.getProcessManager().getIndexForModel(job.getModele_name());
              int indexRow = this._model.getProcessManager().getIndexForProfile(job.getProfile_name());
              // Converts the profile index into the board's own row index through the board table
              // model.
              int convertInd = model.getIndexOfTable(indexRow);
              // Model columns on the board start at model index 2, so model 0 is model column 2.
              // The result is converted to view order, so moved columns still map to the right
              // model.
              int indexColumnTable = prodBoardTable.convertColumnIndexToView(indexModel + 2);
              ArrayList<Integer> inds = (ArrayList)indexes.get(Integer.valueOf(indexColumnTable));
              if (inds == null)
              {
                inds = new ArrayList();
                indexes.put(Integer.valueOf(indexColumnTable), inds);
              }
              // Duplicates are skipped because changeSelection with toggle true would deselect a
              // cell selected twice. Two selected rows that map to the same cell would otherwise
              // cancel out.
              if (!inds.contains(Integer.valueOf(convertInd))) {
                inds.add(Integer.valueOf(convertInd));
              }
            }
            // Hashtable key order is unspecified, so the columns are visited in no fixed order,
            // while the rows inside each column go in ascending order.
            for (Integer col : indexes.keySet())
            {
              ArrayList<Integer> indexRow = (ArrayList)indexes.get(col);
              Collections.sort(indexRow);
              for (int i = 0; i < indexRow.size(); i++) {
                // toggle true and extend false add each cell to the current board selection
                // instead of replacing it, which builds up a selection spread over several
                // columns.
                prodBoardTable.changeSelection(indexRow.get(i).intValue(), Integer.valueOf(col.intValue()).intValue(), true, false);
              }
            }
          }
        }
      }
      else if (e.getID() == MouseEvent.MOUSE_CLICKED)
      {
        // The clicked row is taken from the mouse point, not from the selection, so a right click
        // on an unselected row still acts on that row's job.
        Point p = e.getPoint();
        int row = sortTab.rowAtPoint(p);
        int rindexFromModel = filteredValues.get(row).intValue();
        Job job;
        // As in the release branch, "all_jobs" indexes the applicable list directly and every
        // other view decodes model and profile from the row number.
        if (this._model.getProcessManager().getView().equals("all_jobs"))
        {
          job = jobs.get(rindexFromModel);
        }
        else
        {
          List<Profil> profiles = this._model.getProcessManager().getAsproData().getProfiles(this._model.getProcessManager().getTable(), false);
          List<Node> models = this._model.getProcessManager().getModels();
          if (models == null) {
            return;
          }
          int indexModel = rindexFromModel / profiles.size();
          int indexPr = rindexFromModel % profiles.size();
          if ((indexPr == 0) && (indexModel == 0)) {
            indexPr = rindexFromModel;
          }
          Node model1 = models.get(indexModel);
          String modelName = model1.getName();
          Profil pr = profiles.get(indexPr);
          jobs = this._model.getProcessManager().getDataForProfileAndModel(pr, modelName, true);
          if (jobs.size() <= 0) {
            return;
          }
          job = jobs.get(0);
        }
        // The action is chosen by the name of the clicked column, so renaming a column constant in
        // ProductionViewTableModel changes which menu or action a click triggers.
        int column = sortTab.columnAtPoint(p);
        
        String columnName = sortTab.getColumnName(column);
        // Only a single right click opens a popup, and its kind depends on the column: list, job,
        // job status, Asprodesk or Utapesdesk. Other columns have no popup.
        if (e.getClickCount() == 1)
        {
          if (e.getButton() == MouseEvent.BUTTON3)
          {
            String parentName = sortTab.getName();
            if (columnName.equals(ProductionViewTableModel.LIST)) {
              buildPopupMenuList(this._mask.getName(), parentName, e.getX(), e.getY());
            } else if (columnName.equals(ProductionViewTableModel.JOB)) {
              buildPopupMenuJob(this._mask.getName(), parentName, e.getX(), e.getY());
            } else if (columnName.equals(ProductionViewTableModel.JOB_STATUS)) {
              buildPopupMenuStatusList(this._mask.getName(), parentName, e.getX(), e.getY());
            } else if (columnName.equals(ProductionViewTableModel.ASPRODESK)) {
              buildPopupMenuAspro(this._mask.getName(), parentName, e.getX(), e.getY());
            } else if (columnName.equals(ProductionViewTableModel.UTAPESDESK)) {
              buildPopupMenuUtapes(this._mask.getName(), parentName, e.getX(), e.getY());
            }
          }
        }
        else if (e.getClickCount() == 2) {
          // A double click opens the job file or the list file of the clicked row, or the job
          // manager dialog for the number, exec and post columns.
          if (columnName.equals(ProductionViewTableModel.JOB))
          {
            openJob(job);
          }
          else if (columnName.equals(ProductionViewTableModel.LIST))
          {
            openList(job);
          }
          else if ((columnName.equals(ProductionViewTableModel.JOB_NB)) || 
            (columnName.equals(ProductionViewTableModel.EXEC)) || 
            (columnName.equals(ProductionViewTableModel.POST)))
          {
            // Job number 0 or below means there is no job manager entry to show, so nothing
            // happens.
            int jobNumber = job.getJob_number();
            if (jobNumber > 0)
            {
              String parentName = sortTab.getName();
              // The model is built for this single job. An empty info string from getInfoJob means
              // nothing is known about the job, which is reported with its number instead of
              // opening the dialog.
              JobManagerModel model = new JobManagerModel(getContext(), job, true);
              String infoSite = model.getInfoJob();
              if (infoSite.equals(""))
              {
                JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("NO_JOBMANAGER_INFO_FOR_JOB") + " " + jobNumber);
              }
              else
              {
                JobManagerController ctrl = new JobManagerController(getContext(), model, this._mask, parentName);
                ctrl.activate();
              }
            }
          }
        }
      }
    }
  }

  /**
   * The O key released or the E key pressed opens the job or list files of the selected cells. The
   * A key released mirrors the selection onto the board table exactly as a mouse release does. Any
   * other key is ignored.
   */
  public void onClickKey(Message message)
  {
    KeyEvent keyEvent = (KeyEvent)message.getUserData();
    // The O and E test uses different event ids, release and press, so holding E can repeat the
    // open while O opens once per release.
    if (((keyEvent.getID() == KeyEvent.KEY_RELEASED) && (keyEvent.getKeyCode() == KeyEvent.VK_O)) || ((keyEvent.getID() == KeyEvent.KEY_PRESSED) && (keyEvent.getKeyCode() == KeyEvent.VK_E)))
    {
      SortTable sortTab = getSelectedView();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobs = this._model.getJobApplicable();
      int[] selectedRow = sortTab.getSelectedRows();
      int[] selectColumn = sortTab.getSelectedColumns();
      // Every selected row is paired with every selected column. Two rows with both the JOB and
      // LIST columns selected give four opens. This branch always indexes getJobApplicable,
      // whatever the view.
      for (int i = 0; i < selectedRow.length; i++)
      {
        int rowModel = selectedRow[i];
        rowModel = filteredValues.get(rowModel).intValue();
        Job job = jobs.get(rowModel);
        for (int j = 0; j < selectColumn.length; j++)
        {
          int column = selectColumn[j];
          String columnName = sortTab.getColumnName(column);
          if (columnName.equals(ProductionViewTableModel.JOB)) {
            openJob(job);
          } else if (columnName.equals(ProductionViewTableModel.LIST)) {
            openList(job);
          }
        }
      }
    }
    else if ((keyEvent.getID() == KeyEvent.KEY_RELEASED) && (keyEvent.getKeyCode() == KeyEvent.VK_A))
    {
      // The steps here repeat the mouse-release board sync: the job comes from getJobApplicable in
      // "all_jobs", and from model and profile decoding in "last_jobs".
      ProductionViewGUI prodViewGUI = null;
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      SortTable sortTab = getSelectedView();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobs = new ArrayList();
      if (this._model.getProcessManager().getView().equals("all_jobs")) {
        jobs = this._model.getJobApplicable();
      }
      int[] prodViewSelection = sortTab.getSelectedRows();
      // As in onClick, a missing board table means nothing is mirrored.
      JTable prodBoardTable = (JTable)this._mask.getComponent("JOBS_TABLE");
      if (prodBoardTable != null)
      {
        prodBoardTable.clearSelection();
        prodBoardTable.setAutoscrolls(false);
        int length = prodViewSelection.length;
        Hashtable<Integer, ArrayList<Integer>> indexes = new Hashtable();
        if (length > 0)
        {
          ProductionBoardTableModel model = (ProductionBoardTableModel)prodBoardTable.getModel();
          for (int i = 0; i < length; i++)
          {
            int rindexFModel = filteredValues.get(prodViewSelection[i]).intValue();
            Job job;
            if (this._model.getProcessManager().getView().equals("last_jobs"))
            {
              List<Profil> profiles = this._model.getProcessManager().getAsproData().getProfiles(this._model.getProcessManager().getTable(), false);
              List<Node> models = this._model.getProcessManager().getModels();
              if (models == null) {
                return;
              }
              int indexModel = rindexFModel / profiles.size();
              int indexPr = rindexFModel % profiles.size();
              if ((indexPr == 0) && (indexModel == 0)) {
                indexPr = rindexFModel;
              }
              Node model1 = models.get(indexModel);
              String modelName = model1.getName();
              Profil pr = profiles.get(indexPr);
              jobs = this._model.getProcessManager().getDataForProfileAndModel(pr, modelName, true);
              if (jobs.size() <= 0) {
                return;
              }
              job = jobs.get(0);
            }
            else
            {
              job = jobs.get(rindexFModel);
            }
            // Board row and column come from the job's names; see the same steps in onClick for
            // the worked numbers.
            int indexModel = this._model.getProcessManager().getIndexForModel(job.getModele_name());
            int indexRow = this._model.getProcessManager().getIndexForProfile(job.getProfile_name());
            int convertInd = model.getIndexOfTable(indexRow);
            int indexColumnTable = prodBoardTable.convertColumnIndexToView(indexModel + 2);
            ArrayList<Integer> inds = (ArrayList)indexes.get(Integer.valueOf(indexColumnTable));
            if (inds == null)
            {
              inds = new ArrayList();
              indexes.put(Integer.valueOf(indexColumnTable), inds);
            }
            if (!inds.contains(Integer.valueOf(convertInd))) {
              inds.add(Integer.valueOf(convertInd));
            }
          }
          for (Integer col : indexes.keySet())
          {
            ArrayList<Integer> indexRow = (ArrayList)indexes.get(col);
            Collections.sort(indexRow);
            for (int i = 0; i < indexRow.size(); i++) {
              prodBoardTable.changeSelection(indexRow.get(i).intValue(), Integer.valueOf(col.intValue()).intValue(), true, false);
            }
          }
        }
      }
    }
  }

  /**
   * Asks for a target file, remembers its directory for the next export, picks the jobs of the
   * selected tab and writes them in the chosen format. A cancelled chooser returns a null file
   * name and nothing is exported.
   */
  public void exportExcel(Message message)
  {
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    ProjectData projectData = getProjectData();
    String pname = projectData.getProject().getName();
    String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());
    

    // The chooser starts in the last export directory kept in the context's start paths and gets
    // the project home and name.
    FileChooserExport exportChooser = new FileChooserExport(prodViewGUI, getContext().getInitStartPaths().getExportExcelDir(), "excel", home, pname);
    
    String fileName = exportChooser.getFileName();
    if (fileName != null)
    {
      File file = exportChooser.getFile();
      // The directory is stored before the export runs, so it is remembered even if the export
      // then fails.
      getContext().getInitStartPaths().setExportExcelDir(file);
      
      String excelType = exportChooser.getFileType();
      
      List<Job> jobs = this._model.getJobApplicable();
      SortFilterTable tab = getSelectedSorterFilterTable();
      String name = tab.getName();
      // The per-tab filtered lists built here are passed to buildExportData. The first tab
      // exports every applicable job.
      List<Job> exportedJobs = jobs;
      // Tab 1 keeps jobs whose exec status is the raw "Err_Exec" or its translated label, so data
      // stored in either form is exported.
      if (this._selectedView == 1)
      {
        exportedJobs = new ArrayList();
        for (Job job : jobs) {
          if (("Err_Exec".equals(job.getStatus_exec())) || (Translator.translate("STATUS_ERR_EXEC").equals(job.getStatus_exec()))) {
            exportedJobs.add(job);
          }
        }
      }
      else if (this._selectedView == 2)
      {
        exportedJobs = new ArrayList();
        for (Job job : jobs) {
          if (("not checked".equals(job.getStatus_list())) || (Translator.translate("STATUS_NOT_CHECKED").equals(job.getStatus_exec()))) {
            exportedJobs.add(job);
          }
        }
      }
      else if (this._selectedView > 2)
      {
        // Any tab after the fixed three is a model tab. Its component name is compared with each
        // job's model name, so a job of model "M1" is exported only from the tab named "M1".
        exportedJobs = new ArrayList();
        for (Job job : jobs) {
          if (name.equals(job.getModele_name())) {
            exportedJobs.add(job);
          }
        }
      }
      // The file type from the chooser selects the exporter. "xls" and "xlsx" both use the XLS
      // exporter and differ only in the extension given to DataTransfer; any other type exports
      // nothing.
      if (excelType.equals("csv"))
      {
        DataTransfer dataTransfert = buildExportData(".csv", fileName, exportedJobs);
        ExcelCSVExporter exporter = new ExcelCSVExporter(dataTransfert);
        exporter.doExport(null);
      }
      else if (excelType.equals("xls"))
      {
        DataTransfer dataTransfert = buildExportData(".xls", fileName, exportedJobs);
        ExcelXLSExporter exporter = new ExcelXLSExporter(dataTransfert);
        exporter.doExport(null);
      }
      else if (excelType.equals("xlsx"))
      {
        DataTransfer dataTransfert = buildExportData(".xlsx", fileName, exportedJobs);
        ExcelXLSExporter exporter = new ExcelXLSExporter(dataTransfert);
        exporter.doExport(null);
      }
    }
  }

  /**
   * Builds a header row and one data row per exported job. The order of the titles must match
   * the order of the addCell calls below, 14 columns each.
   */
  private DataTransfer buildExportData(String format, String filename, List<Job> jobs)
  {
    // The first column's title comes from the process manager, while its cells hold the profile
    // name.
    List<String> titles = new ArrayList();
    titles.add(this._model.getProcessManager().getFirstRegisterName());
    titles.add(ProductionViewTableModel.JOB);
    titles.add(ProductionViewTableModel.RUN);
    titles.add(ProductionViewTableModel.JOB_NB);
    titles.add(ProductionViewTableModel.EXEC);
    titles.add(ProductionViewTableModel.POST);
    titles.add(ProductionViewTableModel.LIST);
    titles.add(ProductionViewTableModel.STATUS_LIST);
    titles.add(ProductionViewTableModel.USER);
    titles.add(ProductionViewTableModel.START_JOB);
    titles.add(ProductionViewTableModel.END_JOB);
    titles.add(ProductionViewTableModel.ASPRODESK);
    titles.add(ProductionViewTableModel.UTAPESDESK);
    titles.add(ProductionViewTableModel.COMMENTS);
    
    int nbcols = titles.size();
    int nbrows = jobs.size();
    DataTransfer dataToExport = new DataTransfer(format);
    dataToExport.setFileName(filename);
    // Header cells are added to one buffer in title order and then stored as the single header
    // row.
    StringBuffer hrow = new StringBuffer();
    for (int j = 0; j < nbcols; j++)
    {
      String title = titles.get(j);
      dataToExport.addCell(hrow, title);
    }
    dataToExport.addHeaderRow(hrow);
    for (int j = 0; j < nbrows; j++)
    {
      Job job = jobs.get(j);
      StringBuffer row = new StringBuffer();
      // Text fields that are null become an empty cell, so a job without a list name still gives a
      // row with all columns.
      dataToExport.addCell(row, job.getProfile_name() != null ? job.getProfile_name() : "");
      dataToExport.addCell(row, job.getJob_name() != null ? job.getJob_name() : "");
      // Numbers and statuses are joined with an empty string, so a null status is written as the
      // text "null", unlike the guarded text columns.
      dataToExport.addCell(row, "" + job.getJob_runnumber());
      dataToExport.addCell(row, "" + job.getJob_number());
      dataToExport.addCell(row, "" + job.getStatus_exec());
      dataToExport.addCell(row, "" + job.getStatus_post());
      dataToExport.addCell(row, job.getList_name() != null ? job.getList_name() : "");
      dataToExport.addCell(row, "" + job.getStatus_list());
      dataToExport.addCell(row, job.getGeodesk_user() != null ? job.getGeodesk_user() : "");
      // Start and end times are formatted with toLocaleString, so the exported text follows the
      // JVM's default locale.
      dataToExport.addCell(row, job.getJob_start() != null ? job.getJob_start().toLocaleString() : "");
      dataToExport.addCell(row, job.getJob_end() != null ? job.getJob_end().toLocaleString() : "");
      dataToExport.addCell(row, job.getStatus_aspro() != null ? job.getStatus_aspro() : "");
      dataToExport.addCell(row, job.getStatus_maspro() != null ? job.getStatus_maspro() : "");
      dataToExport.addCell(row, job.getComments() != null ? job.getComments() : "");
      // Every job gives exactly one data row, so the file has jobs.size() + 1 rows counting the
      // header.
      dataToExport.addDataRow(row);
    }
    return dataToExport;
  }

  /**
   * Runs the masprorun tool on the selected jobs. It first checks the selection and the tool,
   * drops jobs whose list has not come back, and resolves a job file for each job according to the
   * menu action. A background runnable then does each job in turn: it finds the list, uncompresses
   * it if needed, waits for the job file, checks for a /MASPRO section, runs the tool, reads the
   * resulting status back from the list and stores it in the Asprodesk column. Lists uncompressed
   * for the run are compressed again at the end.
   */
  public void doMasproRun(Message message)
  {
    SortTable sortTab = getSelectedView();
    Production production = (Production)this._mask.getRootComponent();
    final ProductionViewGUI prodViewGUI = production.getProductionViewGUI();
    final int[] selectedLists = sortTab.getSelectedRows();
    // With no rows selected the user is asked to select lists, and nothing runs.
    if (selectedLists.length == 0)
    {
      JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("SELECT_SOME_LISTS_FROM_PRODUCTION_VIEW"));
    }
    else
    {
      // The tool path comes from the PLANNER_HOME system property. When the property is unset the
      // path starts with the text "null", the existence check fails and the missing-file dialog
      // appears.
      String pathMasprorun = System.getProperty("PLANNER_HOME") + "/bin/" + "masprorun";
      File masprorun = new File(pathMasprorun);
      if (!masprorun.exists())
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("FILE_MASPRORUN_IS_MISSING_IN_THE_DIRECTORY") + "\n'" + System.getProperty("PLANNER_HOME") + "/bin' ", Translator.translate("FILE_MISSING"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        FilterAndSortModel mod = sortTab.getFilterSortModel();
        Vector<Integer> filteredValues = mod.getFilteredValue_();
        List<Job> jobs = this._model.getJobApplicable();
        final List<Job> selectedJobs = new ArrayList();
        final List<Integer> selectedJobsIndices = new ArrayList();
        StringBuffer unfinishedJobs = new StringBuffer();
        // Each selected view row is turned into a model index, and the job's list name decides
        // whether it can be processed.
        for (int rindex : selectedLists)
        {
          int rindexFromModel = filteredValues.get(rindex).intValue();
          Job job = jobs.get(rindexFromModel);
          String listName = job.getList_name();
          // "no list", "wait" or a name ending in ".out" means the list is not back yet. Such jobs
          // are named in a warning and kept out of selectedJobs and selectedJobsIndices.
          if ((listName.equals("no list")) || (listName.equals("wait")) || (listName.endsWith(".out")))
          {
            if (unfinishedJobs.length() == 0) {
              unfinishedJobs.append(Translator.translate("CANNOT_LAUNCH_MASPRO_COMMANDS_ON_THE_FOLLOWING_JOBS_BECAUSE_LIST_NOT_COME_BACK") + "\n");
            }
            unfinishedJobs.append("   --> " + job.getJob_name());
          }
          else
          {
            selectedJobs.add(job);
            selectedJobsIndices.add(Integer.valueOf(rindexFromModel));
          }
        }
        // The warning's answer is not read, so the remaining jobs go ahead whether the user
        // presses OK or Cancel.
        if (unfinishedJobs.length() > 0) {
          JOptionPane.showConfirmDialog(prodViewGUI, unfinishedJobs, Translator.translate("CANNOT_LAUNCH_MASPRO"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        // The action command of the menu item chooses how job paths are found: from the job's own
        // model, from the existing job file, or from a model the user picks.
        String actionCommand = ((ActionEvent)message.getUserData()).getActionCommand();
        // Null means the user cancelled the model choice, so the action stops silently. A list
        // without any path means no job path could be worked out, which is reported as an error.
        final List<String> jobPathName = getJobsPathName(selectedJobs, actionCommand, prodViewGUI);
        if (jobPathName == null) {
          return;
        }
        // An empty path list also takes this branch, because zero nulls equals size zero. That
        // happens when every selected job was dropped above or when the action command matches
        // none of the three modes.
        if (Collections.frequency(jobPathName, null) == jobPathName.size())
        {
          LOGGER.error("Cannot retrieve the job path name to submit the maspro run: " + actionCommand + " " + selectedJobs);
          JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_RETRIEVE_JOB_PATH_SUBMIT_MASPRO_COMMANDS"), Translator.translate("CANNOT_LAUNCH_MASPRO"), JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          // jobPathName is indexed in parallel with selectedJobs below. getJobsPathName keeps a
          // null entry for a job without a path, so the two lists stay in step.
          final int selectedJobsCount = selectedJobs.size();
          
          // The monitor lists selectedJobs and shows a stop control. Its flag is read by the
          // runnable below.
          ActivityMonitor<Job> taskInfoFrame = new ActivityMonitor(prodViewGUI.getTopLevelAncestor(), Translator.translate("MASPRO_RUN") + "...", Translator.translate("RE_RUN_MASPRO_COMMANDS"), ImageIconService.getGaiaIcon("throbber.gif"), Translator.translate("RUNNING"), selectedJobs);
          
          // Each job appears in the monitor as "number : name" with the job icon; updateDone needs
          // no extra work here.
          UpdateActivityProgressI<Job> updateTask = new UpdateActivityProgressI<Job>()
          {
            public String getItemLabel(Job obj)
            {
              return Integer.toString(obj.getJob_number()) + " : " + obj.getJob_name();
            }
            
            public Icon getItemIcon(Job obj)
            {
              return ImageIconService.getGaiaIcon("gct_job.png");
            }
            
            public void updateDone(Object[] items) {}
          };
          taskInfoFrame.setUpdateAction(updateTask);
          taskInfoFrame.setVisible(true);
          final List<Job> jobsToRunList = selectedJobs;
          final List<Integer> jobIndices = selectedJobsIndices;
          final ActivityMonitor<Job> taskFrame = taskInfoFrame;
          // The stop flag is checked before each job and on every pass of the wait loop, so
          // stopping ends the run after the current step instead of killing the tool process.
          final MutableBoolean stop = taskInfoFrame.getStopBoolean();
          Runnable r = new Runnable()
          {
            public void run()
            {
              // n is the size of selectedJobs, and getJobsPathName adds one entry per job in each
              // of its three modes, so index i is valid in jobsToRunList, jobPathName and
              // jobIndices alike.
              int n = selectedJobsCount;
              ActivityMonitor.StatusValue stValue = ActivityMonitor.StatusValue.DoneStatus;
              
              List<String> listToCompressed = new ArrayList();
              // Jobs run one after another on the monitor's thread, and each job's outcome sets
              // stValue, which is shown in the next progress update.
              for (int i = 0; (i < n) && (!stop.booleanValue()); i++)
              {
                Job job = jobsToRunList.get(i);
                
                String listName = job.getList_name();
                Node process = ProductionViewController.this._model.getProcessManager().getProcessNode();
                String[] oldListPath = null;
                String[] listPathDir = null;
                String scriptPathDir = null;
                try
                {
                  // Paths are read again for every job. A project-file error marks this job as
                  // failed and moves on to the next one.
                  oldListPath = ProductionViewController.this.getContext().getPathManager().getOldListPaths(process);
                  listPathDir = ProductionViewController.this.getContext().getPathManager().getListPaths(process);
                  scriptPathDir = ProductionViewController.this.getContext().getPathManager().getScriptPath(process);
                }
                catch (GVTProjectException ex)
                {
                  ProductionViewController.LOGGER.error("Cannot get the paths from the .gvtProject file", ex);
                  JOptionPane.showMessageDialog(prodViewGUI, ex.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                  stValue = ActivityMonitor.StatusValue.ErrorStatus;
                  continue;
                }
                // Looks for the list in the list, old-list and script directories. A null result
                // means no file was found for this job's list name.
                String realListPath = ProductionViewController.this._model.searchListInDirectory(listPathDir, oldListPath, scriptPathDir, job);
                String jobPath = jobPathName.get(i);
                if (realListPath == null)
                {
                  ProductionViewController.LOGGER.error("In the MasproRun, cannot find the list file.\nListName = " + listName + "\nListPath is null");
                  JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_FIND_THE_LIST_FILE") + " " + listName);
                  stValue = ActivityMonitor.StatusValue.ErrorStatus;
                }
                else
                {
                  // A compressed list is uncompressed to a new path and remembered, so the
                  // original compressed form is restored after all jobs are done.
                  boolean compress = ProductionViewController.this._model.checkCompress(realListPath);
                  if (compress)
                  {
                    realListPath = ProductionViewController.this._model.uncompressFileByProcess(realListPath);
                    listToCompressed.add(realListPath);
                  }
                  // A null entry here is a job whose path could not be worked out; it is reported
                  // and the run goes on.
                  if (jobPath != null)
                  {
                    File f = new File(jobPath);
                    int count = 0;
                    // Wait, one second at a time, for the job file to be generated
                    while ((!stop.booleanValue()) && (count < ProductionViewController.ITERATION_COUNT))
                    {
                      if (!f.exists())
                      {
                        try
                        {
                          Thread.sleep(1000L);
                          count++;
                          ProductionViewController.LOGGER.debug("The job file doesn't exist: " + jobPath + ".\nWaiting...... for " + count + " * 1s");
                        }
                        catch (InterruptedException ie)
                        {
                          ProductionViewController.LOGGER.error("Cannot sleep", ie);
                        }
                        continue;
                      }
                      ProductionViewController.LOGGER.info("The job file exists: " + jobPath);
                      break;
                    }
                    // The count reaches ITERATION_COUNT only when the file never appeared. When
                    // stop is pressed during the wait, the count is lower, the else branch runs,
                    // and hasMasproInJob reports the missing file as unreadable.
                    if ((count >= ProductionViewController.ITERATION_COUNT) && (!f.exists()))
                    {
                      ProductionViewController.LOGGER.error("Cannot find the job file: " + jobPath);
                      stValue = ActivityMonitor.StatusValue.ErrorStatus;
                    }
                    else
                    {
                      // hasMasproInJob returns 0 when a /MASPRO line exists, -2 when none does and
                      // -1 when the file is missing or cannot be read.
                      int hasMaspro = ProductionViewController.this.hasMasproInJob(jobPath);
                      if (hasMaspro == -1)
                      {
                        ProductionViewController.LOGGER.error("Cannot read the job file " + jobPath);
                        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CAN_NOT_READ_THE_JOB_FILE") + " " + jobPath);
                        
                        stValue = ActivityMonitor.StatusValue.ErrorStatus;
                      }
                      else if (hasMaspro == -2)
                      {
                        ProductionViewController.LOGGER.error("Maspro instructions not found in the job file : " + jobPath);
                        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("MASPRO_INSTRUCTIONS_NOT_FOUND_IN_JOB_FILE") + ": " + jobPath, Translator.translate("INFORMATION"), JOptionPane.ERROR_MESSAGE);
                        
                        stValue = ActivityMonitor.StatusValue.ErrorStatus;
                      }
                      else
                      {
                        // The command is the tool, the list and the job joined by single spaces,
                        // in that order.
                        String cmd = pathMasprorun + " " + realListPath + " " + jobPath;
                        ProductionViewController.LOGGER.info(pathMasprorun + " has been launched: \n   list= " + realListPath + "   job= " + jobPath);
                        
                        // Progress is updated before the tool starts, so the monitor shows job i
                        // as running while the tool works.
                        taskFrame.updateProgress(i, n, stValue);
                        
                        GeoUtils.launchProcessus(cmd, prodViewGUI, true);
                        // The status is read from the end of the list after the run: "Ok re-run",
                        // "Err" or "no launch".
                        String st = ProductionViewController.this.getAsprodeskStatusFromList(realListPath);
                        ProductionViewController.LOGGER.info("Update the job status : status = " + st + "    row index = " + jobIndices.get(i));
                        
                        // jobIndices holds the model index of each job in selectedJobs order, so
                        // the status lands on the row the job came from, even if the view has been
                        // re-sorted since.
                        ProductionViewController.this._model.setJobData(st, jobIndices.get(i).intValue(), "Asprodesk");
                        stValue = ActivityMonitor.StatusValue.DoneStatus;
                      }
                    }
                  }
                  else
                  {
                    ProductionViewController.LOGGER.error("In the MasproRun, cannot find the job file.\nJobPathName = " + jobPath);
                    JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_FIND_THE_JOB_FILE") + " " + jobPath);
                    
                    stValue = ActivityMonitor.StatusValue.ErrorStatus;
                  }
                }
              }
              // This runs even after a stop, so every list uncompressed so far is compressed
              // again.
              if (listToCompressed.size() > 0)
              {
                ProductionViewController.LOGGER.info("compress " + listToCompressed.size() + "list files");
                for (String listPath : listToCompressed)
                {
                  // The uncompressed file is deleted only when the .gz was written, so a failed
                  // compression keeps the readable list on disk.
                  boolean status = ProductionViewController.this._model.compressFile(listPath, listPath + ".gz");
                  if (status)
                  {
                    File listFile = new File(listPath);
                    listFile.delete();
                  }
                  else
                  {
                    ProductionViewController.LOGGER.error("Cannot compress file " + listPath);
                  }
                }
              }
              // All jobs are passed as done, including those skipped by a stop or an error.
              taskFrame.updateDone(jobsToRunList.toArray());
            }
          };
          // The runnable runs under the monitor with the name "MasproRunner"; the handler returns
          // without waiting for it.
          taskInfoFrame.runProcess("MasproRunner", r);
        }
      }
    }
  }

  /**
   * Returns one entry per selected job, with null for a job without a path, or returns null when
   * the user cancels the model choice. The two model-based modes also create new job records for
   * the jobs whose path was built.
   */
  private List<String> getJobsPathName(List<Job> selectedJobs, String actionCommand, Container parent)
  {
    // An action command matching none of the three modes leaves this list empty, which doMasproRun
    // reports as an error.
    List<String> jobPathNameList = new ArrayList();
    
    String userName = getContext().getUser();
    String projectName = getContext().getProject();
    String processName = this._model.getProcessManager().getProcessNode().getName();
    // Extracting from the model makes a new job per selected job under the same model name, so
    // each gets a fresh run number and job file path.
    if (actionCommand.equals(ProductionViewGUI.EXTRACT_FROM_MODEL_ACTION))
    {
      List<Job> newJobsList = new ArrayList(selectedJobs.size());
      Node processNode = this._model.getProcessManager().getProcessNode();
      for (Job job : selectedJobs)
      {
        String modelName = job.getModele_name();
        Job newJob = createJob(job, processName, modelName, userName);
        String jobName = buildJobName(processNode, newJob);
        // The path is added even when null, which keeps the list in step with selectedJobs, but
        // only jobs with a path are handed to the job service.
        jobPathNameList.add(jobName);
        if (jobName != null)
        {
          newJobsList.add(newJob);
        }
      }
      // The job service builds the job files that doMasproRun then waits for.
      buildJobsFromModel(newJobsList, projectName);
    }
    else if (actionCommand.equals(ProductionViewGUI.EXTRACT_FROM_JOB_ACTION))
    {
      // Extracting from the job reuses each job's existing file; a job with no path is logged and
      // kept as a null entry.
      for (Job job : selectedJobs)
      {
        String jobPath = this._model.getProcessManager().getJobPath(job.getJob_name());
        if (jobPath == null) {
          LOGGER.info("Cannot get the path for the job: " + job.getJob_name());
        }
        jobPathNameList.add(jobPath);
      }
    }
    else if (actionCommand.equals(ProductionViewGUI.LAUNCH_FROM_MODEL_ACTION))
    {
      // Launching from a model asks the user for one model file, and that model replaces every
      // selected job's model.
      Node model = getModelNode(parent);
      if (model == null) {
        return null;
      }
      // The model's name is taken from its "path" property: the file name without its last
      // extension, so "/work/M1.mod" gives "M1".
      String modelPath = this._model.getProjectData().getPropertyValue(model, "path");
      File f = new File(modelPath);
      String modelName = f.getName();
      // pos must be above 0, so a name that only starts with a dot, such as ".cfg", keeps the
      // whole name.
      int pos = modelName.lastIndexOf('.');
      if (pos > 0) {
        modelName = modelName.substring(0, pos);
      }
      List<Job> newJobsList = new ArrayList(selectedJobs.size());
      Node processNode = this._model.getProcessManager().getProcessNode();
      for (Job job : selectedJobs)
      {
        Job newJob = createJob(job, processName, modelName, userName);
        String jobName = buildJobName(processNode, newJob);
        jobPathNameList.add(jobName);
        if (jobName != null)
        {
          newJobsList.add(newJob);
        }
      }
      // As in the first mode, only jobs whose path was built are created.
      buildJobsFromModel(newJobsList, projectName);
    }
    return jobPathNameList;
  }

  /**
   * Offers the "file" children of the process node in a single-selection list and returns the
   * chosen node. Cancel gives null, and OK with nothing selected also gives null, since
   * getSelectedValue returns null then.
   */
  private Node getModelNode(Container parent)
  {
    Node folder = this._model.getProcessManager().getProcessNode();
    
    // The choices are the process folder's children of type "file".
    List<Node> modelNodeList = this._model.getProjectData().getNodeManager().getChildrenByType(folder, "file");
    
    SimpleDialog dialog = new SimpleDialog(parent, true, true);
    dialog.setVisibleActions(new String[] { Translator.translate("OK"), Translator.translate("CANCEL") });
    dialog.setTitle(Translator.translate("MASPRO_MODEL_SELECTION"));
    
    // Sorting uses the nodes' natural order, so Node must be comparable.
    Collections.sort(modelNodeList);
    
    JList list = new JList(new GaiaListModel(modelNodeList));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    Node n = null;
    // The list is shown in a scroll pane inside a plain OK and Cancel dialog.
    int answer = JOptionPane.showConfirmDialog(parent, new JScrollPane(list), Translator.translate("SELECT_MASPRO_MODEL"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      n = (Node)list.getSelectedValue();
    }
    return n;
  }

  /**
   * Gets the service registered as "JOBSERVICE" and asks it to build the given jobs for the
   * project. The list may hold fewer jobs than were selected.
   */
  private void buildJobsFromModel(List<Job> jobsList, String projectName)
  {
    JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
    
    jobService.buildJobs(jobsList, projectName);
  }

  /**
   * Copies the process and profile identity and the profile name from the old job, sets the new
   * model and user, and resets the Asprodesk, maspro, post and list statuses to "-". The job name
   * and number are not set here.
   */
  private Job createJob(Job previousJob, String processName, String modelName, String userName)
  {
    GProcess process = new GProcess();
    process.setIdent_process(previousJob.getIdent_process());
    process.setName(processName);
    Job job = new Job();
    job.setIdent_process(process.getIdent_process());
    job.setIdent_profile(previousJob.getIdent_profile());
    job.setProfile_name(previousJob.getProfile_name());
    job.setModele_name(modelName);
    job.setGeodesk_user(userName);
    // "-" is the same neutral value that the Asprodesk and Utapes popups use for their middle
    // entry.
    job.setStatus_aspro("-");
    job.setStatus_maspro("-");
    job.setStatus_post("-");
    job.setStatus_list("-");
    return job;
  }

  /**
   * Gives the new job a unique negative run number and returns where its job file will be written,
   * or null when the project paths cannot be read.
   */
  private String buildJobName(Node folderNode, Job job)
  {
    String jobPath = null;
    try
    {
      // The run number is set before the path is worked out, so the counter moves on even when the
      // path lookup fails.
      int num = UNIQUE_RUN_NUMBER.decrementAndGet();
      job.setJob_runnumber(num);
      // Model "M1", profile "P3" and run number -4 give the file name "M1_P3_-4.job".
      String name = job.getModele_name() + "_" + job.getProfile_name() + "_" + num + ".job";
      StringBuilder pathBuilder = new StringBuilder(getContext().getPathManager().getJobPath(folderNode) + File.separatorChar);
      // Without directory matching the file goes into a subfolder named after the model under the
      // process job directory.
      if (!getContext().isDirectoryMatching()) {
        pathBuilder.append(job.getModele_name() + File.separatorChar);
      }
      pathBuilder.append(name);
      
      jobPath = pathBuilder.toString();
      // A file left from an earlier run with the same name is deleted, so the wait loop in
      // doMasproRun only finds the file newly built by the job service. A failed delete is logged
      // and the old file stays.
      File previousFile = new File(jobPath);
      if (previousFile.exists())
      {
        boolean deleted = previousFile.delete();
        if (!deleted) {
          LOGGER.warn("Failed to delete pre-existing file: " + previousFile.getAbsolutePath());
        }
      }
    }
    catch (GVTProjectException e)
    {
      LOGGER.error("Cannot get the job path. ProcessNode = " + folderNode + "   job name = " + job.getJob_name());
    }
    return jobPath;
  }

  /**
   * Reads the list from its last line backwards and compares the session id at the end of the last
   * "begin session" line with that of the last "quit session" line. "GeoMaspro begin session 42"
   * with "GeoMaspro quit session 42" gives "Ok re-run", different ids give "Err", and a missing
   * line gives "no launch".
   */
  private String getAsprodeskStatusFromList(String listPath)
  {
    ReverseFileReader reverseReader = null;
    try
    {
      reverseReader = new ReverseFileReader(listPath);
      String line = reverseReader.readLine();
      String openSession = null;
      String closeSession = null;
      int found = 0;
      // The loop stops once two matching lines have been seen. Two begin lines met before any quit
      // line therefore stop it with closeSession still null, and the result is "no launch".
      for (; line != null; line = reverseReader.readLine())
      {
        if (line.startsWith("GeoMaspro begin session "))
        {
          openSession = line;
          found++;
        }
        else if (line.startsWith("GeoMaspro quit session "))
        {
          closeSession = line;
          found++;
        }
        // Stopping early avoids reading the whole list backwards once both lines are found.
        if (found == 2) {
          break;
        }
      }
      if ((openSession == null) || (closeSession == null))
      {
        return "no launch";
      }
      String openID = null;
      String closeID = null;
      // The id is the text after the last space on the line.
      int pos = openSession.lastIndexOf(" ");
      if (pos > 0) {
        openID = openSession.substring(pos + 1);
      }
      pos = closeSession.lastIndexOf(" ");
      if (pos > 0) {
        closeID = closeSession.substring(pos + 1);
      }
      if ((openID == null) || (closeID == null)) {
        return "Err";
      }
      // Equal ids mean the last session that began also quit, so the run finished.
      if (openID.equals(closeID)) {
        return "Ok re-run";
      }
      return "Err";
    }
    catch (Exception e)
    {
      LOGGER.error("Cannot open the list file in reverse: " + listPath, e);
      return "Err";
    }
    finally
    {
      // A failed close returns "Err" from the finally block, which replaces any result computed
      // above.
      if (reverseReader != null) {
        try
        {
          reverseReader.closeFile();
        }
        catch (IOException e)
        {
          LOGGER.error("Cannot close list file : " + listPath, e);
          return "Err";
        }
      }
    }
  }

  /**
   * Marks selected jobs as lost, but only those in a submitted state, and only after the user
   * confirms. The model returns the names of jobs still alive, which cannot be marked and are
   * listed to the user.
   */
  public void markAsLost(Message message)
  {
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    try
    {
      SortTable sortTab = getSelectedView();
      // An empty selection is reported and nothing else happens.
      int[] selectedJobs = sortTab.getSelectedRows();
      if (selectedJobs.length == 0)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("PLEASE_SELECT_SOME_JOBS"));
        return;
      }
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobsToUpdate = new ArrayList();
      List<Job> jobs = this._model.getJobApplicable();
      for (int i = 0; i < selectedJobs.length; i++)
      {
        int rindex = selectedJobs[i];
        int rindexFromModel = filteredValues.get(rindex).intValue();
        Job job = jobs.get(rindexFromModel);
        String statusSub = job.getStatus_exec();
        // Only jobs whose exec status is one of the three submitted literals or is in
        // JobData.submittedStatusList are kept; all others are silently ignored.
        if ((statusSub.equals("Sub")) || (statusSub.equals("Sub_auto")) || 
          (statusSub.equals("Sub_TO2")) || (JobData.submittedStatusList.contains(statusSub))) {
          jobsToUpdate.add(job);
        }
      }
      // jobsAlive stays null when the user answers No, so no follow-up message appears.
      List<String> jobsAlive = null;
      
      int nbJobToKill = jobsToUpdate.size();
      if (nbJobToKill <= 0)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("ONLY_JOBS_SUBMITTED_STATUS_CAN_MARKED_AS_LOST"));
        return;
      }
      String question = Translator.translate("PLEASE_CONFIRM_MARK_THIS_JOSBS_AS_LOST");
      
      // Yes is the only answer that goes ahead; No or closing the dialog leaves the jobs
      // unchanged.
      int choice = JOptionPane.showConfirmDialog(prodViewGUI, question, Translator.translate("CONFIRMATION_REQUEST"), JOptionPane.YES_NO_OPTION);
      if (choice == JOptionPane.YES_OPTION)
      {
        MaskManager.instance().setWaitCursor();
        // The wait cursor is shown while the model works, which runs on the calling thread.
        jobsAlive = this._model.markAsLost(jobsToUpdate);
        MaskManager.instance().setDefaultCursor();
      }
      // Each name still alive is followed by ", ", and an advice line is added at the end.
      if ((jobsAlive != null) && (jobsAlive.size() != 0))
      {
        StringBuilder jobMessage = new StringBuilder(Translator.translate("LIVE_JOBS_CANNOT_BE_MARKED_AS_LOST") + " :");
        for (int i = 0; i < jobsAlive.size(); i++) {
          jobMessage.append(jobsAlive.get(i)).append(", ");
        }
        jobMessage.append("\n" + Translator.translate("PLEASE_CONTACT_ADMIN_ID_U_NEED_HELP_CANCELLING_THEM"));
        
        JOptionPane.showMessageDialog(prodViewGUI, jobMessage.toString());
      }
    }
    catch (Exception e)
    {
      LOGGER.error("markAsLost ", e);
    }
  }

  // Returns 0 when the job file has a /MASPRO section, -2 when it has none, -1 when it cannot be read
  private int hasMasproInJob(String jobPath)
  {
    // A missing file counts as unreadable and gives -1, not -2.
    File file = new File(jobPath);
    if (!file.exists()) {
      return -1;
    }
    boolean begin_maspro = false;
    int result;
    BufferedReader bfr = null;
    try
    {
      bfr = new BufferedReader(new FileReader(file));
      String line;
      // The whole file is read even after a /MASPRO line is found.
      while ((line = bfr.readLine()) != null) {
        if (line.startsWith("/MASPRO")) {
          begin_maspro = true;
        }
      }
      result = begin_maspro ? 0 : -2;
    }
    catch (IOException e)
    {
      result = -1;
    }
    finally
    {
      if (bfr != null) {
        try
        {
          bfr.close();
        }
        catch (IOException ex)
        {
          // A failed close turns the result into -1, even after a complete read.
          result = -1;
        }
      }
    }
    return result;
  }

  /**
   * Clears every filter of the current tab and, for the status and model tabs, puts back the tab's
   * own filter in row 0 of the filter table. The tab is recognised by its title compared with
   * translated labels, so tab titles must match those translations.
   */
  public void clearFilter(Message message)
  {
    SortFilterTable sortTable = getSelectedSorterFilterTable();
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    FilterTable filterTab = sortTable.getFilterTable();
    
    // The title is read from the tab pane now, while the button's enabled state follows
    // _selectedView from jobTableSelection.
    String title = getTitleOfPane();
    int nbColumn = filterTab.getColumnCount();
    try
    {
      // The all-jobs tab has no fixed filter, so clearing is enough.
      if (title.equals(Translator.translate("ALL_JOBS"))) {
        filterTab.clearFilters();
      } else if (title.equals(Translator.translate("STATUS_ERR_EXEC")))
      {
        filterTab.clearFilters();
        // A 14-column table has one extra leading column, which moves every target column right by
        // one: exec status goes to column 4 instead of 3, list status to 7 instead of 6, and model
        // to 1 instead of 0.
        if (nbColumn == 14) {
          filterTab.setValueAt(Translator.translate("STATUS_ERR_EXEC"), 0, 4);
        } else {
          filterTab.setValueAt(Translator.translate("STATUS_ERR_EXEC"), 0, 3);
        }
      }
      else if (title.equals(Translator.translate("STATUS_NOT_CHECKED")))
      {
        filterTab.clearFilters();
        if (nbColumn == 14) {
          filterTab.setValueAt(Translator.translate("STATUS_NOT_CHECKED"), 0, 7);
        } else {
          filterTab.setValueAt(Translator.translate("STATUS_NOT_CHECKED"), 0, 6);
        }
      }
      else
      {
        // A model tab gets a wildcard on its title, so tab "M1" filters on "M1_*".
        filterTab.clearFilters();
        if (nbColumn == 14) {
          filterTab.setValueAt(title + "_*", 0, 1);
        } else {
          filterTab.setValueAt(title + "_*", 0, 0);
        }
      }
    }
    catch (FilterException e)
    {
      JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_CLEAR_PRODUCTION_VIEW"), Translator.translate("FILTER_ERROR"), JOptionPane.ERROR_MESSAGE);
      
      LOGGER.error("clearFilter", e);
    }
  }

  /**
   * Each statistics menu passes its own index: 0 exec, 1 post, 2 list, 3 Asprodesk, 4 Utapesdesk.
   */
  public void statsExec(Message message)
  {
    showStats(0, Translator.translate("STATS_EXEC"));
  }

  public void statsPost(Message message)
  {
    showStats(1, Translator.translate("STATS_POST"));
  }

  public void statsList(Message message)
  {
    showStats(2, Translator.translate("STATS_LIST"));
  }

  public void statsAsprodesk(Message message)
  {
    showStats(3, Translator.translate("STATS_ASPRODESK"));
  }

  public void statsUtapedesk(Message message)
  {
    showStats(4, Translator.translate("STATS_UTAPEDESK"));
  }

  /**
   * Opens a pie chart controller for the chosen statistic with a null model name.
   */
  private void showStats(int which, String title)
  {
    String modelName = null;
    PieChartController ctrl = new PieChartController(getContext(), this._model, which, title, modelName, this._mask);
    ctrl.activate();
  }

  /**
   * Records the newly selected tab for exportExcel and enables the clear-filter button only on the
   * first tab.
   */
  public void jobTableSelection(Message message)
  {
    JTabbedPane allViews = (JTabbedPane)this._mask.getComponent("JOB_TABBED_PANE");
    JButton clearFilterButton = (JButton)this._mask.getComponent("CLEAR_FILTER_BUTTON");
    this._selectedView = allViews.getSelectedIndex();
    // Any tab other than index 0 disables the button, so clearFilter is reached from the button
    // only on the first tab.
    if (this._selectedView != 0) {
      clearFilterButton.setEnabled(false);
    } else {
      clearFilterButton.setEnabled(true);
    }
  }

  /**
   * Every selection-based handler goes through here, so the tab's component must be a
   * SortFilterTable; the inner SortTable is what holds the selection and the filter model.
   */
  private SortTable getSelectedView()
  {
    SortTable sortTab = null;
    JTabbedPane pane = (JTabbedPane)this._mask.getComponent("JOB_TABBED_PANE");
    int indexView = pane.getSelectedIndex();
    
    // The component is read at the selected index on each call, so nothing is cached between
    // calls.
    SortFilterTable sortFilterTable = (SortFilterTable)pane.getComponentAt(indexView);
    return sortFilterTable.getSortTable();
  }

  /**
   * Returns the whole tab component, which exportExcel uses for its name and clearFilter uses for
   * its filter table.
   */
  private SortFilterTable getSelectedSorterFilterTable()
  {
    JTabbedPane pane = (JTabbedPane)this._mask.getComponent("JOB_TABBED_PANE");
    int indexView = pane.getSelectedIndex();
    return (SortFilterTable)pane.getComponentAt(indexView);
  }

  /**
   * Gives the title of the selected tab, which clearFilter matches against translated labels.
   */
  public String getTitleOfPane()
  {
    JTabbedPane pane = (JTabbedPane)this._mask.getComponent("JOB_TABBED_PANE");
    int indexView = pane.getSelectedIndex();
    return pane.getTitleAt(indexView);
  }

  /**
   * Rebuilds the submit or script menu in the view according to the menu's component name; any
   * other menu is left as it is.
   */
  public void rebuildMenu(Message message)
  {
    JMenu menu = (JMenu)((MenuEvent)message.getUserData()).getSource();
    if (menu.getName().equals("SUBMIT_PROD_VIEW_MENU")) {
      ((ProductionViewView)getView()).buildSubmitMenu(menu);
    } else if (menu.getName().equals("SCRIPT_MENU")) {
      ((ProductionViewView)getView()).buildScriptMenu(menu);
    }
  }

  /**
   * Builds the popup for the list column. Every entry posts a topic suffixed with toString,
   * matching the subscriptions in start, so receive runs the chosen action.
   */
  public void buildPopupMenuList(String mask, String parent, int x, int y)
  {
    PopupMenuController ctrl = new PopupMenuController(getContext(), mask, parent, x, y);
    ctrl.addMenu(Translator.translate("OPEN") + " ", "OPEN_LIST" + toString(), true, null, 69, 1);
    CommandAssociationConfig commandAssConfig = this._ctx.getInput(CommandAssociationConfig.class);
    
    IOFormat format = new IOFormat("list", "", null, null);
    // The "open with" entries are the command builders associated with the "list" format over the
    // file protocol, taken from the context's association config.
    List<CommandBuilder> builderList = commandAssConfig.getCommandListAssociation(FileProtocol.instance(), format);
    // Every submenu entry posts the same OPEN_LIST_WITH topic; openListWith tells them apart by
    // the label carried in the message's user data.
    PopupMenuController.Menu openWithMenu = ctrl.addMenu(Translator.translate("OPEN_WITH"), "OPEN_WITH" + toString(), true, null);
    for (int i = 0; i < builderList.size(); i++) {
      openWithMenu.addMenu(builderList.get(i).getLabel(), "OPEN_LIST_WITH" + toString(), true, null);
    }
    ctrl.addMenu(Translator.translate("MOVE_TO_OLDLISTS"), "MOVE_TO_OLDLISTS" + toString(), true, null);
    ctrl.addMenu(Translator.translate("MARK_AS_LOST"), "MARK_AS_LOST" + toString(), true, null);
    ctrl.addMenu(Translator.translate("DIFF_LIST"), "DIFF_LIST" + toString(), true, null);
    ctrl.addMenu(Translator.translate("HIDE_LIST"), "HIDE_LIST" + toString(), false, null);
    ctrl.addMenu(Translator.translate("COPY_LIST"), "COPY_LIST" + toString(), true, null);
    ctrl.addMenu(Translator.translate("UPDATE_STATUS_FROM_LIST"), "UPDATE_STATUS_FROM_LIST" + toString(), true, null);
    // The delete entry gets false as its third argument when the context reports immutable lists,
    // and true otherwise.
    if (getContext().isImmutableList()) {
      ctrl.addMenu(Translator.translate("DELETE"), "DELETE_JOB" + toString(), false, null);
    } else {
      ctrl.addMenu(Translator.translate("DELETE"), "DELETE_JOB" + toString(), true, null);
    }
    ctrl.activate();
  }

  /**
   * Same layout as the list popup but for job files: "open with" entries come from the "job"
   * format, and submit, interrupt, status update, diff and copy act on jobs.
   */
  public void buildPopupMenuJob(String mask, String parent, int x, int y)
  {
    PopupMenuController ctrl = new PopupMenuController(getContext(), mask, parent, x, y);
    ctrl.addMenu(Translator.translate("OPEN"), "OPEN_JOB" + toString(), true, null, 79, 128);
    
    CommandAssociationConfig commandAssConfig = this._ctx.getInput(CommandAssociationConfig.class);
    
    IOFormat format = new IOFormat("job", "", null, null);
    List<CommandBuilder> builderList = commandAssConfig.getCommandListAssociation(FileProtocol.instance(), format);
    PopupMenuController.Menu openWithMenu = ctrl.addMenu(Translator.translate("OPEN_WITH"), "OPEN_WITH" + toString(), true, null);
    for (int i = 0; i < builderList.size(); i++) {
      openWithMenu.addMenu(builderList.get(i).getLabel(), "OPENJOBWITH" + toString(), true, null);
    }
    ctrl.addMenu(Translator.translate("SUBMIT"), "SUBMIT_JOB" + toString(), true, null);
    ctrl.addMenu(Translator.translate("INTERRUPT_JOB"), "INTERRUPT_JOB" + toString(), true, null);
    ctrl.addMenu(Translator.translate("UPDATE_STATUS"), "UPDATE_STATUS" + toString(), true, null);
    ctrl.addMenu(Translator.translate("DIFF_JOB"), "DIFF_JOB" + toString(), true, null);
    ctrl.addMenu(Translator.translate("COPY_JOB"), "COPY_JOB" + toString(), true, null);
    if (getContext().isImmutableList()) {
      ctrl.addMenu(Translator.translate("DELETE"), "DELETE_JOB" + toString(), false, null);
    } else {
      ctrl.addMenu(Translator.translate("DELETE"), "DELETE_JOB" + toString(), true, null);
    }
    ctrl.activate();
  }

  /**
   * The three entries set the list status to "not checked", "checked" or "Err_job" through receive
   * and updateJob.
   */
  public void buildPopupMenuStatusList(String mask, String parent, int x, int y)
  {
    PopupMenuController ctrl = new PopupMenuController(getContext(), mask, parent, x, y);
    ctrl.addMenu(Translator.translate("NOT_CHECKED"), "NOT_CHECKED" + toString(), true, null);
    ctrl.addMenu(Translator.translate("CHECKED"), "CHECKED" + toString(), true, null);
    ctrl.addMenu(Translator.translate("ERR_JOB"), "ERR_JOB" + toString(), true, null);
    ctrl.activate();
  }

  /**
   * The entries post OK_RERUN, "-" and ERR, which receive writes to the Asprodesk column.
   */
  public void buildPopupMenuAspro(String mask, String parent, int x, int y)
  {
    PopupMenuController ctrl = new PopupMenuController(getContext(), mask, parent, x, y);
    ctrl.addMenu(Translator.translate("OK_RERUN"), "OK_RERUN" + toString(), true, null);
    ctrl.addMenu("-", "-" + toString(), true, null);
    ctrl.addMenu(Translator.translate("ERROR"), "ERR" + toString(), true, null);
    ctrl.activate();
  }

  /**
   * The "_TAP" suffixes keep these entries apart from the Asprodesk ones; receive writes them to
   * the Utapesdesk column with the same three values.
   */
  public void buildPopupMenuUtapes(String mask, String parent, int x, int y)
  {
    PopupMenuController ctrl = new PopupMenuController(getContext(), mask, parent, x, y);
    ctrl.addMenu(Translator.translate("OK_RERUN"), "OK_RERUN_TAP" + toString(), true, null);
    ctrl.addMenu("-", "-TAP" + toString(), true, null);
    ctrl.addMenu(Translator.translate("ERROR"), "ERR_TAP" + toString(), true, null);
    ctrl.activate();
  }

  /**
   * Compares the message with each suffixed topic in turn, and every branch also requires
   * isRunning, so messages arriving before start or after the controller stops running are
   * ignored.
   */
  public void receive(Message message)
  {
    // Moving to old lists starts a background task; see moveToOldList.
    if ((message.equals("MOVE_TO_OLDLISTS" + toString())) && (isRunning())) {
      moveToOldList(message);
    } else if ((!message.equals("HIDE_LIST" + toString())) || (!isRunning())) {
      if ((message.equals("DELETE_JOB" + toString())) && (isRunning())) {
        deleteJobs(message);
      } else if ((message.equals("MARK_AS_LOST" + toString())) && (isRunning())) {
        markAsLost(message);
      } else if ((message.equals("OPEN_LIST" + toString())) && (isRunning())) {
        openList(message);
      } else if ((message.equals("OPEN_LIST_WITH" + toString())) && (isRunning())) {
        openListWith(message);
      } else if ((message.equals("DIFF_LIST" + toString())) && (isRunning())) {
        diffList(message);
      } else if ((message.equals("UPDATE_STATUS_FROM_LIST" + toString())) && (isRunning())) {
        updateStatusFromList(message);
      } else if ((message.equals("COPY_LIST" + toString())) && (isRunning())) {
        copyList(message);
      } else if ((message.equals("OPEN_JOB" + toString())) && (isRunning())) {
        openJob(message);
      } else if ((message.equals("OPENJOBWITH" + toString())) && (isRunning())) {
        openJobWith(message);
      } else if ((message.equals("SUBMIT_JOB" + toString())) && (isRunning())) {
        submitJobs(message);
      } else if ((message.equals("INTERRUPT_JOB" + toString())) && (isRunning())) {
        interruptJobs(message);
      } else if ((message.equals("UPDATE_STATUS" + toString())) && (isRunning())) {
        updateJobs(message);
      } else if ((message.equals("DIFF_JOB" + toString())) && (isRunning())) {
        diffJobs(message);
      } else if ((message.equals("COPY_JOB" + toString())) && (isRunning())) {
        copyJob(message);
      } else if ((message.equals("NOT_CHECKED" + toString())) && (isRunning())) {
        // The status entries map to updateJob with fixed values: "not checked", "checked" and
        // "Err_job" for job status, and "Ok - rerun", "-" and "Err" for the Asprodesk and
        // Utapesdesk columns.
        updateJob("not checked", ProductionViewTableModel.JOB_STATUS);
      } else if ((message.equals("CHECKED" + toString())) && (isRunning())) {
        updateJob("checked", ProductionViewTableModel.JOB_STATUS);
      } else if ((message.equals("ERR_JOB" + toString())) && (isRunning())) {
        updateJob("Err_job", ProductionViewTableModel.JOB_STATUS);
      } else if ((message.equals("OK_RERUN" + toString())) && (isRunning())) {
        updateJob("Ok - rerun", ProductionViewTableModel.ASPRODESK);
      } else if ((message.equals("-" + toString())) && (isRunning())) {
        updateJob("-", ProductionViewTableModel.ASPRODESK);
      } else if ((message.equals("ERR" + toString())) && (isRunning())) {
        updateJob("Err", ProductionViewTableModel.ASPRODESK);
      } else if ((message.equals("OK_RERUN_TAP" + toString())) && (isRunning())) {
        updateJob("Ok - rerun", ProductionViewTableModel.UTAPESDESK);
      } else if ((message.equals("-TAP" + toString())) && (isRunning())) {
        updateJob("-", ProductionViewTableModel.UTAPESDESK);
      } else if ((message.equals("ERR_TAP" + toString())) && (isRunning())) {
        updateJob("Err", ProductionViewTableModel.UTAPESDESK);
      }
    }
  }

  /**
   * Sets one field to one value for every selected job in a single model call, run as a background
   * task under a progress monitor. Errors while starting the task are logged, not shown.
   */
  protected void updateJob(final String value, final String field)
  {
    try
    {
      // The table is captured now, but its selection is read only when the background work runs,
      // so rows selected in the meantime are the ones updated.
      final SortTable sortTab = getSelectedView();
      ProgressTracker tracker = new ProgressTracker(Translator.translate("COLLECTING_INFO") + "...");
      SimpleTaskMonitor stm = new SimpleTaskMonitor(getSelectedView(), "Set " + field + " to " + value, tracker);
      stm.startBackgroundTask(new BackgroundTaskI()
      {
        public String getName()
        {
          return "Set " + field + " to " + value;
        }
        
        public void doUIWork() {}
        
        public void doBackgroundWork()
        {
          // Each view row is turned into a model index; for example view rows [0, 2] with filtered
          // values [4, 8, 11] give indices [4, 11].
          int[] selectedJobs = sortTab.getSelectedRows();
          FilterAndSortModel mod = sortTab.getFilterSortModel();
          Vector<Integer> filteredValues = mod.getFilteredValue_();
          int[] jobIndices = new int[selectedJobs.length];
          for (int i = 0; i < selectedJobs.length; i++)
          {
            int rindex = selectedJobs[i];
            jobIndices[i] = filteredValues.get(rindex).intValue();
          }
          // All indices go to the model in one call, which sets value on the named field for each
          // of them.
          ProductionViewController.this._model.setJobData(value, jobIndices, field);
          
          tracker.setProgress("Done", 100);
        }
      });
    }
    catch (Exception e)
    {
      LOGGER.error("updateJob: ", e);
    }
  }

  /**
   * Ignores its argument and, on the ThreadManager, recomputes statistics for every process and
   * task node that has an "id_oracle" property. The method returns 0 as soon as the work is
   * queued.
   */
  public int updateJobs(String submitCommand)
  {
    try
    {
      ThreadManager.instance().execute(new Runnable()
      {
        public void run()
        {
          ProjectData pData = ProductionViewController.this.getProjectData();
          JobData jData = (JobData)pData.getContext().getInput(DataModelManager.class).getDataModel("PROCESS");
          // Task nodes are appended to the list returned for processes, so both kinds are handled
          // in one loop.
          List<Node> processes = pData.getNodeManager().getNodes("process");
          processes.addAll(pData.getNodeManager().getNodes("task"));
          for (Node n : processes)
          {
            String idDatabase = pData.getPropertyValue(n, "id_oracle");
            // The property must hold an integer, since it is parsed with Integer.parseInt; nodes
            // without it are only printed.
            if ((idDatabase != null) && (!idDatabase.isEmpty())) {
              jData.computeStats(Integer.parseInt(idDatabase));
            } else {
              System.out.println("ProcessGraphic " + n.getName() + " " + idDatabase);
            }
          }
          // The init-stat flag is cleared after all nodes have been processed.
          jData.setInitStat(false);
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Sends "lreq -drop <job number>" through LREQRunner for each selected job. Returns -1 when
   * nothing is selected and 0 otherwise, even if a command fails, since exceptions are only
   * printed.
   */
  public int interruptJobs(String submitCommand)
  {
    try
    {
      ProductionViewGUI prodViewGUI = null;
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      SortTable sortTab = getSelectedView();
      int[] selectedJobs = sortTab.getSelectedRows();
      if (selectedJobs.length == 0)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("PLEASE_SELECT_SOME_JOBS"));
        return -1;
      }
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobs = this._model.getJobApplicable();
      for (int i = 0; i < selectedJobs.length; i++)
      {
        int rindex = selectedJobs[i];
        int rindexFromModel = filteredValues.get(rindex).intValue();
        Job job = jobs.get(rindexFromModel);
        // The number is read from Job.clone of the selected job, and the job in the table is not
        // changed.
        Job jobClone = Job.clone(job);
        int jobNum = jobClone.getJob_number();
        System.out.println("Drop job: " + jobNum);
        // One remote command is sent per job, in selection order; job 1234 gives "lreq -drop
        // 1234".
        LREQRunner.runRemoteCommand("lreq -drop " + jobNum);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Groups clones of the selected jobs by model and opens a JobSequenceView of type "thisJob" that
   * submits them with the given command. Returns -1 for an empty selection or an exception, and 0
   * once the view is shown.
   */
  public int submitJobs(String submitCommand)
  {
    try
    {
      ProductionViewGUI prodViewGUI = null;
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      SortTable sortTab = getSelectedView();
      int[] selectedJobs = sortTab.getSelectedRows();
      if (selectedJobs.length == 0)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("PLEASE_SELECT_SOME_JOBS"));
        return -1;
      }
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      List<Job> jobs = this._model.getJobApplicable();
      // Rows from models A, A and B give {A: [two clones], B: [one clone]}.
      HashMap<String, ArrayList<Job>> jobsToSubmit = new HashMap();
      for (int i = 0; i < selectedJobs.length; i++)
      {
        int rindex = selectedJobs[i];
        int rindexFromModel = filteredValues.get(rindex).intValue();
        Job job = jobs.get(rindexFromModel);
        Job jobClone = Job.clone(job);
        String modelName = jobClone.getModele_name();
        ArrayList<Job> jobsForModel = (ArrayList)jobsToSubmit.get(modelName);
        if (jobsForModel == null)
        {
          jobsForModel = new ArrayList();
          jobsToSubmit.put(modelName, jobsForModel);
        }
        // The ident is set to -1 on the clone, so the job in the table keeps its own ident.
        jobClone.setIdent_job(-1);
        jobsForModel.add(jobClone);
      }
      // run is true here, so the sequence view launches the jobs and does not only build them.
      JobSequenceView view = new JobSequenceView(getContext(), this._model.getProcessManager(), "thisJob", true, submitCommand);
      view.set_jobsForModels(jobsToSubmit);
      view.setVisible(true);
    }
    catch (Exception e)
    {
      return -1;
    }
    return 0;
  }

  /**
   * Popup entry point; submits with a null command.
   */
  public int submitJobs(Message message)
  {
    String submitCommand = null;
    

    return submitJobs(submitCommand);
  }

  /**
   * Popup entry point; the null command is not used by interruptJobs.
   */
  public int interruptJobs(Message message)
  {
    String submitCommand = null;
    

    return interruptJobs(submitCommand);
  }

  /**
   * Popup entry point; the null command is not used by updateJobs.
   */
  public int updateJobs(Message message)
  {
    String submitCommand = null;
    

    return updateJobs(submitCommand);
  }

  /**
   * Deletes selected jobs that are not submitted, after confirming each one unless the user
   * chooses "yes to all", then removes them from the model and moves their files to the trash in
   * the background. Returns -1 on a path or other error, 1 for an empty selection or "no to all",
   * and 0 once the task has started.
   */
  public int deleteJobs(Message message)
  {
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    Node process = this._model.getProcessManager().getProcessNode();
    String[] oldListPath;
    String[] listPathDir;
    String[] jobPathDir;
    String scriptPathDir;
    int status;
    // All directories are read before anything else, so a project-file error stops the action
    // before the user is asked anything.
    try
    {
      oldListPath = getContext().getPathManager().getOldListPaths(process);
      listPathDir = getContext().getPathManager().getListPaths(process);
      jobPathDir = getContext().getPathManager().getJobPaths(process);
      scriptPathDir = getContext().getPathManager().getScriptPath(process);
      status = 0;
    }
    catch (GVTProjectException e)
    {
      JOptionPane.showMessageDialog(prodViewGUI, e.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      
      return -1;
    }
    try
    {
      SortTable sortTab = getSelectedView();
      int[] selectedJobs = sortTab.getSelectedRows();
      int nbJobs = selectedJobs.length;
      // Returns 1, not -1, for an empty selection, the same code as "no to all".
      if (nbJobs == 0)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("PLEASE_SELECT_SOME_JOBS"));
        return 1;
      }
      ArrayList<Job> jobsToDelete = new ArrayList();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      boolean mes = true;
      List<Job> jobs = this._model.getJobApplicable();
      // The buttons are in index order: 0 yes, 1 no, 2 yes to all with the total selected count
      // shown, 3 no to all; the dialog returns that index, or -1 when closed.
      String[] choice = {
        Translator.translate("YES"), Translator.translate("NO"), 
        Translator.translate("YES_TO_ALL") + " : " + nbJobs, 
        Translator.translate("NO_TO_ALL") };
      for (int i = 0; i < nbJobs; i++)
      {
        int rindex = selectedJobs[i];
        int rindexFromModel = filteredValues.get(rindex).intValue();
        Job job = jobs.get(rindexFromModel);
        // Submitted jobs are skipped without a prompt, so they are never deleted here.
        if (("Sub".equals(job.getStatus_exec())) || 
          ("Sub_auto".equals(job.getStatus_exec())) || 
          ("Sub_TO2".equals(job.getStatus_exec())) || 
          (JobData.submittedStatusList.contains(job.getStatus_exec()))) {
          continue;
        }
        int contin = -1;
        if (mes)
        {
          // The prompt names the job by number and is shown over the top-level window.
          contin = JOptionPane.showOptionDialog(prodViewGUI.getTopLevelAncestor(), Translator.translate("PLEASE_CONFIRM_DELETE_JOB") + "  " + job.getJob_number() + " ?", Translator.translate("CONFIRMATION_REQUEST"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choice, choice[0]);
          // No or a closed dialog skips only this job.
          if ((contin == 1) || (contin == -1)) {
            continue;
          }
          // Yes to all keeps this job and turns off further prompts, so every later non-submitted
          // job is added.
          if (contin == 2) {
            mes = false;
          } else if (contin == 3) {
            return 1;
          }
        }
        // No to all returns before the task starts, so jobs already confirmed are not deleted
        // either.
        jobsToDelete.add(job);
      }
      ActivityMonitor<Job> taskInfoFrame = new ActivityMonitor(prodViewGUI.getTopLevelAncestor(), Translator.translate("DELETING_JOBS") + "...", Translator.translate("DELETE_JOBS"), ImageIconService.getGaiaIcon("throbber.gif"), Translator.translate("RUNNING") + " ", jobsToDelete);
      
      UpdateActivityProgressI<Job> updateTask = new UpdateActivityProgressI<Job>()
      {
        public String getItemLabel(Job obj)
        {
          return Integer.toString(obj.getJob_number()) + " : " + obj.getJob_name();
        }
        
        public Icon getItemIcon(Job obj)
        {
          return ImageIconService.getGaiaIcon("gct_job.png");
        }
        
        public void updateDone(Object[] items) {}
      };
      taskInfoFrame.setUpdateAction(updateTask);
      taskInfoFrame.setVisible(true);
      final ArrayList<Job> jobsToRunList = jobsToDelete;
      final ActivityMonitor<Job> taskFrame = taskInfoFrame;
      // The model rows are removed first, and then the files are moved to the trash using the
      // directories read at the start.
      Runnable r = new Runnable()
      {
        public void run()
        {
          ProductionViewController.LOGGER.info(Integer.toString(jobsToRunList.size()) + " jobs deleted.");
          ProductionViewController.this._model.deleteJobs(jobsToRunList);
          ProductionViewController.this._model.moveToTrash(taskInfoFrame, jobsToRunList, jobPathDir, listPathDir, oldListPath, scriptPathDir);
          
          taskFrame.updateDone(jobsToRunList.toArray());
        }
      };
      taskInfoFrame.runProcess("Delete jobs", r);
    }
    catch (Exception e)
    {
      LOGGER.error("deleteJobs", e);
      status = -1;
    }
    return status;
  }

  /**
   * Moves the files of the selected jobs into the old-list directories in a background task. The
   * paths are read first, and a failure shows the error and does nothing else.
   */
  public void moveToOldList(Message message)
  {
    final SortTable sortTab = getSelectedView();
    ProductionViewGUI prodViewGUI = null;
    Production production = (Production)this._mask.getRootComponent();
    prodViewGUI = production.getProductionViewGUI();
    final Node process = this._model.getProcessManager().getProcessNode();
    String[] oldListPathTmp = null;
    String[] listPathTmp = null;
    String scriptPathTmp = null;
    try
    {
      oldListPathTmp = getContext().getPathManager().getOldListPaths(process);
      listPathTmp = getContext().getPathManager().getListPaths(process);
      scriptPathTmp = getContext().getPathManager().getScriptPath(process);
    }
    catch (GVTProjectException e)
    {
      JOptionPane.showMessageDialog(prodViewGUI, ComponentBuilder.buildMessageBox(Translator.translate("FAILED_TO_GET_PATHS_FOR") + " '" + process.getName() + "'", null, e), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      
      return;
    }
    // The paths are copied into final locals because the anonymous task below uses them.
    final String[] oldListPath = oldListPathTmp;
    final String[] listPath = listPathTmp;
    final String scriptPath = scriptPathTmp;
    final List<Job> jobs = this._model.getJobApplicable();
    final FilterAndSortModel mod = sortTab.getFilterSortModel();
    final Vector<Integer> filteredValues = mod.getFilteredValue_();
    final ProgressTracker tracker = new ProgressTracker(Translator.translate("COLLECTING_INFO") + "...");
    SimpleTaskMonitor stm = new SimpleTaskMonitor(getSelectedView(), "Moving to OLDLISTS (" + process.getName() + ")", tracker);
    // The job list and filter vector are captured now, but the selected rows are read when the
    // task runs.
    stm.startBackgroundTask(new BackgroundTaskI()
    {
      public String getName()
      {
        return "Moving to OLDLISTS (" + process.getName() + ")";
      }
      
      public void doUIWork() {}
      
      public void doBackgroundWork()
      {
        // Every selected job is moved, whatever its status; the model does the move and reports
        // progress through the tracker.
        int[] rows = sortTab.getSelectedRows();
        ArrayList<Job> jobsToMove = new ArrayList();
        for (int i = 0; i < rows.length; i++)
        {
          int index = rows[i];
          int rindexFromModel = filteredValues.get(index).intValue();
          Job job = jobs.get(rindexFromModel);
          jobsToMove.add(job);
        }
        ProductionViewController.this._model.moveToOldlists(listPath, scriptPath, oldListPath, jobsToMove, tracker);
        tracker.setProgress(Translator.translate("DONE"), 100);
      }
    });
  }

  /**
   * Opens the list of each selected job separately through openList(Job), so each failure shows
   * its own dialog.
   */
  public void openList(Message message)
  {
    SortTable sortTab = getSelectedView();
    int[] rows = sortTab.getSelectedRows();
    List<Job> jobs = this._model.getJobApplicable();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    for (int i = 0; i < rows.length; i++)
    {
      int index = rows[i];
      int rindexFromModel = filteredValues.get(index).intValue();
      Job job = jobs.get(rindexFromModel);
      openList(job);
    }
  }

  /**
   * Opens each selected job's list with the application named by the chosen popup entry.
   */
  public void openListWith(Message message)
  {
    SortTable sortTab = getSelectedView();
    int[] rows = sortTab.getSelectedRows();
    List<Job> jobs = this._model.getJobApplicable();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    for (int i = 0; i < rows.length; i++)
    {
      int index = rows[i];
      int rindexFromModel = filteredValues.get(index).intValue();
      Job job = jobs.get(rindexFromModel);
      // The entry's label names the application passed to openFilesWith.
      openListWith(job, ((PopupMenuController.Menu)message.getUserData()).getLabel());
    }
  }

  /**
   * Opens one comparison of the list files of all selected jobs in an external tool, run in /tmp/.
   * The command is split on spaces, then one list path per selected row is added.
   */
  public void diffList(Message message)
  {
    try
    {
      SortTable sortTab = getSelectedView();
      int[] rows = sortTab.getSelectedRows();
      List<Job> jobs = this._model.getJobApplicable();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      String command = "meld";
      List<String> com = new ArrayList();
      String comparator = "meld";
      // A system property named "Diff application" replaces the default comparator.
      if (System.getProperty("Diff application") != null) {
        comparator = System.getProperty("Diff application");
      }
      // A comparator with options is split on single spaces, so "diff -u" gives the arguments
      // "diff" and "-u" before the file paths.
      if (comparator.contains(" "))
      {
        String[] c = comparator.split(" ");
        for (int i = 0; i < c.length; i++) {
          com.add(c[i]);
        }
      }
      else
      {
        com.add(comparator);
      }
      Node process = this._model.getProcessManager().getProcessNode();
      String[] listPathTmp = this._model.getContext().getPathManager().getListPaths(process);
      for (int i = 0; i < rows.length; i++)
      {
        int index = rows[i];
        int rindexFromModel = filteredValues.get(index).intValue();
        
        Job job = jobs.get(rindexFromModel);
        // Only the first list directory is used, so a list stored in another list directory gets a
        // path that may not exist.
        command = listPathTmp[0] + System.getProperty("file.separator") + job.getList_name();
        com.add(command);
      }
      String[] arr = new String[com.size()];
      arr = com.toArray(arr);
      ProcessExec pe = new ProcessExec();
      // With two rows selected and no property set, the command is the default comparator followed
      // by two list paths.
      pe.executeCommand(arr, new File("/tmp/"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Primary selection of the toolkit where it has one, otherwise null
  private synchronized Clipboard getSystemSelection()
  {
    Clipboard ss = null;
    try
    {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Class c = toolkit.getClass();
      // The method is looked up by name on the toolkit's runtime class and invoked, and any
      // failure leaves the result null.
      Method m = c.getMethod("getSystemSelection");
      ss = (Clipboard)m.invoke(toolkit);
    }
    catch (Throwable e) {}
    return ss;
  }

  /**
   * Copies the full list path of each selected job, one per line, to the system clipboard and also
   * to the primary selection where the toolkit has one.
   */
  public void copyList(Message message)
  {
    try
    {
      SortTable sortTab = getSelectedView();
      int[] rows = sortTab.getSelectedRows();
      List<Job> jobs = this._model.getJobApplicable();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      String command = "";
      Node process = this._model.getProcessManager().getProcessNode();
      String[] listPathTmp = this._model.getContext().getPathManager().getListPaths(process);
      for (int i = 0; i < rows.length; i++)
      {
        int index = rows[i];
        int rindexFromModel = filteredValues.get(index).intValue();
        Job job = jobs.get(rindexFromModel);
        // Each path is the first list directory, the platform separator and the list name,
        // followed by a newline, so two jobs give two lines.
        command = command + listPathTmp[0] + System.getProperty("file.separator") + job.getList_name() + '\n';
      }
      Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      // Both targets get the same text, so it can be pasted either way.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(command), null);
      // A null selection clipboard means the toolkit has none, and only the system clipboard is
      // set.
      Clipboard cb = getSystemSelection();
      if (cb != null) {
        cb.setContents(new StringSelection(command), null);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same as copyList but with the first job directory and each job name.
   */
  public void copyJob(Message message)
  {
    try
    {
      SortTable sortTab = getSelectedView();
      int[] rows = sortTab.getSelectedRows();
      List<Job> jobs = this._model.getJobApplicable();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      String command = "";
      Node process = this._model.getProcessManager().getProcessNode();
      String[] listPathTmp = this._model.getContext().getPathManager().getJobPaths(process);
      for (int i = 0; i < rows.length; i++)
      {
        int index = rows[i];
        int rindexFromModel = filteredValues.get(index).intValue();
        Job job = jobs.get(rindexFromModel);
        // Job file names are joined under the first directory returned by getJobPaths.
        command = command + listPathTmp[0] + System.getProperty("file.separator") + job.getJob_name() + '\n';
      }
      Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(command), null);
      Clipboard cb = getSystemSelection();
      if (cb != null) {
        cb.setContents(new StringSelection(command), null);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Updates selected jobs from the status written in their list files. It looks first in the
   * project's LISTS directory, then in the OLDLISTS model directory, the model's ERROR directory
   * and the ERROR directory, and sends all updated jobs to the DATA service in one call.
   */
  public void updateStatusFromList(Message message)
  {
    try
    {
      ProjectData data = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
      String path = getContext().getPathManager().getProjectPath(data.getProject());
      String projectName = data.getProject().getName();
      String pathList = path + File.separator + "LISTS";
      File dirList = new File(pathList);
      // The listing is taken once and reused for every job. When LISTS cannot be listed,
      // searchFile returns null for every job, OLDLISTS is not searched, and every job is skipped.
      String[] allListFiles = dirList.list();
      SortTable sortTab = getSelectedView();
      
      int[] rows = sortTab.getSelectedRows();
      List<Job> jobs = this._model.getJobApplicable();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      
      this._model.getProcessManager().getProcessNode();
      ArrayList<Job> list = new ArrayList();
      for (int i = 0; i < rows.length; i++)
      {
        int index = rows[i];
        int rindexFromModel = filteredValues.get(index).intValue();
        
        Job job = jobs.get(rindexFromModel);
        // An empty array means no candidate in LISTS, which starts the OLDLISTS search; null means
        // the search itself failed.
        Object[] files = searchFile(path, allListFiles, job);
        String listDir;
        // Only the empty result goes on to OLDLISTS; a null result falls to the else branch and is
        // then skipped below.
        if ((files != null) && (files.length == 0))
        {
          String pathOldLists = path + File.separator + "OLDLISTS";
          files = searchFileInOldLists(new File(pathOldLists.toString()), job);
          // The list is read from the OLDLISTS subfolder where it was found. The directory
          // listing stays the one from LISTS.
          listDir = pathOldLists;
          if ((files != null) && (files.length > 0)) {
            listDir = getOldListDir(pathOldLists, job, (String)files[0]);
          }
        }
        else
        {
          listDir = pathList;
        }
        if ((files == null) || (files.length == 0)) {
          // A job with no list found is skipped, and the other jobs are still updated.
          continue;
        }
        // Each candidate name is read from the directory where it was found.
        if (files.length > 0) {
          for (int ii = 0; ii < files.length; ii++)
          {
            String listName = (String)files[ii];
            File flist = new File(listDir + File.separatorChar + listName);
            // Empty list files are skipped.
            if (flist.length() != 0L)
            {
              // The list's status is read with DataList; a failed read is printed and that
              // candidate is skipped.
              DataList dtList = new DataList(projectName, flist, job);
              Status status = dtList.readStatus(true);
              if (status.hasFailed())
              {
                System.out.println("Project " + projectName + ": unable to update job " + job.getJob_name() + " with status from list " + flist.getAbsolutePath());
              }
              else
              {
                int jobNumberInTheList = dtList.getJobNumberInList();
                // Several names can share the same job name prefix, so only a list whose job
                // number equals the job's number updates it.
                if (jobNumberInTheList == job.getJob_number())
                {
                  System.out.println("List found: " + flist + " for the job: " + job.getJob_name() + " in the project: " + projectName);
                  // The job is replaced by the object updateJobStatus returns, and that object,
                  // with the list name set, is what gets stored.
                  job = dtList.updateJobStatus();
                  job.setList_name(listName);
                  
                  list.add(job);
                }
              }
            }
          }
        }
      }
      // The update is sent once for the whole batch; a job with no matching list is simply not in
      // it.
      DataServiceI dataservice = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
      dataservice.update(list);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Directory under OLDLISTS holding the list, checked in the same order as searchFileInOldLists
  private String getOldListDir(String pathOldLists, Job job, String listName)
  {
    // The model directory is checked first, then its ERROR subfolder, then OLDLISTS/ERROR, the
    // same order as searchFileInOldLists.
    String modelDir = pathOldLists + File.separator + job.getModele_name();
    String[] dirs = { modelDir, modelDir + File.separator + "ERROR", pathOldLists + File.separator + "ERROR" };
    for (String dir : dirs) {
      if (new File(dir, listName).exists()) {
        return dir;
      }
    }
    // Falls back to the OLDLISTS root when the name is in none of the three directories.
    return pathOldLists;
  }

  /**
   * Returns the candidates from the first of the three old-list directories that gives a non-empty
   * result, or null when none does or an exception is caught.
   */
  private Object[] searchFileInOldLists(File oldListPath, Job job)
  {
    try
    {
      String[] allListFiles = null;
      Object[] listFile = null;
      
      String modelName = job.getModele_name();
      // A directory that is missing or is not a directory is skipped, and the next one is tried.
      String subPath = oldListPath + File.separator + modelName;
      File modelListDir = new File(subPath);
      if ((modelListDir.exists()) && (modelListDir.isDirectory()))
      {
        allListFiles = modelListDir.list();
        listFile = searchFile(subPath, allListFiles, job);
      }
      if ((listFile != null) && (listFile.length > 0)) {
        return listFile;
      }
      subPath = oldListPath + File.separator + modelName + File.separator + "ERROR";
      
      modelListDir = new File(subPath);
      if ((modelListDir.exists()) && (modelListDir.isDirectory()))
      {
        allListFiles = modelListDir.list();
        listFile = searchFile(subPath, allListFiles, job);
      }
      if ((listFile != null) && (listFile.length > 0)) {
        return listFile;
      }
      subPath = oldListPath + File.separator + "ERROR";
      File errorListDir = new File(subPath);
      if ((errorListDir.exists()) && (errorListDir.isDirectory()))
      {
        allListFiles = errorListDir.list();
        listFile = searchFile(subPath, allListFiles, job);
      }
      if ((listFile != null) && (listFile.length > 0)) {
        return listFile;
      }
      // null, not an empty array, signals that nothing was found in old lists.
      return null;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Finds list files for a job by name. A name with the job's prefix that also matches the job
   * number is returned alone; otherwise every name with the prefix that contains ".list" is
   * returned, in directory listing order. Any exception, such as a null listing, gives null.
   */
  private Object[] searchFile(String path, String[] allListsFiles, Job job)
  {
    try
    {
      List<String> files = new ArrayList();
      
      String jobName = job.getJob_name();
      String prefixPattern = getPatern(jobName);
      // Job number 1234 matches names ending in ".1234.list" or ".0001234.list", with any tail
      // such as ".gz"; leading zeros before the number are allowed.
      String suffixPattern = ".*\\.0*" + job.getJob_number() + ".list.*";
      for (String listFile : allListsFiles)
      {
        // An exact match drops the loose candidates gathered so far and ends the search.
        if ((listFile.startsWith(prefixPattern)) && 
          (listFile.matches(suffixPattern)))
        {
          files.clear();
          files.add(listFile);
          break;
        }
        // Without an exact match, names with the prefix that contain ".list" are collected as
        // candidates.
        if ((listFile.startsWith(prefixPattern)) && 
          (listFile.contains(".list"))) {
          files.add(listFile);
        }
      }
      return files.toArray();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // Reached only after an exception, such as a null directory listing or a job name too short
    // for getPatern.
    return null;
  }

  /**
   * Turns a job file name into the prefix its list files start with: the directory is dropped, the
   * last four characters are removed and the text stops at the first dot.
   */
  private String getPatern(String jobName)
  {
    // Only the platform separator is recognised, so a name using another separator keeps its
    // directory part.
    int indexSep = jobName.lastIndexOf(File.separatorChar);
    if (indexSep == -1) {
      indexSep = 0;
    } else {
      indexSep++;
    }
    // The last four characters are assumed to be an extension such as ".job", so
    // "dir/ABC_X.v2.job" becomes "ABC_X.v2". A name shorter than four characters throws.
    String pattern = jobName.substring(indexSep, jobName.length() - 4);
    // Stopping at the first dot turns "ABC_X.v2" into "ABC_X".
    int indexDot = pattern.indexOf('.');
    if (indexDot == -1) {
      return pattern;
    }
    return pattern.substring(0, indexDot);
  }

  /**
   * Same as diffList but compares job files from the first job directory.
   */
  public void diffJobs(Message message)
  {
    try
    {
      SortTable sortTab = getSelectedView();
      int[] rows = sortTab.getSelectedRows();
      List<Job> jobs = this._model.getJobApplicable();
      FilterAndSortModel mod = sortTab.getFilterSortModel();
      Vector<Integer> filteredValues = mod.getFilteredValue_();
      String command = "meld";
      List<String> com = new ArrayList();
      String comparator = "meld";
      if (System.getProperty("Diff application") != null) {
        comparator = System.getProperty("Diff application");
      }
      if (comparator.contains(" "))
      {
        String[] c = comparator.split(" ");
        for (int i = 0; i < c.length; i++) {
          com.add(c[i]);
        }
      }
      else
      {
        com.add(comparator);
      }
      Node process = this._model.getProcessManager().getProcessNode();
      String[] listPathTmp = this._model.getContext().getPathManager().getJobPaths(process);
      for (int i = 0; i < rows.length; i++)
      {
        int index = rows[i];
        int rindexFromModel = filteredValues.get(index).intValue();
        
        Job job = jobs.get(rindexFromModel);
        command = listPathTmp[0] + System.getProperty("file.separator") + job.getJob_name();
        com.add(command);
      }
      String[] arr = new String[com.size()];
      arr = com.toArray(arr);
      ProcessExec pe = new ProcessExec();
      pe.executeCommand(arr, new File("/tmp/"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Opens one job's list with the default command. Jobs without a list or still waiting are
   * ignored. A compressed list is first uncompressed to a temporary file, and errors are shown
   * with a message that depends on whether the list was located.
   */
  public void openList(Job job)
  {
    ProductionViewGUI prodViewGUI = null;
    String listPath = null;
    try
    {
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      Node process = this._model.getProcessManager().getProcessNode();
      String[] oldListPath = getContext().getPathManager().getOldListPaths(process);
      String[] listPathDir = getContext().getPathManager().getListPaths(process);
      String scriptPath = getContext().getPathManager().getScriptPath(process);
      String listName = job.getList_name();
      String statusJob = job.getStatus_exec();
      // "no list", a raw "wait" status or the translated wait label returns without a message.
      if ((listName.equals("no list")) || (statusJob.equals("wait")) || 
        (statusJob.equals(Translator.translate("STATUS_WAIT")))) {
        return;
      }
      ArrayList<String> pathList = null;
      

      // Looks in the list, old-list and script directories; not finding the file is reported as
      // information, not as an error.
      listPath = this._model.searchListInDirectory(listPathDir, oldListPath, scriptPath, job);
      if (listPath == null)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_FIND_THE_LIST_FILE") + " " + "\n" + listName, Translator.translate("EDIT_LIST"), JOptionPane.INFORMATION_MESSAGE);
        
        return;
      }
      // The compressed file is not opened directly; a temporary copy named after the list is made
      // instead.
      boolean compress = this._model.checkCompress(listPath);
      if (compress)
      {
        File tmpFile = TempFileManager.createTempFile("List_", "_" + job.getList_name());
        ProcessExec pe = new ProcessExec();
        // Single quotes in the paths are replaced by '\'' so the shell reads them literally. A
        // list named a'b gives 'a'\''b' in the command.
        String[] cmd = { "sh", "-c", "gunzip -c '" + listPath.replace("'", "'\\''") + "' > '" + tmpFile.getName().replace("'", "'\\''") + "'" };
        

        // The shell runs in the temporary file's directory because the redirect target is given by
        // file name only. A non-zero exit status stops the open.
        int status = pe.executeCommand(cmd, tmpFile.getParentFile(), true);
        if (status != 0)
        {
          JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("FAILED_TO_UNCOMPRESS") + " " + "\n" + pathList, 
            Translator.translate("EDIT_LIST"), JOptionPane.ERROR_MESSAGE);
          
          return;
        }
        // The temporary file is opened in place of the compressed list.
        listPath = tmpFile.getAbsolutePath();
      }
      // Goes through openFiles, which reports a failure of the default command.
      openFiles(Arrays.asList(new String[] { listPath }));
    }
    catch (Exception e)
    {
      // A null listPath means the failure came before the list was found, so the message names the
      // list; otherwise it names the path being opened.
      String msg = listPath == null ? Translator.translate("FAILED_TO_LOCATE") + " " + job.getList_name() : Translator.translate("FAILED_TO_OPEN") + " " + listPath;
      

      JOptionPane.showMessageDialog(prodViewGUI, ComponentBuilder.buildMessageBox(msg, e), Translator.translate("FAILED_TO_OPEN_FILE"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Same steps as openList(Job), but opens the file with the named application.
   */
  public void openListWith(Job job, String appName)
  {
    ProductionViewGUI prodViewGUI = null;
    String listPath = null;
    try
    {
      Production production = (Production)this._mask.getRootComponent();
      prodViewGUI = production.getProductionViewGUI();
      Node process = this._model.getProcessManager().getProcessNode();
      String[] oldListPath = getContext().getPathManager().getOldListPaths(process);
      String[] listPathDir = getContext().getPathManager().getListPaths(process);
      String scriptPath = getContext().getPathManager().getScriptPath(process);
      String listName = job.getList_name();
      String statusJob = job.getStatus_exec();
      if ((listName.equals("no list")) || (statusJob.equals("wait")) || 
        (statusJob.equals(Translator.translate("STATUS_WAIT")))) {
        return;
      }
      ArrayList<String> pathList = null;
      

      listPath = this._model.searchListInDirectory(listPathDir, oldListPath, scriptPath, job);
      if (listPath == null)
      {
        JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("CANNOT_FIND_THE_LIST_FILE") + " " + "\n" + listName, Translator.translate("EDIT_LIST"), JOptionPane.INFORMATION_MESSAGE);
        
        return;
      }
      boolean compress = this._model.checkCompress(listPath);
      if (compress)
      {
        File tmpFile = TempFileManager.createTempFile("List_", "_" + job.getList_name());
        ProcessExec pe = new ProcessExec();
        String[] cmd = { "sh", "-c", "gunzip -c '" + listPath.replace("'", "'\\''") + "' > '" + tmpFile.getName().replace("'", "'\\''") + "'" };
        

        int status = pe.executeCommand(cmd, tmpFile.getParentFile(), true);
        if (status != 0)
        {
          JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("FAILED_TO_UNCOMPRESS") + " " + "\n" + pathList, 
            Translator.translate("EDIT_LIST"), JOptionPane.ERROR_MESSAGE);
          
          return;
        }
        listPath = tmpFile.getAbsolutePath();
      }
      // The application name is the label of the chosen popup entry.
      openFilesWith(Arrays.asList(new String[] { listPath }), appName);
    }
    catch (Exception e)
    {
      String msg = listPath == null ? Translator.translate("FAILED_TO_LOCATE") + " " + job.getList_name() : Translator.translate("FAILED_TO_OPEN") + " " + listPath;
      

      JOptionPane.showMessageDialog(prodViewGUI, ComponentBuilder.buildMessageBox(msg, e), Translator.translate("FAILED_TO_OPEN_FILE"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Collects the job file paths of all selected rows and opens them in one call, so a failure is
   * reported once for the whole set.
   */
  public void openJob(Message message)
  {
    SortTable sortTab = getSelectedView();
    int[] rows = sortTab.getSelectedRows();
    List<Job> jobs = this._model.getJobApplicable();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    List<String> pathJob = new ArrayList(jobs.size());
    for (int i = 0; i < rows.length; i++)
    {
      int index = rows[i];
      int rindexFromModel = filteredValues.get(index).intValue();
      
      Job job = jobs.get(rindexFromModel);
      String path = getPathForJob(job.getJob_name());
      pathJob.add(path);
    }
    // With several paths the failure title gives the count, not each name.
    openFiles(pathJob);
  }

  /**
   * Same as openJob(Message), but with the application named by the chosen popup entry.
   */
  public void openJobWith(Message message)
  {
    SortTable sortTab = getSelectedView();
    int[] rows = sortTab.getSelectedRows();
    List<Job> jobs = this._model.getJobApplicable();
    FilterAndSortModel mod = sortTab.getFilterSortModel();
    Vector<Integer> filteredValues = mod.getFilteredValue_();
    List<String> pathJob = new ArrayList(jobs.size());
    for (int i = 0; i < rows.length; i++)
    {
      int index = rows[i];
      int rindexFromModel = filteredValues.get(index).intValue();
      
      Job job = jobs.get(rindexFromModel);
      String path = getPathForJob(job.getJob_name());
      pathJob.add(path);
    }
    // The entry's label names the application.
    openFilesWith(pathJob, ((PopupMenuController.Menu)message.getUserData()).getLabel());
  }

  /**
   * Used for a double click or a key open; opens a single job file.
   */
  public void openJob(Job job)
  {
    String path = getPathForJob(job.getJob_name());
    openFiles(Arrays.asList(new String[] { path }));
  }

  /**
   * Opens the paths with the context's default command and shows the failure status. The title
   * names the path when there is one, or else "N files", for example "3 files".
   */
  private void openFiles(List<String> paths)
  {
    Status s = DefaultOpenCommand.defaultOpenCommand(getContext(), paths);
    if (s.hasFailed())
    {
      // The translated word is lower-cased so it reads inside the title.
      String info = paths.size() == 1 ? paths.get(0) : paths.size() + " " + Translator.translate("FILES").toLowerCase();
      Production production = (Production)this._mask.getRootComponent();
      ProductionViewGUI prodViewGUI = production.getProductionViewGUI();
      
      JOptionPane.showMessageDialog(prodViewGUI, ComponentBuilder.buildMessageBox(s), Translator.translate("FAILED_TO_OPEN") + " " + info, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Like openFiles, but opens through the named application.
   */
  private void openFilesWith(List<String> paths, String appName)
  {
    Status s = DefaultOpenCommand.openCommand(getContext(), paths, appName);
    if (s.hasFailed())
    {
      String info = paths.size() == 1 ? paths.get(0) : paths.size() + " " + Translator.translate("FILES").toLowerCase();
      Production production = (Production)this._mask.getRootComponent();
      ProductionViewGUI prodViewGUI = production.getProductionViewGUI();
      
      JOptionPane.showMessageDialog(prodViewGUI, ComponentBuilder.buildMessageBox(s), Translator.translate("FAILED_TO_OPEN") + " " + info, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Runs a configured script on the selected jobs on a worker thread handed to the editor GUI, and
   * writes each command and its output into an editor. Returns -1 when the script has no arguments
   * or nothing is selected, and 0 once the thread is handed over.
   */
  public int runScript(AppConfig app)
  {
    Production production = (Production)this._mask.getRootComponent();
    final ProductionViewGUI prodViewGUI = production.getProductionViewGUI();
    String script = app.getApplicationCommand();
    String args = app.getApplicationOpenArguments();
    
    AppConfig.ExecutionDirectory execDir = app.getApplicationExecutionDir();
    String cwd;
    // The working directory is the project root when configured that way; otherwise it is the
    // JVM's user.dir.
    if (execDir.equals(AppConfig.ExecutionDirectory.ProjectRoot)) {
      cwd = getContext().getProjectData().getPath();
    } else {
      cwd = System.getProperty("user.dir");
    }
    // Arguments are required because they carry the job placeholders; a script without them is
    // refused.
    if ((args == null) || (args.length() == 0))
    {
      JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("U_HAVE_TO_SPECIFY_ARGUMENTS_FOR_THIS_SCRIPT"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      
      return -1;
    }
    final AppConfig.MultiSelectionBehavior multiInputBehavior = app.getApplicationMultiInputBehavior();
    final SortTable sortTab = getSelectedView();
    final int[] selectedJobs = sortTab.getSelectedRows();
    final int selectionLength = selectedJobs.length;
    final ProductionEditorGUI prodEdGUI = production.getProductionEditorGUI();
    // The selection is captured before the thread starts, so later changes to it do not affect the
    // run.
    if (selectedJobs.length == 0)
    {
      JOptionPane.showMessageDialog(prodViewGUI, Translator.translate("PLEASE_SELECT_SOME_JOBS"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      return -1;
    }
    // The thread gets the editor for its own id, so output from one run goes to the editor with
    // that key.
    Thread thread = new Thread()
    {
      public void run()
      {
        // getId here is the thread's id, turned into a string key for the editor.
        final JEditorPane editorJob = prodEdGUI.getEditor("" + getId());
        try
        {
          List<Job> jobs = ProductionViewController.this._model.getJobApplicable();
          FilterAndSortModel mod = sortTab.getFilterSortModel();
          Vector<Integer> filteredValues = mod.getFilteredValue_();
          Node process = ProductionViewController.this._model.getProcessManager().getProcessNode();
          String[] listPathDir = ProductionViewController.this.getContext().getPathManager().getListPaths(process);
          String[] oldListPathDir = ProductionViewController.this.getContext().getPathManager().getOldListPaths(process);
          String scriptPathDir = ProductionViewController.this.getContext().getPathManager().getScriptPath(process);
          
          List<String> scriptArguments = new ArrayList();
          for (int i = 0; i < selectionLength; i++)
          {
            int row = selectedJobs[i];
            int rindexFromModel = filteredValues.get(row).intValue();
            Job job = jobs.get(rindexFromModel);
            String jobName = job.getJob_name();
            
            // Jobs failing the placeholder check are reported in the editor and left out of the
            // arguments, and the others still run.
            int status = ProductionViewController.this.isValid(args, job);
            if (status == -1)
            {
              String message = Translator.translate("JOB_PATH_IS_NOT_CORRECT") + ": " + job.getJob_name() + "\n";
              
              editorJob.getDocument().insertString(editorJob.getDocument().getLength(), message, ProductionEditorGUI.OUTPUT_ERROR_STYLE);
            }
            else if (status == -2)
            {
              String message = Translator.translate("LIST_PATH_IS_NOT_CORRECT") + ": " + job.getList_name() + "\n";
              
              editorJob.getDocument().insertString(editorJob.getDocument().getLength(), message, ProductionEditorGUI.OUTPUT_ERROR_STYLE);
            }
            else
            {
              String listPath = ProductionViewController.this._model.searchListInDirectory(listPathDir, oldListPathDir, scriptPathDir, job);
              String jobPath = ProductionViewController.this.getPathForJob(jobName);
              
              JobResourceInfo jobRsInfo = new JobResourceInfo(job, jobPath, listPath);
              
              // Placeholders in args are filled from the job, job path and list path collected in
              // JobResourceInfo; for example "%{Job} %{List}" becomes those two paths.
              String resolvedArgs = PropertyResolver.resolveProperties(jobRsInfo.getMap(), args);
              scriptArguments.add(resolvedArgs);
            }
          }
          List<String> commandsToRun = new ArrayList();
          // The behaviour decides how many commands run: FirstSelectedElement runs only the first
          // resolved argument, RunCommandForEach runs one command per job, and RunCommandOnce runs
          // one command with all arguments joined by spaces.
          switch (multiInputBehavior)
          {
          case FirstSelectedElement: 
            // With every job rejected the argument list is empty, get(0) throws, and the exception
            // message is written to the editor.
            commandsToRun.add(script + ' ' + scriptArguments.get(0));
            break;
          case RunCommandForEach: 
            for (String arg : scriptArguments) {
              commandsToRun.add(script + ' ' + arg);
            }
            break;
          case RunCommandOnce: 
            // Three jobs with arguments a, b and c give the single command "script a b c".
            String command = script + ' ' + StringUtils.join(scriptArguments, ' ');
            
            commandsToRun.add(command);
          }
          for (String command : commandsToRun)
          {
            OutputListConsole output = new OutputListConsole();
            ProcessExec processExec = new ProcessExec(output);
            // The command is split on spaces again, so an argument or path with a space becomes
            // several arguments. Adjacent spaces do not give empty arguments.
            int returnValue = processExec.executeCommand(StringUtils.split(command, ' '), new File(cwd), true);
            
            Document doc = editorJob.getDocument();
            // A non-zero exit code marks the command's header line with "(ERROR)". Standard output
            // follows in the normal style and error output in the error style.
            String info = returnValue == 0 ? " " : "(ERROR) ";
            
            doc.insertString(doc.getLength(), ">>> " + info + command + "\n", ProductionEditorGUI.OUTPUT_STYLE);
            for (String outputLine : output.getStandardOutput()) {
              doc.insertString(doc.getLength(), outputLine + "\n", ProductionEditorGUI.OUTPUT_NORMAL_STYLE);
            }
            for (String errorLine : output.getErrorOutput()) {
              doc.insertString(doc.getLength(), errorLine + "\n", ProductionEditorGUI.OUTPUT_ERROR_STYLE);
            }
          }
        }
        catch (Exception e)
        {
          // Any failure is logged and its message is added to the editor; a failure while writing
          // it there is logged as well.
          ProductionViewController.LOGGER.error("An exception occurred while executing user script", e);
          try
          {
            editorJob.getDocument().insertString(editorJob.getDocument().getLength(), e.getMessage(), ProductionEditorGUI.OUTPUT_ERROR_STYLE);
          }
          catch (Exception e2)
          {
            ProductionViewController.LOGGER.error("Failed to report error in editor", e2);
          }
        }
      }
    };
    prodEdGUI.runProcess(Translator.translate("RUN_SCRIPT") + " " + script, thread);
    
    return 0;
  }

  /**
   * Checks a job against the placeholders its arguments use. It returns -1 when "%{Job}" is used
   * and the job has no job, -2 when "%{List}" is used and the list is missing or still waiting,
   * and 0 otherwise.
   */
  int isValid(String arg, Job job)
  {
    // The job check comes first, so a job failing both checks gives -1.
    if ((arg.indexOf("%{Job}") != -1) && (job.getJob_name().equals("no job"))) {
      return -1;
    }
    if ((arg.indexOf("%{List}") != -1) && ((job.getList_name().equals("no list")) || (job.getList_name().equals("wait")))) {
      return -2;
    }
    return 0;
  }
}
