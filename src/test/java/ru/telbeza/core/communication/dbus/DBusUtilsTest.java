/*
 * Runs DBusUtils.start against a real session bus. One test exports EchoService under a bus name
 * and object path, then calls it through a separate client connection and checks the reply. The
 * other test lets another connection own the name first and expects start to fail with
 * Status.IO_ERROR.
 */
package ru.telbeza.core.communication.dbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.annotations.DBusInterfaceName;
import org.freedesktop.dbus.connections.impl.DBusConnection;
import org.freedesktop.dbus.connections.impl.DBusConnectionBuilder;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.common.Status;

/** Needs a session bus in DBUS_SESSION_BUS_ADDRESS (run under dbus-run-session). */
class DBusUtilsTest {

	@DBusInterfaceName("ru.telbeza.test.Echo")
	public interface Echo extends org.freedesktop.dbus.interfaces.DBusInterface {
		String echo(String text);
	}

	static class EchoService implements Echo, DBusInterface {
		public String echo(String text) {
			// The "echo " prefix lets the test tell a reply that went through the service from the
			// text it sent.
			return "echo " + text;
		}
	}

	@Test
	void startRegistersServiceOnSessionBus() throws Exception {
		Status status = DBusUtils.start("ru.telbeza.test.Echo", "/ru/telbeza/test/Echo", new EchoService());
		assertTrue(status.isOK(), status.getShortMsg());
		// withShared(false) opens a connection of its own, closed by the try block, so the call
		// reaches the service over the bus as any client would.
		try (DBusConnection client = DBusConnectionBuilder.forSessionBus().withShared(false).build()) {
			Echo remote = client.getRemoteObject("ru.telbeza.test.Echo", "/ru/telbeza/test/Echo", Echo.class);
			assertEquals("echo ping", remote.echo("ping"));
		}
	}

	@Test
	void startFailsWhenNameIsTaken() throws Exception {
		try (DBusConnection other = DBusConnectionBuilder.forSessionBus().withShared(false).build()) {
			// The name stays held by this connection while start runs. It is released when the try
			// block closes the connection.
			other.requestBusName("ru.telbeza.test.Taken");
			Status status = DBusUtils.start("ru.telbeza.test.Taken", "/ru/telbeza/test/Taken", new EchoService());
			assertTrue(status.hasFailed());
			assertSame(Status.IO_ERROR, status.getErrorType());
		}
	}
}
