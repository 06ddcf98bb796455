// Shim for the old dbus-java API org.freedesktop.dbus.DBusInterface, over the served dbus-java-core 5.x.
package org.freedesktop.dbus;

/**
 * Экспортируемый объект старого API: путь объекта задаётся при экспорте, а не самим объектом.
 * Методы службы библиотека 5.x берёт только из интерфейсов, прямо расширяющих
 * org.freedesktop.dbus.interfaces.DBusInterface; объект службы реализует такой интерфейс и этот.
 */
public interface DBusInterface extends org.freedesktop.dbus.interfaces.DBusInterface {
	/**
	 * Null here, while the 5.x interface leaves this method abstract.
	 */
	@Override
	default String getObjectPath() {
		return null;
	}
}
