/*
 * Lighter view of a job that keeps nine of Job's fields: profile id and name, model name, list and
 * execution statuses, job number, process id, run number and start time. It is built either empty
 * and filled through the setters, or in one step from a Job, which copies those nine fields and
 * leaves the rest behind.
 */
package ru.telbeza.planner.data;

import java.sql.Timestamp;

public class JobStatus {
	
	private int ident_profile;
	private String modele_name;	
	private String status_list;
	private String status_exec;
	private int job_number;	
	private String profile_name;
	private int ident_process;
	private int job_runnumber;
	private Timestamp job_start;
	
	/**
	 * Constructor by default
	 */
	public JobStatus(){
		
	}
	
	/**
	 * Constructor with Job Object
	 * @param job: JobObject
	 */
	public JobStatus(Job job){
		// Reads each value once from the given job, so later changes to that Job are not seen,
		// except through job_start, which is the same Timestamp object. A null job throws
		// NullPointerException here.
		ident_profile = job.getIdent_profile();
		modele_name = job.getModele_name();	
		status_list = job.getStatus_list();
		status_exec = job.getStatus_exec();
		job_number = job.getJob_number();	
		profile_name = job.getProfile_name();
		ident_process = job.getIdent_process();
		job_runnumber = job.getJob_runnumber();	
		job_start = job.getJob_start();
	}
	
	//getters & setters
	
	public int getIdent_profile() {
		return ident_profile;
	}
	public void setIdent_profile(int ident_profile) {
		this.ident_profile = ident_profile;
	}
	public String getModele_name() {
		return modele_name;
	}
	public void setModele_name(String modele_name) {
		this.modele_name = modele_name;
	}

	public String getStatus_list() {
		return status_list;
	}
	public void setStatus_list(String status_list) {
		this.status_list = status_list;
	}
	
	public String getStatus_exec() {
		return status_exec;
	}
	public void setStatus_exec(String status_exec) {
		this.status_exec = status_exec;
	}
	
	public int getJob_number() {
		return job_number;
	}
	public void setJob_number(int job_number) {
		this.job_number = job_number;
	}
	
	public String getProfile_name() {
		return profile_name;
	}
	public void setProfile_name(String profile_name) {
		this.profile_name = profile_name;
	}
	
	public int getIdent_process() {
		return ident_process;
	}
	public void setIdent_process(int ident_process) {
		this.ident_process = ident_process;
	}
	
	public int getJob_runnumber() {
		return job_runnumber;
	}
	public void setJob_runnumber(int job_runnumber) {
		this.job_runnumber = job_runnumber;
	}
	
	public Timestamp getJob_start() {
		return job_start;
	}
	public void setJob_start(Timestamp job_start) {
		this.job_start = job_start;
	}

}
