/*
 * Tracks live components in one shared list and exits the JVM with status 0 once unregistering
 * leaves that list empty.
 */
package ru.telbeza.core.foundation.service.app;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ApplicationService {

	private static final Logger LOGGER =
    Logger.getLogger(ApplicationService.class);

	private static ApplicationService instance_;
	private List components_;

	public synchronized static ApplicationService getInstance(){
		if (instance_==null){
			instance_ = new ApplicationService();
		}
		return instance_;
	}

	private ApplicationService() {
		components_ = new ArrayList();
	}

	public synchronized void registerComponent(Object component) {
		components_.add(component);
	}

	public synchronized void unRegisterComponent(Object component) {
		// Removal goes by equals, and the exit check runs even when the object was never
		// registered, so an empty list still ends the process.
		components_.remove(component);
		quit();
	}

	private synchronized void quit() {
		if (components_.size() <= 0) {
			LOGGER.info("Last component closed: exiting JVM");
			System.exit(0);
		}
	}


}
