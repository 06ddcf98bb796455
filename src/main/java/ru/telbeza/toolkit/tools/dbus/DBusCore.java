package ru.telbeza.toolkit.tools.dbus;

import org.freedesktop.dbus.DBusConnection;
import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.connections.impl.DBusConnectionBuilder;
import org.freedesktop.dbus.exceptions.DBusException;

/**
 * Одно соединение приложения с сессионной шиной D-Bus, через которое публикуются его службы.
 */
public final class DBusCore {
	/**
	 * One connection shared by all callers. connect() replaces it when it is missing or no longer
	 * connected.
	 */
	private static org.freedesktop.dbus.connections.impl.DBusConnection connection;

	private DBusCore() {
	}

	/**
	 * Занимает на шине имя службы и публикует объект по указанному пути.
	 */
	public static synchronized void plugService(String serviceName, String objectPath, DBusInterface service) throws DBusException {
		// connect() runs only under the class lock, so concurrent callers cannot open two
		// connections.
		connect();
		connection.requestBusName(serviceName);
		connection.exportObject(objectPath, service);
	}

	/**
	 * Соединение с сессионной шиной; открывается при первом обращении.
	 */
	public static synchronized DBusConnection getDBusConnection() throws DBusException {
		connect();
		// Each call wraps the shared connection in a new DBusConnection object.
		return new DBusConnection(connection);
	}

	private static void connect() throws DBusException {
		if (connection == null || !connection.isConnected())
			connection = DBusConnectionBuilder.forSessionBus().build();
	}
}
