/*
 * Builds a Release command that lifts the hold on the jobs chosen in the current selection. The
 * builder applies only when the context has a non-empty URI selection and a project. The command
 * loads a Groovy back-end script and turns each selected URI into a canonical file path. It then
 * fetches every job from the standard SystemCommandClient and keeps the current project's jobs
 * whose file path equals one of those paths. Those jobs are sorted and released one by one through
 * the back end, and I/O failures come back as a Status instead of an exception.
 */
package ru.telbeza.core.component.dependencyeditor;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ExternalScriptHelper;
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

/** Command builder to release selected jobs previously set on hold */

public class ReleaseCommandBuilder extends CommandBuilder {

	private static final Logger LOGGER = Logger.getLogger(ReleaseCommandBuilder.class);

	public ReleaseCommandBuilder() {
		setLabel(Translator.translate("RELEASE"));
		setImage(ImageIconService.getGaiaIcon("run.png").getImage()); 
		setDescription(Translator.translate("RELEASE_JOB_PREVIOUSLY_SET_ON_HOLD"));
	}// ReleaseCommandBuilder

    @Override
	public CommandI buildCommand(ContextI context) {

    	// Unchecked: assumes the context's SelectionI holds URIs, as isApplicableTo also does.
    	SelectionI<URI> selection = context.getInput(SelectionI.class);
		Project project = context.getInput(Project.class);
    	return new ReleaseCommand(selection, project);
    }// buildCommand

    @Override
    public KeyStroke getKeyStroke() {

    	// This command has no keyboard shortcut.
    	return null; 
    }// getKeyStroke

    @SuppressWarnings("unchecked")
	@Override
    public boolean isApplicableTo(ContextI context) {

    	SelectionI<URI> selection = context.getInput(SelectionI.class);
    	if(selection == null || selection.getSelectionCount() == 0) {
    		return false;
    	}// no selection
		Project project = context.getInput(Project.class);
    	if(project == null) {
    		return false;
    	}// no project
    	return true;
    }// isApplicableTo

    private class ReleaseCommand implements CommandI {

    	private SelectionI<URI> selection_;
    	private Project project_;
    	private DependencyBackendI backend_;

    	public ReleaseCommand(SelectionI<URI> selection, Project project) {
    		
    		selection_ = selection;
    		project_ = project;
    	}// ctor

    	public Status execute() {

    		try {
    			// The back end is evaluated again on every execution, before any job is read; a
    			// missing or unreadable script ends the command with a failed Status and nothing
    			// is released.
    			initGroovyBackend();
    	    	// Selected URIs whose canonical path cannot be resolved are left out, so they
    	    	// match no job.
    	    	List<String> paths = getPaths(selection_.getMultipleSelection());
				SystemCommandClient c = SystemCommandClient.buildStandardInstance();
    			List<InfoObj> allObjs = c.getJobs(false);
    			List<JobBean> projJobs = new ArrayList<JobBean>();
    			List<JobBean> selection = new ArrayList<JobBean>();
    			for(InfoObj obj : allObjs) {
    				JobBean job = new JobBean(obj);
    				// Only jobs whose project name equals the current project's name are
    				// considered.
    				if(project_.getProjectName().equals(job.getProject())) {
    					projJobs.add(job);

    					for(String path : paths) {
    						// Exact string match against canonical paths: a job path written in
    						// another form matches nothing, and a job is added once for each
    						// matching entry in paths.
    						if(job.getFilePath().equals(path)) {
    							selection.add(job);
    						}
    					}
    				}// matched project for job
    			}// loop over jobs

    			// Uses JobBean's natural order, so jobs are released in that order rather than in
    			// selection order.
    			Collections.sort(selection);

    			for(JobBean job : selection) {
    				backend_.unholdJob(job);
    			}
    			return Status.fromSuccess();
    		} catch (FileNotFoundException notFound) {
    			return Status.fromException(notFound);
    		} catch (IOException ioe) {
    			return Status.fromException(ioe);
    		}
	    }// execute

    	private List<String> getPaths(List<URI> uris) {
    		List<String> paths = new ArrayList<String>(uris.size());

    		for(URI uri : uris) {
    			// IOBuilder maps the selection URI to its public URI, and the path part of that
    			// URI is treated as a local file.
    			String path = IOBuilder.instance().getPublicURI(uri).getPath();
    			File f = new File(path);
    			try {
    				paths.add(f.getCanonicalPath());
    			} catch (IOException ex) {
    				LOGGER.error("Cannot resolve canonical path for: " + path, ex);
    			}
    		}
    		return paths;
    	}// getPaths

		private void initGroovyBackend() throws IOException {
			GroovyShell shell = new GroovyShell();

			String path = ExternalScriptHelper
				.buildScriptPath(DependencyEditor.class, "resources", "dependency_backend.groovy");

			File script = new File(path);
			if(!script.exists()) {
				throw new IOException("Missing back-end script: " + path);
			}
			if(!script.canRead() || !script.isFile()) {
				throw new IOException("Cannot read back-end script: " + path);
			}
			// The script's result must be a DependencyBackendI, otherwise the cast throws a
			// ClassCastException, which execute does not catch.
			backend_ = (DependencyBackendI) shell.evaluate(script);
		}// initGroovyBackend

		public Object[] getInput() {
			return null;
		}

		public Object getOutput() {
			return null;
		}

		/**
		 * Releasing cannot be undone; undo only returns an error Status.
		 */
		public boolean isUndoable() {
			return false;
		}

		public Status undo() {
			return Status.fromError("Undo not implemented"); 
		}
	}// class ReleaseCommand
}// class ReleaseCommandBuilder
