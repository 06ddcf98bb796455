/*
 * Declares the calls a dependency editor makes on its back-end: it hands over a console, applies
 * one dependency operation, returns a job's parent IDs, or unholds a job.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.io.IOException;
import java.util.List;

import ru.telbeza.core.business.io.jobmanager.JobBean;
import ru.telbeza.core.foundation.application.console.ConsoleI;

/**
 * Backend interface for the dependency editor {@link DependencyEditor}.
 * @see DependencyModel
 */
public interface DependencyBackendI {

  public void setConsole(ConsoleI console);

  public void execute(DependencyOperation operation) throws IOException;

  public List<Integer> getParentIDs(JobBean jb) throws IOException;

  public void unholdJob(JobBean jb) throws IOException;

}
