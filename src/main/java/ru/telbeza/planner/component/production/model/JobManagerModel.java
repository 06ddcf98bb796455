package ru.telbeza.planner.component.production.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.data.Job;

/**
 * This {@code Model} queries the "JobManager" regarding a given job in order to
 * get its status and detailed information. This information is retrieved at
 * the creation of a new {@code JobManagerModel} and refreshed upon receiving
 * an {@code onUpdate(Message)} message.
 * 
 * Getters such as {@code isAlive} and {@code getInfoJob} expose the state of
 * this {@code Model}; setters such as {@code setAlive(boolean)} or
 * {@code setInfoJob} allow that state to be overridden.
 * 
 * This lets the view read the job status without querying the job manager
 * itself.
 * */
public class JobManagerModel extends GedeonModel {
	private static final Logger logger = Logger
			.getLogger(JobManagerModel.class);

	private final String jobNum;
	private boolean isAlive = false; // is the job still alive?
	private boolean isRemote = false; // is this a copy of the original?
	private boolean isTheSame = false; // does the job given by the JobManager
				// concern this job? We don't
				// want to get someone else's
				// job
	private String jobNumRemote = "-1"; // this would be the original job number
	private String infoSite_ = "";
	private String infoRemote_ = "";
	private String jobManagerProjectName_;
	private Timestamp timeInsert = null;
	private int identJob = -1;
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * The constructor queries the job manager at once, so a new model already holds the status.
	 */
	public JobManagerModel(GDContext ctx, Job job, boolean userInfo) {
		super(ctx);
		// Concatenating with an empty string turns the job number into the text form passed to the
		// helper.
		jobNum = job.getJob_number() + "";
		timeInsert = job.getJob_start(); // start time of the job
		identJob = job.getIdent_job();
		jobManagerProjectName_ = getContext().getProjectData().getJobmgrname();

		getInfo(); // query the JobManager for the status of this job
	}

	/**
	 * Queries the job manager and fills infoSite_, isAlive and isRemote. infoSite_ is set back to
	 * an empty string whenever the line cannot be used.
	 */
	public void getInfo() {
				
			isAlive = false;
			isRemote = false;
			// Get the detailed information, in our case the status of that job
			infoSite_ = getInfoJobManagerSite("get_job_info", jobManagerProjectName_, jobNum);
			// Get a more detailed analysis of the status and whether the job is
			// original or remote
			if (!infoSite_.equals("")) {
				// check whether this is my job - We don't want to get
				// someone else's job
				verifJob(infoSite_);
				// A line that does not match this job's start date is dropped, so another job's
				// status is never shown.
				if (!isTheSame) {
					infoSite_ = "";
					return;
				}
				List<String> output = getInfoJobManagerSiteList("decode_job_info",
						infoSite_);
				// Decoding must give exactly three lines: the status first and, for a remote job,
				// the original job number third.
				if (output.size() != 3) { // we don't manage this raw
					// information
					logger.error("We cannot decode the result of get_job_info line: "
							+ infoSite_
							+ "\nOutput of the decode method: "
							+ Arrays.toString(output.toArray())); // for
																	// analysis
					// purpose
					infoSite_ = "";
					return;
				}

				String st = output.get(0);
				// The status line has the form "label:value". A colon at position 0 or a missing
				// colon leaves the flags unchanged.
				int pos = st.indexOf(':');
				if (pos > 0) {
					st = st.substring(pos + 1);
					if (st.equals(SystemCommandClient.ALIVE_PLANNER_ST)) {
						isAlive = true;
					} else if (st.equals(SystemCommandClient.REMOTE_PLANNER_ST)) {
						isRemote = true;
						// ask the original job what is its status then
						String jobNumberRemote = output.get(2);
						pos = jobNumberRemote.indexOf(':');
						if (pos >= 0) {
							jobNumberRemote = jobNumberRemote
									.substring(pos + 1);
						}
						infoRemote_ = getInfoJobManagerSite("get_job_info",
								jobManagerProjectName_,Integer.toString(-1), jobNumberRemote);
						output = getInfoJobManagerSiteList("decode_job_info",
								infoRemote_);
						if (output.size() != 3) { // we don't manage this
							// raw information
							logger.error("We cannot decode the result of get_job_info line: "
									+ infoRemote_
									+ "\nOutput of the decode method: "
									+ Arrays.toString(output.toArray())); // for
																			// analysis
							// purpose
							infoSite_ = "";
							return;
						}
						st = output.get(0);
						pos = st.indexOf(':');
						if (pos > 0) {
							st = st.substring(pos + 1);
							// A remote job counts as alive only when its original job is alive.
							if (st.equals(SystemCommandClient.ALIVE_PLANNER_ST))
								isAlive = true;
						}
					} else
						isAlive = false; // Dead jobs or no information
											// about them any longer
				}
			}
			
	}

	// compares the month and day of the job's start time with the date found
	// in the job manager information line; if they match, the line concerns
	// this job
	public void verifJob(String jobInfo) {
		// Sets isTheSame only when the month and day match. A null start time, no month name or an
		// unreadable day returns without changing it.
		GregorianCalendar calendar = new GregorianCalendar();
		if (timeInsert != null) {
			calendar.setTime(timeInsert);
		} else
			return;

		int monthInsert = calendar.get(Calendar.MONTH);
		int dayInsert = calendar.get(Calendar.DAY_OF_MONTH);
		int indexString = 0;
		int monthJM = 0;
		// The first month abbreviation found in the line is taken, checked in calendar order.
		for (int i = 0; i < months.length; i++) {
			indexString = jobInfo.indexOf(months[i]);
			if (indexString != -1) {
				monthJM = i;
				break;
			}
		}
		if (indexString < 0) {
			logger.error("The job number doens't exist in the job manager."+ "It can be set as Lost:\n" + jobInfo);
			isTheSame = false;
			return;
		}
		// The day is read from the two characters four places after the month. For "Mar  7", chars
		// 4 to 5 are " 7", trimmed to "7".
		String day = jobInfo.substring(indexString + 4, indexString + 6).trim();

		int dayJM = 0;
		try {
			dayJM = Integer.parseInt(day);
		} catch (Exception ex) {
			logger.error("verifJob " + ex);
			return;
		}
		// Calendar.MONTH is zero-based, matching the index into months.
		if (monthJM == monthInsert && dayJM == dayInsert) {
			logger.info("is the same info");
			isTheSame = true;
		}

	}

	/**
	 * Joins the helper output lines, each ending in a newline. An empty result gives an empty
	 * string.
	 */
	public String getInfoJobManagerSite(String... args) {
		List<String> output = getInfoJobManagerSiteList(args);
		StringBuffer info = new StringBuffer();
		if (output != null) {
			for (String st : output) {
				info.append(st);
				info.append("\n");
			}
		} else {
			info.append("Not site found");
			info.append("\n");
		}

		return info.toString();
	}

	public List<String> getInfoJobManagerSiteList(String... args) {
		// An empty list is returned when the helper cannot run, so callers never receive null from
		// here.
		List<String> output = new ArrayList<String>(0);

		try {
			output = SystemCommandClient.buildStandardInstance().invokeHelper(args);
		} catch (FileNotFoundException e) {
			logger.error("The script LoggersHelper.sh doen't exist", e);
		} catch (IOException e) {
			logger.error(
					"Cannot get the detail information for the job: " + Arrays.toString(args), e);
		}
		return output;
	}

	public boolean getIsAlive() {
		return isAlive;
	}

	public String getInfoJob() {
		return infoSite_;
	}

	public void setInfoJob(String info) {
		infoSite_ = info;
	}

	public String getInfoJobRemote() {
		return infoRemote_;
	}

	public void setInfoJobRemote(String info) {
		infoRemote_ = info;
	}

	public String getJobNum() {
		return jobNum;
	}

	/**
	 * @return the isAlive
	 */
	public boolean isAlive() {
		return isAlive;
	}

	/**
	 * @param isAlive
	 *            the isAlive to set
	 */
	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	/**
	 * @return the isRemote
	 */
	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * @param isRemote
	 *            the isRemote to set
	 */
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public String getJobNumberRemote() {
		return jobNumRemote;
	}

	/**
	 * @param jobNumberRemote
	 *            the remote job number to set
	 */
	public void setJobNumberRemote(String jobNumberRemote) {
		jobNumRemote = jobNumberRemote;
	}

	/**
	 * @return the isTheSame
	 */
	public boolean isTheSame() {
		return isTheSame;
	}

	/**
	 * @param isTheSame
	 *            the isTheSame to set
	 */
	public void setTheSame(boolean isTheSame) {
		this.isTheSame = isTheSame;
	}

	@Override
	public boolean onInsert(Message message) {
		return true;
	}

	@Override
	public boolean onUpdate(Message message) {
		// Each update message triggers a fresh query to the job manager.
		getInfo();
		return true;
	}

	@Override
	public boolean onDelete(Message message) {
		return true;
	}

	@Override
	public boolean onLock(Message message) {
		return true;
	}

	@Override
	public boolean onUnlock(Message message) {
		return true;
	}

}
