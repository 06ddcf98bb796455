package ru.telbeza.core.business.io.protocols.uds;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.CmdCache;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.StringEditor;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * The DBConfig for UdsProtocol.<br>
 * The properties of this protocol are :<br>
 * - <b>Project Store List</b> : The project selected on the datahost.<br>
 * - <b>Datahost</b> : Datahost name, by default "uds".<br>
 */
public final class UdsDBConfig extends DBConfig {
	/** main domain */
	public static final String DOMAIN_SUFFIX_SFG = ".corp.example";
	/** Tyumen domain */
	public static final String DOMAIN_SUFFIX_SFG_TMN = ".tmn.corp.example";
	/** internal domain */
	public static final String DOMAIN_SUFFIX_SFG_INT = ".int.corp.example";
	/** Kazakhstan domain */
	public static final String DOMAIN_SUFFIX_SFG_KZ = ".kz.corp.example";
	/** Belarus domain */
	public static final String DOMAIN_SUFFIX_SFG_BY = ".by.corp.example";

	/** the project list key */
	public static final String PROJECT_LIST_KEY = "Project Store List";

	/** the datahost key */
	public static final String DATAHOST_KEY = "Datahost";

	/** timeout of the host reachability test, in ms */
	private static final int INET_REACHABLE_TEST_TIMEOUT_MS = 5000;

	/** our logger */
	private static final Logger LOGGER = Logger.getLogger(UdsDBConfig.class);

	/** the unique store name */
	private static final String STORE_NAME = "t";

	/** the list of DB keys */
	private static final List<String> DB_KEYS = new ArrayList<String>();

	/** the delay before notifying the ui for a typing, in ms */
	private static final int TYPING_DELAY = 300;

	/** the message that identifies an error when unable to access a given host */
	private static String LSCAPI_PERMISSION_DENIED = "Permission denied";

	/** to order the db properties */
	static {
		// don't change that order !
		DB_KEYS.add(DATAHOST_KEY);
		// Datahost must come first so its value is known before the project list is built from it;
		// callers iterate keys in this order.
		DB_KEYS.add(PROJECT_LIST_KEY);
	}

	/** see the getProjects() method */
	private final EventList<String> projectList = new BasicEventList<String>();

	/**
	 * The empty constructor.<br>
	 * The datahost is initialized to the "uds" default value.<br>
	 */
	public UdsDBConfig() {
		// the datahost is initialized at construction
		setProperty(DATAHOST_KEY, "uds");
	}

	/**
	 * The Uds Store key list is strictly defined.<br>
	 * @return the available keys for this protocol db conf (the db keys).
	 */
	@Override
	public Iterator<String> getKeys() {
		// Only these two keys are exposed, whatever else has been stored as a property.
		return DB_KEYS.iterator();
	}

	/**
	 * Overridden to provide the project list and the datahost ui.
	 * @param key : the uds property that we ask the type.
	 * @return the PropertyType for a given Uds key :
	 *         <ul>
	 *         <li>The project list property returns a filtered Monoselection type.</li>
	 *         <li>The datahost property returns a text type with a Delayed Ui value.</li>
	 *         <li>Other keys return the default type.</li>
	 *         </ul>
	 */
	@Override
	public PropertyType getPropertyType(final String key) {
		if (key.equals(PROJECT_LIST_KEY)) {
			// Starts the get_projects command in the background each time the type is asked for;
			// the returned type wraps projectList itself, so later fills show up in the UI.
			initProjectList(getDatahostAndSiteFromProperties(), false);
			return PropertyTypes.createFilteredMonoselectionPropertyType(projectList, true);
		}
		// return an editor with a label when it's a datahost
		else if (key.equals(DATAHOST_KEY)) {
			return PropertyTypes.createTextDelayedPropertyType(StringEditor.class, StringOperators.STRING_OPERATORS,
					"uds", TYPING_DELAY);
		}
		// no specificity on this property
		return super.getPropertyType(key);
	}

	/**
	 * @return The fixed project store name.
	 */
	public String getStore() {
		return STORE_NAME;
	}

	/**
	 * By redefinition in order that the Location is always "Datahost:Project" (and not only the project).
	 * Redefined in order to reinit the Location property
	 * because the location also must be updated when only the project is modified.
	 * @param key the key to set
	 * @param value the value of the property to set. 
	 */
	@Override
	public void setProperty(final String key, final Object value) {
		// do the effective job
		super.setProperty(key, value);

		// update location
		if (key.compareTo(PROJECT_LIST_KEY) == 0) {
			// no more project in list => empty location
			if (value instanceof List<?> && ((List<?>) value).isEmpty()) {
				// An empty list gives "Datahost:" with nothing after the colon, rather than the
				// list's string form.
				setProperty("Location", getDatahostAndSiteFromProperties() + ":");
			} else {
				// Calls this same method with "Location", which does not match the project key, so
				// the recursion stops after one level. Example: datahost "uds" and project "p1"
				// give "uds:p1".
				setProperty("Location", getDatahostAndSiteFromProperties() + ":" + value);
			}
		}
	}

	/**
	 * Constructs from a location.
	 * @param location : the location to use.
	 */
	public UdsDBConfig(final String location) {
		this();
		// (re)init from location (default value overriden with values taken from location) :
		setLocation(location);
	}

	/**
	 * Gets the Protocol for Uds Db Conf.
	 * @return the UdsProtocol instance
	 */
	@Override
	public IOProtocol getProtocol() {
		return UdsProtocol.instance();
	}

	/**
	 * The location is "Datahost:Project".
	 * @return the location.
	 */
	@Override
	public String getLocation() {
		return (String) getProperty("Location");
	}

	/**
	 * Set the location for the configuration.
	 * @param location the project name.
	 */
	@Override
	public void setLocation(final String location) {
		setProperty(PROJECT_LIST_KEY, location);
		// A null location gives just the datahost, with no colon.
		setProperty("Location", getDatahostAndSiteFromProperties() + ((location == null) ? "" : ":" + location));
	}

	/**
	 * Method that reinitialize the database config, with void infos.
	 * This allow the GUI to see the difference if the location contains an incorrect path.
	 */
	@Override
	protected void setEmptyProperties() {
		// The project is reset before the datahost, so the Location written by the project step is
		// built from the previous datahost.
		setProperty(PROJECT_LIST_KEY, new ArrayList<String>());
		setProperty(DATAHOST_KEY, "uds");
	}

	/**
	 * The logical name of the DB.
	 * @return the string form of this config.
	 */
	@Override
	public String getName() {
		return toString();
	}

	/**
	 * Trigger the parsing of the 'get_projects' command output.
	 * This command issues the list of projects on the given datahost.
	 * @param dataHost The dataHost to check
	 * @param executeInSameThread : true to execute in the same Thread and to initialize the projectList at the return of the method
	 *        (false if called when the UI is loading)
	 */
	private void initProjectList(String dataHost, boolean executeInSameThread) {
		// The current project is whatever follows the last colon of the Location, and null when
		// there is none, so it can be kept in the list.
		String currentProject = StringUtils.substringAfterLast(getLocation(), ":");
		if (StringUtils.isEmpty(currentProject)) {
			currentProject = null;
		}

		// uds is the default datahost
		if (StringUtils.isEmpty(dataHost)) {
			dataHost = "uds";
		}

		// first test if connection to datahost is OK.
		if (!checkConnection(dataHost)) {
			LOGGER.warn("Unable to connect to host : " + dataHost);
			// Setting the project to "" also rewrites Location as "Datahost:".
			setProperty(UdsDBConfig.PROJECT_LIST_KEY, "");
			projectList.clear();
			return;
		}

		LOGGER.info("Executing 'get_projects' to retrieve available projects on datahost=" + dataHost);

		// retrieve the command cache of the UDS protocol
		final CmdCache cmdcache = UdsProtocol.instance().getCommandCache();

		final String[] command = { "bash", UdsProtocol.UDS_WRAPPER, "get_projects", dataHost };
		// The processor constructor puts the current project into projectList at once, so the list
		// is not empty while the command runs.
		final GetProjectsOutputProcessor getProjectsOutputProcessor = this.new GetProjectsOutputProcessor(currentProject);

		if (executeInSameThread) {
			// Only this branch guarantees projectList is filled when the method returns;
			// getProjects relies on it.
			cmdcache.executeInSameThread(getProjectsOutputProcessor, command);
		} else {
			cmdcache.execute(getProjectsOutputProcessor, command);
		}

	}

	/**
	 * Fills the project list if it is empty.
	 * @return The list of accessible projects. Thread Blocking wait.
	 */
	public List<String> getProjects() {
		// Querying the host again only when the list is empty means a list left holding just the
		// current project is never refreshed here.
		if (projectList.isEmpty()) {
			initProjectList(getDatahostAndSiteFromProperties(), true);
		}
		// Returns a copy, so callers cannot change the list that backs the UI.
		return new ArrayList<String>(projectList);
	}

	/**
	 * Determine whether or not this machine is in a domain.
	 * @return the domain this machine belongs to or null if no domain found
	 */
	private static String getLocalDomain() {
		String localDomain = null;

		try {
			final InetAddress localaddr = InetAddress.getLocalHost();
			final String hostName = localaddr.getHostName();
			// Removing the short host name from the canonical name leaves the domain suffix.
			// Example: "pc1.tmn.corp.example" minus "pc1" gives ".tmn.corp.example".
			localDomain = localaddr.getCanonicalHostName().replace(hostName, "");
		} catch (final UnknownHostException e) {
			LOGGER.warn("Unable to get the local domain " + e.getMessage());
		}

		return localDomain;
	}

	/**
	 * Test datahost connection.
	 * @param datahost the target datahost host
	 * @return true or false
	 */
	private boolean checkConnection(final String datahost) {
		boolean isReachableHost = false;
		// "uds" and any "uds@..." name are counted as reachable without any network test.
		if (!"uds".equals(datahost) &&
				!((datahost != null) && (datahost.startsWith("uds@")))) {
			final String localDomain = getLocalDomain();
			// When the local domain cannot be found, no domain is tried and the host is reported
			// unreachable.
			if (localDomain != null) {
				// list domains to check
				final String[] appDomains = new String[] { localDomain, DOMAIN_SUFFIX_SFG, DOMAIN_SUFFIX_SFG_TMN, DOMAIN_SUFFIX_SFG_INT, DOMAIN_SUFFIX_SFG_KZ,
						DOMAIN_SUFFIX_SFG_BY };

				// search the target datahost's domain
				for (final String domain : appDomains) {
					// Domains are tried in order, and the first one that resolves and answers
					// within the timeout decides the result through the access check.
					try {
						final String machineAndDomain = datahost + domain;
						final InetAddress address = InetAddress.getByName(machineAndDomain);
						if (address.isReachable(INET_REACHABLE_TEST_TIMEOUT_MS)) {
							isReachableHost = hasAccessRight(datahost);
							break;
						}
					} catch (UnknownHostException e) {
						// unknown host in that domain
					} catch (IOException e) {
						// network problem
					}
				}

			}
		} else {
			isReachableHost = true;
		}

		return isReachableHost;
	}

	/**
	 * Test on remote machine if we have access right to datahost.
	 * @param host is the host machine that we want to check
	 * @return true if we can execute DataServer on target datahost
	 */
	private boolean hasAccessRight(final String host) {
		// Access is assumed unless rsh prints the permission-denied text on stderr; another stderr
		// text or a nonzero status still counts as allowed.
		boolean ret = true;
		ExtCommand.ProcessResult processResult;
		try {
			processResult = ExtCommand.execute("rsh", host, "which DataServer");
			List<String> errorOutput = processResult.output.getErrorOutput();
			if (errorOutput.size() > 0) {
				LOGGER.info("Return code = " + processResult.status);
				for (Iterator iterator = errorOutput.iterator(); iterator.hasNext();) {
					String error = (String) iterator.next();
					if (error.contains(LSCAPI_PERMISSION_DENIED)) {
						ret = false;
						LOGGER.info("No access right on " + host);
					}
				}
			}
		} catch (IOException e) {
			LOGGER.error("Cannot execute lsuds ", e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Does nothing for this protocol.
	 * @param uri the uri
	 */
	@Override
	public void reconfigure(URI uri) {
	}

	/**
	 * @return the datahost property
	 */
	public String getDatahost() {
		return getDatahostAndSiteFromProperties();
	}

	private String getDatahostAndSiteFromProperties() {
		return (String) getProperty(DATAHOST_KEY);
	}

	/**
	 * Parses the 'get_projects' output into the project list.
	 */
	private class GetProjectsOutputProcessor implements CmdCache.OutputProcessor {

		/**
		 * A null current project is also added when it is not already in the list.
		 */
		public GetProjectsOutputProcessor(final String currentProject) {
			// peuple éventuellement la liste avec un projet
			if (!projectList.contains(currentProject)) {
				projectList.add(currentProject);
			}
		}

		@Override
		public void process(final List<String> output) {
			// A null output leaves the list unchanged.
			if (output != null) {
				LOGGER.info("Parsing project list output" + " : " + output.size() + " line(s)");

				// Lines up to and including the first one starting with "=======" are header; each
				// later line is one project name.
				boolean isHeaderPart = true;
				int lineIdx = 0;

				final List<String> newProjectList = new ArrayList<String>();
				for (final String line : output) {

					// a data line to parse
					if (!isHeaderPart) {
						// take the whole line, trimmed
						final String project = line.trim();
						newProjectList.add(project);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Adding project : " + project);
						}
					}

					if (line.startsWith("=======")) {
						isHeaderPart = false;
						// Example: 10 lines with the separator at index 2 gives 7 data lines.
						LOGGER.info("Parsing " + (output.size() - lineIdx - 1) + " line(s) of data ");
					}
					lineIdx++;
				}

				// An empty result keeps the previous list, so a failed or headerless run does not
				// clear the choices.
				if (!newProjectList.isEmpty()) {
					LOGGER.debug("Adding projects in the list ...");
					projectList.clear();
					projectList.addAll(newProjectList);
				}
			}
		}

		/**
		 * Failures leave projectList as it was, holding at least the current project.
		 */
		@Override
		public void errorOccured(final ExecutionException exception) {
			// errors are ignored here
		}
	}
}
