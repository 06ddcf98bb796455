/*
 * Finds the Project record whose project value equals the context's current project and keeps it
 * for the getters. load() gives a found record without a type the second entry of project_types,
 * so isTemplate in ProjectDescriptionModel, which compares with the first entry, treats it as a
 * normal project. The insert, update, delete, lock and unlock overrides do nothing and report
 * success.
 */
package ru.telbeza.planner.component.project;

import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GenDataModel;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.component.common.UnitConstants;
import ru.telbeza.planner.data.Project;

/**
 * Project description Model to load project name,
 * authorization etc.
 */
public class ProjectDescriptionData 
	extends GenDataModel
	implements GeoConstants, UnitConstants {
	
	private Project _project = null;
	
	/**
	 * Index 0 marks templates and index 1 is the default type for records with a null or empty
	 * type.
	 */
	private	String[] project_types = { 
	    "Template",
	    "Project"
	};
	
	public ProjectDescriptionData(GDContext ctx) {
	    super(ctx);
	}
	
	/**
	 * Loads project data from DataService
	 */
	public boolean load() {
	    
	    Project p = loadProjectData();
	    if (p != null &&
	    		(p.getType() == null ||
	    			p.getType().length() == 0)) {
	       
	    	p.setType(project_types[1]);
	    }
	    
	    // False means no record matched the context project, and getProjectDescription() then
	    // returns null.
	    return (p != null);
	    
	}
	
	
	public Project getProjectDescription() {
		return _project;
	}
	
	public String[] getProjectTypes() {
		return project_types;
	}
	
	private Project loadProjectData() {	
		// A null result is not kept, so until a match is found every call asks the data service
		// again for all Project records.
		if (_project == null) {
			DataServiceI dataservice = (DataServiceI)getContext().getInput(ServiceManager.class).get(
							"DATA");
			List list = dataservice.load(Project.class);
			Iterator iterator = list.iterator();
			Project project;
			while (iterator.hasNext()) {
				project = (Project) iterator.next();
				// The first matching record wins and the loop stops there; later records with the
				// same project are never seen.
				if (project.getProject().equals(getContext().getProject())) {
					_project = project;
					break;
				}
			}
		}
		return _project;		
	}
	
	/* (non-Javadoc)
	 * @see ru.telbeza.planner.component.common.GenDataModel#delete(java.util.List)
	 */
	public boolean delete(List data) {
		return true;
	}


	/* (non-Javadoc)
	 * @see ru.telbeza.planner.component.common.GenDataModel#insert(java.util.List)
	 */
	public boolean insert(List data) {
		return true;
	}	
		
	/* (non-Javadoc)
	 * @see ru.telbeza.planner.component.common.GenDataModel#lock(java.util.List, java.lang.String)
	 */
	public boolean lock(List data, String locktype) {
		return true;
	}


	/* (non-Javadoc)
	 * @see ru.telbeza.planner.component.common.GenDataModel#unlock(java.util.List)
	 */
	public boolean unlock(List data) {
		return true;
	}


	/* (non-Javadoc)
	 * @see ru.telbeza.planner.component.common.GenDataModel#update(java.util.List)
	 */
	public boolean update(List data) {

		return true;
	}	
		
}
