package ru.telbeza.planner.component.project;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDModel;
import ru.telbeza.planner.data.Project;

/**
 * Model class for ProjectDescriptionView.
 * 
 *
 */

public class ProjectDescriptionModel extends GDModel implements SubscriberI {

	private ProjectDescriptionData _description;
	
	/**
	 * Public and not final, so any code can change the authorization type that every model
	 * returns.
	 */
	public static String DEFAULT_AUTHORISATION_TYPE = "group";
	
	/******************
	 * CONSTRUCTORS
	 ******************/
	public ProjectDescriptionModel(GDContext ctx) {
		super(ctx);
		// init must run before loadData, because loadData uses _description.
		init();
		loadData();
	}
	
	/****************************
	 * PRIVATE METHOD(S)
	 ****************************/
	
	/**
	 * Initialize this model.
	 */
	private void init() {
		_description = new ProjectDescriptionData(getContext());
	}
	
	/**
	 * Load data through ProjectDescriptionData.
	 */
	private void loadData() {
		_description.load();
	}
	
	
	/****************************
	 * PUBLIC METHOD(S)
	 ****************************/
	
	/**
	* Method that returns authorization 
	* type of the project.
	*
	* @return String.
	*/
	public String getAuthorizationType() {
	
		return DEFAULT_AUTHORISATION_TYPE;
	
	}
	
	/**
	* Method that returns authorization 
	* condition of the project.
	*
	* @return String.
	*/
	public String getAuthorizationCondition() {
	

		// This returns null if no project matched the current context, because getProjectDescription()
		// then returns null.
		Project project = getProjectDescription();
		return (project != null) ? project.getAuthGroup() : null;
		
	
	}
	
	/**
	 * @return Project.
	 */
	public Project getProjectDescription() {
		
		return (_description != null) 
			? _description.getProjectDescription() : null;
		
	}

	/**
	 * This is true only when a project is loaded and its type equals "Template"; any missing piece
	 * gives false.
	 */
	public boolean isTemplate() {
		return (_description != null && _description.getProjectDescription() != null &&
			_description.getProjectDescription().getType() != null) 
			? _description.getProjectDescription().getType().equals(
					_description.getProjectTypes()[0]) 
				: false;
	}

	public void receive(Message message) {
		
	}
	
	
}
