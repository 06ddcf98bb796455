/*
 * Holds a project's settings as keyed properties of a ConfigModel, with typed getters and setters
 * over those keys, and manages the list of DBConfig datastores stored under DATASTORES_KEY; the
 * add and delete methods signal MODIFY_PROPERTY_SIGNAL after changing it. Much behaviour is
 * delegated to the ProjectType stored under PROJECT_TYPE_KEY: property types and editability,
 * survey paths, protocols and the datastore limit, so those calls throw NullPointerException when
 * no type is set. Databases for datastores are obtained from, or removed in, the shared
 * DataBaseManager. Some values are filled on first read and then stored as properties.
 */
package ru.telbeza.core.foundation.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.telbeza.core.foundation.application.ExecutionDirectoryProviderI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.DBConfigListEditor;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Класс, инкапсулирующий все данные об открытом/загружаемом в рабочую среду проекте.
 * Так же один из важнейших "сущностных" классов. Объединяет всевозможную информацию
 * о системе в целом, редуцируя до минимума количество ссылок на "внешние" объекты.
 */
public final class Project extends ConfigModel implements ProjectInfoI, ExecutionDirectoryProviderI {

	public final static String PROJECT_ID_KEY = "ID";
	
	public final static String DATASTORES_KEY = "Datastores";
	
	public final static String WORKSPACE_NAME_KEY = "Workspace Name";
	
	public final static String PROJECT_NAME_KEY = "Name";
	
	public final static String PROJECT_WORKING_DIRECTORY_KEY = "Working Directory";
	
	public final static String PROJECT_TYPE_KEY = "Type";
	
	public final static String PROJECT_DESC_KEY = "Description";
	
	public final static String GDK_PROJECT_NAME_KEY = "Planner Project Name";
	
	/**
	 * The list is static and shared, so getKeys yields the same keys in this order for every
	 * project; the ID and planner project name keys are not in it.
	 */
	private static List<String> KEY_LIST = new ArrayList<String>();
	static {
		KEY_LIST.add(PROJECT_TYPE_KEY);
		KEY_LIST.add(PROJECT_NAME_KEY);
		KEY_LIST.add(PROJECT_DESC_KEY);
		KEY_LIST.add(DATASTORES_KEY);
		KEY_LIST.add("Project Name");
		KEY_LIST.add(PROJECT_WORKING_DIRECTORY_KEY);
		KEY_LIST.add(WORKSPACE_NAME_KEY);
	}
	
	public Iterator<String> getKeys() {
		return KEY_LIST.iterator();
	}
	
	/**
	 * Fallback directory when no working directory is stored, read once from the user.home system
	 * property.
	 */
	private static String HOME_PATH = System.getProperty("user.home");
	
	/**
	 * Set to false by init and to true by setProjectAsShared; it is held outside the properties,
	 * so ProjectGBeanFactory does not save it.
	 */
	private boolean shared_;
	
	/**
	 * Конструктор класса.
	 * 
	 * @param projectID - internal ID of the project.
	 * @param projectName - user defined name of the project.
	 */
	public Project(String projectID, String projectName) {
		// Chains to the longer constructors with the default project type, the user's home
		// directory and an empty datastore list.
		this(projectID, projectName, ProjectType.getDefaultProjectType());
	}
	
	public Project(String projectID, String projectName, ProjectType projectType) {
		this(projectID, projectName, projectType, HOME_PATH, new ArrayList<DBConfig>());
	}
	
	public Project(String projectID, String projectName, ProjectType projectType, String projHomePath,
			List<DBConfig> datastoreList) {
		init(projectID, projectName, projectType, projHomePath, datastoreList);
	}
	
	// -----------------------------------------------------------------------
	// Соответствующие методы для свойств связанных с проектом объектов
	// -----------------------------------------------------------------------
	public String getProjectHomePath() {
		// Passing null skips the survey-path lookup in getExecutionDirectory, so this is the
		// stored working directory, or HOME_PATH when none is stored, made absolute.
		return getExecutionDirectory(null).getAbsolutePath();
	}
	
	public void setProjectHomePath(String dirPath) {
		setProperty(PROJECT_WORKING_DIRECTORY_KEY, dirPath);
	}
	
	public String getWorkSpaceName() {
		// Only null triggers the fill, which stores the last component of the home path, e.g.
		// working directory /data/proj1 gives proj1; an empty string is returned unchanged.
		if(getProperty(WORKSPACE_NAME_KEY) == null) {
			setProperty(WORKSPACE_NAME_KEY, getExecutionDirectory(null).getName());
		}
		return (String) getProperty(WORKSPACE_NAME_KEY);
	}
	
	public void setWorkSpaceName(String wname) {
		setProperty(WORKSPACE_NAME_KEY, wname);
	}
	
	public ProjectType getProjectType() {
		return (ProjectType) getProperty(PROJECT_TYPE_KEY);
	}
	
	public void setProjectType(ProjectType projecttype) {
		setProperty(PROJECT_TYPE_KEY, projecttype);
	}
	
	public String getPlannerProjectName() {
		// Defaults to the project name at first read and stores it, so renaming the project
		// afterwards does not change this value.
		if(getProperty(GDK_PROJECT_NAME_KEY) == null) {
			setPlannerProjectName(getProjectName());
		}
		return (String) getProperty(GDK_PROJECT_NAME_KEY);
	}
	
	public void setPlannerProjectName(String plannerProjectName) {
		setProperty(GDK_PROJECT_NAME_KEY, plannerProjectName);
	}
	
	public List<String> getSurveyPathList (){
		// Survey paths come from the project type, rooted at the home path; getExecutionDirectory
		// calls this only with a non-null directory while getProjectHomePath passes null, so the
		// two do not recurse.
		return getProjectType().getSurveyPathList(getProjectHomePath());
	}

	// ---------------------------------------------------------------------------
	// default PropertiesAware implementation
	// ---------------------------------------------------------------------------
	public PropertyType getPropertyType(String propertyName) {
		// The type key gets a single-choice list of all known project types, datastores get a list
		// editor bound to this project, name, working directory and planner name are decided by
		// the project type, and every other key, such as ID or description, is a plain string.
		if(propertyName.equals(PROJECT_TYPE_KEY)) {
			return PropertyTypes.createMonoselectionPropertyType(ProjectType.getProjectTypeList());
		}
		if(propertyName.equals(PROJECT_NAME_KEY)) {
			return getProjectType().getPropertyType(propertyName);
		}
		if(propertyName.equals(DATASTORES_KEY)) {
			return DBConfigListEditor.createDBConfigListPropertyType(this);
		}
		if(propertyName.equals(PROJECT_WORKING_DIRECTORY_KEY)) {
			return getProjectType().getPropertyType(propertyName);
		}
		if(propertyName.equals(GDK_PROJECT_NAME_KEY)) {
			return getProjectType().getPropertyType(propertyName);
		}
		return PropertyTypes.STRING;
	}
	
	public boolean isPropertyModifiable(String propertyName) {
		// Editability is decided entirely by the project type.
		return getProjectType().isPropertyModifiable(propertyName);
	}

	// -------------------------------------------------------------------------------------------
	// Осуществляют управление неким списоком DBConfig'oв
	// -------------------------------------------------------------------------------------------
	
	/**
	 * Метод добавления DBConfig'a в текущий список DBConfig'oв.
	 * После добавления происходит выпуск сигнального события MODIFY_PROPERTY_SIGNAL.
	 * 
	 * @param datastore новый DBConfig.
	 */
	public void addDatastore(DBConfig datastore) {
		// getDatastoreList may hand back a fresh list when none is stored, so the list is written
		// back with setProperty before listeners are signalled.
		List<DBConfig> datastoreList = getDatastoreList();
		datastoreList.add(datastore);
		setProperty(DATASTORES_KEY, datastoreList);
		notify("MODIFY_PROPERTY_SIGNAL");
	}
	
	/**
	 * Метод удаления заданного DBConfig'a из текущего списка DBConfig'oв, сравнение происходит по имени DBConfig'oв.
	 * После удаления происходит выпуск сигнального события MODIFY_PROPERTY_SIGNAL.
	 * 
	 * @param datastore удаляемый DBConfig.
	 */
	public void deleteDatastoreFromProject(DBConfig datastore) {
		List<DBConfig> datastoreList = getDatastoreList();
		// Only the first config with an equal name is removed, and the signal is sent even when
		// nothing matched.
		for (ListIterator<DBConfig> it = datastoreList.listIterator(); it.hasNext();) {
			DBConfig datast = it.next();
			if(datast.getName().equals(datastore.getName())) {
				it.remove();
				break;
			}
		}
		setProperty(DATASTORES_KEY, datastoreList);
		notify("MODIFY_PROPERTY_SIGNAL");
	}
	
	/**
	 * Метод удаления всего списка DBConfig'oв.
	 * После удаления происходит выпуск сигнального события MODIFY_PROPERTY_SIGNAL.
	 */
	public void deleteAllDatastoreFromProject() {
		List<DBConfig> datastoreList = getDatastoreList();
		// Clears the stored list itself, so a caller holding that same list sees it empty.
		datastoreList.clear();
		setProperty(DATASTORES_KEY, datastoreList);
		notify("MODIFY_PROPERTY_SIGNAL");
	}
	
	/**
	 * Метод удаления заданного DBConfig'a из текущего списка DBConfig'oв и удаления полностью DBBase из проекта,
	 * сравнение происходит по имени DBConfig'oв.
	 * После удаления происходит выпуск сигнального события MODIFY_PROPERTY_SIGNAL.
	 * 
	 * @param datastore удаляемый DBConfig.
	 */
	public void deleteDatastore(DBConfig datastore) {
		// The project entry goes first; the manager is then asked to delete the database by name
		// whether or not a matching entry was found.
		deleteDatastoreFromProject(datastore);
		DataBaseManager.instance().deleteDataBase(datastore.getName());
	}
	
	/**
	 * Метод проверки наличия заданного DBConfig'a в проекте,
	 * сравнение происходит по имени DBConfig'oв.
	 * 
	 * @param datastoreName - имя DBConfig'a.
	 * @return true если заданное имя принадлежит имеющемуся DBConfig'y.
	 */
	public boolean containsDatastore(String datastoreName) {
		// Linear scan that returns true at the first config with an equal name.
		for (Iterator<DBConfig> it = getDatastoreList().iterator(); it.hasNext();) {
			DBConfig datastore = it.next();
			if(datastore.getName().equals(datastoreName))
				return true;
		}
		return false;
	}
	
	public DataBase getDataBase(int index) throws IOException {
		// An index outside 0 to getDatastoreCount() - 1 makes List.get throw
		// IndexOutOfBoundsException.
		return getDataBase(getDatastore(index));
	}
	
	public DataBase getDataBase(DBConfig datastore) throws IOException {
		// A config unknown to the manager gets a new database registered and returned; a known one
		// is refreshed from the config first, so edits to the DBConfig reach the existing
		// database.
		if(!DataBaseManager.instance().hasDataBase(datastore))
			{
			return DataBaseManager.instance().addDataBase(datastore);
			}
		
		DataBase db = DataBaseManager.instance().getDataBase(datastore);
		db.updateDataBaseFromDBConfig(datastore);
		return db;
	}
	
	public DBConfig getDatastore(int index) {
		List<DBConfig> datastoreList = getDatastoreList();
		return datastoreList.get(index);
	}
	
	public DBConfig getDatastore(String name) {
		// Returns the first config with this name, or null when none matches.
		for (Iterator<DBConfig> it = getDatastoreList().iterator(); it.hasNext();) {
			DBConfig datast = it.next();
			if(datast.getName().equals(name)) {
				return datast;
			}
		}
		return null;
	}
	
	public int getDatastoreCount() {
		List<DBConfig> datastoreList = getDatastoreList();
		return datastoreList.size();
	}
	
	public List<String> getDataBaseNamesFromProject(){
		List<DBConfig> datastoreList = getDatastoreList();
		List<String> names = new ArrayList<String>();
		// Names follow list order and duplicates are kept.
		for (Iterator<DBConfig> i = datastoreList.iterator(); i.hasNext();) {
			DBConfig dbConfig = i.next();
			names.add(dbConfig.getName());
		}
		return names;
	}
	
	public String getProjectName() {
		return (String) getProperty(PROJECT_NAME_KEY);
	}
	
	public void setProjectName(String name) {
		setProperty(PROJECT_NAME_KEY, name);
	}
	
	public String getProjectID() {
		return (String) getProperty(PROJECT_ID_KEY);
	}
	
	public void setProjectID(String id) {
		setProperty(PROJECT_ID_KEY, id);
	}
	
	public boolean isShared() {
		// Nothing in this class sets the flag back to false after construction.
		return shared_;
	}
	
	public void setProjectAsShared() {
		shared_ = true;
	}
	
	public String toString() {
		// Reading the workspace name here may store a derived name as a side effect.
		return getWorkSpaceName();
	}
	
	public String getModelID() {
		return null;
	}
	
	// -----------------------------------------------------------------------
	// ConfigModel methods implementation
	// -----------------------------------------------------------------------
	protected void setEmptyProperties() {
		// Name, workspace name and description become empty strings and datastores an empty list,
		// while ID, type and working directory keep their values; with an empty workspace name
		// getWorkSpaceName derives nothing, since only null triggers that.
		setProperty(PROJECT_NAME_KEY, ""); //$NON-NLS-1$
		setProperty(WORKSPACE_NAME_KEY, ""); //$NON-NLS-1$
		setProperty(PROJECT_DESC_KEY, ""); //$NON-NLS-1$
		setProperty(DATASTORES_KEY, new ArrayList<DBConfig>());
	}
	
	@SuppressWarnings("unchecked")
	public List<DBConfig> getDatastoreList() {
		// When nothing is stored, a new empty list is returned but not stored, so changes to it
		// are lost unless written back with setProperty, as the datastore methods do.
		List<DBConfig> list = (List<DBConfig>) getProperty(DATASTORES_KEY);
		return list == null ? new ArrayList<DBConfig>() : list;
	}
	
	protected void setDatastoreList(List<DBConfig> list) {
		// Null is stored as an empty list so that getDatastoreList callers find a list.
		if(list == null) {
			list = new ArrayList<DBConfig>();
		}
		setProperty(DATASTORES_KEY, list);
	}
	
	public String getProjectDescription() {
		return (String) getProperty(PROJECT_DESC_KEY);
	}
	
	public void setProjectDescription(String desc) {
		setProperty(PROJECT_DESC_KEY, desc);
	}
	
	// -----------------------------------------------------------------------
	// Internal methods
	// -----------------------------------------------------------------------
	private void init(String projectID, String name, ProjectType projectType, String projHomePath,
			List<DBConfig> datastoreList) {
		// Every property is set before initProjectType runs last, so the type sees name, ID,
		// datastores and home path when it sets itself up.
		setProjectName(name);
		setProjectID(projectID);
		setProperty(DATASTORES_KEY, datastoreList);
		setProperty(PROJECT_TYPE_KEY, projectType);
		setProjectHomePath(projHomePath);
		// The workspace name is the last path component, e.g. /home/user/survey1 gives survey1; a
		// null projHomePath makes new File throw NullPointerException.
		String projDir = (new File(projHomePath)).getName();
		setWorkSpaceName(projDir);
		shared_ = false;
		initProjectType();
	}
	
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
	}
	
	public int compareTo(Object o) {
		// Orders by project type, then by workspace name; two projects of the same type named
		// alpha and beta sort alpha first. A non-Project argument throws ClassCastException.
		Project p = (Project) o;
		int comp = getProjectType().compareTo(p.getProjectType());
		return comp == 0 ? getWorkSpaceName().compareTo(p.getWorkSpaceName()) : comp;
	}

	public File getExecutionDirectory(File currentDirectory) {
		// With a null directory, or with no survey paths, the result is the stored working
		// directory or HOME_PATH.
		if (currentDirectory!=null){
			List<String> surveyList = getSurveyPathList();
			if(surveyList != null && surveyList.size() > 0)
			{
				// A file, or a path that does not exist (isDirectory is false for it), is replaced
				// by its parent directory.
				if (currentDirectory.isDirectory() == false)
				{
					currentDirectory = currentDirectory.getParentFile();
				}
				String currentPath = currentDirectory.getAbsolutePath();
				String path = "";
				int pathlength  = 0;
				// выбирается самый длинный путь съёмки, входящий в текущий путь
				for (String surveyPath : surveyList){
					// Matching is by substring anywhere in the path, not by prefix. Example:
					// survey paths /data/s1 and /data/s1/lineA with file /data/s1/lineA/a.sgy give
					// parent /data/s1/lineA; both match, and the one of length 14 replaces the one
					// of length 8.
					if (currentPath.contains(surveyPath)){
						if (pathlength < surveyPath.length()){
							path = surveyPath;
							pathlength = surveyPath.length();
						}
					}
				}
				// When no survey path matched, control falls through to the working directory
				// fallback below.
				if (pathlength > 0){
					return new File(path);
				}
			}
		}
		return getProperty(PROJECT_WORKING_DIRECTORY_KEY) != null ? new File(
				(String) getProperty(PROJECT_WORKING_DIRECTORY_KEY)) : new File(HOME_PATH);
	}
	
	// ProjectType interface
	public void initProjectType() {
		// Skipped when no type is set; otherwise the type receives this project so it can set
		// itself up.
		if(getProjectType() != null) {
			getProjectType().initProjectType(this);
		}
	}
	
	/**
	 * Both of these delegate to the project type and require one to be set.
	 */
	public List<IOProtocol> getAvailableProtocols(List<DBConfig> dbConfigList) {
		return getProjectType().getAvailableProtocols(dbConfigList);
	}
	
	public int getMaximumDBConfigCount() {
		return getProjectType().getMaximumDBConfigCount();
	}
}
