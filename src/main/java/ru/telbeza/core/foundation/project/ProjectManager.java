/*
 * Keeps an in-memory registry of projects keyed by random eight-letter IDs, observes each
 * registered project and passes its property changes on to its own observers as update signals.
 * Loading first clears the registry. It can then read shared projects from a versioned XML file in
 * the directory named by the APPLISITE system property, and outside shared mode it merges in the
 * user's own list from the inherited configuration store. Dumping writes the whole list to the
 * shared file in shared mode, or only non-shared projects to the user store otherwise. A load
 * failure other than a missing resource disables dumping until a later load re-enables it, so an
 * unreadable file is not overwritten.
 */
package ru.telbeza.core.foundation.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.utils.Translator;

public final class ProjectManager extends ConfigModel implements Observer {

	/**
	 * Project ID to project; every lookup, the uniqueness check in getNewID and the list built for
	 * dumping come from this map.
	 */
	private Map<String, Project> projectsMap_ = new HashMap<String, Project>(); // Key:
																				// the
																				// project
																				// ID
	public static final String PROJECT_LIST = "Projects";
	public static final String DEFAULT_PROJECT_NAME = "Undefined";

	// signals sent by the project manager
	public static final String ADD_PROJECT_SIGNAL = "ADD_PROJECT_SIGNAL";
	public static final String SELECT_PROJECT_SIGNAL = "SELECT_PROJECT_SIGNAL";
	public static final String DELETE_PROJECT_SIGNAL = "DELETE_PROJECT_SIGNAL";
	public static final String UPDATE_PROJECT_SIGNAL = "UPDATE_PROJECT_SIGNAL";

	// Error Types
	public static final Status.ErrorType EMPTY_NAME_ERROR = new Status.ErrorType("Empty resource name");
	public static final Status.ErrorType RESOURCE_ALREADY_EXISTS_ERROR = new Status.ErrorType("A resource with the same name already exists");

	/**
	 * Fixed at construction; decides whether dump targets the shared file and whether load reads
	 * the user store at all.
	 */
	private boolean sharedMode_;

	private static final Logger LOGGER = Logger.getLogger(ProjectManager.class);

	public final static String SHARED_CONFIG_FILE_PATH = System.getProperty("APPLISITE") + File.separatorChar + "SiteProjectList_1.xml";

	private boolean loadSharedProjects_ = true;
	/**
	 * Cleared by a failing load and checked by dump; set back to true at the end of a load that
	 * does not return early.
	 */
	private boolean writeEnabled_ = true;
	static {
		// Runs once at class initialization, before any constructor.
		ProjectGBeanFactory.register();
	}

	/**
	 * Equivalent to a non-shared manager.
	 */
	public ProjectManager(String... configStore) {
		this(false, configStore);
	}

	public ProjectManager(boolean sharedMode, String... configStore) {
		sharedMode_ = sharedMode;
		this.setConfigStore(configStore);
		// The constructor registers project types but loads no projects; callers must call load
		// before the registry holds anything.
		loadProjectTypes();
	}

	public void setLoadSharedProjects(boolean loadSharedProjects) {
		loadSharedProjects_ = loadSharedProjects;
	}

	/**
	 * Creates a project with the given name
	 * 
	 * @param name
	 */
	public synchronized Project createProject(String name) {
		Project project;
		String newProjectID = getNewID();
		if (!projectsMap_.containsKey(newProjectID)) {
			project = new Project(newProjectID, name);
			// Passes false so that the ADD_PROJECT_SIGNAL below is sent once, not twice.
			addProject(project, false); // project.addObserver() IS called!!
		} else {
			LOGGER.debug("The project already exists");
			project = projectsMap_.get(newProjectID);
		}

		this.notify(ProjectManager.ADD_PROJECT_SIGNAL, project);
		return project;
	}

	public synchronized Project createProject(ProjectType projectType, String name) {
		Project project;
		String newProjectID = getNewID();
		if (!projectsMap_.containsKey(newProjectID)) {
			project = new Project(newProjectID, name, projectType);
			addProject(project, false); // project.addObserver() WILL BE called!!
		} else {
			LOGGER.info("The project already exists");
			project = projectsMap_.get(newProjectID);
		}

		this.notify(ADD_PROJECT_SIGNAL, project);
		return project;
	}

	/**
	 * Deletes the project with the given ID
	 * 
	 * @param projectID
	 */
	public synchronized boolean deleteProject(String projectID) {
		Project proj = getProjectFromID(projectID);
		if (proj != null) {
			// Detaching first means signals the project sends while its datastores are removed are
			// not forwarded as update signals.
			proj.deleteObserver(this);
			proj.deleteAllDatastoreFromProject();
			projectsMap_.remove(projectID);
			this.notify(DELETE_PROJECT_SIGNAL, proj);
			return true;
		}

		return false;
	}

	/**
	 * Adds a project to the internal projects map. Sends an ADD_PROJECT_SIGNAL
	 * to the registered observers
	 * 
	 * @param project
	 */
	public synchronized void addProject(Project project) {
		addProject(project, true);
	}

	/*
	 * Must be synchronized
	 */
	public synchronized void addProject(Project project, boolean notify) {
		// A null or empty ID is replaced by a fresh one, so the project can always be keyed.
		if ((project.getProjectID() == null) || (project.getProjectID().length() <= 0)) {
			project.setProjectID(getNewID());
		}
		// If the ID is already present, the existing entry is kept and the given object is neither
		// stored nor observed, but a signal is still sent when notify is true.
		if (!projectsMap_.containsKey(project.getProjectID())) {
			projectsMap_.put(project.getProjectID(), project);
			project.addObserver(this);
		}

		if (notify) {
			notify(ADD_PROJECT_SIGNAL, project);
		}
	}

	public synchronized Project getProjectFromID(String projectID) {
		if (projectID == null) {
			return null;
		}

		return (projectsMap_ != null) ? projectsMap_.get(projectID) : null;
	}

	public synchronized Project getProjectFromName(ProjectType projectType,
			String workspaceName) {
		if ((projectType == null) || (workspaceName == null)) {
			return null;
		}

		if (projectsMap_ != null) {
			for (Project project : projectsMap_.values()) {
				if (project == null) {
					continue;
				}
				
				// Both the type and the workspace name must be equal; if several projects match,
				// which one is returned depends on HashMap iteration order.
				if ((project.getProjectType() != null) &&
						(project.getProjectType().equals(projectType)) &&
						(project.getWorkSpaceName() != null) &&
						(project.getWorkSpaceName().equals(workspaceName))) {
					return project;
				}
			}
		}

		return null;
	}

	public synchronized void renameProject(String projectID, String newName) {
		Project proj = getProjectFromID(projectID);
		if (proj != null) {
			proj.setProjectName(newName);
		}
	}

	/**
	 * Loads the project types defined in the DefaultProjectTypes resource
	 * bundle and registers them.
	 * 
	 */
	public synchronized void loadProjectTypes() {
		// Every key other than "default" maps a type name to a class name that is instantiated and
		// registered under that key; "default" names the default type.
		ResourceBundle defaultProjectType = ResourceBundle.getBundle("ru.telbeza.core.DefaultProjectTypes");
		String className = null;
		try {
			for (String key : defaultProjectType.keySet()) {
				if (!key.equals("default")) {
					className = defaultProjectType.getString(key);

					// Creates a project of the type
					Class cl = Class.forName(className);
					ProjectType ptype = (ProjectType) cl.newInstance();
					ProjectType.registerProjectType(key, ptype);
				}
			}
			Status st = ProjectType.setDefaultProjectType(defaultProjectType.getString("default"));
			if (st.isOK() && (st.getWarningType() != null)) {
				LOGGER.debug(st.getShortMsg());
			}
		} catch (ClassNotFoundException e) {
			LOGGER.error("Cannot find the class : " + className, e);
		} catch (InstantiationException e) {
			LOGGER.error("Cannot instanciate the class : " + className, e);
		} catch (IllegalAccessException e) {
			LOGGER.error("Cannot access to the class : " + className, e);
		}

	}

	public synchronized Status load() {
		return loadProjectManager();
	}

	public synchronized Status loadProjectManager() {
		// Clearing first makes a repeated load replace the registry instead of merging into it.
		projectsMap_.clear();

		Status st = Status.fromSuccess();
		if (loadSharedProjects_) {
			VersionedGBeanReader reader = new VersionedGBeanReader();
			st = reader.init(SHARED_CONFIG_FILE_PATH);
			if (st.hasFailed()) {
				// A missing shared file is not an error; in shared mode that not-found status is
				// the one finally returned, with writes enabled.
				if (!Status.RESOURCE_NOT_FOUND.equals(st.getErrorType())) {
					writeEnabled_ = false;
					String message = "Cannot load shared SiteProjectList_1.xml file : " + st.getShortMsg();
					LOGGER.error(message);
					return st;
				}

				LOGGER.debug("No shared SiteProjectList_1.xml file : " + st.getShortMsg());
			} else {
				GBeanI gbean;
				try {
					gbean = reader.loadGBean();
				} catch (IOException e) {
					return Status.fromException(e);
				}
				buildSharedProjectsFromGBean(gbean);
			}
		}

		if (!sharedMode_) {
			st = super.load();
			// A version-number mismatch is tolerated and the stored list is still read. A missing
			// store returns at once with writes enabled; any other failure disables writes.
			if (st.hasFailed() && (st.getErrorType() != VERSION_NUMBER_MISMATCH)) {
				if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
					writeEnabled_ = false;
					String message = "Cannot load user parameters. " + st.getShortMsg();
					LOGGER.error(message);
					return st;
				}
				writeEnabled_ = true;
				return st;
			}

			// The stored property is cast unchecked to a list of projects; null means no saved
			// list.
			List<Project> projectList = (List<Project>) this.getProperty(PROJECT_LIST);

			if (projectList != null) {
				for (Project p : projectList) {
					addProject(p, false);
				}
			}
		}

		writeEnabled_ = true;

		return st;
	}

	public synchronized Status dump() {
		if (!writeEnabled_) {
			return Status.fromError("Dump is currently disabled on purpose because of a previous load error");
		}

		// This is a fresh copy of the map's values, so removing shared projects from it below
		// leaves the registry untouched.
		List<Project> projectList = getProjectList();

		if (sharedMode_) {
			VersionedGBeanWriter writer = new VersionedGBeanWriter();
			Status st = writer.init(SHARED_CONFIG_FILE_PATH);
			if (st.hasFailed()) {
				LOGGER.error("Cannot dump SiteprojectList_1.def : " + st.getShortMsg());
				return st;
			}

			GBeanI gbean = new GBean();
			gbean.setList(PROJECT_LIST, projectList);
			try {
				writer.dumpGBean(gbean);
			} catch (IOException e) {
				return Status.fromException(e);
			}

			return Status.fromSuccess();
		} else {
			// Iterates over a second copy because removing from the list being iterated would
			// throw ConcurrentModificationException.
			List<Project> list = new ArrayList<Project>(projectList);
			for (Project p : list) {
				if (p.isShared()) {
					projectList.remove(p);
				}
			}
			this.setProperty(PROJECT_LIST, projectList);
			return super.dump();
		}
	}

	public synchronized List<Project> getProjectList() {
		if (projectsMap_ != null) {
			return new ArrayList<Project>(projectsMap_.values());
		}
		return null;
	}

	/**
	 * Checks run in order and the first failure is returned. Call it before adding the project:
	 * once registered, a project matches itself in the duplicate check.
	 */
	public Status checkValidityProject(Project p) {

		if ((p.getProjectName() == null) || (p.getProjectName().trim().length() <= 0)) {
			return Status.fromErrorType(Translator.translate("EMPTY_PROJECT_NAME_MSG"), EMPTY_NAME_ERROR);
		}

		if ((p.getWorkSpaceName() == null) || (p.getWorkSpaceName().trim().length() <= 0)) {
			return Status.fromErrorType(Translator.translate("EMPTY_WORKSPACE_MSG"), EMPTY_NAME_ERROR);
		}

		if ((p.getProjectHomePath() == null) || (p.getProjectHomePath().trim().length() <= 0)) {
			return Status.fromErrorType(Translator.translate("EMPTY_WORK_DIR_MSG"), EMPTY_NAME_ERROR);
		}

		ProjectType pt = p.getProjectType();
		// The project type must be non-null here, as it is dereferenced without a check.
		Status st = pt.checkValidity(p);
		if (st.hasFailed()) {
			return st;
		}

		if (getProjectFromName(p.getProjectType(), p.getWorkSpaceName()) != null) {
			return Status.fromErrorType(Translator.translate("DUPLICATED_PROJECT_NAME_MSG"), RESOURCE_ALREADY_EXISTS_ERROR);
		}

		return Status.fromSuccess();
	}

	private String getNewID() {
		Random random = new Random();
		boolean ok = false;
		StringBuffer buf = null;
		while (!ok) {
			buf = new StringBuffer();
			for (int i = 0; i < 8; i++) {
				// nextDouble is in [0, 1), so the value is in [97, 123) and truncates to 97..122,
				// the codes of 'a' to 'z'; for example 0.5 gives 110, 'n'. That gives 26^8, about
				// 2.1 x 10^11, possible IDs.
				int nb = (int) (random.nextDouble() * 26 + 97);// 97 is ascii
																// code for 'a'
				buf.append((char) nb);
			}

			// Verification : the string must not already be a project ID
			if (!projectsMap_.containsKey(buf.toString())) {
				ok = true;
			}
		}

		return buf.toString();
	}

	/**
	 * Builds the list of shared projects based the contents of a gbean.
	 * 
	 * @param gbean
	 */
	private void buildSharedProjectsFromGBean(GBeanI gbean) {
		List<Project> list = (List<Project>) gbean.getList(PROJECT_LIST);
		for (Project p : list) {
			p.setProjectAsShared();
			// The literal text user.home is replaced by the user.home system property; for example
			// "user.home/work" with home "/home/u" becomes "/home/u/work". Datastore locations are
			// rewritten only when the project home path itself contains the text.
			if (p.getProjectHomePath().contains("user.home")) {
				String wd = p.getProjectHomePath();
				// The pattern escapes the dot so only the exact text matches; the replacement
				// string is quoted, so a backslash or '$' in the home path is taken literally.
				wd = wd.replaceAll("user\\.home", Matcher.quoteReplacement(System.getProperty("user.home")));
				p.setProjectHomePath(wd);
				List<DBConfig> dblist = p.getDatastoreList();

				for (DBConfig dbConfig : dblist) {
					if (dbConfig.getLocation().contains("user.home")) {
						String location = dbConfig.getLocation();
						location = location.replaceAll("user\\.home", Matcher.quoteReplacement(System.getProperty("user.home")));
						dbConfig.setLocation(location);
					}
				}

			}

			// Shared projects go in without a signal and before the user's projects; a user
			// project with the same ID is then ignored by addProject.
			addProject(p, false);
		}
	}

	/**
	 * Returns the modelID
	 */
	@Override
	public synchronized String getModelID() {
		return "default_3";
	}

	public synchronized String getProjectStoragePrefix() {
		return "M_";
	}

	public synchronized String getProjectStorageName(Project p) {
		// Example: a type whose toString is "X" and workspace "ws" give "M_X-ws".
		return getProjectStoragePrefix() + p.getProjectType() + "-" + p.getWorkSpaceName();
	}

	/**
	 * Does nothing for the project manager
	 */
	@Override
	protected synchronized void setEmptyProperties() {
	}

	/**
	 * Notified when a signal arrives from a project
	 */
	public synchronized void update(Observable o, Object arg) {
		// Each notification argument is cast to SignalEvent; only MODIFY_PROPERTY_SIGNAL is
		// forwarded, carrying the signal's content.
		SignalEvent signal = (SignalEvent) arg;
		// changing a property
		if (signal.getName().equals("MODIFY_PROPERTY_SIGNAL")) {
			this.notify(UPDATE_PROJECT_SIGNAL, signal.getContent());
		}
	}

	public boolean isSharedMode() {
		return sharedMode_;
	}

	public boolean isWriteEnabled() {
		return writeEnabled_;
	}

	@Override
	public int getExpectedVersionNumber() {
		// load compares the stored version against this number; a mismatch is reported as
		// VERSION_NUMBER_MISMATCH.
		return 2;
	}

	public boolean isExist(Project p) {
		// Checks by ID only, unlike the overload below, which matches on type and workspace name.
		return projectsMap_.get(p.getProjectID()) != null;
	}

	public boolean isExist(ProjectType projectType, String projectName) {
		Project p = getProjectFromName(projectType, projectName);
		return p != null;
	}


}
