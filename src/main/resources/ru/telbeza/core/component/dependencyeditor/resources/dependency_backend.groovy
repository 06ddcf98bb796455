// Back-end of the dependency editor (DependencyBackendI), installed as
// $APPLIDISTRIB/scripts/gaia/dependencyeditor/resources/dependency_backend.groovy.
// It reads and sets the parents of a job, and releases a held job, through the job manager's helper
// LoggersHelper.sh, as the job views do:
//   get_l_job_parents JOB            the parents of a job, one job number a line
//   set_l_job_parents JOB [PARENT...] the parents of a job (none clears them)
//   release_l_job JOB                releases a held job
import ru.telbeza.core.business.io.jobmanager.JobBean
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient
import ru.telbeza.core.component.dependencyeditor.DependencyBackendI
import ru.telbeza.core.component.dependencyeditor.DependencyOperation
import ru.telbeza.core.foundation.application.console.ConsoleI
import ru.telbeza.core.foundation.application.console.OutputListConsole

class HelperDependencyBackend implements DependencyBackendI {

  private ConsoleI console

  void setConsole(ConsoleI console) {
    this.console = console
  }

  // The helper's error output (a refusal, or a command that cannot start) is thrown, for the host to show.
  private List<String> helper(String... args) throws IOException {
    SystemCommandClient client = SystemCommandClient.buildStandardInstance()
    OutputListConsole messages = new OutputListConsole()
    client.setMessagesConsole(messages)
    List<String> out = client.invokeHelper(args)
    if (out == null || !messages.getErrorOutput().isEmpty()) {
      throw new IOException(messages.getErrorOutput().join("\n"))
    }
    return out
  }

  void execute(DependencyOperation operation) throws IOException {
    DependencyOperation.Type type = operation.getType()
    if (type == DependencyOperation.Type.NOOP) {
      return
    }
    JobBean child = operation.getChild()
    List<String> args = ["set_l_job_parents", String.valueOf(child.getJobID())]
    if (type == DependencyOperation.Type.SET) {
      operation.getNewParents().each { args << String.valueOf(it.getJobID()) }
    }
    helper(args as String[]).each { console?.printLine(it) }
  }

  List<Integer> getParentIDs(JobBean jb) throws IOException {
    return helper("get_l_job_parents", String.valueOf(jb.getJobID()))
        .findAll { it.trim() ==~ /\d+/ }.collect { Integer.valueOf(it.trim()) }
  }

  void unholdJob(JobBean jb) throws IOException {
    helper("release_l_job", String.valueOf(jb.getJobID())).each { console?.printLine(it) }
  }
}

new HelperDependencyBackend()
