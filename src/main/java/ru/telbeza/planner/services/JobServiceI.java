/*
 * Declares the job service contract on top of ServiceI, with string constants naming job message
 * types and submission states.
 */
package ru.telbeza.planner.services;

import ru.telbeza.core.communication.clientapi.ServiceI;

public interface JobServiceI extends ServiceI {

	public final static String JOB_MESSAGE_TYPE_MESSAGE = "message";
	public final static String JOB_MESSAGE_TYPE_BUILD_ERROR = "ErrorBuild";
	public final static String JOB_MESSAGE_TYPE_ERROR = "ErrorJob";

	public final static String JOB_MESSAGE_DEFERRED = "deffered";
	public final static String JOB_MESSAGE_CONTINUE = "continue";
	public final static String JOB_MESSAGE_END_OF_SUBMISSION = "end";
}
