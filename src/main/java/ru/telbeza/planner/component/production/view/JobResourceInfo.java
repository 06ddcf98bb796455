/*
 * Bundles a Job with a job path and a list path, and turns the three into one flat map of named
 * values.
 */
package ru.telbeza.planner.component.production.view;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Job;

public class JobResourceInfo
{
  private Job job;
  private String jobPath;
  private String listPath;
  
  public JobResourceInfo(Job job, String jobPath, String listPath)
  {
    this.setJob(job);
    this.setJobPath(jobPath);
    this.setListPath(listPath);
  }
  
  public Job getJob()
  {
    return job;
  }
  
  public void setJob(Job job)
  {
    this.job = job;
  }
  
  public String getJobPath()
  {
    return jobPath;
  }
  
  public void setJobPath(String jobPath)
  {
    this.jobPath = jobPath;
  }
  
  public void setListPath(String listPath)
  {
    this.listPath = listPath;
  }
  
  public String getListPath()
  {
    return listPath;
  }
  
  /**
   * Builds a new HashMap on every call, so changes to the returned map do not reach this object.
   * The keys List and Job hold the two paths. Each other key copies one Job field, for example
   * model_name from getModele_name and job_run_number from getJob_runnumber. job must be non-null,
   * or the first job getter throws NullPointerException.
   */
  public Map<String, Object> getMap()
  {
	  HashMap<String,Object> map = new HashMap<String, Object>();
	  map.put("List", this.getListPath());
      map.put("Job", this.getJobPath());
      map.put("job_name", job.getJob_name());
      map.put("job_comments", job.getComments());
      map.put("job_id", job.getIdent_job());
      map.put("process_id", job.getIdent_process());
      map.put("profile_name", job.getProfile_name());
      map.put("profile_id", job.getIdent_profile());
      map.put("job_start", job.getJob_start());
      map.put("job_end", job.getJob_end());
      map.put("job_number", job.getJob_number());
      map.put("job_run_number", job.getJob_runnumber());
      map.put("list_name", job.getList_name());
      map.put("model_name", job.getModele_name());
      map.put("geodesk_user", job.getGeodesk_user());
      map.put("status_aspro", job.getStatus_aspro());
      map.put("status_exec", job.getStatus_exec());
      map.put("status_list", job.getStatus_list());
      map.put("status_maspro", job.getStatus_maspro());
      
      map.put("status_post", job.getStatus_post());
	  
	  return map;
  }
}
