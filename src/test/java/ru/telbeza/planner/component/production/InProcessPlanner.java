package ru.telbeza.planner.component.production;

import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Assumptions;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.main.PlannerClient;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.server.PlannerServer;
import ru.telbeza.planner.services.GDClientApi;
import ru.telbeza.planner.util.SubmitCommandUtils;

/**
 * Test helper: a planner server started in-process on the test PostgreSQL database (see
 * PlannerServerTest), once for the whole run (the client keeps the server address of its first
 * start); for each test class a new project on it with a planner client joined to it as
 * PlannerClient.start joins it, without the main window. The server submits through
 * "submit=script": binext/launch_command writes its arguments to submitted.log in the project
 * folder, after sleeping the seconds written in the file SLEEP when there is one.
 */
public class InProcessPlanner {

	private static Server server;
	private static int port;
	/** PLANNER_HOME of the server (server/conf/server.conf, server/binext/launch_command). */
	public static File home;

	/** System properties set while a test class runs, given back at its stop. */
	private static final String[] SETTINGS = { "PLANNER_HOME", SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP,
			SubmitCommandUtils.SUBMIT_METHOD_NAME_PROP };
	private final Map<String, String> saved = new HashMap<String, String>();

	public final String project = "t" + System.nanoTime();
	public File projectDir;
	public PlannerClient client;
	public GDContext ctx;

	public static InProcessPlanner start() throws Exception {
		String dbHost = System.getenv("PLANNER_TEST_DB_HOST");
		Assumptions.assumeTrue(dbHost != null, "PLANNER_TEST_DB_HOST not set");
		InProcessPlanner p = new InProcessPlanner();
		p.init(dbHost);
		return p;
	}

	private static String env(String name, String def) {
		String v = System.getenv(name);
		return v == null ? def : v;
	}

	private static synchronized void startServer(String dbHost) throws Exception {
		if (server != null) {
			return;
		}
		String dbUser = env("PLANNER_TEST_DB_USER", "planner");
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		home = Files.createTempDirectory("plannerhome").toFile();
		File conf = new File(home, "server/conf/server.conf");
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("server.host=127.0.0.1\nserver.port=" + port + "\n" + "database.type=postgresql\ndatabase.host="
					+ dbHost + "\n" + "database.port=" + env("PLANNER_TEST_DB_PORT", "5432") + "\n" + "database.sid="
					+ env("PLANNER_TEST_DB_NAME", "planner") + "\n" + "database.user=" + dbUser
					+ "\ndatabase.password=" + dbUser + "\nsubmit=script\n");
		}
		File launch = new File(home, "server/binext/launch_command");
		launch.getParentFile().mkdirs();
		Files.write(launch.toPath(), ("#!/bin/sh\nshift\n[ -f SLEEP ] && sleep $(cat SLEEP)\n"
				+ "echo \"$@\" >> submitted.log\n").getBytes());
		launch.setExecutable(true);
		System.setProperty("PLANNER_HOME", home.getPath());
		server = PlannerServer.start();
	}

	private void init(String dbHost) throws Exception {
		for (String key : SETTINGS) {
			saved.put(key, System.getProperty(key));
		}
		startServer(dbHost);
		System.setProperty("PLANNER_HOME", home.getPath());
		System.setProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP, new File(home, "server").getPath());
		System.setProperty(SubmitCommandUtils.SUBMIT_METHOD_NAME_PROP, "script");

		projectDir = Files.createTempDirectory("plannerproject").toFile();
		Files.write(new File(projectDir, ".gvtProject").toPath(), ("Project: " + project + "\n").getBytes());
		GDClientApi gd = new GDClientApi(null);
		gd.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		gd.createProject(System.getProperty("user.name"), project, projectDir.getPath(), "jm1", "", "no", "yes");
		if (gd.hasError()) {
			throw new IllegalStateException("CREATEPROJECT failed");
		}

		// the client, as PlannerClient.start joins it (without its windows)
		client = new PlannerClient();
		Field name = PlannerClient.class.getDeclaredField("plannerProject_");
		name.setAccessible(true);
		name.set(client, project);
		client.initClient();
		Method open = PlannerClient.class.getDeclaredMethod("openProject");
		open.setAccessible(true);
		open.invoke(client);
		Method inputs = PlannerClient.class.getDeclaredMethod("registerInputs", Container.class, String.class);
		inputs.setAccessible(true);
		inputs.invoke(client, null, projectDir.getPath());
		ctx = client.getContext();
		((SoapClientMessagingService) ctx.getInput(ServiceManager.class).get("MESSAGING")).start();
	}

	public ProjectModel projectModel() {
		return ctx.getInput(ProjectModel.class);
	}

	/** The id_oracle of a new node, once the server's messages have brought its properties. */
	public int databaseId(Node node) throws InterruptedException {
		String id = null;
		for (long end = System.currentTimeMillis() + 10000; id == null && System.currentTimeMillis() < end;) {
			id = projectModel().getPropertyValue(node, "id_oracle");
			Thread.sleep(id == null ? 100 : 0);
		}
		return Integer.parseInt(id);
	}

	/** Closes the client and deletes the project; the server stays for the next test class. */
	public void stop() throws Exception {
		ServiceManager sm = ctx.getInput(ServiceManager.class);
		((SoapClientMessagingService) sm.get("MESSAGING")).stop();
		((GDClientApi) sm.get("GDSERVICE")).deleteProject(project);
		((SoapClientSessionService) sm.get("SESSION")).closeSession();
		for (String key : SETTINGS) {
			if (saved.get(key) == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, saved.get(key));
			}
		}
	}
}
