package ru.telbeza.planner.data;

/**
 * Non-hierarchical link between two Nodes, determining their relationship.
 */
public class Link extends FlowElement {
	/**
	 * Endpoint ids are plain ints defaulting to 0; they are not checked against existing elements.
	 */
	private int fromId;
	private int toId;
	/**
	 * Holds one of the *_LINK_KEY strings, but setType accepts any string, including null.
	 */
	private String type;
	
	/**
	 * Constant representing the "information" type of Link.
	 */
	public static final String INFO_LINK_KEY = "information";
	
	/**
	 * Label of the information link type, for user presentation.
	 */
	public static final String INFO_LINK_LABEL = "Information";
	
	/**
	 * Detailed description of the information link type, for user presentation.
	 */
	public static final String INFO_LINK_DESC = "Information link";
	
	/**
	 * Constant representing the "submit_next" type of Link.
	 */
	public static final String SUB_LINK_KEY = "submit_next";
	
	/**
	 * Label of the submission link type, for user presentation.
	 */
	public static final String SUB_LINK_LABEL = "Submission";
	
	/**
	 * Detailed description of the submission link type, for user presentation.
	 */
	public static final String SUB_LINK_DESC = "Submission link: automatic submission (profile per profile) when previous models successfully completed.";
	
	/**
	 * Constant representing the "submission when all complete" type of Link.
	 */
	public static final String SUB_WAIT_LINK_KEY = "submit_wait";
	
	/**
	 * Label of the submission waiting for all complete link type, for user presentation.
	 */
	public static final String SUB_WAIT_LINK_LABEL = "Submission when all complete";
	
	/**
	 * Detailed description of the submission waiting for all complete link type, for user presentation.
	 */
	public static final String SUB_WAIT_LINK_DESC = "Submission when all complete link: automatic submission when previous models successfully completed for ALL profiles.";
	
	/**
	 * Constant representing the "dependency" type of Link.
	 */
	public static final String DEP_LINK_KEY = "no_submit_next";
	
	/**
	 * Label of the dependency link type, for user presentation.
	 */
	public static final String DEP_LINK_LABEL = "Dependency";
	
	/**
	 * Detailed description of the dependency link type, for user presentation.
	 */
	public static final String DEP_LINK_DESC = "Dependency link: (manual) submission forbidden as long as previous models not successfully completed.";
	
	/**
	 * Constant representing the "TO2" type of Link.
	 */
	public static final String TO2_LINK_KEY = "to2_next";
	
	/**
	 * Label of the TO2 link type, for user presentation.
	 */
	public static final String TO2_LINK_LABEL = "TO2";
	
	/**
	 * Detailed description of the TO2 link type, for user presentation.
	 */
	public static final String TO2_LINK_DESC = "TO2 link";

	/**
	 * Getter for identifier of element connecting from.
	 * @return element identifier.
	 */
	public int getFromId() {
		return fromId;
	}

	/**
	 * Setter for identifier of element connecting from.
	 * @param fromId to set.
	 */
	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	/**
	 * Getter for identifier of element connecting to.
	 * @return element identifier
	 */
	public int getToId() {
		return toId;
	}

	/**
	 * Setter for identifier of element connecting to.
	 * @param toId to set.
	 */
	public void setToId(int toId) {
		this.toId = toId;
	}

	/**
	 * Getter for link type.
	 * @return link type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter for link type.
	 * @param type to set.
	 */
	public void setType(String type) {
		// No validation; callers must pass one of the KEY constants for the type to be recognised
		// elsewhere.
		this.type = type;
	}

}
