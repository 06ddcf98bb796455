package ru.telbeza.core.component.dependencyeditor;

import groovy.lang.GroovyShell;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.codehaus.groovy.control.CompilationFailedException;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.jobmanager.JobBean;
import ru.telbeza.core.foundation.application.console.SimpleConsole;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ValueDecoratorI;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.listbuilder.ListBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Main class for the dependency editor component.
 * <p>It lets you set up dependencies between related jobs so that some jobs
 * are executed <i>after</i> others, using a visual approach.
 *
 * <h3>Overview</h3>
 *
 * The editor shows the selected child jobs in a table. You first select one
 * or more child jobs, then you chose the parent(s) for that/those child(ren).
 * <p>If only one child job is selected, its parent list is edited directly
 * in the list editor.
 * <p>When you select more than one child job, there are two
 * <i>bulk modes</i>: either the same set of parents is used for <i>all</i> of
 * the selected children jobs (<i>repeat</i>), or each selected child gets its
 * own single parent, taken in order from the parent list (<i>parallel</i>).
 *
 * <h3>Working with the backend</h3>
 *
 * By default, the dependency editor loads the script
 * {@code resources/dependency_backend.groovy}. If you need to use a different
 * back-end, you can use the method {@link #setBackend}.
 *
 * <h3>Controlling the console</h3>
 *
 * The back-end receives a {@link SimpleConsole} built around the
 * {@link DependencyEditorPanel}, which it can use to report progress.
 *
 * @see DependencyModel
 * @see DependencyBackendI
 */
public class DependencyEditor  {

  private static final Logger LOGGER =
    Logger.getLogger(DependencyEditor.class);

  /**
   * Built first because the chooser, the console and the dialog all take this panel as their
   * parent or host.
   */
  private DependencyEditorPanel gui_ = new DependencyEditorPanel();

  private DependencyModel model_;
  private DependencyBackendI backend_;
  private BulkMode bulkMode_;

  private ListBuilder<JobBean> listBuilder_;
  private ValueDecoratorI<JobBean> decorator_;

  private SimpleConsole console_;

  public DependencyEditor(List<JobBean> allJobs, List<JobBean> selection) {
    gui_.statusLabel.setText(Translator.translate("INITIALIZING") + "...");
    gui_.statusLabel.setIcon(
      ImageIconService.getGaiaIcon("throbber.gif"));

    decorator_ = buildChooserDecorator();
    Chooser<JobBean> chooser =
        new Chooser<JobBean>(allJobs, decorator_, gui_, true, true);
    chooser.setVisible(true);
    listBuilder_ = new ListBuilder<JobBean>(chooser);
    gui_.parentsEditorPanel.add(listBuilder_.getGUI(), BorderLayout.CENTER);

    // Create one operation per selected job.
    List<DependencyOperation> ops =
      new ArrayList<DependencyOperation>(selection.size());
    for (JobBean job : selection) {
      DependencyOperation op = new DependencyOperation();
      op.setChild(job);
      ops.add(op);
    }

    // Row i of the operations table is operation i of this list, so table selection indices index
    // straight into the model.
    model_ = new DependencyModel(allJobs, ops);
    gui_.opsTable.setModel(model_);

    TableColumn col0 = gui_.opsTable.getColumnModel().getColumn(0);
    TableColumn col1 = gui_.opsTable.getColumnModel().getColumn(1);

    col0.setHeaderValue("Child");
    col1.setHeaderValue("Parent(s)");

    col0.setCellRenderer(new DependencyEditorPanel.DependencyChildRenderer());
    col1.setCellRenderer(new DependencyEditorPanel.DependencyParentsRenderer());

    // The back-end receives this console in initGroovyBackend, so it must exist before
    // backgroundInit starts.
    console_ = new SimpleConsole(getGUI());
    console_.setTitle(Translator.translate("DEPENDENCY_EDITOR_CONSOLE"));

    // The back-end and old parents load off the event thread; the run button stays disabled until
    // the UI task re-enables it, so a run cannot start before loading ends.
    backgroundInit();

    // Listeners are attached last, so no selection or list event reaches the handlers before the
    // model and list builder exist.
    wire();
  }

  // ################### initialization ###################

  private ValueDecoratorI<JobBean> buildChooserDecorator() {
    return new ValueDecoratorI<JobBean>() {
      @Override
      public String getCategory(JobBean value) {
        // Jobs are grouped in the chooser by the directory holding their file; a file path with no
        // parent gives a null category.
        String path = value.getFilePath();
        File f = new File(path);
        return f.getParent();
      }

      @Override
      public ConfigI getConfiguration(JobBean value) {
        return null;
      }

      @Override
      public Icon getIcon(JobBean value) {
        return null;
      }

      @Override
      public String getInfoLine(JobBean value) {
        return "id: " + value.getJobID() + " - user:" + value.getUser();
      }

      @Override
      public String getName(JobBean value) {
        return value.getShortName();
      }

      @Override
      public void setSortProperty(SortableProperty sortProp) {
      }
    };
  }

  /* Loads the back-end and the existing parents on a background thread,
   * reporting progress in the status label, then enables the run button. */
  private void backgroundInit() {
    Status status = new Status();
    status.setShortMsg(Translator.translate("INITIALIZING") + "...");
    // Status updates come from the background thread, so the label is only touched through
    // invokeLater.
    status.addObserver(new Observer() {
      @Override
      public void update(Observable o, Object arg) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            gui_.statusLabel.setText(status.getShortMsg());
          }
        });
      }
    });

    final Runnable uiTask = new Runnable() {
      @Override
      public void run() {
        gui_.statusLabel.setIcon(null);
        gui_.statusLabel.setText("");
        gui_.runButton.setEnabled(true);
      }
    };

    Runnable backgroundInit = new Runnable() {
      @Override
      public void run() {
        // Order matters: fetchOldParents calls the back-end, so the back-end must be loaded first.
        initGroovyBackend();
        fetchOldParents(status);

        // Runs even when loading failed, so the run button is enabled in that case as well.
        SwingUtilities.invokeLater(uiTask);
      }
    };

    new Thread(backgroundInit, "DependencyBackgroundInit").start();
  }

  private void initGroovyBackend() {
    GroovyShell shell = new GroovyShell();
    String path = null;
    try {
      path = ExternalScriptHelper.buildScriptPath(
        DependencyEditor.class, "resources", "dependency_backend.groovy");
    } catch (IOException e) {
      displayError(Translator.translate("CANNOT_SET_UP_DEPENDENCY_EDITOR"),
        Translator.translate("CANNOT_INIT_BACK_END_SCRIPT") +
          "\n" + e.getMessage());
      // backend_ stays unset here, unless setBackend supplied one earlier.
      return;
    }
    File script = new File(path);

    try {
      // The script's last expression must evaluate to a DependencyBackendI; any other value fails
      // this cast with a ClassCastException, which is not caught here.
      backend_ = (DependencyBackendI) shell.evaluate(script);
      backend_.setConsole(console_);
    } catch (CompilationFailedException e) {
      LOGGER.error("Failed to load back-end script: " + path, e);
      displayError(Translator.translate("FAILED_TO_LOAD_BACKEND_SCRIPT"),
        Translator.translate("INVALID_SCRIPT_COMPILATION_FAILED") +
      ":\n" + path);
    } catch (IOException e) {
      LOGGER.error("Failed to load back-end script: " + path, e);
      displayError(Translator.translate("FAILED_TO_LOAD_BACKEND_SCRIPT"),
        Translator.translate("INVALID_SCRIPT_IO_ERROR") +
        ":\n" + path);
    }
  }

  private void fetchOldParents(Status status) {
    List<DependencyOperation> ops = model_.getOperations();
    int n = ops.size();
    for (int i = 0; i < n; i++) {
      DependencyOperation op = ops.get(i);
      JobBean child = op.getChild();
      try {
        // The percentage is the share of jobs done before this one, e.g. job 3 of 4 reports 100 *
        // 2 / 4 = 50.
        status.setProgress(Translator.translate("GETTING_PARENTS_FOR_JOB") + " " + (i + 1)
            + "/" + n + "...", 100 * i / n);
        List<Integer> parentIDs = backend_.getParentIDs(child);
        List<JobBean> parents = new ArrayList<JobBean>(parentIDs.size());
        for (Integer id : parentIDs) {
          JobBean job = findJob(id);
          if (job != null) {
            parents.add(job);
          }
        }
        // A job whose lookup throws IOException keeps its old parents unset; the loop goes on with
        // the next job.
        op.setOldParents(parents);
      } catch (IOException e) {
        LOGGER.error("Cannot get parents for job: " + child.getName(), e);
      }
    }
  }

  /**
   * Linear search over all jobs; the first job with a matching ID wins.
   */
  private JobBean findJob(int id) {
    for (JobBean job : model_.getAllJobs()) {
      if (job.getJobID() == id) {
        return job;
      }
    }
    return null;
  }

  private void displayError(String message, String details) {
    JOptionPane.showMessageDialog(null,
        ComponentBuilder.buildMessageBox(message, details),
        Translator.translate("ERROR"),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Sets a custom back-end for this DependencyEditor. By default, the
   * dependency editor uses the script
   * {@code resources/dependency_backend.groovy}.
   */
  public void setBackend(DependencyBackendI backend) {
    backend_ = backend;
  }

  // ################### main logic ###################

  private final void wire() {

    ListSelectionModel selection = gui_.opsTable.getSelectionModel();
    selection.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        updateAfterSelectionChange();
      }
    });

    gui_.bulkModeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Changing the mode reapplies the current parent list to the selection at once.
        bulkMode_ = (BulkMode) gui_.bulkModeCombo.getSelectedItem();
        setParentsForCurrentSelection();
      }
    });

    listBuilder_.connectModelListener(new Observer() {
      @Override
      public void update(Observable o, Object arg) {
        updateAfterChangeInParentsList();
      }
    });

    gui_.runButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doRun();
      }
    });

    gui_.clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doClear();
      }
    });

    gui_.resetButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doReset();
      }
    });
  }

  private void doRun() {
    Runnable worker = new Runnable() {
      @Override
      public void run() {
        // Each operation runs on its own; a failure is reported and the loop goes on with the next
        // one.
        for (DependencyOperation op : model_.getOperations()) {
          try {
            backend_.execute(op);
          } catch (IOException e) {
            LOGGER.error("Error while setting dependencies", e);
            // Called from the worker thread, not the event thread.
            displayError(Translator.translate("ERROR_WHILE_SETTING_DEPENDENCIES"),
                e.getMessage());
          }
        }
        console_.printSpecialLine("\nDONE.");
      }
    };

    new Thread(worker, "DependencyEditorWorker").start();
  }

  private void doClear() {
    ListSelectionModel selection = gui_.opsTable.getSelectionModel();
    if (!selection.isSelectionEmpty()) {
      int minSelIndex = selection.getMinSelectionIndex();
      int maxSelIndex = selection.getMaxSelectionIndex();
      for (int i = minSelIndex; i <= maxSelIndex; i++) {
        if (selection.isSelectedIndex(i)) {
          DependencyOperation op = model_.getOperation(i);
          // An empty list clears the new parents, unlike doReset, which passes null.
          op.setNewParents(Collections.EMPTY_LIST);
        }
      }

      updateAfterSelectionChange();
    }
  }

  private void doReset() {
    ListSelectionModel selection = gui_.opsTable.getSelectionModel();
    if (!selection.isSelectionEmpty()) {
      int minSelIndex = selection.getMinSelectionIndex();
      int maxSelIndex = selection.getMaxSelectionIndex();
      for (int i = minSelIndex; i <= maxSelIndex; i++) {
        if (selection.isSelectedIndex(i)) {
          DependencyOperation op = model_.getOperation(i);
          // Null marks the new parents as unset, unlike the empty list set by doClear.
          op.setNewParents(null);
        }
      }

      updateAfterSelectionChange();
    }
  }

  private void updateAfterChangeInParentsList() {
    setParentsForCurrentSelection();
  }

  private void updateAfterSelectionChange() {
    // Note: if the selection contains only one job, then the right-hand side of
    // the panel is a plain list editor. Other situations are more
    // complicated.

    ListSelectionModel selection = gui_.opsTable.getSelectionModel();
    // Intermediate events during a drag are ignored; only the final selection rebuilds the panel.
    if (!selection.getValueIsAdjusting()) {
      int minSelIndex = selection.getMinSelectionIndex();
      int maxSelIndex = selection.getMaxSelectionIndex();

      // A negative min index means nothing is selected, so this is false for an empty selection.
      boolean singleSelection = minSelIndex >= 0 && minSelIndex == maxSelIndex;

      String panelKey = "ListEditor";
      if (selection.isSelectionEmpty()) {
        panelKey = "EmptySelection";

      } else if (!singleSelection) {
        gui_.bulkModePanel.setVisible(true);

        List<JobBean> referenceParents =
          model_.getOperation(minSelIndex).getNewParents();
        List<JobBean> bulkParents = new ArrayList<JobBean>();
        boolean bulkRepeatConsistent = true;
        boolean bulkParallelConsistent = true;

        // Determine whether we have "parallel" or "repeat" mode
        for (int i = minSelIndex; i <= maxSelIndex; i++) {
          if (selection.isSelectedIndex(i)) {
            List<JobBean> parents = model_.getOperation(i).getNewParents();

            if (bulkRepeatConsistent) {
              if (!areEquivalent(referenceParents, parents)) {
                bulkRepeatConsistent = false;
              }
            }

            if (bulkParallelConsistent) {
              // All parent lists must have exactly 1 element.
              if (parents != null && parents.size() == 1) {
                bulkParents.add(parents.get(0));
              } else {
                bulkParallelConsistent = false;
              }
            }

            if (!bulkParallelConsistent && !bulkRepeatConsistent) {
              break;
            }
          }
        }

        // Repeat wins when both modes fit, e.g. two children that each have the same single
        // parent.
        if (bulkRepeatConsistent) {
          bulkMode_ = BulkMode.REPEAT;
          // The shown list must be one child's list, not the concatenation built for parallel
          // mode.
          bulkParents = referenceParents;
        } else if (bulkParallelConsistent) {
          bulkMode_ = BulkMode.PARALLEL;
        } else {
          bulkMode_ = null;
        }

        if (bulkMode_ == null) {
          panelKey = "InconsistentSelection";
        } else {
          // setList may fire the list listener, which writes the list back to the selection
          // through setParentsForCurrentSelection.
          listBuilder_.setList(bulkParents);
        }

      } else {
        // A null bulk mode tells setParentsForCurrentSelection that a single job is being edited.
        bulkMode_ = null;
        gui_.bulkModePanel.setVisible(false);
        List<JobBean> parents = model_.getOperation(minSelIndex).getNewParents();
        listBuilder_.setList(parents);
      }

      gui_.flipPanel(panelKey);
      gui_.repaint();
    }
  }

  /**
   * Null and empty lists count as equal; otherwise the lists must hold equal elements in the same
   * order.
   */
  private boolean areEquivalent(List<JobBean> list1, List<JobBean> list2) {
    int size1 = list1 == null ? 0 : list1.size();
    int size2 = list2 == null ? 0 : list2.size();
    if (size1 == 0 && size2 == 0) {
      return true;
    }
    if (size1 != size2) {
      return false;
    }

    return list1.equals(list2);
  }

  private List<JobBean> getBulkParentsList() {
    return listBuilder_.getList();
  }

  private void setParentsForCurrentSelection() {
    ListSelectionModel selection = gui_.opsTable.getSelectionModel();

    List<JobBean> bulkParents = getBulkParentsList();

    int minSelIndex = selection.getMinSelectionIndex();
    int maxSelIndex = selection.getMaxSelectionIndex();

    // With an empty list every selected row is cleared, whatever the bulk mode.
    if (bulkParents == null || bulkParents.size() == 0) {
      for (int i = minSelIndex; i <= maxSelIndex; i++) {
        if (selection.isSelectedIndex(i)) {
          model_.getOperation(i).setNewParents(Collections.EMPTY_LIST);
        }
      }
      gui_.repaint();
      return;
    }

    if (bulkMode_ == null) { // Single selection
      model_.getOperation(minSelIndex).setNewParents(bulkParents);

    } else if (bulkMode_ == BulkMode.PARALLEL) {
      // j counts selected rows, so the k-th selected child gets the k-th parent; children past the
      // list end get no parents.
      int j = 0;
      int bulkSize = bulkParents.size();
      for (int i = minSelIndex; i <= maxSelIndex; i++) {
        if (selection.isSelectedIndex(i)) {
          if (j < bulkSize) {
            JobBean parent = bulkParents.get(j);
            model_.getOperation(i).setNewParents(Arrays.asList(parent));
          } else {
            model_.getOperation(i).setNewParents(Collections.EMPTY_LIST);
          }
          j++;
        }
      }

    } else if (bulkMode_ == BulkMode.REPEAT) {
      for (int i = minSelIndex; i <= maxSelIndex; i++) {
        if (selection.isSelectedIndex(i)) {
          // Every selected child shares the same list instance.
          model_.getOperation(i).setNewParents(bulkParents);
        }
      }
    }

    gui_.repaint();
  }


  // ################### getters ###################

  /** This method simply returns the GUI for the dependency editor component.
   * 
   * @return  GUI
   */
  public DependencyEditorPanel getGUI() {
    return gui_;
  }

  // Shows the editor in a modeless dialog; running closes it and shows the console.
  public void showDialog(Window owner) {
    // Modeless, so the caller's window stays usable while the editor is open.
    final JDialog dialog =
        new JDialog(owner, Translator.translate("DEPENDENCY_EDITOR"), Dialog.ModalityType.MODELESS);
    dialog.getContentPane().add(getGUI());
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JButton closeButton = new JButton("Close");
    gui_.southBox.add(closeButton);
    // This listener is added after the one set up in wire, so the work has already started in its
    // own thread when the dialog closes.
    gui_.runButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        console_.show();
        dialog.dispose();
      }
    });
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Close only hides the dialog; it is not disposed, unlike after a run.
        dialog.setVisible(false);
      }
    });
    dialog.setSize(720, 460);
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  /**
   * A null bulk mode in the editor means a single selection or a selection that fits neither mode.
   */
  enum BulkMode {
    /** The same parent list is used for every selected child job. */
    REPEAT,

    /** Each selected child job gets one parent, taken in order from the
     * parent list. */
    PARALLEL;
  }

}
