package ru.telbeza.planner.workflowmgr;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * Workflow manager class.
 * 
 */
public class WorkflowManager {
  /**
   * Logger
   */
  private static final Logger LOG = Logger.getLogger(WorkflowManager.class);
  /**
   * The workflow manager.
   */
  private static WorkflowManager INSTANCE = null;
  /**
   * Safe mode
   */
  private static final boolean SAFE_MODE = System.getProperty(
      "planner.server.workflowmanager.safe_mode", "on").equals("on");
  /**
   * workflow extension list
   */
  private List<WorkflowExtensionI> extensions_ =
      new CopyOnWriteArrayList<WorkflowExtensionI>();
  /**
   * Executor for asynchronous calls extension.
   */
  private Executor asyncExtensionExecutor_;
  /**
   * extension loader
   */
  private ClassLoader extensionLoader_ = getClass().getClassLoader();

  /**
   * instance of the workflow manager
   * 
   * @return instance of the workflow manager
   */
  public static synchronized WorkflowManager instance() {
    // Creation is lazy and happens under the class lock, so only one manager and one async thread
    // exist.
    if (INSTANCE == null) {
      INSTANCE = new WorkflowManager();
    }
    return INSTANCE;
  }

  /**
   * create workflow manager
   */
  private WorkflowManager() {
    // There is a single worker thread, so all async calls run one at a time, in submission order,
    // across every async extension.
    asyncExtensionExecutor_ =
        Executors.newSingleThreadExecutor(new ThreadFactory() {
          public Thread newThread(Runnable r) {
            return new Thread(r, "WorkflowManager-Async");
          }
        });
  }

  /**
   * Initializing with external extensions with the class path
   * 
   * @param classPathSpec
   *          classpath
   * @param extSpec
   *          extensions
   * @param asyncExtSpec
   *          asynchronous extensions
   */
  public void initWithExternalExtensions(String classPathSpec, String extSpec,
      String asyncExtSpec) {

    if (classPathSpec != null) {
      // Entries are separated by ";" and trimmed. A malformed entry is logged and dropped, and the
      // others are still used.
      String[] classPath = classPathSpec.split(";");
      List<URL> urls = new ArrayList<URL>();
      for (String cpItem : classPath) {
        try {
          urls.add(new URL(cpItem.trim()));
        } catch (MalformedURLException e) {
          LOG.error("Syntax error, invalid URL: " + cpItem, e);
        }
      }
      // The parent is the manager's own loader, so extensions see the same WorkflowExtensionI and
      // data classes. A second call replaces the loader but keeps the extensions already
      // registered.
      extensionLoader_ = new URLClassLoader(urls.toArray(new URL[0]),
          getClass().getClassLoader());
    }
    // Synchronous extensions are loaded before asynchronous ones, which fixes their order in the
    // list.
    loadExtensions(extSpec, false);
    loadExtensions(asyncExtSpec, true);
  }

  /**
   * load extensions.
   * 
   * @param extSpec
   *          extensions
   * @param async
   *          asynchronous boolean
   */
  private void loadExtensions(String extSpec, boolean async) {
    if (extSpec != null) {
      String[] extClasses = extSpec.split(",");
      for (String className : extClasses) {
        try {
          @SuppressWarnings("unchecked")
          Class c = extensionLoader_.loadClass(className);
          // Any failure is logged and the remaining names are still loaded. This covers a class
          // not found, no public no-arg constructor, or a class that is not a WorkflowExtensionI.
          WorkflowExtensionI ext = (WorkflowExtensionI) c.newInstance();
          if (async) {
            registerAsynchronousExtension(ext);
          } else {
            registerExtension(ext);
          }
        } catch (Exception e) {
          LOG.error("Failed to load extension: " + className, e);
        }
      }
    }
  }

  /**
   * register extension.
   * 
   * @param ext
   *          added extension
   */
  public void registerExtension(WorkflowExtensionI ext) {
    LOG.info("Registering workflow extension: " + ext.getName());
    // Safe mode is on unless the property says otherwise. In safe mode only AsyncExtension
    // wrappers are accepted, so a plain extension must go through registerAsynchronousExtension.
    if (SAFE_MODE && !ext.getClass().equals(AsyncExtension.class)) {
      LOG.error("Invalid extension, not asynchronous: " + ext.getName()
          + " - " + ext.getClass());
    } else {
      extensions_.add(ext);
    }
  }

  /**
   * register asynchronous extension.
   * 
   * @param ext
   *          extension
   */
  public void registerAsynchronousExtension(WorkflowExtensionI ext) {
    registerExtension(new AsyncExtension(ext));
  }

  /**
   * Method called at data update.
   * 
   * @param user
   *          user
   * @param project
   *          project
   * @param token
   *          token
   * @param data
   *          data
   */
  public void onDataUpdate(String user,
      String project,
      String token,
      Object data) {
    // The copy-on-write list is iterated over a snapshot, so registering during a dispatch affects
    // only later calls. An exception from a synchronous extension stops the loop and reaches the
    // caller.
    for (WorkflowExtensionI e : extensions_) {
      e.onDataUpdate(user, project, token, data);
    }
  }

  /**
   * Method called at job build.
   * 
   * @param user
   *          user
   * @param project
   *          project
   * @param jobModel
   *          current job model
   * @param modelPath
   *          model path
   * @param profile
   *          profile
   * @param jobName
   *          job name
   */
  public void onJobBuild(String user, String project,
      Node jobModel, String modelPath,
      Profil profile, String jobName) {
    for (WorkflowExtensionI e : extensions_) {
      e.onJobBuild(user, project, jobModel, modelPath, profile, jobName);
    }
  }

  /**
   * Method called at job submission.
   * 
   * @param user
   *          user
   * @param project
   *          project
   * @param jobModel
   *          current job model
   * @param job
   *          current job
   */
  public void onJobSubmission(String user, String project,
      Node jobModel, Job job) {
    for (WorkflowExtensionI e : extensions_) {
      e.onJobSubmission(user, project, jobModel, job);
    }
  }

  /**
   * Asynchronous extension class.
   * 
   */
  private class AsyncExtension implements WorkflowExtensionI {

    /**
     * delegate extension
     */
    private WorkflowExtensionI delegate_;

    /**
     * create an asynchronous extension.
     * 
     * @param delegate
     *          the extension
     */
    AsyncExtension(WorkflowExtensionI delegate) {
      delegate_ = delegate;
    }

    /**
     * asynchronous extension name
     * 
     * @return name
     */
    public String getName() {
      // The prefix marks wrapped extensions in the logs.
      return "[Async] " + delegate_.getName();
    }

    /**
     * data update method
     * 
     * @param user
     *          user
     * @param project
     *          project
     * @param token
     *          token
     * @param data
     *          data
     */
    public void onDataUpdate(final String user, final String project,
        final String token, final Object data) {
      LOG.debug("onUpdate on async extension " + delegate_.getName());
      // This returns at once and the delegate runs later on the async thread, so its exceptions
      // never reach the caller. The arguments are passed by reference, so the delegate sees any
      // later changes the caller makes to them.
      asyncExtensionExecutor_.execute(new Runnable() {
        public void run() {
          delegate_.onDataUpdate(user, project, token, data);
        }
      });
    }

    /**
     * job build method
     * 
     * @param user
     *          user
     * @param project
     *          project
     * @param jobModel
     *          current job model
     * @param modelPath
     *          model path
     * @param profile
     *          profile
     * @param jobName
     *          job name
     */
    public void onJobBuild(final String user, final String project,
        final Node jobModel, final String modelPath,
        final Profil profile, final String jobName) {
      LOG.debug("onJobBuild on async extension " + delegate_.getName());
      asyncExtensionExecutor_.execute(new Runnable() {
        public void run() {
          delegate_.onJobBuild(user, project, jobModel, modelPath, profile,
              jobName);
        }
      });
    }

    /**
     * job submission method
     * 
     * @param user
     *          user
     * @param project
     *          project
     * @param jobModel
     *          current job model
     * @param job
     *          current job
     */
    public void onJobSubmission(final String user, final String project,
        final Node jobModel, final Job job) {
      LOG.debug("onJobSubmission on async extension " + delegate_.getName());
      asyncExtensionExecutor_.execute(new Runnable() {
        public void run() {
          delegate_.onJobSubmission(user, project, jobModel, job);
        }
      });
    }
  }
}
