/*
 * Builds a command that opens the dependency editor for the job files selected in the current
 * project. The command keeps the window, URI selection and project from the context. When it runs,
 * it fetches every job from the system command client and keeps those in the project as parent
 * candidates. It matches the selected files' canonical paths against those jobs' file paths to
 * pick the child jobs, sorts them and shows the editor dialog.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.jobmanager.InfoObj;
import ru.telbeza.core.business.io.jobmanager.JobBean;
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Command builder for the dependency editor {@link DependencyEditor}.
 *
 * @see DependencyEditor
 */
public class DependencyEditorCommandBuilder extends CommandBuilder {

  private static final Logger LOGGER =
      Logger.getLogger(DependencyEditorCommandBuilder.class);

  public DependencyEditorCommandBuilder() {
    setLabel(Translator.translate("DEPENDENCY_EDITOR"));
    setImage(ImageIconService.getGaiaIcon("tree.png").getImage());
    setDescription(Translator.translate("SET_UP_JOB_DEPENDENCIES"));
  }

  @Override
  public CommandI buildCommand(ContextI context) {
    // Inputs are taken from the context as they are, and may be null; execute checks the selection
    // again before using it.
    SelectionI<URI> selection = context.getInput(SelectionI.class);
    Window container = context.getInput(Window.class);
    Project project = context.getInput(Project.class);
    return new DependencyEditorCommand(container, selection, project);
  }

  @Override
  public KeyStroke getKeyStroke() {
    return null;
  }

  @Override
  public boolean isApplicableTo(ContextI context) {
    // The command applies only with at least one selected URI and a project, so an empty selection
    // gives false even when a project is present.
    SelectionI<URI> selection = context.getInput(SelectionI.class);
    if (selection == null || selection.getSelectionCount() == 0) {
      return false;
    }
    Project project = context.getInput(Project.class);
    return project != null;
  }


  // ################### internal command impl ###################

  private class DependencyEditorCommand implements CommandI {

    private Window parent_; // help set up the dialog

    private SelectionI<URI> selection_;
    private Project project_;

    public DependencyEditorCommand(Window container,
                                   SelectionI<URI> selection,
                                   Project project) {
      parent_ = container;
      selection_ = selection;
      project_ = project;
    }

    @Override
    public Status execute() {
      try {
        if (selection_ == null || selection_.getSelectionCount() == 0) {
          return Status.fromError("Please select some jobs first");
        }

        // Paths are canonical, so a plain string equality against each job's file path is enough
        // to match them.
        List<String> paths = getPaths(selection_.getMultipleSelection());

        SystemCommandClient c = SystemCommandClient.buildStandardInstance();
        List<InfoObj> allObjs = c.getJobs(Boolean.valueOf(false));

        List<JobBean> projJobs = new ArrayList<JobBean>();
        List<JobBean> selection = new ArrayList<JobBean>();

        for (InfoObj obj : allObjs) {
          JobBean job = new JobBean(obj);
          // Every job in the project becomes a parent candidate, and only jobs whose file path is
          // among the selected paths become children.
          if (project_.getProjectName().equals(job.getProject())) {
            projJobs.add(job);

            // A job is added once for each equal path, so two URIs that resolve to the same
            // canonical path add it twice.
            for (String path : paths) {
              if (job.getFilePath().equals(path)) {
                selection.add(job);
              }
            }
          }
        }

        // The jobs' natural order sets the table row order; in parallel mode, parents are handed
        // out in that row order.
        Collections.sort(selection);

        // The editor starts its own background loading thread on construction, and success is
        // returned once the dialog is shown, before any dependency is changed.
        DependencyEditor e = new DependencyEditor(projJobs, selection);
        e.showDialog(parent_);

        return Status.fromSuccess();

      } catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so both branches give the same
        // exception status.
        return Status.fromException(e);
      } catch (IOException e) {
        return Status.fromException(e);
      }
    }

    /**
     * Each URI goes through its public form to a file path that is then made canonical; a path
     * that cannot be resolved is logged and skipped, so the result can be shorter than the input.
     */
    private List<String> getPaths(List<URI> uris) {
      List<String> paths = new ArrayList<String>(uris.size());
      for (URI uri : uris) {
        String path = IOBuilder.instance().getPublicURI(uri).getPath();
        File f = new File(path);

        try {
          paths.add(f.getCanonicalPath());
        } catch (IOException e) {
          LOGGER.error("Cannot resolve canonical path for: " + path, e);
        }
      }
      return paths;
    }

    @Override
    public Object[] getInput() {
      return null;
    }

    @Override
    public Object getOutput() {
      return null;
    }

    @Override
    public boolean isUndoable() {
      // The command cannot be undone, and undo reports an error status.
      return false;
    }

    @Override
    public Status undo() {
      return Status.fromError("Undo not implemented");
    }

  }

}
