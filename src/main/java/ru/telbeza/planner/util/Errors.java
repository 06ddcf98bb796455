/*
 * Maps integer result codes to fixed English messages. Codes are grouped by range: 0 to 2 are
 * general outcomes, the 1000s concern projects, the 2000s the database and the 3000s the server.
 * Each code constant sits next to its private message, and getMessage is the only way to turn a
 * code into text.
 */
package ru.telbeza.planner.util;

public class Errors {

	/**
	 * Callers pass these codes around and resolve them to text with getMessage.
	 */
	public static final int SUCCESS = 0;
	private static final String MSG_SUCCESS = "Successfull operation";
	public static final int FAILURE = 1;
	private static final String MSG_FAILURE = "Operation failed";
	public static final int ERR_UNKNOWN = 2;
	private static final String MSG_UNKNOWN = "Unknown error";
	public static final int ERR_PROJECT_NAME_MISSING = 1001;
	private static final String MSG_PROJECT_NAME_MISSING = "Project name missing";
	public static final int ERR_PROJECT_EXISTING = 1002;
	private static final String MSG_PROJECT_EXISTING = "Already existing project";

	public static final int ERR_ORA_FAILURE = 2001;
	private static final String MSG_ORA_FAILURE = "Database operation failed";
	public static final int ERR_ORA_CONNECTION = 2002;
	private static final String MSG_ORA_CONNECTION = "Database connection failed";
	public static final int ERR_ORA_DISCONNECTION = 2003;
	private static final String MSG_ORA_DISCONNECTION = "Database disconnection failed";
	public static final int ERR_ORA_COMMIT = 2004;
	private static final String MSG_ORA_COMMIT = "Database commit failed";
	public static final int ERR_ORA_ROLLBACK = 2005;
	private static final String MSG_ORA_ROLLBACK = "Database rollback failed";
	public static final int ERR_ORA_CREATE_USER = 2006;
	private static final String MSG_ORA_CREATE_USER = "Error while creating Database user";
	public static final int ERR_ORA_CREATE_USER_SCHEMA = 2007;
	private static final String MSG_ORA_CREATE_USER_SCHEMA = "Error while creating Database user schema";
	public static final int ERR_ORA_UPDATE_SEQ_NO_CACHE = 2008;
	private static final String MSG_ORA_UPDATE_SEQ_NO_CACHE = "Error while updating the sequences to NOCACHE";

	public static final int ERR_SERVER_NOT_STARTED = 3001;
	private static final String MSG_SERVER_NOT_STARTED = "Server not started";

	/**
	 * Looks up the message for a code and never returns null: getMessage(2002) gives "Database
	 * connection failed", while an unlisted code such as 42 gives "Unknown error".
	 */
	public static String getMessage(int number) {
		String message = null;
		switch (number) {
		case SUCCESS:
			message = MSG_SUCCESS;
			break;
		case FAILURE:
			message = MSG_FAILURE;
			break;
		case ERR_UNKNOWN:
			message = MSG_UNKNOWN;
			break;
		case ERR_PROJECT_NAME_MISSING:
			message = MSG_PROJECT_NAME_MISSING;
			break;
		case ERR_PROJECT_EXISTING:
			message = MSG_PROJECT_EXISTING;
			break;
		case ERR_ORA_FAILURE:
			message = MSG_ORA_FAILURE;
			break;
		case ERR_ORA_CONNECTION:
			message = MSG_ORA_CONNECTION;
			break;
		case ERR_ORA_DISCONNECTION:
			message = MSG_ORA_DISCONNECTION;
			break;
		case ERR_ORA_COMMIT:
			message = MSG_ORA_COMMIT;
			break;
		case ERR_ORA_ROLLBACK:
			message = MSG_ORA_ROLLBACK;
			break;
		case ERR_ORA_CREATE_USER:
			message = MSG_ORA_CREATE_USER;
			break;
		case ERR_ORA_CREATE_USER_SCHEMA:
			message = MSG_ORA_CREATE_USER_SCHEMA;
			break;
		case ERR_SERVER_NOT_STARTED:
			message = MSG_SERVER_NOT_STARTED;
			break;
		// Any code without its own case falls back to the unknown-error message.
		default:
			message = MSG_UNKNOWN;
			break;
		}
		return message;
	}

}
