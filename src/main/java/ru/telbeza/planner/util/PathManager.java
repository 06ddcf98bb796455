/*
 * Resolves the directories of a project's resources (lists, jobs, scripts, data and others) from a
 * planner node. Subclasses map a node to its project node and that node to a key used as the
 * project directory. The Node overloads turn the node into that directory and pass it to the
 * String overloads, which read the resource's folder from the project's parsed .gvtProject
 * settings. Two static maps, each locked by synchronizing on itself, are shared by every instance:
 * parsed projects keyed by directory path, and canonical directories keyed by planner project
 * name.
 */
package ru.telbeza.planner.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Project;
import ru.telbeza.toolkit.gct.gvtproject.GVTProject;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;

/**
 * Абстрактный класс для возврвта путей
 * 
 */
public abstract class PathManager {
	/**
	 * Placeholder put after JOBS by getListPaths when no job is given.
	 */
	public final static String MODELNAME_TEMP = "***MOD_NAME_TEMP***";

	private static final Logger LOG = Logger.getLogger(PathManager.class);

	/**
	 * Parsed .gvtProject per project directory path, with the file's modification time and last
	 * check time; read and written only inside synchronized(GVTPROJCACHE).
	 */
	private static Map<String, CachedGVTProject> GVTPROJCACHE = new HashMap<String, CachedGVTProject>();

	/**
	 * Canonical project directory per planner project name, filled by getProjectPath(Project) and
	 * updateProjectPath.
	 */
	private static Map<String, String> PROJPATHCACHE = new HashMap<String, String>();

	/**
	 * Returns candidate directories of one kind for a node; the code here asks for "LISTS",
	 * "OLDLISTS" or "JOBS".
	 */
	protected abstract String[] getPaths(Node projectNode, String pathCode);

	protected abstract String getNodeKey(Node node);

	public abstract Node getProjectNode(Node node);

	/**
	 * The project directory is the subclass's key for the node's project node, so getNodeKey must
	 * yield a directory path for the GVTProject-based lookups to work.
	 */
	public String getProjectPath(Node node) {
		Node n = getProjectNode(node);
		return getNodeKey(n);
	}

	public String getListPath(Node node) throws GVTProjectException {
		return getListPath(getProjectPath( node ));
	}

	/**
	 * @return Пути к папкам LISTS и JOBS/***MOD_NAME_TEMP*** рядом с последней из них.
	 */
	public String[] getListPaths(Node node) {
		return getListPaths(node, null);
	}

	/**
	 * @return Пути к папкам LISTS и JOBS/<имя модели задания> рядом с последней из них.
	 */
	public String[] getListPaths(Node node, Job job) {
		// The LISTS paths are copied into an array one slot longer, whose last slot gets a JOBS
		// folder beside the last LISTS path. At least one path is required, or i-1 below is -1 and
		// indexing fails.
		String[] pathArray = getPaths( node, "LISTS");
		String[] pathArray2 = new String[pathArray.length+1];
		int i = 0;
		for (String path : pathArray){
			pathArray2[i] = path;
			i++;
		}

		String p = pathArray2[i-1];
		int pos = p.lastIndexOf(File.separatorChar);
		// Example: last path /p/LISTS with job model M gives /p/JOBS/M. If the last path has no
		// separator after its first character, the extra slot stays null.
		if ( pos > 0 ){
			if ( job != null ){
				pathArray2[i] = p.substring(0,pos+1)+"JOBS"+File.separatorChar+job.getModele_name();
			}else{
				pathArray2[i] = p.substring(0,pos+1)+"JOBS"+File.separatorChar+MODELNAME_TEMP;
			}
		}
		return pathArray2;
	}

	public String getOldListsPath(Node node) throws GVTProjectException {
		return getOldListsPath(getProjectPath( node ));
	}

	public String[] getOldListPaths(Node node) {
		String[] pathArray = getPaths( node, "OLDLISTS");
		// Only a two-element result gets OLDLISTS added, and only to its first element; the array
		// from getPaths is changed in place and returned.
		if (pathArray.length == 2) {
			pathArray[0] += File.separatorChar + "OLDLISTS";
		}
		return pathArray;
	}

	public String getLibriPath(Node node) throws GVTProjectException {
		return getLibriPath(getProjectPath( node ));
	}

	public String getJobPath(Node node) throws GVTProjectException {
		return getJobPath(getProjectPath( node ));
	}

	public String[] getJobPaths(Node node) {
		return getPaths( node, "JOBS");
	}

	public String getScriptPath(Node node) throws GVTProjectException {
		return getScriptPath(getProjectPath( node ));
	}

	public String getAsproPath(Node node) throws GVTProjectException {
		return getAsproPath(getProjectPath( node ));
	}

	public String getDataPath(Node node) throws GVTProjectException {
		return getDataPath(getProjectPath( node ));
	}

	public String getDataPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"DATA");
	}

	public String getAsproPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"ASPRO");
	}

	public String getListPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"LISTS");
	}

	public String getOldListsPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"OLDLISTS");
	}

	public String getLibriPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"LIBRIS");
	}

	public String getJobPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"JOBS");
	}

	public String getScriptPath(String projectPath) throws GVTProjectException {
		return getResourcePath(projectPath,"SCRIPTS");
	}

	/**
	 * The .gvtProject entry for the resource is taken relative to the project directory; with no
	 * entry the resource name itself is the folder name. Example: project /p, resource LISTS, no
	 * entry gives /p/LISTS, then canonicalised.
	 */
	private String getResourcePath( String projectPath, String resource ) throws GVTProjectException{
		GVTProject project = getGvtProject(projectPath);
		// Определяем путь к папке ресурса
		String listPath = project.getRessourceString(resource);
		if (listPath == null) {
			listPath = projectPath + File.separatorChar + resource;
		} else {
			listPath = projectPath + File.separatorChar + listPath;
		}
		
		try {
			return new File(listPath).getCanonicalPath();
		} catch (Exception e) {
			LOG.error("Cannot get the canonical path for the path: "+listPath,e);
			// If canonicalisation fails, the project directory itself is returned instead of the
			// resource folder.
			return projectPath;
		}
	}

	/**
	 * Throws if the directory does not exist; otherwise returns the cached parse, re-reading
	 * .gvtProject only on a first request or when the file's modification time has changed.
	 */
	public GVTProject getGvtProject(String projectPath) throws GVTProjectException {

		File f = new File(projectPath);
		if (!f.exists()) {
			throw new GVTProjectException("The project path doesn't exist: "+projectPath);
		}

		File gvtProjectFile = new File(projectPath+File.separatorChar+".gvtProject");
		GVTProject gvtProject;
		long now = System.currentTimeMillis();
		synchronized ( GVTPROJCACHE ) {
			boolean reload = false;
			long lastModified = -1;
			CachedGVTProject cached = GVTPROJCACHE.get(projectPath);
			if (cached == null) {
				reload = true;
			} else if ((now - cached.checkDate) > 1000) {
				lastModified = gvtProjectFile.lastModified();
				cached.checkDate = now;
				if (lastModified != cached.fileDate) {
					reload = true;
				}
			}
			if (reload) {
				LOG.debug("Read the .gvtProject from the path: "+projectPath);
				GVTProject gvtProject1 = new GVTProject(projectPath, "AltairMSPS", 3);
				// On a first load the date has not been read yet, so it is read here; on a reload
				// caused by a changed date, that date is kept.
				if (lastModified < 0) {
					lastModified = gvtProjectFile.lastModified();
				}
				cached = new CachedGVTProject(gvtProject1,lastModified,now);
				LOG.debug("Caching GVTProject for "+projectPath);
				GVTPROJCACHE.put(projectPath, cached);
			}
			gvtProject = cached.gvtProject;
		}
		return gvtProject;
	}

	/**
	 * Returns the cached directory for the planner project name, else resolves it: with a
	 * job-manager name, the project's own path is used and the job manager is asked by that name
	 * only when the path is empty; without one, the job manager is asked by the planner project
	 * name. A failed canonicalisation returns null and caches nothing.
	 */
	protected String getProjectPath(Project project) {

		String plannerProjName = project.getProject();
		synchronized (PROJPATHCACHE) {
			String projectPath = PROJPATHCACHE.get(plannerProjName);
			if (projectPath != null) {
				return projectPath;
			}

			String jobMgrName = project.getJobmgrname();
			if ((jobMgrName != null) && (!jobMgrName.equals(""))) {
				projectPath = project.getPath();
				if ((projectPath == null) || projectPath.equals("")) {
					projectPath = searchJobmgrProjectPath(jobMgrName);
				}
			} else {
				projectPath = searchJobmgrProjectPath(project.getProject());
			}
			File f = new File(projectPath);
			String cpath = null;
			try {
				cpath = f.getCanonicalPath();
			} catch (IOException e) {
				LOG.error("Cannot get the canonical path of the path: "+projectPath,e);
				return null;
			}
			LOG.debug("Caching project path: "+plannerProjName+" -> "+cpath);
			PROJPATHCACHE.put(plannerProjName, cpath);
			return cpath;
		}
	}

	/**
	 * Resolves the directory as getProjectPath(Project) does but ignores and overwrites any cached
	 * entry; returns false, leaving the cache untouched, if canonicalisation fails.
	 */
	public static boolean updateProjectPath( Project project ) {

		String plannerProjName = project.getProject();
		synchronized (PROJPATHCACHE) {
			String projectPath;
			String jobMgrName = project.getJobmgrname();
			if ((jobMgrName != null) && (!jobMgrName.equals(""))) {
				projectPath = project.getPath();
				if ((projectPath == null) || projectPath.equals("")) {
					projectPath = searchJobmgrProjectPath(jobMgrName);
				}
			} else {
				projectPath = searchJobmgrProjectPath(project.getProject());
			}
			File f = new File(projectPath);
			String cpath = null;
			try {
				cpath = f.getCanonicalPath();
			} catch (IOException e) {
				LOG.error("Cannot get the canonical path of the path: "+projectPath,e);
				return false;
			}
			LOG.debug("Caching project path: "+plannerProjName+" -> "+cpath);
			PROJPATHCACHE.put(plannerProjName, cpath);
			return true;
		}
	}

	/**
	 * Asks JobManager for the project home; on IOException falls back to the proj_root environment
	 * variable, or "/" when unset, plus "/" and the name, e.g. "//X" for project X with no
	 * proj_root.
	 */
	protected static String searchJobmgrProjectPath(String projName){
		try {
			return JobManager.getProjDir(projName).getPath();
		} catch (IOException e) {
			LOG.error("Failed to get project home for '"+projName+"'",e);
			String proot = System.getenv("proj_root");
			return ( ( proot == null ) ? "/" : proot)+"/"+projName;
		}
	}

	/**
	 * Cache entry: fileDate is the .gvtProject modification time seen at load or last check;
	 * checkDate is when that time was last compared.
	 */
	private static class CachedGVTProject {
		GVTProject gvtProject;
		long fileDate;
		long checkDate;
		CachedGVTProject( GVTProject gvtProject, long fileDate, long now ) {
			this.gvtProject = gvtProject;
			this.fileDate = fileDate;
			checkDate = now;
		}
	}

	/**
	 * The two locks are taken one after the other, never both at once.
	 */
	public static void clearCaches(){
		synchronized (GVTPROJCACHE) {
			GVTPROJCACHE.clear();
		}
		synchronized (PROJPATHCACHE) {
			PROJPATHCACHE.clear();
		}
	}

	/** Clear cached data for one project
	 * 
	 * @param project
	 */
	public static void clearCaches( String project ){
		// The same string is removed from both maps, though the first is keyed by project
		// directory path and the second by planner project name.
		synchronized (GVTPROJCACHE) {
			GVTPROJCACHE.remove(project);
		}
		synchronized (PROJPATHCACHE) {
			PROJPATHCACHE.remove(project);
		}
	}

}
