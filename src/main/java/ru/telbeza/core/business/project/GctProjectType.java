/*
 * Defines the GCT project type: which datastore protocols a GCT project may use, how its
 * properties are shown and edited, and how a project is checked before use. A static block fills
 * the shared protocol list, registers the Gem bean factory and loads the user's sites once, when
 * the class initialises. Project lists come from JobManager through getUserProjects, which caches
 * one list for one user name for five minutes. The name lists, the "Name" choice list and the
 * "Name" edit handler all read that cache. Editing "Name" resolves the project's directory,
 * description, workspace name and datastores, and editing "Type" clears them.
 */
package ru.telbeza.core.business.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.business.io.protocols.ddam.DdamProtocol;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemStudyGBeanFactory;
import ru.telbeza.core.business.io.protocols.libris.LibrisProtocol;
import ru.telbeza.core.business.io.protocols.sds.SdsProtocol;
import ru.telbeza.core.business.io.protocols.wz.WzProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;
import ru.telbeza.toolkit.gct.jobmanager.JobManager.GvtProjectInfo;
import ru.telbeza.utils.Translator;

/**
 * Realisation of <tt>ProjectType</tt> for GCT Projects.
 * It describes how to modify its properties,
 * how to configure database connections,
 * and project specific availabilities.
 */
public class GctProjectType extends ProjectType {
    private static final Logger LOGGER = Logger.getLogger(GctProjectType.class);
    /** Name of this project type */
    public static final String NAME = "GCT";       //$NON-NLS-1$

    /** List of protocols available for Gct Projects */
    protected static List<IOProtocol> AVAILABLE_PROTO = new ArrayList<IOProtocol>();
    static {
        // The order of these additions is the order in which getAvailableProtocols offers
        // protocols; the list is protected so PvrProjectType can filter the same set.
        AVAILABLE_PROTO.add(FileProtocol.instance());
        AVAILABLE_PROTO.add(XpsProtocol.instance());
        AVAILABLE_PROTO.add(LibrisProtocol.instance());
        AVAILABLE_PROTO.add(GemProtocol.instance());
        AVAILABLE_PROTO.add(SdsProtocol.instance());
        AVAILABLE_PROTO.add(WzProtocol.instance());
        AVAILABLE_PROTO.add(DdamProtocol.instance());

        // Runs once per class load, not per instance, so registration and the site load happen
        // when the type is first touched.
        GemStudyGBeanFactory.register();
        Status status = GctSitesManager.getUserInstance().load();
        // A failed site load is only logged; class initialisation still completes and the type
        // remains usable.
        if (status.hasFailed()) {
            LOGGER.error("Failed to load sites: " + status.getShortMsg());
        }
    }

    @Override
    public String toString() {
        return NAME;
    }

    /*
     * Below is usefull data for caching the GCT projects
     * available for the user
     */
    private List<GvtProjectInfo> cache_MyGctProjects_ = null;
    /**
     * The first fetch is forced by the cached list still being null, not by this initial time.
     */
    private long cache_LastTime_ = Long.MIN_VALUE;
    /**
     * User the cached list belongs to; null stands for the all-users query made by
     * getAllProjectNames.
     */
    private String cache_UserName_ = null;
    
    /**
     * Returns the cached list when it was fetched for the same user less than five minutes ago,
     * otherwise asks JobManager and restarts the window. Example: fetched at t=0 for one user, a
     * call at 299999 ms reuses it, while a call at 300000 ms or for another user refetches. The
     * cached list itself is returned, so callers that sort it reorder the cache.
     */
    private List<GvtProjectInfo> getUserProjects(String userName) {
        long now = System.currentTimeMillis();
        final long cacheValidityPeriod = 5 * 60 * 1000; // 5 mins
        // A null-safe comparison, so the null (all users) query is cached and matched like a named
        // user.
        boolean sameUser = userName == null ? cache_UserName_ == null : userName.equals(cache_UserName_);
        if (cache_MyGctProjects_ != null && sameUser)
            if (now - cache_LastTime_ < cacheValidityPeriod)
                return cache_MyGctProjects_; // use this up to 5 mins

        try {
            cache_MyGctProjects_ = JobManager.getUserProjects(userName);
            // The three fields change only after a successful fetch, so a failure leaves the
            // previous cache untouched.
            cache_UserName_ = userName;
            cache_LastTime_ = now;
            return cache_MyGctProjects_;
        }
        catch (IOException ioException) {
            LOGGER.error("Could not get your projects list from the JobManager", ioException); //$NON-NLS-1$
            // The empty list on failure is not cached, so the next call tries JobManager again.
            return new ArrayList<GvtProjectInfo>(0);
        }
    }

    /**
     * Projects of the current OS user, in GvtProjectInfo's natural order, as display strings.
     */
    public List<String> getUserProjectNames() {
        String user = System.getProperty("user.name");
        List<GvtProjectInfo> projects = getUserProjects(user);
        Collections.sort(projects);
        return buildProjectNameList(projects);
    }

    /**
     * Shares the single cache slot with per-user calls, so alternating this with
     * getUserProjectNames refetches every time.
     */
    public List<String> getAllProjectNames() {
        List<GvtProjectInfo> projects = getUserProjects(null);
        Collections.sort(projects);
        return buildProjectNameList(projects);
    }

    /**
     * Keeps the input order and uses each project's toString as its name.
     */
    private List<String> buildProjectNameList(List<GvtProjectInfo> projects) {
        List<String> projectsName = new ArrayList<String>(projects.size());
        for (GvtProjectInfo info : projects)
            projectsName.add(info.toString());
        return projectsName;
    }

    /**
     * "Name" gets a single-choice list of the current user's projects, "Planner Project Name" gets
     * type NONE, and every other property is a free string.
     */
    @Override
    public PropertyType getPropertyType(String propertyName) {
        if (!propertyName.equals("Name"))
            return propertyName.equals("Planner Project Name") ? PropertyTypes.NONE : PropertyTypes.STRING;
        List<GvtProjectInfo> projects = getUserProjects(System.getProperty("user.name"));

        // Build the possible values
        Collections.sort(projects); // sorting alphabetically the projects
        List<String> projectsName = new ArrayList<String>(projects.size());
        Map<String, String> nameDescMap = new HashMap<String, String>();
        for (GvtProjectInfo info : projects) {
            projectsName.add(info.toString());
            // Keyed by id while the choices use toString; the formatter finds a description only
            // when a choice's text equals its id.
            nameDescMap.put(info.id, info.desc);
        }

        // Build the project possible values formatter
        final Map<String, String> mapNameDesc = nameDescMap;
        ValueFormatter<String> valueForm = new ValueFormatter<String>() {
            public ImageIcon getDisplayableImage(final String value) { return null; }

            public String getDisplayableText(final String value) {
                String desc = mapNameDesc.get(value);
                // Example: value "P1" with description "Survey" shows "P1 : Survey"; a missing or
                // empty description shows just "P1".
                return (desc != null && desc.length() > 0) ? value+" : "+desc : value;
            }
        };

        return PropertyTypes.createMonoselectionPropertyType(projectsName, valueForm, false);
    }

    /**
     * Only "Working Directory" and "Description" are read-only; every other name, including
     * unknown ones, is editable.
     */
    @Override
    public boolean isPropertyModifiable(String propertyName) {
        if (propertyName.equals("Working Directory"))
            return false;
        return !propertyName.equals("Description");
    }

    /**
     * Changing "Type" resets name, home path and datastores. Changing "Name" to a non-empty value
     * sets the home path from JobManager's directory, the description from the matching project,
     * the workspace name from the directory's last path element, then rescans the datastores.
     */
    @Override
    public Status propertyEdited(Project project, EditionInfo editionInfo) {
        String propertyName = editionInfo.getPropertyName();
        if (propertyName.equals("Type")) {
            project.setProjectName("");
            project.setProjectHomePath("");
            project.deleteAllDatastoreFromProject();
        }
        else if (propertyName.equals("Name")) {
            String proj = project.getProjectName();
            // A null or empty name is not an error; success is returned and the project is left as
            // it is.
            if (proj != null && proj.length() > 0) {
                try {
                    File projDir = JobManager.getProjDir(proj);
                    project.setProjectHomePath(projDir.getAbsolutePath());
                    // If the id is not among the current user's projects, the description keeps
                    // its previous value.
                    for (GvtProjectInfo info : getUserProjects(System.getProperty("user.name")))
                        if (info.id.equals(proj)) {
                            project.setProjectDescription(info.desc);
                            break;
                        }
                    
                    project.setWorkSpaceName(projDir.getName());
                    // Scanning comes after the home path and workspace name have been set on the
                    // project.
                    GctProjectBuilder.scanGvtProject(project);
                } catch (IOException ioException) {
                    // Each failure branch logs, clears what it set and returns a translated status
                    // that names the project.
                    LOGGER.error("Cannot get the project home directory : " + proj, ioException);
                    project.setProjectHomePath("");
                    project.deleteAllDatastoreFromProject();
                    Status status = Status.fromException(ioException);
                    status.setShortMsg(Translator.translate("CANNOT_GET_THE_PROJECT_HOME_DIRECTORY") + " : " + proj);
                    return status;
                } catch (GVTProjectException gvtException) {
                    LOGGER.error("Cannot get the datastores for this project : " + proj, gvtException);
                    // A datastore scan failure keeps the resolved home path; only the datastores
                    // are cleared.
                    project.deleteAllDatastoreFromProject();
                    Status status = Status.fromException(gvtException);
                    status.setShortMsg(Translator.translate("CANNOT_GET_THE_DATASTORES_FOR_THIS_PROJECT") + " : " + proj);
                    return status;
                } catch (Exception exception) {
                    // Any other exception is handled like an I/O failure: home path and datastores
                    // are both cleared.
                    LOGGER.error("Cannot get information for project " + proj, exception);
                    project.setProjectHomePath("");
                    project.deleteAllDatastoreFromProject();
                    Status status = Status.fromException(exception);
                    status.setShortMsg(Translator.translate("CANNOT_GET_INFORMATION_FOR_PROJECT") + " " + proj);
                    return  status;
                }
            }
        }
        return Status.fromSuccess();
    }

    @Override
    protected Status checkValidity(Project project) {
    	// Requires at least one datastore, then at most one Xps and one Libris datastore, matched
    	// case-insensitively by protocol name; other protocols may repeat. Example: File, Xps, Xps
    	// gives xpsCount 2 and fails.
    	if (project.getDatastoreCount() <= 0)
    		return Status.fromErrorType("THE_DATASTORE_LIST_IS_EMPTY_COULD_U_ENTER_AT_LEAST_ONE_DATASTORE", ProjectManager.EMPTY_NAME_ERROR);
    			
        List<DBConfig> datastoreList = project.getDatastoreList();
        int xpsCount = 0, librisCount = 0;
        for (DBConfig dbConfig : datastoreList) {
            String protoName = dbConfig.getProtocol().getName();
            if (protoName.equalsIgnoreCase("Xps"))
                ++xpsCount;
            else if (protoName.equalsIgnoreCase("Libris"))
                ++librisCount;
        }

        return (xpsCount <= 1 && librisCount <= 1) 
               ? Status.fromSuccess() 
               : Status.fromError("THE_DATASTORE_LIST_IS_NOT_COMPATIBLE_WITH_THIS_PROJECT_TYPE_CAN_CONTAIN_ONLY_ONE_FILE_DATASTORE_ONE_XPS_DATASTORE");
    }

    /**
     * Starts from the protocols of AVAILABLE_PROTO that IOBuilder has registered, then drops each
     * one a datastore already uses, except Gem, File, Sds and Wz, which may be added again.
     * Example: with Xps and File datastores, Xps is no longer offered while File still is.
     */
    @Override
    public List<IOProtocol> getAvailableProtocols(List<DBConfig> dbConfigList) {
        List<IOProtocol> list = new ArrayList<IOProtocol>(AVAILABLE_PROTO);
        Collection protoColl = IOBuilder.instance().getProtocols();
        Iterator<IOProtocol> it = list.iterator();
        //while there are available protocols
        while (it.hasNext()) {
            //select an available protocol
            IOProtocol proto = it.next();
            //if the protocol is not registered
            if (!protoColl.contains(proto)) {
                //then it is unselectable
                it.remove();
            }
        }

        if (list.size() > 0) {
            for (DBConfig dbConfig : dbConfigList) {
                IOProtocol proto = dbConfig.getProtocol();
                if (proto.equals(GemProtocol.instance())
                    || proto.equals(FileProtocol.instance())
                    || proto.equals(SdsProtocol.instance())
                    || proto.equals(WzProtocol.instance()))
                    continue;

                // A protocol not in the list, or one already removed for an earlier datastore,
                // gives -1 and is skipped.
                int index = list.indexOf(proto);
                if (index >= 0)
                    list.remove(index);
            }
        } 
        return list;
    }

    /**
     * Unbounded when any GCT protocol is registered with IOBuilder and 0 when none is;
     * per-protocol limits come from getAvailableProtocols and checkValidity.
     */
    @Override
    public int getMaximumDBConfigCount() {
        List<IOProtocol> list = new ArrayList<IOProtocol>(AVAILABLE_PROTO);
        Collection protoColl = IOBuilder.instance().getProtocols();
        Iterator<IOProtocol> it = list.iterator();
        //While there are available protocols
        while (it.hasNext()) {
            //Select an available protocol
            IOProtocol protocol = it.next();
            //If the protocol is not registered
            if (!protoColl.contains(protocol)) {
                //Then it is unselectable.
                it.remove();
            }
        }
        return (list.size() > 0) ? Integer.MAX_VALUE : 0;
    }

    @Override
    public List<String> getSurveyPathList(String projectHome) {
        // Survey paths are looked up by GctProjectBuilder under the given project home.
        return GctProjectBuilder.getSurveysInProject(projectHome);
    }
}
