package ru.telbeza.core.business.io.protocols.prodfile;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Describes a Prodfile resource with a fixed list of properties, shared by every instance through
 * PROPERTIES.
 */
public class ProdfileDataDescription extends DataDescription{

	/**
	 * Key for Prodfile property: file directory for which files are shown
	 */
	public static final String KEY_DIRECTORY = "Directory";
	/**
	 * Key for Prodfile property: queue type to which file belongs
	 */
	public static final String KEY_QUEUE = "Queue";
	/**
	 * Key for Prodfile property: short status message for file
	 */
	public static final String KEY_MESSAGE = "Message";
	/**
	 * Key for Prodfile property: current file status
	 */
	public static final String KEY_STATUS = "Status";
	/**
	 * Key for Prodfile property: user name
	 */
	public static final String KEY_USER = "JUser";
	/**
	 * Key for Prodfile property: project name which will be charged for job
	 */
	public static final String KEY_CHARGE = "Charge";
	/**
	 * Key for Prodfile property: execution process level
	 */
	public static final String KEY_LEVEL = "Level";
	/**
	 * Key for Prodfile property: job sequential number
	 */
	public static final String KEY_JOBID = "Job#";
	/**
	 * Key for Prodfile property: job priority level
	 */
	public static final String KEY_PRIORITY = "Priority";
	/**
	 * Key for Prodfile property: name of host on which job is executed
	 */
	public static final String KEY_HOST = "Host";
	/**
	 * Key for Prodfile property: current directory on a host where job is executing
	 */
	public static final String KEY_SCRATCH = "Scratch";
	/**
	 * Key for Prodfile property: job execution start time
	 */
	public static final String KEY_STARTTIME = "Start Time";
	/**
	 * Key for Prodfile property: job execution end time
	 */
	public static final String KEY_ENDTIME = "End Time";

	/**
	 * Order here is the order the properties are listed; ProdfileProtocol also returns this same
	 * array as its extended keys, so edits change both. Entries with the extra null, true
	 * arguments differ from the plain ones only in those two constructor arguments. Status values
	 * are matched against the colour hints in ProdfileResourceBuilder.
	 */
	public static StaticProperty[] PROPERTIES = new StaticProperty[] {
		new StaticProperty("Project", String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_DIRECTORY, String.class, PropertyTypes.STRING),
		new StaticProperty("File name", String.class, PropertyTypes.STRING, null, true),
		new StaticProperty("Path", String.class, PropertyTypes.STRING),		
		new StaticProperty(KEY_STATUS, String.class, PropertyTypes.STRING, null, true),		
		new StaticProperty("Modification Date", GDate.class, PropertyTypes.GDATE, null, true),
		new StaticProperty("Size", Long.class, PropertyTypes.SIZE, null, true),
		new StaticProperty("File Type", String.class, PropertyTypes.STRING),
		new StaticProperty("Owner", String.class, PropertyTypes.STRING, null, true),
		new StaticProperty("Group Ownership", String.class, PropertyTypes.STRING),
		new StaticProperty("Access Mode", String.class, PropertyTypes.STRING),
		new StaticProperty("Link Target", String.class, PropertyTypes.STRING),
		new StaticProperty("Visibility", String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_JOBID, Integer.class, PropertyTypes.INTEGER, null, true),
		new StaticProperty(KEY_QUEUE, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty(KEY_USER, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_CHARGE, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_LEVEL, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_PRIORITY, Integer.class, PropertyTypes.INTEGER),
		new StaticProperty(KEY_HOST, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_SCRATCH, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_STARTTIME, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_ENDTIME, String.class, PropertyTypes.STRING),
		new StaticProperty(KEY_MESSAGE, String.class, PropertyTypes.STRING, null, true)
	};	

	/**
	 * Every instance is built on the shared PROPERTIES array.
	 */
	public ProdfileDataDescription() {
		super(PROPERTIES);
	}

	/**
	 * No type string is reported for this description; callers get null.
	 */
	public String getType() {
		return null;
	}	
}
