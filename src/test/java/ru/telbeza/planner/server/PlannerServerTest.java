/*
 * Starts the planner server in-process, opens a SOAP session for a fresh project named from the
 * current time, and creates that project with job manager jm1 in a temporary directory. All tests
 * share that project, which is deleted after the last one. The tests reach the server in three
 * ways: plain HTTP through ClientHelper, SOAP data and job services bound to the session, and a
 * SOAP messaging service. The messaging service adds the messages it receives to a list that the
 * tests poll until a message type appears or a deadline passes. Some tests point a data service at
 * port 1 to check how failed sends are reported.
 */
package ru.telbeza.planner.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.GDClientApi;
import ru.telbeza.planner.services.JobService;

/**
 * The planner server started in-process against the test PostgreSQL database (see
 * PlannerTestClient). Skipped without PLANNER_TEST_DB_HOST.
 */
class PlannerServerTest {

	private static int port;
	/**
	 * The time in the name keeps each run's project apart from those of earlier runs in the same
	 * database.
	 */
	private static String project = "t" + System.currentTimeMillis();
	private static File projectDir;
	/**
	 * Every client the tests build is bound to this one session, so they all act as user tester on
	 * this project.
	 */
	private static SoapClientSessionService session;

	@BeforeAll
	static void start() throws Exception {
		// The port the in-process server listens on.
		port = PlannerTestClient.startServer();
		projectDir = Files.createTempDirectory("plannerproject").toFile();

		session = new SoapClientSessionService();
		// Host, port and servlet path; the same three values are passed to every SOAP client
		// below.
		session.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		session.setParameter("USER", "tester");
		session.setParameter("PROJECT", project);
		// The connect name joins the project and the user with "&".
		session.setParameter("CONNECTNAME", project + "&tester");
		// The session must open before any service bound to it is used.
		assertNotNull(session.openSession());
		GDClientApi gd = new GDClientApi(session);
		gd.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		// Arguments are user, project, project path, job manager, then "", "no" and "yes"; the
		// root node test below expects the last two as the immutableList and dirMatching
		// properties.
		gd.createProject("tester", project, projectDir.getPath(), "jm1", "", "no", "yes");
		assertFalse(gd.hasError(), "CREATEPROJECT failed");
	}

	@AfterAll
	static void stop() throws Exception {
		// session is null when start failed before creating it, and then there is no project to
		// delete.
		if (session != null) {
			GDClientApi gd = new GDClientApi(session);
			gd.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
			gd.deleteProject(project);
		}
	}

	private ClientHelper helper() {
		// ClientHelper talks plain HTTP to the server's base path, not to the SOAP servlet.
		return new ClientHelper("http://127.0.0.1:" + port + "/plannerserver");
	}

	@Test
	void projectListAndInfoOverHttp() throws Exception {
		assertTrue(helper().getPlannerProjects().contains(project));
		assertTrue(helper().getPlannerProjectsByJobmgrProject("jm1").contains(project));
		assertFalse(helper().getPlannerProjectsByJobmgrProject("other").contains(project));
		// The project path is the temporary directory given at creation.
		assertEquals(projectDir.getPath(), helper().getProjectPath(project));
		assertFalse(helper().checkConnectionForPlannerProject("no-such-project"));
	}

	@Test
	void registersOfAJobFile() throws Exception {
		// The markers are #12#, #3# and #12# again.
		Files.write(new File(projectDir, "job1").toPath(), "a #12# b #3# c #12#".getBytes());
		// The repeated 12 is listed once, and the numbers keep the order in which they first
		// appear.
		assertEquals(List.of("12", "3"), helper().getRegisterNumberList(project, "job1"));
	}

	@Test
	void noRegistersOfAJobFileWithoutRegisters() throws Exception {
		Files.write(new File(projectDir, "job2").toPath(), "a b c".getBytes());
		// A file with no markers gives an empty list.
		assertEquals(List.of(), helper().getRegisterNumberList(project, "job2"));
	}

	@Test
	void dataInsertLoadAndLoadKidsThroughTheSession() {
		SoapClientDataService data = data();
		AsproTable table = new AsproTable();
		table.setName("tab1");
		data.insert(table);
		// The insert sets the new ident on the object passed in.
		assertTrue(table.getIdent_table() > 0);

		AsproTable loaded = new AsproTable();
		loaded.setIdent_table(table.getIdent_table());
		// load fills a bean that has only its ident set.
		data.load(loaded);
		assertEquals("tab1", loaded.getName());

		Register register = new Register();
		register.setIdent_table(table.getIdent_table());
		register.setName("R1");
		register.setDescription("first");
		data.insert(register);
		// Registers are found as kids of the table through the ident_table the register was given.
		List<Object> kids = data.loadKids(table, Register.class);
		assertEquals(1, kids.size());
		assertEquals("R1", ((Register) kids.get(0)).getName());
	}

	@Test
	void buildJobsRecordsThemAndReportsABuildError() throws Exception {
		SoapClientDataService data = data();
		GProcess process = new GProcess();
		process.setName("proc1");
		data.insert(process);
		JobService jobs = new JobService(session);
		jobs.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		Job job = new Job();
		job.setIdent_process(process.getIdent_process());
		job.setModele_name("model1");
		job.setProfile_name("p1");
		job.setStatus_list("-");
		List<Job> list = new ArrayList<Job>();
		list.add(job);
		// A copy-on-write list, because the messaging thread adds to it while the test streams
		// over it.
		List<Message> received = new CopyOnWriteArrayList<Message>();
		SoapClientMessagingService messaging = messaging(received);
		Map<String, Object> selector = new HashMap<String, Object>();
		selector.put("user", "tester");
		selector.put("project", project);
		// The subscription is made before start, so messages about this user and project are
		// received from the first poll.
		messaging.subscribe("JOB_MESSAGE", null, selector);
		messaging.start();
		try {
			String sequence = jobs.buildJobs(list, project);
			assertNotNull(sequence);
			// Polls every 100 ms until an "end" message arrives or 10 seconds pass; the asserts
			// below report a timeout.
			long deadline = System.currentTimeMillis() + 10000;
			while (received.stream().noneMatch(m -> "end".equals(m.getParameters().get("type")))
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
		} finally {
			// Stopped in finally so the polling thread does not outlive a failed build.
			messaging.stop();
		}
		assertTrue(received.stream().anyMatch(m -> "end".equals(m.getParameters().get("type"))));
		// the process has no model "model1": no job file, the job is recorded as not built
		assertTrue(received.stream().anyMatch(m -> "ErrorBuild".equals(m.getParameters().get("type"))));
		List<Object> found = data.load(Job.class);
		assertEquals(1, found.size());
		// The job name is the model name and the profile name joined with "_".
		assertEquals("model1_p1", ((Job) found.get(0)).getJob_name());
		assertEquals("Err_Build", ((Job) found.get(0)).getStatus_exec());
		// The user is the session's USER parameter.
		assertEquals("tester", ((Job) found.get(0)).getGeodesk_user());
	}

	/**
	 * A new data service of the session on each call, pointed at the server's port.
	 */
	private SoapClientDataService data() {
		SoapClientDataService data = new SoapClientDataService(session);
		data.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		return data;
	}

	@Test
	void failedSendsGiveAnEmptyListAndAFailedDelete() {
		SoapClientDataService data = new SoapClientDataService(session);
		// Port 1 instead of the server's, so every send fails.
		data.init("127.0.0.1", "1", "plannerserver/servlet/GeoSoapServlet", null);
		// A failed load gives an empty list, and a failed delete gives false.
		assertTrue(data.load(Project.class).isEmpty());
		assertFalse(data.delete(new ArrayList<Object>(List.of(new AsproTable()))));
	}

	@Test
	void updateSucceedsAfterAnEarlierFailedSend() {
		AsproTable table = table("before");
		SoapClientDataService data = new SoapClientDataService(session);
		data.init("127.0.0.1", "1", "plannerserver/servlet/GeoSoapServlet", null);
		assertFalse(data.update(table));
		// The same service pointed back at the server; the earlier failure must not stop the next
		// update.
		data.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", null);
		table.setName("after");
		assertTrue(data.update(table));
	}

	/** A new table of the project, inserted. */
	private AsproTable table(String name) {
		AsproTable table = new AsproTable();
		table.setName(name);
		data().insert(table);
		return table;
	}

	/** A new profile of the table, inserted. */
	private Profil profile(AsproTable table, String name) {
		Profil profile = new Profil();
		profile.setIdent_table(table.getIdent_table());
		profile.setName(name);
		data().insert(profile);
		return profile;
	}

	/** A messaging service of the session that adds the messages it receives to the list. */
	private SoapClientMessagingService messaging(List<Message> received) {
		SoapClientMessagingService messaging = new SoapClientMessagingService(session);
		// Each batch of received messages is appended to the list.
		messaging.init("127.0.0.1", "" + port, "plannerserver/servlet/GeoSoapServlet", received::addAll, null);
		return messaging;
	}

	/** A client context of the project on the session's messaging and data services. */
	private GDContext context(SoapClientMessagingService messaging) {
		ServiceManager services = new ServiceManager();
		// Registered under the names MESSAGING, SESSION and DATA.
		services.register("MESSAGING", messaging);
		services.register("SESSION", session);
		services.register("DATA", data());
		GDContext ctx = new GDContext();
		ctx.setProject(project);
		ctx.registerInput(ServiceManager.class, services);
		return ctx;
	}

	@Test
	void createdProjectHasItsRootNodeWithTheGivenSettings() {
		Node root = new Node();
		// Ident 1 is the project's root node.
		root.setId(1);
		// load returns the loaded node, which replaces the bean that had only its ident.
		root = (Node) data().load(root);
		assertNotNull(root);
		assertEquals("project", root.getType());
		assertEquals(project, root.getName());
		Map<String, String> props = new HashMap<String, String>();
		for (Object p : data().loadKids(root, Property.class)) {
			props.put(((Property) p).getName(), ((Property) p).getValue());
		}
		assertEquals("no", props.get("immutableList"));
		assertEquals("yes", props.get("dirMatching"));
	}

	@Test
	void projectDescriptionLoadsForTheProjectsSession() {
		List<Object> projects = data().load(Project.class);
		// The description must name this project and the jm1 job manager given at creation.
		assertTrue(projects.stream().anyMatch(p -> project.equals(((Project) p).getProject())
				&& "jm1".equals(((Project) p).getJobmgrname())));
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void linkInsertedAndLoaded() {
		Link link = new Link();
		// A link from the root node to itself, with the root as its parent.
		link.setParentId(1);
		link.setFromId(1);
		link.setToId(1);
		link.setType(Link.SUB_LINK_KEY);
		data().insert(link);
		assertTrue(link.getId() > 0);
		Node root = new Node();
		root.setId(1);
		// The link is found as a kid of the root, its parent.
		List<Object> links = data().loadKids(root, Link.class);
		assertEquals(1, links.size());
		assertEquals(Link.SUB_LINK_KEY, ((Link) links.get(0)).getType());
		assertEquals(1, ((Link) links.get(0)).getToId());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void profileLockExpiresAfterTheProfileLockTimer() throws Exception {
		AsproTable table = table("locked");
		Profil profile = profile(table, "p");
		// The lock is made on the table ident, given as a string, for the one profile.
		data().lock("" + table.getIdent_table(), List.of(profile));
		assertEquals(1, data().getLocks("" + table.getIdent_table(), "table").size());
		// profile_lock_timer=3s: the lock is gone within two periods
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 200 ms until the table has no locks or 10 seconds pass.
		while (!data().getLocks("" + table.getIdent_table(), "table").isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(data().getLocks("" + table.getIdent_table(), "table").isEmpty());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void deletedTableNoLongerHearsProfileLocks() throws Exception {
		AsproTable gone = table("gone");
		profile(gone, "p");
		List<Message> received = new CopyOnWriteArrayList<Message>();
		SoapClientMessagingService messaging = messaging(received);
		AsproData asproData = new AsproData(context(messaging));
		// Loading the profiles opens the table in this AsproData before the table is deleted
		// through it.
		asproData.getProfiles(gone, false);
		asproData.delete(new ArrayList<Object>(List.of(gone)));
		// Messaging starts only after the delete, so any LOCK_DATA received comes from the publish
		// below.
		messaging.start();
		try {
			// another user locks a profile of another project's table
			Profil elsewhere = new Profil();
			elsewhere.setIdent_profile(1);
			elsewhere.setIdent_table(1);
			// Published straight through PlannerDataService for user someone of project another.
			PlannerDataService.publish("LOCK_DATA", "another", "someone", List.of(elsewhere));
			// Leaves 1.5 seconds for a message to arrive, if one is sent.
			Thread.sleep(1500);
		} finally {
			messaging.stop();
		}
		// The message shows what was received when the check fails.
		assertTrue(received.stream().noneMatch(m -> "LOCK_DATA".equals(m.getType())), "" + received);
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void openTableHearsTheInsertOfItsOwnProfileOnly() throws Exception {
		AsproTable mine = table("mine");
		AsproTable other = table("other");
		List<Message> received = new CopyOnWriteArrayList<Message>();
		SoapClientMessagingService messaging = messaging(received);
		// Only the table mine is opened; other is never loaded.
		new AsproData(context(messaging)).getProfiles(mine, false);
		messaging.start();
		try {
			// The profile of other is inserted first, so a message for it would arrive before the
			// one for mine.
			for (AsproTable table : List.of(other, mine)) {
				profile(table, "p" + table.getIdent_table());
			}
			// No deadline here; the method's 30 second timeout ends a wait that never succeeds.
			while (received.stream().noneMatch(m -> "INSERT_DATA".equals(m.getType()))) {
				Thread.sleep(100);
			}
		} finally {
			messaging.stop();
		}
		List<Object> heard = new ArrayList<Object>();
		received.stream().filter(m -> "INSERT_DATA".equals(m.getType())).forEach(m -> heard.addAll((List) m.getUserData()));
		// Exactly one inserted profile is heard, and it belongs to mine.
		assertEquals(1, heard.size());
		assertEquals(mine.getIdent_table(), ((Profil) heard.get(0)).getIdent_table());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void messagingPollsAgainWhenStartedAfterAStop() throws Exception {
		List<Message> received = new CopyOnWriteArrayList<Message>();
		SoapClientMessagingService messaging = messaging(received);
		// A mutable copy, passed both to subscribe and to the unsubscribe at the end.
		Map<String, Object> selector = new HashMap<String, Object>(Map.of("project", project));
		messaging.subscribe("INSERT_DATA", null, selector);
		messaging.start();
		// Stopped at once, then restarted after no polling thread remains, so the next message
		// must come from the new start.
		messaging.stop();
		awaitNoPolling();
		messaging.start();
		try {
			table("restarted");
			while (received.stream().noneMatch(m -> "INSERT_DATA".equals(m.getType()))) {
				Thread.sleep(100);
			}
		} finally {
			messaging.stop();
			messaging.unsubscribe("INSERT_DATA", null, selector);
			// Waits again so no polling thread of this test is left when the next test runs.
			awaitNoPolling();
		}
	}

	/** Waits until no messaging thread polls (a stopped one polls once more). */
	private static void awaitNoPolling() throws InterruptedException {
		// Messaging threads are found by their name "SoapClientMessaging" among all live threads.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "SoapClientMessaging".equals(t.getName()))) {
			Thread.sleep(100);
		}
	}
}
