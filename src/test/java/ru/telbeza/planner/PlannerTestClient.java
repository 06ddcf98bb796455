package ru.telbeza.planner;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Assumptions;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.component.flow.PlannerFlowComponent;
import ru.telbeza.planner.component.main.PlannerClient;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDropImporter;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.server.PlannerServer;
import ru.telbeza.planner.services.GDClientApi;
import ru.telbeza.planner.util.SubmitCommandUtils;

/**
 * Test helper: a planner server started in-process on the PostgreSQL database named by
 * PLANNER_TEST_DB_HOST, PLANNER_TEST_DB_PORT (5432), PLANNER_TEST_DB_NAME (planner) and
 * PLANNER_TEST_DB_USER (planner; a superuser whose password is its name), once for the whole run
 * (the client keeps the server address of its first start); a new project on it for each open, and the
 * planner client joined to it as PlannerClient.start joins it, without the main window. A test
 * without PLANNER_TEST_DB_HOST is skipped. The server submits through "submit=script" with the
 * shipped stand-in of binext/launch_command (stubs/planner), which runs the command in the project
 * folder; bin/masprorun is the shipped one too.
 */
public final class PlannerTestClient {

	/**
	 * Chosen at the first start and kept for the whole run, since later clients join the same
	 * server.
	 */
	private static int port;
	/** PLANNER_HOME of the server (server/conf/server.conf, server/binext/launch_command, bin/masprorun). */
	public static File home;

	/** System properties set by open, given back at stop. */
	private static final String[] SETTINGS = { "PLANNER_HOME", SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP,
			SubmitCommandUtils.SUBMIT_METHOD_NAME_PROP };
	private final Map<String, String> saved = new HashMap<String, String>();

	/**
	 * nanoTime gives each client a project name that differs from those of earlier tests in the
	 * run.
	 */
	public final String project = "t" + System.nanoTime();
	public final File projectDir;
	public final PlannerClient client;
	public final GDContext ctx;
	public final ProjectModel model;
	public final PlannerFlowComponent flow;
	public final FlowChartController controller;

	private PlannerTestClient(boolean dirMatching) throws Exception {
		// Saved before they are set so that stop can restore them. A null entry records that the
		// key was unset.
		for (String key : SETTINGS) {
			saved.put(key, System.getProperty(key));
		}
		// the client reads the server's settings
		System.setProperty("PLANNER_HOME", home.getPath());
		System.setProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP, new File(home, "server").getPath());
		System.setProperty(SubmitCommandUtils.SUBMIT_METHOD_NAME_PROP, "script");

		projectDir = Files.createTempDirectory("plannerproject").toFile();
		// a project with data in matching folders names itself; the others name their folders
		Files.write(new File(projectDir, ".gvtProject").toPath(), (dirMatching ? "Project: " + project + "\n"
				: "*DATA: DATA\n*ASPRO: ASPRO\n*LISTS: LISTS\n*LIBRIS: LIBRIS\n*JOBS: JOBS\n").getBytes());
		GDClientApi gd = new GDClientApi(null);
		gd.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		// createProject reports failure through hasError rather than by throwing, so the check
		// stops the test before a client is built on a missing project.
		gd.createProject(System.getProperty("user.name"), project, projectDir.getPath(), "jm1", "", "no",
				dirMatching ? "yes" : "no");
		if (gd.hasError()) {
			throw new IllegalStateException("CREATEPROJECT failed");
		}
		client = new PlannerClient();
		set("plannerProject_", project);
		set("projectHome", projectDir.getPath());
		// The project's name and folder are set in the client's private fields first, so the steps
		// below act on the project just created.
		client.initClient();
		call("openProject", new Class<?>[0]);
		// The null container stands for the main window, which is not made here.
		call("registerInputs", new Class<?>[] { Container.class, String.class }, null, projectDir.getPath());
		ctx = (GDContext) get("_context");
		// Messaging starts only once the context is taken from the client; close stops it again.
		messaging().start();
		model = client.getProjectModel();
		flow = new PlannerFlowComponent(ctx, null, new FlowChartPanel(), PlannerClient.MAINFRAME, model, false,
				new GDDropImporter(model, model.getProject()));
		flow.init();
		// the size the panel has in the main window
		flow.getGraphicPanel().setSize(1000, 700);
		set("flowComponent_", flow);
		flow.handle(model.getProject());
		controller = (FlowChartController) flow.getController();
	}

	private SoapClientMessagingService messaging() {
		return (SoapClientMessagingService) ctx.getInput(ServiceManager.class).get("MESSAGING");
	}

	/**
	 * The click positions that the flow chart's popup menu keeps for its commands (zoom 1).
	 */
	public void popupAt(int x, int y) throws Exception {
		controller.setPoint(new Point(x, y));
		// pointZ_ is private and has no setter, so it is set by reflection to the same point; at
		// zoom 1 both positions are equal.
		Field f = FlowChartController.class.getDeclaredField("pointZ_");
		f.setAccessible(true);
		f.set(controller, new Point(x, y));
	}

	/** The id_oracle of a new node, once the server's messages have brought its properties. */
	public int databaseId(Node node) throws InterruptedException {
		// If the property has not come within a minute, the value is still null and parseInt
		// throws NumberFormatException.
		await(() -> model.getPropertyValue(node, "id_oracle") != null);
		return Integer.parseInt(model.getPropertyValue(node, "id_oracle"));
	}

	/**
	 * Stops the client's messaging. The project stays: the components of the client stay
	 * subscribed to the (process-wide) local messaging and still load from it.
	 */
	public void close() {
		messaging().stop();
	}

	/** Closes the client and deletes the project; the server stays for the next test class. */
	public void stop() throws Exception {
		ServiceManager sm = ctx.getInput(ServiceManager.class);
		close();
		((GDClientApi) sm.get("GDSERVICE")).deleteProject(project);
		((SoapClientSessionService) sm.get("SESSION")).closeSession();
		// A key that was unset before open is cleared, because System.setProperty throws on a null
		// value.
		for (String key : SETTINGS) {
			if (saved.get(key) == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, saved.get(key));
			}
		}
	}

	/**
	 * Waits up to a minute for the condition (the server's messages update the client's models).
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 60000 ms, polled every 100 ms. The condition is evaluated on the calling
		// thread, not on the event thread.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	/**
	 * A new project on the test server (started at the first call), opened by a new client; its
	 * data not in folders of their own.
	 */
	public static PlannerTestClient open() throws Exception {
		return open(false);
	}

	/**
	 * A new project on the test server (started at the first call), opened by a new client.
	 * @param dirMatching whether the project keeps its data in folders matching the flow chart
	 */
	public static synchronized PlannerTestClient open(boolean dirMatching) throws Exception {
		startServer();
		return new PlannerTestClient(dirMatching);
	}

	/**
	 * Starts the test server at the first call; a test without PLANNER_TEST_DB_HOST is skipped.
	 * @return the server's port
	 */
	public static synchronized int startServer() throws Exception {
		String dbHost = System.getenv("PLANNER_TEST_DB_HOST");
		// Checked on every call, so every test skips, not only the first one.
		Assumptions.assumeTrue(dbHost != null, "PLANNER_TEST_DB_HOST not set");
		// home is set only after the server has started, so a start that throws leaves it null and
		// the next call tries again.
		if (home == null) {
			String dbUser = env("PLANNER_TEST_DB_USER", "planner");
			// Port 0 asks the system for a free port. The socket is closed at once so that the
			// server can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			File dir = Files.createTempDirectory("plannerhome").toFile();
			File conf = new File(dir, "server/conf/server.conf");
			conf.getParentFile().mkdirs();
			try (FileWriter w = new FileWriter(conf)) {
				// The database password is the user name, as required of PLANNER_TEST_DB_USER.
				w.write("server.host=127.0.0.1\nserver.port=" + port + "\n"
						+ "database.type=postgresql\ndatabase.host=" + dbHost + "\n"
						+ "database.port=" + env("PLANNER_TEST_DB_PORT", "5432") + "\n"
						+ "database.sid=" + env("PLANNER_TEST_DB_NAME", "planner") + "\n"
						+ "database.user=" + dbUser + "\ndatabase.password=" + dbUser + "\nsubmit=script\n"
						+ "job_status_timer=1s\nprofile_lock_timer=3s\n");
			}
			// the shipped stand-ins of the server's and the planner's tools
			for (String tool : new String[] { "server/binext/launch_command", "bin/masprorun" }) {
				File link = new File(dir, tool);
				link.getParentFile().mkdirs();
				// getAbsoluteFile resolves stubs/planner against the working directory, so the
				// tests run from the folder that holds stubs.
				Files.createSymbolicLink(link.toPath(), new File("stubs/planner", tool).getAbsoluteFile().toPath());
			}
			// Set before PlannerServer.start so that the server finds server/conf/server.conf
			// under this folder.
			System.setProperty("PLANNER_HOME", dir.getPath());
			PlannerServer.start();
			home = dir;
		}
		return port;
	}

	private static String env(String name, String def) {
		String v = System.getenv(name);
		return v == null ? def : v;
	}

	private Field field(String name) throws NoSuchFieldException {
		// Walks up from PlannerClient so that private fields declared in superclasses are found.
		// The nearest class declaring the name wins.
		for (Class<?> c = PlannerClient.class; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private void set(String name, Object value) throws Exception {
		field(name).set(client, value);
	}

	private Object get(String name) throws Exception {
		return field(name).get(client);
	}

	private void call(String name, Class<?>[] types, Object... args) throws Exception {
		// Unlike field, only methods declared by PlannerClient itself are found.
		Method m = PlannerClient.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(client, args);
	}
}
