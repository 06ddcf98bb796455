/*
 * Publishes a DBus service object through DBusCore and reports the outcome in a Status object that
 * the caller gets back at once. When the first attempt fails and more tries are allowed, a
 * background thread keeps retrying and updates that same Status. Each successful attempt schedules
 * a check every 10 seconds that marks the Status failed once the remote object can no longer be
 * found.
 */
package ru.telbeza.core.communication.dbus;

import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.freedesktop.dbus.DBusConnection;
import org.freedesktop.dbus.DBusInterface;
import org.freedesktop.dbus.exceptions.DBusException;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.app.SingletonTimer;
import ru.telbeza.toolkit.tools.dbus.DBusCore;
import ru.telbeza.utils.Translator;

public class DBusUtils {
	private static final Logger LOGGER = Logger.getLogger(DBusUtils.class);
	
	public static Status start(final String serviceName, final String objPath, final DBusInterface service) {
		// One try means no background retries.
		return DBusUtils.start(serviceName, objPath, service, 1);
	}
	
	public static Status start(final String serviceName, final String objPath, final DBusInterface service, final int maxTries) {
		final Status status = new Status();
		status.setShortMsg(Translator.translate("INITIALIZING") + " " + serviceName + " " + Translator.translate("SERVICE").toLowerCase());

		DBusUtils.startImpl(serviceName, objPath, service, status);

		// Если первая попытка не удалась, повторяем в фоновом потоке
		if (status.hasFailed() && maxTries > 1) {
			Runnable delayedStart = new Runnable() {
			    public void run() {
			    	int tries = 0;
			    	// tries++ < maxTries allows maxTries retries after the initial attempt: with
			    	// maxTries 3 the service is attempted up to four times, 666 ms apart, stopping
			    	// early once the Status no longer reports failure.
			    	while (status.hasFailed() && tries++ < maxTries) {
						try {
							Thread.sleep(666);
						} catch (InterruptedException e) {
							// Interruption ends retrying silently, leaving the Status failed.
							return;
						}
						
						DBusUtils.startImpl(serviceName, objPath, service, status);
			    	}
					if (status.hasFailed()) {
						DBusUtils.LOGGER.warn("Failed to start the " + serviceName + " desktop service: " + status.getShortMsg());
					}
			    }
			};
			new Thread(delayedStart, "DelayedDBusConnection").start();
		}

		return status;
	}
	
	private static void startImpl(final String serviceName, final String objPath, final DBusInterface service, final Status status) {
		try {
			DBusUtils.LOGGER.info(status.getShortMsg());
			DBusCore.plugService(serviceName, objPath, service);
			final DBusConnection dbusConnection = DBusCore.getDBusConnection();
			status.setShortMsg(Translator.translate("SERVICE") + ' ' + serviceName + ' ' + Translator.translate("STARTED").toLowerCase());
			DBusUtils.LOGGER.info(status.getShortMsg());
			status.setSuccess(true);
			status.setWorking(false);
			final long interval = 10000;
			// Runs every 10000 ms after an initial 10000 ms delay; on the first lookup failure it
			// sets IO_ERROR on the shared Status and cancels itself, so this task reports the loss
			// only once.
			SingletonTimer.instance().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						dbusConnection.getRemoteObject(serviceName, objPath);
					}
					catch (DBusException e) {
						DBusUtils.LOGGER.warn("Cannot find GaiaRing on dbus", e);
						status.setFailure(Translator.translate("CONNECTION_LOST"), Status.IO_ERROR);
						cancel();
					}
				}
			}, interval, interval);
		}
		catch (Exception e) {
			// Any exception from plugging or connecting leaves the Status failed with IO_ERROR and
			// the exception's message, which is what the retry loop tests.
			status.setFailure(e.getMessage(), Status.IO_ERROR);
		}
	}

}
