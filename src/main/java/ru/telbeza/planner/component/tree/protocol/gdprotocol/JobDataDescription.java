package ru.telbeza.planner.component.tree.protocol.gdprotocol;

import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDataDescription;

/**
 * Adds job-specific properties to the bean description; the static block registers their keys in
 * the shared key list once, when the class loads.
 */
public class JobDataDescription extends BeanDataDescription {

	public static final String LIST_NAME_KEY = "list name";
	public static final String USER_NAME_KEY = "user name";
	public static final String JOB_STATUS = "job status";
	public static final String JOB_NUMBER = "job number";
	
	
	public static final String ASPRO_DESC = "aspro desc";
	public static final String UTAPE_DESC = "utape desc";

	static {
		propertyKeyList_.add(LIST_NAME_KEY);
		propertyKeyList_.add(USER_NAME_KEY);
		propertyKeyList_.add(JOB_STATUS);
		propertyKeyList_.add(JOB_NUMBER);
		propertyKeyList_.add(ASPRO_DESC);
		propertyKeyList_.add(UTAPE_DESC);
	}

	/**
	 * Gets the list name.
	 *
	 * @return the list name
	 */
	public String getListName() {
		return (String) getProperty(LIST_NAME_KEY);
	}

	/**
	 * Sets the list name.
	 *
	 * @param listName
	 *            the new list name
	 */
	public void setListName(String listName) {
		setProperty(LIST_NAME_KEY, listName);
	}

	/**
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	public String getUserName() {
		return (String) getProperty(USER_NAME_KEY);
	}

	/**
	 * Sets the user name.
	 *
	 * @param listName
	 *            the new user name
	 */
	public void setUserName(String listName) {
		setProperty(USER_NAME_KEY, listName);
	}

	/**
	 * Gets the job status.
	 *
	 * @return the job status
	 */
	public String getJobStatus() {
		return (String) getProperty(JOB_STATUS);
	}

	/**
	 * Sets the job status.
	 *
	 * @param jobStatus
	 *            the new job status
	 */
	public void setJobStatus(String jobStatus) {
		setProperty(JOB_STATUS, jobStatus);
	}

	/**
	 * Gets the job number.
	 *
	 * @return the job number
	 */
	public int getJobNumber() {
		// Unboxing throws NullPointerException if the job number was never set.
		return (Integer) getProperty(JOB_NUMBER);
	}

	/**
	 * Sets the job number.
	 *
	 * @param jobNumber
	 *            the new job number
	 */
	public void setJobNumber(int jobNumber) {
		setProperty(JOB_NUMBER, jobNumber);
	}


	/**
	 * Gets the aspro desc.
	 *
	 * @return the aspro desc
	 */
	public String getAsproDesc() {
		return (String) getProperty(ASPRO_DESC);
	}

	/**
	 * Sets the aspro desc.
	 *
	 * @param asproDesc
	 *            the new aspro desc
	 */
	public void setAsproDesc(String asproDesc) {
		setProperty(ASPRO_DESC, asproDesc);
	}

	
	/**
	 * Gets the utape desc.
	 *
	 * @return the utape desc
	 */
	public String getUtapeDesc() {
		return (String) getProperty(UTAPE_DESC);
	}

	/**
	 * Sets the utape desc.
	 *
	 * @param utapeDesc
	 *            the new utape desc
	 */
	public void setUtapeDesc(String utapeDesc) {
		setProperty(UTAPE_DESC, utapeDesc);
	}

}
