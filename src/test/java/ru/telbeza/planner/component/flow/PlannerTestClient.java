package ru.telbeza.planner.component.flow;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Assumptions;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.main.PlannerClient;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDropImporter;
import ru.telbeza.planner.server.PlannerServer;
import ru.telbeza.planner.services.GDClientApi;

/**
 * Test helper: a planner server started in-process on the PostgreSQL database named by
 * PLANNER_TEST_DB_HOST (PORT, NAME, USER as in PlannerServerTest), a new project on it, and the
 * planner client joined to it as PlannerClient.start joins it, without the main window. The
 * server is started once for all the tests of the run. A test without PLANNER_TEST_DB_HOST is skipped.
 */
public final class PlannerTestClient {

	private static int port;
	private static File home;

	public final String project = "t" + System.nanoTime();
	public final File projectDir;
	public final PlannerClient client;
	public final GDContext ctx;
	public final ProjectModel model;
	public final PlannerFlowComponent flow;
	public final FlowChartController controller;

	private PlannerTestClient() throws Exception {
		projectDir = Files.createTempDirectory("plannerproject").toFile();
		Files.write(new File(projectDir, ".gvtProject").toPath(),
				"*DATA: DATA\n*ASPRO: ASPRO\n*LISTS: LISTS\n*LIBRIS: LIBRIS\n*JOBS: JOBS\n".getBytes());
		GDClientApi gd = new GDClientApi(null);
		gd.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		gd.createProject(System.getProperty("user.name"), project, projectDir.getPath(), "jm1", "", "no", "no");
		if (gd.hasError()) {
			throw new IllegalStateException("CREATEPROJECT failed");
		}
		client = new PlannerClient();
		set("plannerProject_", project);
		set("projectHome", projectDir.getPath());
		client.initClient();
		call("openProject", new Class<?>[0]);
		call("registerInputs", new Class<?>[] { Container.class, String.class }, null, projectDir.getPath());
		ctx = (GDContext) get("_context");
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
		Field f = FlowChartController.class.getDeclaredField("pointZ_");
		f.setAccessible(true);
		f.set(controller, new Point(x, y));
	}

	/**
	 * Stops the client's messaging. The project stays: the components of the client stay
	 * subscribed to the (process-wide) local messaging and still load from it.
	 */
	public void close() {
		messaging().stop();
	}

	/**
	 * Waits up to 10 s for the condition (the server's messages update the client's models).
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	/**
	 * A new project on the test server (started at the first call), opened by a new client.
	 */
	public static synchronized PlannerTestClient open() throws Exception {
		String dbHost = System.getenv("PLANNER_TEST_DB_HOST");
		Assumptions.assumeTrue(dbHost != null, "PLANNER_TEST_DB_HOST not set");
		if (home == null) {
			String dbUser = env("PLANNER_TEST_DB_USER", "planner");
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			home = Files.createTempDirectory("plannerhome").toFile();
			File conf = new File(home, "server/conf/server.conf");
			conf.getParentFile().mkdirs();
			try (FileWriter w = new FileWriter(conf)) {
				w.write("server.host=127.0.0.1\nserver.port=" + port + "\n"
						+ "database.type=postgresql\ndatabase.host=" + dbHost + "\n"
						+ "database.port=" + env("PLANNER_TEST_DB_PORT", "5432") + "\n"
						+ "database.sid=" + env("PLANNER_TEST_DB_NAME", "planner") + "\n"
						+ "database.user=" + dbUser + "\ndatabase.password=" + dbUser + "\n");
			}
			System.setProperty("PLANNER_HOME", home.getPath());
			PlannerServer.start();
		}
		// another test may have started its own server meanwhile: the client reads this one's settings
		System.setProperty("PLANNER_HOME", home.getPath());
		return new PlannerTestClient();
	}

	private static String env(String name, String def) {
		String v = System.getenv(name);
		return v == null ? def : v;
	}

	private Field field(String name) throws NoSuchFieldException {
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
		Method m = PlannerClient.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(client, args);
	}
}
