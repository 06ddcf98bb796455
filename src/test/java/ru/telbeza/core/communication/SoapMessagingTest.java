/*
 * Starts an embedded Jetty server on a free loopback port with the planner SOAP servlet, and
 * registers the session and messaging services under their action names on the shared service
 * manager. Each test opens a client session and subscribes to a topic unique to its instance. It
 * then publishes lists of Profil objects and of the local Row class, either through the client or
 * directly on the server. Profiles must arrive rebuilt while row lists arrive empty, whether they
 * travel in the message body, as an attachment, or are polled back.
 */
package ru.telbeza.core.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.commonservice.session.SessionService;
import ru.telbeza.core.communication.container.ServiceManager;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.server.GeoSoapServlet;

/**
 * The session and messaging services behind the planner server's SOAP servlet (no database), and
 * their client services: data published through them comes out as the classes the project sends,
 * and a data list naming another class builds nothing.
 */
class SoapMessagingTest {

	/**
	 * The context path /plannerserver followed by the servlet mapping /servlet/GeoSoapServlet.
	 */
	private static final String URI = "plannerserver/servlet/GeoSoapServlet";
	/** The size from which the encoders send a data list as an attachment. */
	private static final int ATTACHED = 5000;

	private static Server server;
	private static String port;

	private SoapClientSessionService session;
	private SoapClientMessagingService messaging;
	/**
	 * Filled by the polling callback on another thread while the test reads it, hence a
	 * copy-on-write list.
	 */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();
	/**
	 * A topic per test instance keeps one test's messages out of another's subscription.
	 */
	private final String topic = "T" + System.nanoTime();

	/** A class of the classpath that the project never sends. */
	public static class Row {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		ServiceManager mgr = ServiceManager.instance();
		// Services are registered before the server starts, so the first request already finds
		// them.
		for (String action : new String[] { "OPENSESSION", "CLOSESESSION", "GETSESSION" }) {
			mgr.registerService(action, SessionService.instance());
		}
		for (String action : new String[] { "MESSAGING", "PUBLISH", "SUBSCRIBE", "UNSUBSCRIBE" }) {
			mgr.registerService(action, MessagingService.instance());
		}
		// Port 0 lets Jetty pick a free port, which is read back from the connector after start.
		server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/plannerserver");
		context.addServlet(GeoSoapServlet.class, "/servlet/GeoSoapServlet");
		server.setHandler(context);
		server.start();
		port = "" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@BeforeEach
	void subscribe() {
		session = new SoapClientSessionService();
		session.init("127.0.0.1", port, URI, null);
		// The session must be open before the messaging client is built on it.
		assertNotNull(session.openSession());
		messaging = new SoapClientMessagingService(session);
		messaging.init("127.0.0.1", port, URI, list -> received.addAll(list), null);
		// Subscribing in setup means every message published in a test is queued for this session.
		messaging.subscribe(topic, null, null);
	}

	@AfterEach
	void close() {
		messaging.stop();
		session.closeSession();
	}

	private static List<Object> profiles(int n) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < n; i++) {
			Profil p = new Profil();
			p.setIdent_profile(i + 1);
			p.setName("P" + (i + 1));
			list.add(p);
		}
		return list;
	}

	private static List<Object> rows(int n) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < n; i++) {
			Row r = new Row();
			r.setName("R" + (i + 1));
			list.add(r);
		}
		return list;
	}

	private Message message(Object data) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", "tester");
		return new Message(topic, params, data);
	}

	/** The data of the messages the server queued for this client's session, in order. */
	private List<List> queued() {
		List<List> data = new ArrayList<List>();
		// Reads the server's queue for this session directly by its SESSIONID, so the publish
		// tests need no polling.
		for (Object m : MessagingService.instance().messaging(session.getParameter("SESSIONID"))) {
			data.add((List) ((Message) m).getUserData());
		}
		return data;
	}

	private static void assertProfiles(int n, List data) {
		assertEquals(n, data.size());
		assertTrue(data.get(0) instanceof Profil, data.get(0).getClass().getName());
		// Checks the first element's class and the last element's name. For example, n = 3 expects
		// "P3" at index 2.
		assertEquals("P" + n, ((Profil) data.get(n - 1)).getName());
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms for up to 20 seconds, then asserts the condition once more, so a
		// timeout fails with "timed out".
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	@Test
	void publishedListInMessageBodyBuildsOnlyProjectData() {
		messaging.publish(message(profiles(3)));
		messaging.publish(message(rows(3)));
		List<List> data = queued();
		assertEquals(2, data.size());
		assertProfiles(3, data.get(0));
		// A row list still yields a message, but its data list is empty. That is why two entries
		// are queued.
		assertEquals(0, data.get(1).size());
	}

	@Test
	void publishedListInAttachmentBuildsOnlyProjectData() {
		// ATTACHED elements reach the size from which the list is sent as an attachment.
		messaging.publish(message(profiles(ATTACHED)));
		messaging.publish(message(rows(ATTACHED)));
		List<List> data = queued();
		assertEquals(2, data.size());
		assertProfiles(ATTACHED, data.get(0));
		assertEquals(0, data.get(1).size());
	}

	@Test
	void polledMessageAttachmentBuildsOnlyProjectData() throws Exception {
		// Published on the server before polling starts, rows first. The callback therefore
		// receives the empty list at index 0 and the profiles at index 1.
		MessagingService.instance().publish(message(rows(ATTACHED)));
		MessagingService.instance().publish(message(profiles(ATTACHED)));
		messaging.start();
		await(() -> received.size() == 2);
		assertEquals(0, ((List) received.get(0).getUserData()).size());
		assertProfiles(ATTACHED, (List) received.get(1).getUserData());
	}
}
