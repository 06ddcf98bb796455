package ru.telbeza.core.business.io.jobmanager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Client-side view of the job manager: job listing, priority and removal, plus raw command access
 * to actors and the logger.
 */
public interface JobManagerClientI {
  /**
   * Status codes are plain string constants, so callers compare reported job states with equals
   * rather than by identity.
   */
  String STATUS_ALIVE = "ALIVE";
  String STATUS_QUEUE = "WAIT";
  String STATUS_BLOCKED = "BLOCK";
  String STATUS_TRANSFERRED = "XFER";
  String STATUS_END = "END";
  String STATUS_ABORT = "ABORT";
  String STATUS_HELP = "HELP";

  /**
   * @return List containing all Job objects
   */
  List<InfoObj> getJobs(Boolean isLiveJobs);

  /**
   * Gets Jobs grouped by user names
   *
   * @param ownerFilter filter by owner
   * @return Map containing lists of jobs keyed by name
   */
  Map<String, List<InfoObj>> getJobs(String ownerFilter);

  /**
   * Sets priority (nice level)
   *
   * @param job job to set priority
   * @param priority nice level value
   */
  void setPriority(InfoObj job, int priority);

  /**
   * Removes the job
   *
   * @param job job to remove
   * @return output of the removal request
   */
  List<String> removeJob(InfoObj job);

  /**
   * @return multiline string of all Job properties
   */
  String getJobDetails(InfoObj job);

  /** List all objects of the actor */
  List<String> listActorDir(String actorName, String path) throws IOException;

  /** List an object for the actor */
  List<String> getActorFile(String actorName, String fileName) throws IOException;

  /**
   * Remote counterpart of listActorDir, for an actor whose files may live on another machine.
   */
  List<String> listRemoteActorDir(String actorName, String path) throws IOException;

  /**
   * Remote counterpart of getActorFile, for an actor whose files may live on another machine.
   */
  List<String> getRemoteActorFile(String actorName, String fileName) throws IOException;

  /** Send command to Actor specified */
  List<String> execOnActor(String actorName, String command) throws IOException;

  /** Send command to Actor specified which may be located on remote machine */
  List<String> execOnRemoteActor(String actorName, String command) throws IOException;

  /** Send command to the logger */
  List<String> execOnLogger(String command) throws IOException;

  /** Send command to the logger which may be located on remote machine */
  List<String> execOnRemoteLogger(String command) throws IOException;
}
