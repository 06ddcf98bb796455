/*
 * Serializable holder of a project name, a job manager name and a path, all set by the single
 * constructor and changeable through setters.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class GeoDataAppli implements Serializable{
	
	/**
	 * The empty-string defaults are always overwritten by the constructor, which stores its
	 * arguments as given, null included.
	 */
	protected String projName_ = "";
	protected String jobMgrName_ = "";
	protected String path_ = "";
	
    public GeoDataAppli(String projName,String jobMgrName,String path) {
    	projName_=projName;
    	jobMgrName_=jobMgrName;
    	path_=path;
    }
    
	public String getJobMgrName_() {
		return jobMgrName_;
	}

	public void setJobMgrName_(String jobMgrName_) {
		this.jobMgrName_ = jobMgrName_;
	}

	public String getPath_() {
		return path_;
	}

	public void setPath_(String path_) {
		this.path_ = path_;
	}

	public String getProjName_() {
		return projName_;
	}

	public void setProjName_(String projName_) {
		this.projName_ = projName_;
	}
}
