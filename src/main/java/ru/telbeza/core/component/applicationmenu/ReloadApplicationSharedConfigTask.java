/*
 * Timer task that reloads the application menu once its paired check task has flagged a change.
 * Each run reads the check task's application and family flags and calls reloadApplications when
 * either is set; this class never clears the flags.
 */
package ru.telbeza.core.component.applicationmenu;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ReloadApplicationSharedConfigTask extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(ReloadApplicationSharedConfigTask.class);

	private CheckModifApplicationsSharedConfigTask checkTask_;


	private RefreshApplicationMenuI refreshMenu_;
	
	/**
	 * Public constructor
	 */
	public ReloadApplicationSharedConfigTask(RefreshApplicationMenuI refreshMenu, CheckModifApplicationsSharedConfigTask checkTask){
		
		refreshMenu_ = refreshMenu;
		checkTask_ = checkTask;
	}

	/*
	 * The taskTimer execution code.
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// The flags stay set until the check task's reset methods run, so every run repeats the
		// reload until then.
		if (checkTask_.relaodApplications() || checkTask_.relaodFamilies()) {
			refreshMenu_.reloadApplications();
			LOGGER.debug("!!!!!!!!!!!!!! Reload Applications or Families !!!!!!!!!!!!");
		} else {
			LOGGER.debug("????????????? No Reload ?????????????");
		}
	}

}
