/*
 * Reads one job's listing file and extracts its execution and post-processing statuses, start and
 * end times, and job number, then copies them onto the Job. readStatus is the entry point:
 * initialize opens a reader on a gzip, zip or plain file, getStatusExecAndPost scans lines until a
 * stop condition, and the reader is closed in a finally block. The parsed values live in fields
 * that start from the Job's own statuses, so updateJobStatus must follow readStatus to carry them
 * back. The two desk status fields change only through their setters.
 */
package ru.telbeza.planner.component.production.controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.data.Job;
import ru.telbeza.toolkit.io.BoundedBufferedReader;
import ru.telbeza.toolkit.io.LineInput;

public class DataList {
	private static Logger logger = Logger.getLogger(DataList.class);
	
	/**
	 * Both flags are read once when the class loads and default to true. Unless a property is set
	 * to something else, the existence and readability checks are skipped and the LineInput filter
	 * is used.
	 */
	private static boolean SKIP_PRELIMINARY_CHECKS = (System.getProperty("planner.server.listparser.skip_preliminary_checks", "true").equals("true"));
	private static boolean USE_FAST_INPUT_FILTER = (System.getProperty("planner.server.listparser.use_fast_input_filter", "true").equals("true"));
	
	/**
	 * Line prefixes that supply the job number once job-info reading has been turned off.
	 */
	public static final String JSN = "JOBN=";
	public static final String JOBNUMBER = "TA_GVJOBJSN=";
	
	private File listFile=null;
	private String projectName = null;
	private String statusExec=null;
	private String statusPost=null;
	private String statusAsprodesk=null;
	private String statusUtapesdesk=null;
	private Job job=null;
	/**
	 * Stays -1 until a job number is parsed, and is set to -1 again when getJobNumber fails.
	 */
	private int jobNumberInList=-1;
	private BufferedReader bfr=null;
	private Timestamp startDate = null;
	private Timestamp endDate = null;

	public DataList(String projectName, File file, Job job){
	this.projectName=projectName;
	this.listFile=file;
	this.job=job;
	// Fields start from the job's current statuses; parsing replaces only statusExec and
	// statusPost.
	statusExec=job.getStatus_exec();
	statusPost=job.getStatus_post();
	statusAsprodesk=job.getStatus_aspro();
	statusUtapesdesk=job.getStatus_maspro();
	}

	private Status initialize() {
		Status status = new Status();

		// When the checks are skipped, a missing or unreadable file shows up as an exception while
		// opening the stream, and it is reported as IO_ERROR instead of RESOURCE_NOT_FOUND or
		// UNAUTHORIZED_READ.
		if (!SKIP_PRELIMINARY_CHECKS) {
			// check that file exists
			if (! listFile.exists()) {
				String message = "Unable to access to the file " + listFile.getAbsolutePath(); 
				logger.error(message);
				status.setFailure(message, Status.RESOURCE_NOT_FOUND);
				return status;
			}
			// Check that we can read the file.
			if (! listFile.canRead()) {
				String message = "Unable to read to the file " + listFile.getAbsolutePath();
				logger.error(message);
				status.setFailure(message, Status.UNAUTHORIZED_READ);
				return status;
			}
		}

		try {
			InputStream inputStream;
			// Only the final two characters are tested, so both list.gz and listgz are read as
			// gzip.
			if (listFile.getAbsolutePath().endsWith("gz")) {
				inputStream = new GZIPInputStream(new FileInputStream(listFile));
			} else if (listFile.getAbsolutePath().endsWith(".zip")) {
				// A ZipInputStream yields no data until an entry is opened, so the first entry is
				// opened here.
				ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(listFile));
				// Only this first entry of the archive is ever read.
				zipInputStream.getNextEntry();
				inputStream = zipInputStream;
			} else {
				inputStream = new FileInputStream(listFile);
			}

			if (USE_FAST_INPUT_FILTER) {
				// On both paths, InputStreamReader decodes the bytes with the platform default
				// charset.
				InputStream filteredInputStream = new LineInput(inputStream, 2048);
				bfr = new BufferedReader(
								new InputStreamReader(filteredInputStream));
			} else {
				bfr = new BoundedBufferedReader(
								new InputStreamReader(inputStream));
			}
			status.setSuccess(true);
		} catch (Exception e) {
			String message = "DataList : unable to initialize the list "+ listFile;
			logger.error(message, e);
			status.setFailure(message, Status.IO_ERROR);
		}
		return status;
	}

	
	/**
	 * checkJobNumber sets how far the scan goes: false stops at the first Execute line, and true
	 * keeps reading to find the job number. The finally block closes the reader on every path,
	 * including a failed initialization.
	 */
	public Status readStatus(boolean checkJobNumber) {
		try {
			Status status = initialize();
			if (status.hasFailed())
				return status; // Error management
			status = getStatusExecAndPost(checkJobNumber);
			return status;
		}
		finally {
			closeReader();
		}
	}

	private void closeReader() {
		try {
			if (bfr != null)
				bfr.close();
		} catch (IOException e) {
			logger.error("Failed to close reader for " +listFile, e);
		}
	}
	
	public String getListName() {
		return this.listFile.getName();
	}

	public File getListFile() {
		return this.listFile;
	}
	
	public String getProjectName() {
		return this.projectName;
	}

	public Timestamp getStartLst() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	
	/**
	 * Lines are matched by prefix in a fixed order, so each line feeds at most one branch. The
	 * loop stops at end of file, at a JOB INFO line, at a JOBN= or TA_GVJOBJSN= line once job-info
	 * reading is off, or at the first Execute line when checkJobNumber is false. A post status
	 * that appears after the stop is never seen.
	 */
	private Status getStatusExecAndPost(boolean checkJobNumber){
		Status status = new Status();
		
		String line;
		int index=0;
		String status_exec="";
		String status_post="";
		
		try{
			// Turned off only by a pre-analysis error while checkJobNumber is true. While it stays
			// true, JOBN= and TA_GVJOBJSN= lines are ignored.
			boolean jobInfoLine = true;
			while((line = bfr.readLine()) != null){
				index++;
				if (line.startsWith("-- Post Pr --")) {
					// The status text starts three characters after the last "--", which skips
					// that marker and the character after it. For "-- Post Pr -- Job not executed"
					// the text is "Job not executed", which becomes "no post"; unrecognised text
					// gives "?".
					int pos = line.lastIndexOf("--");
					status_post=line.substring(pos+3);
					if(status_post.startsWith("Job not executed"))
						status_post="no post";
					else if(status_post.startsWith("ERROR IN") || status_post.startsWith("ERROR in"))
						status_post="Err_post";
					else if(status_post.startsWith("Normal completion of POST-PROCESSING"))
						status_post="Ok_post";
					else if(status_post.startsWith("NORMAL completion of POST-PROCESSING"))
						status_post="Ok_post";
					else
						status_post="?";
				}
				else if (line.startsWith("-- Execute --")) {
					int pos = line.lastIndexOf("--");
					String stat=line.substring(pos+3);
					if 	(stat.startsWith("ERROR in PRE-ANALYZE")){
						status_exec="Err_Anal";
						if (checkJobNumber)
							jobInfoLine = false;
					}
					else if (stat.startsWith("ERROR in PREANALYSE")){
						status_exec="Err_Anal";
						if (checkJobNumber)
							jobInfoLine = false;
					}
					else if (stat.startsWith("ERROR in ANALYZE"))
					{
						status_exec="Err_Anal";
					}
					else if (stat.startsWith("ERROR in ANALYSE"))
						status_exec="Err_Anal";
					else if (stat.startsWith("ERROR in EXECUTION"))
						status_exec="Err_Exec";
					else if (stat.startsWith("Normal completion of EXECUTION"))
						status_exec="Ok_Exec";
					else if	(stat.startsWith("NORMAL completion of EXECUTION"))
						status_exec="Ok_Exec";
					else if	(stat.startsWith("Normal completion of ANALYZE"))
						status_exec="Ok_anal";
					else if	(stat.startsWith("NORMAL completion of ANALYZE"))
						status_exec="Ok_anal";
					else if	(stat.startsWith("Normal completion of ANALYSE"))
						status_exec="Ok_anal";
					else if	(stat.startsWith("NORMAL completion of ANALYSE"))
						status_exec="Ok_anal";
					else
						status_exec="?";
					// Without job number checking, the exec status is all that is needed, so
					// reading stops here.
					if (!checkJobNumber)
						break;
				}
				else if (line.startsWith("|  SUB INFO  :")) {
					try {
						// The start time is the text after "Start", with its last character
						// removed and trimmed, parsed with an English day-name and month-name
						// pattern. A parse error is only logged, which leaves startDate as it was;
						// the GVT SETUP branch below does the same with "End" for endDate.
						String[] parts = line.split("Start");
						if (parts.length > 1) {
							DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
							String startD = parts[1];
							startD = startD.substring(0,startD.length()-1).trim();
							LocalDateTime temp = LocalDateTime.parse(startD, formatter);
							startDate = Timestamp.valueOf(temp);
							logger.info("start time initialized " + startDate );
						}
					} catch (Exception e) {
						logger.error(e);
					}
				}
				else if (line.startsWith("|  GVT SETUP :")) {
					try {
						String[] parts = line.split("End");
						if (parts.length > 1) {
							DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
							String endD = parts[1];
							endD = endD.substring(0,endD.length()-1).trim();
							LocalDateTime temp = LocalDateTime.parse(endD, formatter);
							endDate = Timestamp.valueOf(temp);
							logger.info("end time initialized " + endDate );
						}
					} catch (Exception e) {
						logger.error(e);
					}
				}
				else if (line.startsWith("|  JOB INFO")) {
					String jobNumber = "";
					// The number is the text from just after the last "Number " up to the next
					// space. For "Number 00042 ..." it is "00042", which gives 42. Without "Number
					// " or a space after it, the text stays empty and getJobNumber returns -1.
					int pos2 = line.lastIndexOf("Number ");
					int pos3=-1;
					if(pos2!=-1)
						pos3 = line.indexOf(" ",pos2+7);
					
					if(pos3!=-1)
						jobNumber = line.substring(pos2+7,pos3);
					jobNumberInList = getJobNumber(jobNumber);
					logger.debug("Job Number found in the list : "+jobNumberInList+ "for the list: "+listFile.getName());
					break;
				}
				else if(line.startsWith(JOBNUMBER)) {
					// Read only after a pre-analysis error. A non-numeric value records a failure
					// status and stops the scan.
					if (!jobInfoLine) {
						int ind = JOBNUMBER.length();
						String jobNumber2 = line.substring(ind, line.length());
					try {
						jobNumberInList = Integer.parseInt(jobNumber2);
						break;
						} catch (Exception ex) {
							String message = "get job Number in the list: " + ex.getMessage() + "/n info line: " + line;
							logger.error(message, ex);
							status.setFailure(message, Status.UNSPECIFIED_ERROR);
							break;
						}
					}
				}
				else if(line.startsWith(JSN) && !jobInfoLine) {
					int ind = JSN.length();
					String jobNumber2 = line.substring(ind, line.length());
				try {
					jobNumberInList = Integer.parseInt(jobNumber2);
					break;
					} catch (Exception ex) {
						String message = "unable to get job Number from the list: " + listFile.getAbsolutePath()+ "/n info line: " + line + ex;
						logger.error(message, ex);
						status.setFailure(message, Status.UNSPECIFIED_ERROR);
						break;
					}
				}
			}
		}
		catch(Exception ex2) {
			logger.error("getStatusExecAndPost ",ex2);
			status.setFailure("getStatusExecAndPost : unable to get status exec or post for the list " + listFile.getAbsolutePath(), Status.UNSPECIFIED_ERROR);
		}
		finally {
			// Runs even when reading failed, so statusExec and statusPost are always overwritten,
			// with "?" for any status that was not found.
			verifStatusExecAndPost(status_exec,status_post);
		}
		// Success is set only when no failure was recorded above, so callers can detect a parse
		// failure from this status.
		if (!status.hasFailed())
			status.setSuccess(true);
		return status;
	}
	
	private int getJobNumber(String jobNumber){
		try{
			// Leading zeros are stripped before parsing, so "007" gives 7. An all-zero string
			// becomes empty, fails to parse and yields -1. The result is also stored in
			// jobNumberInList.
			while(jobNumber.trim().startsWith("0"))
				jobNumber=jobNumber.substring(1);
			return jobNumberInList=Integer.parseInt(jobNumber);
		}
		catch(Exception ex){
			logger.error("getJobNumber :", ex);
			return -1;
		}
	}

	
	private void verifStatusExecAndPost(String status_exec,String status_post){
		if(status_exec.equals("")) {
			logger.error("Not known status Exec in list "+listFile.getName());
			status_exec="?";
		}
		this.statusExec=status_exec;
		if(status_post.equals("")) {
			logger.error("Not known status Post Processing in list "+listFile.getName());
			status_post="?";
		}
		this.statusPost=status_post;
	}
	
	public String getStatusAsprodesk() {
		return statusAsprodesk;
	}

	public void setStatusAsprodesk(String statusAsprodesk) {
		this.statusAsprodesk = statusAsprodesk;
	}

	public String getStatusExec() {
		return statusExec;
	}

	public void setStatusExec(String statusExec) {
		this.statusExec = statusExec;
	}

	public String getStatusPost() {
		return statusPost;
	}

	public void setStatusPost(String statusPost) {
		this.statusPost = statusPost;
	}

	public String getStatusUtapesdesk() {
		return statusUtapesdesk;
	}

	public void setStatusUtapesdesk(String statusUtapesdesk) {
		this.statusUtapesdesk = statusUtapesdesk;
	}
	
	public int getJobNumberInList() {
		return jobNumberInList;
	}

	public void setJobNumberInList(int jobNumberInList) {
		this.jobNumberInList = jobNumberInList;
	}

	/**
	 * Copies the parsed values onto the Job given to the constructor and returns that same object.
	 * A missing start time is logged and leaves the job's start unchanged; a missing end time also
	 * leaves the job's end unchanged, without logging.
	 */
	public Job updateJobStatus() {
		job.setStatus_exec(statusExec);
		job.setStatus_post(statusPost);
		job.setStatus_aspro(statusAsprodesk);
		job.setStatus_maspro(statusUtapesdesk);
		if (startDate!=null) 
		{
			job.setStart_lst(startDate);
		}
		else
		{
			logger.error("startDate is null");
		}
		if (endDate !=null)
		{
			job.setEnd_lst(endDate);
		}
		return job;
	}
	
}
