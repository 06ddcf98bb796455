package ru.telbeza.planner.component.main;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.services.GenMessagingHandler;

/**
 * Messaging handler of the planner client: subscribes the session to the inserts, updates and
 * deletes of the project's jobs and to the job messages of the user in the project.
 */
public class PlannerMessagingHandler extends GenMessagingHandler {

	public PlannerMessagingHandler(GDContext ctx) {
		super(ctx);
	}

	/**
	 * User and project come from the context, so they are set there before the session opens.
	 */
	@Override
	public void subscribe(String sessionid) {
		MessagingServiceI messaging = (MessagingServiceI) getContext().getInput(ServiceManager.class).get("MESSAGING");

		Map<String, Object> parameters = new HashMap<String, Object>();
		// The same datatype and project filter serves inserts, updates and deletes.
		parameters.put("datatype", Job.class.getName());
		parameters.put("project", getProject());
		messaging.subscribe("INSERT_DATA", sessionid, parameters);
		messaging.subscribe("UPDATE_DATA", sessionid, parameters);
		messaging.subscribe("DELETE_DATA", sessionid, parameters);

		// JOB_MESSAGE gets a new map that filters by user and project, not by datatype.
		parameters = new HashMap<String, Object>();
		parameters.put("user", getContext().getUser());
		parameters.put("project", getProject());
		messaging.subscribe("JOB_MESSAGE", sessionid, parameters);
	}
}
