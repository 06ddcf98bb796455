/*
 * Timer task that reloads the format associations once its paired check task has flagged a change
 * to the association file. Each run reads that single flag and calls reloadFormats when it is set;
 * this class never clears the flag.
 */
package ru.telbeza.core.component.applicationmenu;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ReloadAssociationSharedConfigTask extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(ReloadAssociationSharedConfigTask.class);

	private CheckModifAssociationSharedConfigTask checkTask_;


	private RefreshApplicationMenuI refreshMenu_;
	
	/**
	 * Public constructor
	 */
	public ReloadAssociationSharedConfigTask(RefreshApplicationMenuI refreshMenu, CheckModifAssociationSharedConfigTask checkTask){
		
		refreshMenu_ = refreshMenu;
		checkTask_ = checkTask;
	}

	/*
	 * The taskTimer execution code.
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// The flag stays set until the check task's resetModificationDate runs, so reloadFormats
		// is called again on every run until then.
		if (checkTask_.relaodFormatAssociation() ) {

			refreshMenu_.reloadFormats();
			LOGGER.debug("!!!!!!!!!!!!!! Reload Associations !!!!!!!!!!!!");
		} else {
			LOGGER.debug("????????????? No Reload ?????????????");
		}
	}

}
