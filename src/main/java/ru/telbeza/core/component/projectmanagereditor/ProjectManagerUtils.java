/*
 * Static helpers that apply project deletions and additions to a ProjectManager and persist them
 * with dump(), which is called only when the manager is not in shared mode.
 */
package ru.telbeza.core.component.projectmanagereditor;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;

public class ProjectManagerUtils
{
    private static Logger LOGGER = Logger.getLogger(ProjectManagerUtils.class);

    
    /**
     * Deletes by project ID in array order and returns false at the first ID the manager does not
     * find, skipping the save while earlier deletions remain. An empty array deletes nothing and
     * still saves outside shared mode.
     */
    public static boolean deleteProjectsAndSaveConfiguration(ProjectManager projectMgr,
        Object[] projectsToDelete)
    {
        for (Object o : projectsToDelete) {
            Project p = (Project) o;

            // delete the project from the projectMgr
            boolean deleted = projectMgr.deleteProject(p.getProjectID());

            if (!deleted) {
                LOGGER.error("Cannot find the project from the projectID '" + p.getProjectID()
                    + "' => projects not deleted");
                return false;
            }
            
        }

        if (!projectMgr.isSharedMode()) {
            // save the configuration
            projectMgr.dump();
        }

        return true;
    }

    
    /**
     * In shared mode the project is marked shared and a success status is returned without saving;
     * otherwise the result is dump()'s status.
     */
    public static Status addProjectAndSaveConfiguration(ProjectManager projectMgr, Project p)
    {
        // set the shared mode
        if (projectMgr.isSharedMode())
            p.setProjectAsShared();

        // add it to the list
        projectMgr.addProject(p, true);

        return (!projectMgr.isSharedMode()) ? projectMgr.dump() : Status.fromSuccess();

    }

}
