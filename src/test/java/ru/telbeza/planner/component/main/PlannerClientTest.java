/*
 * Tests PlannerClient's start-up: the inputs it registers in its context, the choice of a project
 * from the server's list over HTTP, the site's command associations read from the APPLISITE
 * directory, the message for an unknown project, and a click on the main window's flow chart
 * reaching the Properties tab. The server tests use servlet, an HttpServer started in this process
 * on a free loopback port, whose replies depend on the query string. siteDir sets APPLISITE before
 * any test, so classes that read it once take the temporary site directory; the associations test
 * skips itself when CommandAssociationConfig was loaded earlier. message scans the showing dialogs
 * for an option pane.
 */
package ru.telbeza.planner.component.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.component.databoard.command.CdCommandBuilder;
import ru.telbeza.core.component.databoard.command.DndDataProviderI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.parameter.model.CommonData;
import ru.telbeza.planner.component.production.gui.prod.ProdBoardPreferencesManager;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.BrowserModel;
import ru.telbeza.planner.data.GeoProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.utils.Translator;

class PlannerClientTest {

	/** The flow chart's commands find what they look up through the context of the menu they are built in. */
	@Test
	void registersTheInputsTheFlowChartLooksUp() {
		// A bare context with a user, a project and a DATA service proxy that returns null for
		// every call; _context is set directly rather than by starting the client.
		GDContext ctx = new GDContext();
		ctx.setUser("ivan");
		ctx.setProject("demo");
		ServiceManager sm = new ServiceManager();
		// an empty project: every load answers nothing
		sm.register("DATA", (DataServiceI) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataServiceI.class }, (proxy, method, args) -> null));
		ctx.registerInput(ServiceManager.class, sm);
		PlannerClient client = new PlannerClient();
		client._context = ctx;

		// The project path given here becomes the Project's home path, made absolute, as checked
		// at the end.
		client.registerInputs(null, "/projects/demo");

		ContextI menu = new CascadedContext(ctx) {
			@Override
			public void handleException(CommandI command, Throwable cause) {
			}
		};
		// The client itself is registered as the flow-chart accessor, and its project model under
		// ProjectModel.
		assertSame(client, menu.getInput(FlowChartAccessorI.class));
		assertNotNull(client.getProjectModel());
		assertSame(client.getProjectModel(), menu.getInput(ProjectModel.class));
		assertSame(ctx, menu.getInput(GDContext.class));
		DataModelManager dm = menu.getInput(DataModelManager.class);
		// The data model manager holds four models under the names PROJECT, ASPRO, PARAMETER and
		// PROCESS.
		assertTrue(dm.getDataModel("PROJECT") instanceof ProjectData);
		assertTrue(dm.getDataModel("ASPRO") instanceof AsproData);
		assertTrue(dm.getDataModel("PARAMETER") instanceof CommonData);
		assertTrue(dm.getDataModel("PROCESS") instanceof JobData);
		assertNotNull(menu.getInput(BrowserModel.class));
		assertNotNull(menu.getInput(ProdBoardPreferencesManager.class));
		assertNotNull(menu.getInput(CommandAssociationConfig.class));
		assertNotNull(menu.getInput(AppConfigManager.class));
		assertNotNull(menu.getInput(LsubParamMgr.class));
		assertNotNull(menu.getInput(DndDataProviderI.class));
		Project project = menu.getInput(Project.class);
		assertEquals("demo", project.getProjectName());
		// The expectation goes through File.getAbsolutePath, so it follows the platform's own form
		// of an absolute path.
		assertEquals(new File("/projects/demo").getAbsolutePath(), project.getProjectHomePath());
	}

	/** A project named at the start is taken from the server's list, with the path the server gives. */
	@Test
	void choosesTheNamedProjectOfTheServer() throws Exception {
		// The reply depends on the query: one holding PROJECT-LIST gets the list alpha and demo,
		// one naming project=demo gets demo's job manager and path, anything else gets unknown
		// project; chooseProject(ch, "demo") thus finds demo in the list and takes its path
		// /projects/demo.
		HttpServer server = servlet(query -> query.contains("PROJECT-LIST") ? "projects:alpha,demo"
				: query.contains("project=demo") ? "jobmgr:DEMO;path:/projects/demo;" : "unknown project");
		try {
			// The helper points at the servlet's context path on the port the server was bound to.
			ClientHelper ch = new ClientHelper("http://127.0.0.1:" + server.getAddress().getPort() + "/plannerserver");
			GeoProjectModel chosen = new PlannerClient().chooseProject(ch, "demo");
			assertEquals("demo", chosen.getName_());
			assertEquals("/projects/demo", chosen.getProjectPath());
		} finally {
			server.stop(0);
		}
	}

	@TempDir
	static Path site;

	/** Set before the managers that read APPLISITE once are loaded. */
	@BeforeAll
	static void siteDir() {
		// JUnit fills a static @TempDir field before @BeforeAll methods run, so site is already
		// set here.
		System.setProperty("APPLISITE", site.toString());
	}

	/** The site's format associations ($APPLISITE) reach the planner's commands. */
	@Test
	void loadsTheSiteCommandAssociations() throws Exception {
		// SHARED_PATH is fixed when its class loads; if an earlier test loaded it under another
		// site, the assumption aborts this test instead of failing it.
		Assumptions.assumeTrue(CommandAssociationConfig.SHARED_PATH.startsWith(site.toString()), "loaded before");
		// a.csv under the site directory: its URI's scheme picks the file protocol, and the URI's
		// encoder picks its data format.
		URI uri = site.resolve("a.csv").toUri();
		IOProtocol file = IOBuilder.instance().getProtocol(uri.getScheme());
		IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);
		CommandAssociationConfig shared = new CommandAssociationConfig(true, PlannerClient.CONFIG_STORE);
		shared.addAssociation(file, format, new ArrayList<CommandBuilder>(List.of(new CdCommandBuilder())));
		// Dumping writes the one association of that protocol and format to the CD command into
		// the shared store.
		assertTrue(shared.dump().isOK());

		PlannerTestClient c = PlannerTestClient.open();
		try {
			// A fresh client reads the stored associations as it opens, and its list is compared
			// by equals with a new CD builder.
			assertEquals(List.of(new CdCommandBuilder()),
					c.ctx.getInput(CommandAssociationConfig.class).getCommandListAssociation(file, format));
		} finally {
			c.stop();
		}
	}

	/** With no project on the server, the message names the project asked for. */
	@Test
	void saysWhichProjectDoesNotExist() throws Exception {
		// Every query gets an empty project list, so demo is never found.
		HttpServer server = servlet(query -> "projects:");
		try {
			ClientHelper ch = new ClientHelper("http://127.0.0.1:" + server.getAddress().getPort() + "/plannerserver");
			// chooseProject runs off the test thread so the test can find and close the message it
			// shows.
			Thread start = new Thread(() -> {
				try {
					new PlannerClient().chooseProject(ch, "demo");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			start.start();
			assertTrue(PlannerTestClient.await(() -> message() != null));
			// The expected text is the translated PROJECT_NOT_EXIST pattern with demo filled in.
			assertEquals(String.format(Translator.translate("PROJECT_NOT_EXIST"), "demo"), message().getMessage());
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message()).dispose());
			// Disposing the dialog lets chooseProject go on; the join waits at most five seconds
			// for it.
			start.join(5000);
		} finally {
			server.stop(0);
		}
	}

	/** A folder clicked on the flow chart of the main window shows its name in the Properties tab. */
	@Test
	void propertiesTabShowsTheClickedFolder() throws Exception {
		PlannerTestClient c = PlannerTestClient.open();
		PlannerClient main = new PlannerClient();
		try {
			// The folder at (40, 40) is added before main starts, so main's model already holds it
			// as the root's first kid.
			c.databaseId(c.model.addNode(c.model.getProject(), "process", 40, 40));
			main.start(c.project);
			Node folder = main.getProjectModel().getKidNodes(main.getProjectModel().getProject()).get(0);
			JComponent chart = main.getFlowComponent().getFlowChartComponent().getGraphicComponent();
			// a click inside the folder drawn at (40, 40), zoom 1
			SwingUtilities.invokeAndWait(() -> {
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					// A press and then a release of button 1 at (50, 55), one click and not a
					// popup trigger, aimed inside the folder drawn from (40, 40).
					chart.dispatchEvent(new MouseEvent(chart, id, 0L, InputEvent.BUTTON1_DOWN_MASK, 50, 55, 1, false, MouseEvent.BUTTON1));
				}
			});
			// The tab pane is found in whichever open window has a Properties tab.
			JTabbedPane tabs = (JTabbedPane) PlannerClientTestBase.inWindows(
					t -> t instanceof JTabbedPane && ((JTabbedPane) t).indexOfTab(Translator.translate("PROPERTIES")) >= 0);
			assertNotNull(tabs);
			Container properties = (Container) tabs.getComponentAt(tabs.indexOfTab(Translator.translate("PROPERTIES")));
			// The folder's name shows in a text component of that tab only once the selection has
			// been handled, so it is polled.
			assertTrue(PlannerTestClient.await(() -> PlannerClientTestBase.find(properties,
					t -> t instanceof JTextComponent && folder.getName().equals(((JTextComponent) t).getText())) != null));
		} finally {
			// A main frame exists to close only if start got as far as building the flow
			// component.
			if (main.getFlowComponent() != null) {
				// closed as a user closes it: the client closes its session
				JFrame frame = (JFrame) main._context.getInput(Window.class);
				// With DISPOSE_ON_CLOSE, the closing event below disposes the frame.
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
				// MaskManager is one instance for the whole process, so the main frame's mask is
				// removed here explicitly.
				MaskManager.instance().removeMask(PlannerClient.MAINFRAME);
			}
			c.stop();
		}
	}

	/** A stand-in of the planner server's HTTP servlet, started: it answers a query with reply(query). */
	private static HttpServer servlet(UnaryOperator<String> reply) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/plannerserver/servlet/HttpPlannerServlet", exchange -> {
			// The reply is encoded in UTF-8, and its byte length is sent as the response length.
			byte[] body = reply.apply(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The option pane shown, if any. */
	private static JOptionPane message() {
		for (Window w : Window.getWindows()) {
			// Only an option pane that is the first component of a showing dialog's content pane
			// is found, and the first such dialog is returned.
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
