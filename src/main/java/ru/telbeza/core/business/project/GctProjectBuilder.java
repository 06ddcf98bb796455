/*
 * Builds or refreshes projects of type "GCT" from a survey directory read through GVTProject, then
 * fills them with datastores. The scanGvtProject overloads fill in a default directory, look up or
 * create the project in the ProjectManager, and hand it to addDatastoresInProject. That method
 * resolves the home directory and adds file, Xps, Libris, Gem, SDS, WZ and DDAM datastores as the
 * static with*_ switches and the registered protocols allow. It then adds the user's home and
 * deletes any datastore whose database cannot be opened. getSurveysInProject separately lists the
 * subdirectories that hold a .gvtProject file.
 */
package ru.telbeza.core.business.project;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.business.io.protocols.ddam.DdamDBConfig;
import ru.telbeza.core.business.io.protocols.ddam.DdamProtocol;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemDBConfig;
import ru.telbeza.core.business.io.protocols.gem.GemProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemStudy;
import ru.telbeza.core.business.io.protocols.gem.GemStudyServices;
import ru.telbeza.core.business.io.protocols.libris.LibrisDBConfig;
import ru.telbeza.core.business.io.protocols.libris.LibrisProtocol;
import ru.telbeza.core.business.io.protocols.sds.SdsDBConfig;
import ru.telbeza.core.business.io.protocols.sds.SdsProtocol;
import ru.telbeza.core.business.io.protocols.wz.WzDBConfig;
import ru.telbeza.core.business.io.protocols.wz.WzProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsDBConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.toolkit.gct.gvtproject.GVTProject;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;

/**
 * Creates GCT projects (Altair MSPS surveys).
 */
public final class GctProjectBuilder {

	/**
	 * LOGGER for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(GctProjectBuilder.class);

	/**
	 * Static switches read by addDatastoresInProject and shared by every call. As initialised,
	 * Libris is off and all others are on, and this class never assigns them afterwards.
	 */
	private static boolean withLibris_ = false;
	private static boolean withFile_ = true;
	private static boolean withXps_ = true;
	private static boolean withGem_ = true;
	private static boolean withSds_ = true;
	private static boolean withWz_ = true;
	private static boolean withDdam_ = true;

	/**
	 * Creates a GCT project from the current working directory and add it to the
	 * ProjectManager.
	 * 
	 * @param projectMgr
	 * @return A GCT project.
	 * @throws IOException
	 */
	public static Project scanGvtProject(final ProjectManager projectMgr) throws IOException {
		return scanGvtProject(true, projectMgr);
	}

	public static Project scanGvtProject(final boolean withLibris, final ProjectManager projectMgr) throws IOException {
		// Falls back to the JVM's working directory as the survey directory.
		final String path = System.getProperty("user.dir");
		return scanGvtProject(path, withLibris, projectMgr);
	}

	/**
	 * @see GctProjectBuilder#scanGvtProject(String, boolean, ProjectManager)
	 */
	public static Project scanGvtProject(final String directoryPath, final ProjectManager projectMgr) throws IOException {
		return scanGvtProject(directoryPath, true, projectMgr);
	}

	/**
	 * Creates a GCT project from the specified directory and add it to the
	 * ProjectManager.
	 * 
	 * @param directoryPath
	 * @param withLibris
	 * @param projectMgr
	 * @return A GCT project.
	 * @throws IOException
	 */
	public static Project scanGvtProject(final String directoryPath, final boolean withLibris,
			final ProjectManager projectMgr) throws IOException {
		final File dir = new File(directoryPath);

		// The directory name becomes the project name.
		final String projName = dir.getName();

		GVTProject gvtProject = null;
		try {
			// The survey description is loaded from the directory by its "AltairMSPS" name. The construction error is
			// rethrown as an IOException, so callers handle one exception type.
			gvtProject = new GVTProject(directoryPath, "AltairMSPS", Integer.MAX_VALUE);
		} catch (final GVTProjectException ex) {
			throw new IOException(ex.getMessage());
		}

		// Create a new project for this survey
		Project project = projectMgr.getProjectFromName(ProjectType.getProjectTypeFromName("GCT"), projName);
		if (project == null) {
			project = projectMgr.createProject(ProjectType.getProjectTypeFromName("GCT"), projName);
			project.setProjectHomePath(gvtProject.getGVTProjectFilePath());
		}

		addDatastoresInProject(project, gvtProject);

		return project;
	}

	public static void scanGvtProject(final Project project) throws GVTProjectException, IOException {

		GVTProject gvtProject = null;
		// Reloads the survey from the project's current home path, passing 3 where the other
		// overload passes Integer.MAX_VALUE. A GVTProjectException is not wrapped here.
		gvtProject = new GVTProject(project.getProjectHomePath(), "AltairMSPS", 3);

		// remove all datastores
		if (project.getDatastoreCount() > 0) {
			project.deleteAllDatastoreFromProject();
		}

		addDatastoresInProject(project, gvtProject);
	}

	private static void addDatastoresInProject(final Project project, final GVTProject gvtProject) throws IOException {

		String gctHome = null;

		//Resolve gctHome dir
		gctHome = gvtProject.getRessourceString("Home");
		try {
			if (gctHome != null) {
				gctHome = GVTProject.analysePath(gctHome);
			} else {
				gctHome = System.getProperty("user.home");
			}
		} catch (final GVTProjectException ex) {
			throw new IOException("Error in '" + gvtProject.getGVTProjectFilePath() + "' : " + ex.getMessage(), ex);
		}

		if (withFile_) {

			//Add gctHome dir
			final FileDBConfig gctHomeDir = (FileDBConfig) FileProtocol.instance().createDataStore(project);
			gctHomeDir.setLocation(gctHome);
			if (!new File(gctHome).exists()) {
				throw new IOException("The project root does not exist : " + gctHome);
			}
			project.setProjectHomePath(gctHome);
			// Each datastore is added only if none with the same name exists yet, so rescanning a
			// reused project does not duplicate entries.
			if (project.getDatastore(gctHomeDir.getName()) == null)
				project.addDatastore(gctHomeDir);
		}

		final String projectName = gvtProject.getRessourceString("Project");
		// The Xps datastore needs a "Project" resource, and without it none is added.
		if (withXps_ && projectName != null) {
			//Add Project
			final IOProtocol protocol = XpsProtocol.instance();
			final XpsDBConfig xps_db_Config = (XpsDBConfig) protocol.createDataStore(project);
			xps_db_Config.setLocation(projectName);
			if (project.getDatastore(xps_db_Config.getName()) == null)
				project.addDatastore(xps_db_Config);
		}

		if (withLibris_) {
			//Add Libris
			final IOProtocol protocol = LibrisProtocol.instance();
			String directory = gvtProject.getRessourceString("Libris");
			// Without a "Libris" resource the location defaults to a LIBRIS subdirectory of the
			// home. An unreadable directory only logs a warning, and the datastore is still added.
			if (directory == null)
				directory = gctHome + File.separatorChar + "LIBRIS";
			final File librisDir = new File(directory);
			if (!librisDir.exists() || !librisDir.canRead()) {
				LOGGER.warn("Could not open the project's Libris directory\n" + librisDir);
			}
			final LibrisDBConfig libris_db_Config = (LibrisDBConfig) protocol.createDataStore(project);
			libris_db_Config.setLocation(directory);
			if (project.getDatastore(libris_db_Config.getName()) == null)
				project.addDatastore(libris_db_Config);
		}

		// The Gem, SDS, WZ and DDAM datastores are added only when their protocol is registered.
		// They use the same name check as above.
		if (IOBuilder.instance().getProtocols().contains(GemProtocol.instance()) && withGem_) {
			final GemDBConfig gemDBConfig = (GemDBConfig) GemProtocol.instance().createDataStore(project);
			// The first study found in the configured studies file is chosen. If the scan yields
			// null or nothing, no Gem datastore is added.
			final List<GemStudy> list = GemStudyServices.scan((String) gemDBConfig.getProperty("Studies File Path"));
			if (list != null && list.size() > 0) {
				gemDBConfig.setProperty("Gem Study", list.get(0));
				if (project.getDatastore(gemDBConfig.getName()) == null)
					project.addDatastore(gemDBConfig);
			}
		}

		if (IOBuilder.instance().getProtocols().contains(SdsProtocol.instance()) && withSds_) {
			final SdsDBConfig sdsDBConfig = (SdsDBConfig) SdsProtocol.instance().createDataStore(project);
			// SDS, WZ and DDAM each take the first site of the user's site list, and each is
			// skipped when that list is null or empty.
			final List<GctSite> gctSiteList = GctSitesManager.getUserInstance().getGctSiteList();
			if (gctSiteList != null && gctSiteList.size() > 0) {
				sdsDBConfig.setSite(gctSiteList.get(0).getSite());
				if (project.getDatastore(sdsDBConfig.getName()) == null)
					project.addDatastore(sdsDBConfig);
			}
		}

		if (IOBuilder.instance().getProtocols().contains(WzProtocol.instance()) && withWz_) {
			final WzDBConfig wzDBConfig = (WzDBConfig) WzProtocol.instance().createDataStore(project);
			final List<GctSite> gctSiteList = GctSitesManager.getUserInstance().getGctSiteList();
			if (gctSiteList != null && gctSiteList.size() > 0) {
				wzDBConfig.setSite(gctSiteList.get(0).getSite());
				if (project.getDatastore(wzDBConfig.getName()) == null)
					project.addDatastore(wzDBConfig);
			}
		}

		if (IOBuilder.instance().getProtocols().contains(DdamProtocol.instance()) && withDdam_) {
			final DdamDBConfig ddamDBConfig = (DdamDBConfig) DdamProtocol.instance().createDataStore(project);
			final List<GctSite> gctSiteList = GctSitesManager.getUserInstance().getGctSiteList();
			if (gctSiteList != null && gctSiteList.size() > 0) {
				ddamDBConfig.setProperty("Site", gctSiteList.get(0).getSite());
				if (project.getDatastore(ddamDBConfig.getName()) == null)
					project.addDatastore(ddamDBConfig);
			}
		}

		//Add the home directory
		final FileDBConfig homeDS = new FileDBConfig();
		homeDS.setLocation(System.getProperty("user.home"));
		if (project.getDatastore(homeDS.getName()) == null)
			project.addDatastore(homeDS);

		//remove impossible datastore
		final int n = project.getDatastoreCount();
		// Iterates from the last index down, so a deletion does not shift the entries still to be
		// checked. A datastore whose getDataBase throws IOException is logged and removed instead
		// of failing the scan. Example: with 4 datastores and index 2 failing, i runs 3, 2
		// (deleted), 1, 0.
		for (int i = n - 1; i >= 0; i--) {
			try {
				project.getDataBase(i);
			} catch (final IOException ex) {
				LOGGER.error("Cannot add the datastore.", ex);
				project.deleteDatastore(project.getDatastore(i));
			}
		}
	}

	public static List<String> getSurveysInProject(final String projectHomePath) {
		final File projectHome = new File(projectHomePath);
		// Only direct subdirectories are considered. listFiles returns null when the home cannot
		// be read, and that case yields an empty list.
		final File[] subDirArray = projectHome.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return (pathname.isDirectory());
			}
		});

		final FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(final File pathname) {
				// Matches only a regular file named exactly ".gvtProject".
				return (pathname.getName().equals(".gvtProject") && pathname.isFile());
			}
		};
		final List<String> surveyPathList = new ArrayList<>();
		if (subDirArray == null) {
			LOGGER.info("Ignoring unreadable directory: " + projectHome);
			return surveyPathList;
		}
		for (final File subDir : subDirArray) {
			final File[] gvtprojectArray = subDir.listFiles(filter);
			if (gvtprojectArray == null) {
				LOGGER.info("Ignoring unreadable directory: " + subDir);
			} else if (gvtprojectArray.length == 1) {
				surveyPathList.add(subDir.getAbsolutePath());
				LOGGER.info("SurveyPath : " + subDir);
			}
		}
		return surveyPathList;
	}
}
