/*
 * Carries one project row between the main schema and its callers as a plain serializable bean:
 * each field has a getter and a setter, nothing is checked or derived, and an int field that was
 * never set reads 0.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

/**
 * Row of the PROJECTS table of the main schema: a planner project, its job manager,
 * its path and the database account of its schema.
 */
public class Project implements Serializable {

	/**
	 * Kept fixed so serialized instances still match while the fields stay as they are.
	 */
	private static final long serialVersionUID = 1L;
	private int proj_id;
	private String project;
	private String jobmgrname;
	private String path;
	private String version;
	private String type;
	private String authgroup;
	/**
	 * The partition is the column that GDService.updatePartition rewrites in the projects table.
	 */
	private int partition;
	private String gdkaccount;
	private String password;

	public int getProj_id() {
		return proj_id;
	}
	public void setProj_id(int proj_id) {
		this.proj_id = proj_id;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getJobmgrname() {
		return jobmgrname;
	}
	public void setJobmgrname(String jobmgrname) {
		this.jobmgrname = jobmgrname;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * The accessors of the authgroup field are spelled getAuthGroup and setAuthGroup, unlike the
	 * field name.
	 */
	public String getAuthGroup() {
		return authgroup;
	}
	public void setAuthGroup(String authgroup) {
		this.authgroup = authgroup;
	}
	public int getPartition() {
		return partition;
	}
	public void setPartition(int partition) {
		this.partition = partition;
	}
	public String getGdkaccount() {
		return gdkaccount;
	}
	public void setGdkaccount(String gdkaccount) {
		this.gdkaccount = gdkaccount;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
