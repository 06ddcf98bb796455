package ru.telbeza.planner.workflowmgr;

import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * Interface to add extension to the workflow manager.
 * 
 */
public interface WorkflowExtensionI {

  /**
   * Getting extension name
   * 
   * @return extension name
   */
  String getName();

  /**
   * Method executed at data update.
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
  void onDataUpdate(String user, String project, String token, Object data);

  /**
   * Method executed at job build.
   * 
   * @param user
   *          user
   * @param project
   *          project
   * @param jobModel
   *          the current job model
   * @param modelPath
   *          the model path
   * @param profile
   *          launch script profile
   * @param jobName
   *          the job name
   */
  void onJobBuild(String user, String project, Node jobModel, String modelPath,
      Profil profile, String jobName);

  /**
   * Method executed at job submission.
   * 
   * @param user
   *          user
   * @param project
   *          project
   * @param jobModel
   *          the current job model
   * @param job
   *          the current job
   */
  void onJobSubmission(String user, String project, Node jobModel, Job job);
}
