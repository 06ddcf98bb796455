/*
 * Holds one job row: ids for the job, its process and its profile; the profile and model names; a
 * user; the job's name, number and run number; start and end timestamps; a list name; five status
 * strings; comments; and a second pair of timestamps. A Job is filled either all at once through
 * the twenty-argument constructor, or field by field through the setters after the empty
 * constructor. The static clone builds a new instance by copying each field through its getter and
 * setter. Both the constructor and clone must be extended whenever a field is added.
 */
package ru.telbeza.planner.data;

import java.sql.Timestamp;

/**
 * Plain mutable holder with no validation. Any field may be set to any value, including null for
 * the strings and timestamps.
 */
public class Job {
	
	/**
	 * After the empty constructor, every int field is 0 and every String and Timestamp field is
	 * null.
	 */
	private int ident_job;
	private int ident_process;
	private int ident_profile;
	private String profile_name;
	private String modele_name;
	private String geodesk_user;
	private String job_name;
	private int job_number;
	private int job_runnumber;
	/**
	 * Timestamps are stored by reference. A caller that later mutates the Timestamp it passed in
	 * also changes this job.
	 */
	private Timestamp job_start;
	private Timestamp job_end;
	private String list_name;
	private String status_list;
	private String status_exec;
	private String status_post;
	private String status_aspro;
	private String status_maspro;
	private String comments;
	/**
	 * A second start/end pair kept apart from job_start and job_end. Nothing in this class relates
	 * the two pairs or checks their order.
	 */
	private Timestamp start_lst;
	private Timestamp end_lst;
	
	/**
	 * Default constructor
	 */
	public Job(){
		
	}
	
	/**
	 * parameter constructor
	 * @param ident_job
	 * @param ident_process
	 * @param ident_profile
	 * @param profile_name
	 * @param modele_name
	 * @param geodesk_user
	 * @param job_name
	 * @param job_number
	 * @param job_runnumber
	 * @param job_start
	 * @param job_end
	 * @param list_name
	 * @param status_list
	 * @param status_exec
	 * @param status_post
	 * @param status_aspro
	 * @param status_maspro
	 * @param comments
	 * @param start_lst 
	 * @param end_lst 
	 */
	public Job(int ident_job,
				int ident_process,
				int ident_profile,
				String profile_name,
				String modele_name,
				String geodesk_user,
				String job_name,
				int job_number,
				int job_runnumber,
				Timestamp job_start,
				Timestamp job_end,
				String list_name,
				String status_list,
				String status_exec,
				String status_post,
				String status_aspro,
				String status_maspro,
				String comments, 
				Timestamp start_lst, 
				Timestamp end_lst){
		// Arguments are assigned one to one with no checks. Several neighbouring parameters share
		// a type (three ints, then several Strings), so passing two of them in the wrong order
		// still compiles.
		this.ident_job = ident_job;
		this.ident_process = ident_process;
		this.ident_profile = ident_profile;
		this.profile_name = profile_name;	
		this.modele_name = modele_name;
		this.geodesk_user = geodesk_user;
		this.job_name = job_name ;
		this.job_number = job_number;
		this.job_runnumber = job_runnumber;
		this.job_start = job_start;
		this.job_end = job_end ;
		this.list_name = list_name;
		this.status_list = status_list;
		this.status_exec = status_exec;
		this.status_post = status_post;	
		this.status_aspro = status_aspro;
		this.status_maspro = status_maspro;
		this.comments = comments;
		this.start_lst = start_lst; 
		this.end_lst = end_lst;
	}
	/**
	 * Clone an object Job
	 * @param jobSample
	 * @return
	 */
	public static Job clone(Job jobSample){
		// The copy is shallow. Sharing the Strings is harmless because they are immutable. The
		// four Timestamp fields, however, end up as the very same objects in both jobs, so calling
		// setTime on one job's timestamp changes the other. A null jobSample throws
		// NullPointerException at the first getter.
		Job jobClone = new Job();
		jobClone.setIdent_job(jobSample.getIdent_job());
		jobClone.setIdent_process(jobSample.getIdent_process());
		jobClone.setIdent_profile(jobSample.getIdent_profile());
		jobClone.setProfile_name(jobSample.getProfile_name());	
		jobClone.setModele_name(jobSample.getModele_name());
		jobClone.setGeodesk_user(jobSample.getGeodesk_user());
		jobClone.setJob_name(jobSample.getJob_name());
		jobClone.setJob_number(jobSample.getJob_number());
		jobClone.setJob_runnumber(jobSample.getJob_runnumber());
		jobClone.setJob_start(jobSample.getJob_start());
		jobClone.setJob_end(jobSample.getJob_end());
		jobClone.setList_name(jobSample.getList_name());
		jobClone.setStatus_list(jobSample.getStatus_list());
		jobClone.setStatus_exec(jobSample.getStatus_exec());
		jobClone.setStatus_post(jobSample.getStatus_post());	
		jobClone.setStatus_aspro(jobSample.getStatus_aspro());
		jobClone.setStatus_maspro(jobSample.getStatus_maspro());
		jobClone.setComments(jobSample.getComments());
		// Any field left out of this sequence would silently keep its default (0 or null) in the
		// copy.
		jobClone.setStart_lst(jobSample.getStart_lst());
		jobClone.setEnd_lst(jobSample.getEnd_lst());
		return jobClone;
	}

	
	//getters & setters
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getGeodesk_user() {
		return geodesk_user;
	}
	public void setGeodesk_user(String geodesk_user) {
		this.geodesk_user = geodesk_user;
	}
	public int getIdent_job() {
		return ident_job;
	}
	public void setIdent_job(int ident_job) {
		this.ident_job = ident_job;
	}
	public int getIdent_process() {
		return ident_process;
	}
	public void setIdent_process(int ident_process) {
		this.ident_process = ident_process;
	}
	public int getIdent_profile() {
		return ident_profile;
	}
	public void setIdent_profile(int ident_profile) {
		this.ident_profile = ident_profile;
	}
	/**
	 * Getters return the stored reference itself, not a copy.
	 */
	public Timestamp getJob_end() {
		return job_end;
	}
	public void setJob_end(Timestamp job_end) {
		this.job_end = job_end;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public int getJob_number() {
		return job_number;
	}
	public void setJob_number(int job_number) {
		this.job_number = job_number;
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
	public String getList_name() {
		return list_name;
	}
	public void setList_name(String list_name) {
		this.list_name = list_name;
	}
	public String getModele_name() {
		return modele_name;
	}
	public void setModele_name(String modele_name) {
		this.modele_name = modele_name;
	}
	public String getProfile_name() {
		return profile_name;
	}
	public void setProfile_name(String profile_name) {
		this.profile_name = profile_name;
	}
	public String getStatus_aspro() {
		return status_aspro;
	}
	public void setStatus_aspro(String status_aspro) {
		this.status_aspro = status_aspro;
	}
	public String getStatus_exec() {
		return status_exec;
	}
	public void setStatus_exec(String status_exec) {
		this.status_exec = status_exec;
	}
	public String getStatus_list() {
		return status_list;
	}
	public void setStatus_list(String status_list) {
		this.status_list = status_list;
	}
	public String getStatus_maspro() {
		return status_maspro;
	}
	public void setStatus_maspro(String status_maspro) {
		this.status_maspro = status_maspro;
	}
	public String getStatus_post() {
		return status_post;
	}
	public void setStatus_post(String status_post) {
		this.status_post = status_post;
	}

	
	public Timestamp getStart_lst() {
		return start_lst;
	}

	public void setStart_lst(Timestamp start_lst) {
		this.start_lst = start_lst;
	}

	public Timestamp getEnd_lst() {
		return end_lst;
	}

	public void setEnd_lst(Timestamp end_lst) {
		this.end_lst = end_lst;
	}

	
}
