/*
 * Starts the planner server in a fixed order. It reads the configuration, prepares the database,
 * registers every SOAP action with the ServiceManager, starts the background timers and finally
 * opens the Jetty context with the SOAP and HTTP servlets. Storage, partition and data model are
 * set up before the PROJECTS table check. Services are registered before the port opens, so early
 * requests find them. It also provides readPathJobMgrName, the PROJECTS lookup used by the
 * servlets and JobSequenceService.
 */
package ru.telbeza.planner.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.commonservice.session.SessionService;
import ru.telbeza.core.communication.container.Service;
import ru.telbeza.core.communication.container.ServiceManager;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.database.DatabaseStorage;
import ru.telbeza.planner.database.PlannerDataModel;
import ru.telbeza.planner.database.Projects;
import ru.telbeza.planner.services.GDServiceI;
import ru.telbeza.planner.util.ConfigReader;
import ru.telbeza.planner.util.Configuration;
import ru.telbeza.planner.util.ServerObject;
import ru.telbeza.planner.util.SubmitCommandUtils;

/**
 * Запуск сервера планировщика (plannerserver): читает $PLANNER_HOME/server/conf/server.conf,
 * подключает базу данных, регистрирует SOAP-сервисы и поднимает сервлеты
 * /plannerserver/servlet/GeoSoapServlet и /plannerserver/servlet/HttpPlannerServlet.
 */
public class PlannerServer {

	private static final Logger LOG = Logger.getLogger(PlannerServer.class);

	/** Схема главной базы на PostgreSQL (таблица PROJECTS), которую код не создаёт сам. */
	static final String PG_MAIN_SCHEMA = "/ru/telbeza/planner/server/projects-postgresql.sql";

	/**
	 * Set by start and null before it, so getStorage callers such as the job-state timer rely on
	 * start having run.
	 */
	private static DatabaseStorage _storage;

	public static void main(String[] args) throws Exception {
		// join blocks the main thread until the server stops. The timer thread is a daemon and
		// would not keep the process alive on its own.
		start().join();
	}

	public static DatabaseStorage getStorage() {
		return _storage;
	}

	/**
	 * Запускает сервер и возвращает его после открытия порта.
	 */
	public static Server start() throws Exception {
		ConfigReader reader = new ConfigReader();
		reader.read();
		ServerObject conf = reader.getServObjByName("Planner");
		// An explicit system property takes precedence. Otherwise scripts are looked up under
		// PLANNER_HOME/server.
		if (System.getProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP) == null) {
			// каталог binext/ со скриптами rreq и launch_command
			System.setProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP,
					System.getProperty("PLANNER_HOME") + File.separator + "server");
		}

		_storage = new DatabaseStorage(conf.getConfiguration());
		Projects.setPartition(conf.getProjectsPartition());
		PlannerDataModel.initDataModel();
		// The server creates the table itself only on PostgreSQL. Other databases must already
		// have it.
		if (DatabaseConnectionManager.instance().isPgConnection()) {
			createPgMainSchema();
		}
		Projects.checkProjectsTableStructure();
		registerServices();
		startTimers(reader, conf.getConfiguration());

		Server server = new Server(new java.net.InetSocketAddress(conf.getServerHost_(),
				Integer.parseInt(conf.getServerPort_())));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// With the context "plannerserver", the servlets are served under /plannerserver/servlet/.
		context.setContextPath("/" + conf.getServerContext());
		context.addServlet(GeoSoapServlet.class, "/servlet/GeoSoapServlet");
		context.addServlet(HttpPlannerServlet.class, "/servlet/HttpPlannerServlet");
		server.setHandler(context);
		// start returns once the connector is listening, so a caller can use the port right away.
		server.start();
		LOG.info("Planner server started on " + conf.getServerHost_() + ":" + conf.getServerPort_());
		return server;
	}

	/**
	 * "jobmgrname&path" проекта из таблицы PROJECTS: "" если проекта нет, null если чтение не
	 * удалось.
	 */
	static String readPathJobMgrName(String project) throws SQLException {
		// Each lookup takes its own main connection and closes it afterwards.
		Connection conn = DatabaseConnectionManager.instance().getMainConnection();
		if (conn == null) {
			throw new SQLException("Cannot obtain database connection");
		}
		try {
			return Projects.getPathJobMgrName(conn, project);
		} finally {
			if (!conn.isClosed()) {
				conn.close();
			}
		}
	}

	/**
	 * Таймеры сервера: каждые job_status_timer - состояния поданных заданий из менеджера заданий
	 * (задание, не найденное дольше job_timeout, потеряно); каждые profile_lock_timer - снятие
	 * блокировок профилей старше profile_lock_timer.
	 */
	private static void startTimers(ConfigReader reader, Configuration conf) {
		// Defaults: 60000 ms (1 minute) for the state poll, 2678400000 ms (31 days) before a
		// missing job counts as lost, and 120000 ms (2 minutes) for locks.
		long jobStatus = reader.convertToMilliseconds(
				conf.getValue(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_JOB_STATUS_TIMER), 60000L);
		long jobTimeout = reader.convertToMilliseconds(
				conf.getValue(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_JOB_TIMEOUT), 2678400000L);
		long profileLock = reader.convertToMilliseconds(
				conf.getValue(Configuration.SERVER_CONFIG_TYPE, Configuration.PROFILE_LOCK_TIMER), 120000L);
		// One daemon thread runs both tasks one after the other, so a slow job-state pass delays
		// lock expiry. An unchecked exception escaping either task cancels the timer and stops
		// both tasks.
		Timer timer = new Timer("PlannerServer-timers", true);
		timer.schedule(new TimerTask() {
			public void run() {
				JobSequenceService.instance().updateJobStates(jobTimeout);
			}
		}, jobStatus, jobStatus);
		timer.schedule(new TimerTask() {
			// The same value serves as both the period and the age past which a lock expires.
			public void run() {
				((PlannerDataService) PlannerDataService.instance()).expireLocks(profileLock);
			}
		}, profileLock, profileLock);
	}

	/**
	 * Регистрирует сервисы по именам сообщений (SOAPAction), как их ищет SAAJHandler.
	 */
	static void registerServices() {
		ServiceManager mgr = ServiceManager.instance();
		register(mgr, SessionService.instance(), "OPENSESSION", "CLOSESESSION", "GETSESSION");
		register(mgr, MessagingService.instance(), "MESSAGING", "PUBLISH", "SUBSCRIBE", "UNSUBSCRIBE");
		register(mgr, PlannerDataService.instance(), "LOAD", "LOADKIDS", "LOADFILTER", "INSERT", "UPDATE",
				"DELETE", "LOCK", "UNLOCK", "GETLOCKS");
		// Every name of the GDServiceName enum maps to the single GDService instance.
		for (GDServiceI.GDServiceName name : GDServiceI.GDServiceName.values()) {
			mgr.registerService(name.name(), GDService.instance());
		}
		// These names match the actions that JobSequenceService.process tests for; any action
		// other than GDKSUB or *_JOB_SEQUENCE starts a sequence.
		register(mgr, JobSequenceService.instance(), "GDKSUB", "RUNJOB", "BUILDJOB", "RUNTO2", "RUNLASTJOB",
				"STOP_JOB_SEQUENCE", "SUSPEND_JOB_SEQUENCE", "RESUME_JOB_SEQUENCE");
	}

	private static void register(ServiceManager mgr, Service service, String... actions) {
		for (String action : actions) {
			mgr.registerService(action, service);
		}
	}

	/**
	 * Создаёт таблицу PROJECTS из поставляемой схемы, если её ещё нет.
	 */
	private static void createPgMainSchema() throws IOException {
		Connection conn = DatabaseConnectionManager.instance().getMainConnection();
		if (conn == null) {
			throw new IOException("Cannot obtain database connection");
		}
		try {
			// Looks up "projects" in lower case, the form in which PostgreSQL stores unquoted
			// table names.
			ResultSet rs = conn.getMetaData().getTables(null, null, "projects", null);
			boolean exists = rs.next();
			rs.close();
			if (!exists) {
				try (InputStream in = PlannerServer.class.getResourceAsStream(PG_MAIN_SCHEMA);
						Statement st = conn.createStatement()) {
					// The whole script is sent as a single statement string.
					st.execute(IOUtils.toString(in, StandardCharsets.UTF_8));
				}
				LOG.info("Table PROJECTS created");
			}
		} catch (SQLException e) {
			throw new IOException("Cannot create the projects table", e);
		} finally {
			try {
				// A failure to close the connection is only logged, so it does not hide the
				// outcome above.
				conn.close();
			} catch (SQLException e) {
				LOG.warn("Failed to close database connection", e);
			}
		}
	}
}
