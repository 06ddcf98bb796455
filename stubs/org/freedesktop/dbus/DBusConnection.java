// Shim for the old dbus-java API org.freedesktop.dbus.DBusConnection, over the served dbus-java-core 5.x connection.
package org.freedesktop.dbus;

import org.freedesktop.dbus.exceptions.DBusException;

public class DBusConnection {
	private final org.freedesktop.dbus.connections.impl.DBusConnection connection;

	public DBusConnection(org.freedesktop.dbus.connections.impl.DBusConnection connection) {
		this.connection = connection;
	}

	/** Прокси удалённого объекта; DBusException, если на шине нет такого имени или объекта. */
	public org.freedesktop.dbus.interfaces.DBusInterface getRemoteObject(String busName, String objectPath) throws DBusException {
		return connection.getRemoteObject(busName, objectPath);
	}
}
