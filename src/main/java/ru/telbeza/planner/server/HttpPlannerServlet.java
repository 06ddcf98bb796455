/*
 * Serves plain-text answers chosen by the ACTION parameter, with one TextService subclass per
 * action registered in init. Each service builds a single "key:value" string. TextService sets the
 * content type and turns any exception into an "error:" reply, so the client always gets text
 * back. Project lookups go through getPathJobMgrName, which reads the "jobmgrname&path" value from
 * the PROJECTS table, and the services split that value at its first '&'.
 */
package ru.telbeza.planner.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.communication.container.HTTPServlet;
import ru.telbeza.core.communication.http.HTTPDocument;
import ru.telbeza.core.communication.http.HTTPParameter;
import ru.telbeza.core.communication.http.HttpService;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.database.Projects;
import ru.telbeza.planner.util.GeoUtils;

/**
 * Текстовый HTTP-сервлет сервера планировщика: ?ACTION=SERVER-STATUS|PROJECT-LIST|PROJECT-INFO|REGISTERS.
 * Ответы разбирает services/ClientHelper: "projects:a,b", "jobmgr:X;path:/p;", "registers:#12|R12,...".
 */
public class HttpPlannerServlet extends HTTPServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(HttpPlannerServlet.class);
	/**
	 * Matches a register reference such as "#12#". At least one digit is required, so "##" is not
	 * matched.
	 */
	private static final Pattern REGISTER = Pattern.compile("#\\d+#");

	@Override
	public void init() {
		registerService("SERVER-STATUS", new ServerStatus());
		registerService("PROJECT-LIST", new ProjectList());
		registerService("PROJECT-INFO", new ProjectInfo());
		registerService("REGISTERS", new Registers());
	}

	/** "jobmgrname&path" проекта, "" если проекта нет. */
	static String getPathJobMgrName(String project) throws SQLException {
		// A null here means the lookup failed. It is turned into an SQLException so that the
		// calling TextService reports it as an "error:" reply.
		String value = PlannerServer.readPathJobMgrName(project);
		if (value == null) {
			throw new SQLException("Cannot read project " + project);
		}
		return value;
	}

	private static abstract class TextService extends HttpService {
		@Override
		public void process(HTTPParameter params, HTTPDocument result) {
			result.setContentType("text/plain");
			try {
				result.setContent(reply(params));
			} catch (Exception e) {
				LOG.error("Request failed: " + params.getParameter("ACTION"), e);
				result.setContent("error:" + e.getMessage());
			}
		}

		abstract String reply(HTTPParameter params) throws Exception;
	}

	private static class ServerStatus extends TextService {
		@Override
		String reply(HTTPParameter params) {
			// Reports only whether the main database connection is usable, as "status:OK" or
			// "status:DATABASE-ERROR".
			return "status:" + (DatabaseConnectionManager.instance().isMainConnectionValid() ? "OK" : "DATABASE-ERROR");
		}
	}

	private static class ProjectList extends TextService {
		@Override
		String reply(HTTPParameter params) throws SQLException {
			String jobmgr = params.getParameter("jobmgr");
			List<String> projects;
			Connection conn = DatabaseConnectionManager.instance().getMainConnection();
			try {
				projects = Projects.getExistingProjects(conn, Projects.getPartition());
			} finally {
				// The connection is closed before the optional filtering. That filtering opens its
				// own connection for each project through getPathJobMgrName.
				conn.close();
			}
			if (jobmgr != null) {
				List<String> kept = new ArrayList<String>();
				for (String project : projects) {
					// The trailing '&' keeps prefixes apart: with jobmgr "X", "X&/p" is kept but
					// "XY&/p" is not. Each project checked costs one more database read.
					if (getPathJobMgrName(project).startsWith(jobmgr + "&")) {
						kept.add(project);
					}
				}
				projects = kept;
			}
			// An empty project list gives "projects:".
			return "projects:" + StringUtils.join(projects, ',');
		}
	}

	private static class ProjectInfo extends TextService {
		@Override
		String reply(HTTPParameter params) throws SQLException {
			String project = params.getParameter("project");
			// A missing project parameter gives "", which has no '&' and so falls into the
			// "unknown project:null" reply.
			String value = project == null ? "" : getPathJobMgrName(project);
			int sep = value.indexOf('&');
			if (sep < 0) {
				return "unknown project:" + project;
			}
			// Example: "X&/data/p" gives "jobmgr:X;path:/data/p;".
			return "jobmgr:" + value.substring(0, sep) + ";path:" + value.substring(sep + 1) + ";";
		}
	}

	/**
	 * Регистры (#N#), на которые ссылается файл задания JOB_PATH; относительный путь берётся от
	 * каталога проекта PROJECT_NAME.
	 */
	private static class Registers extends TextService {
		@Override
		String reply(HTTPParameter params) throws SQLException, IOException {
			String project = params.getParameter("PROJECT_NAME");
			File job = new File(params.getParameter("JOB_PATH"));
			// An absolute JOB_PATH is used as given. A relative one is resolved against the
			// project directory, which is the part after the first '&'.
			if (!job.isAbsolute() && project != null) {
				String value = getPathJobMgrName(project);
				job = new File(value.substring(value.indexOf('&') + 1), job.getPath());
			}
			// LinkedHashSet keeps the order in which registers are first seen and drops repeated
			// references.
			Set<String> numbers = new LinkedHashSet<String>();
			// ISO-8859-1 maps every byte to one char, so any file content decodes without error.
			Matcher m = REGISTER.matcher(new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1));
			while (m.find()) {
				numbers.add(m.group());
			}
			List<String> registers = new ArrayList<String>();
			for (String register : numbers) {
				// Drops the closing '#': "#12#" becomes "#12", then "|", then the name returned
				// for "#12#".
				registers.add(register.substring(0, register.length() - 1) + "|" + GeoUtils.getRegisterName(register));
			}
			return "registers:" + StringUtils.join(registers, ',');
		}
	}
}
