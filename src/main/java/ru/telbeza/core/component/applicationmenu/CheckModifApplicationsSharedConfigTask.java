package ru.telbeza.core.component.applicationmenu;

import java.io.IOException;
import java.util.TimerTask;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Compares the timestamps of the shared family and application files with the last known ones,
 * then flags a reload and signals the menu icon.
 */
public class CheckModifApplicationsSharedConfigTask extends TimerTask {

	public static final ImageIcon NEW_ICON = ImageIconService.get(CheckModifApplicationsSharedConfigTask.class.getResource("images/new.png"));
	
	private static final Logger LOGGER = Logger.getLogger(CheckModifApplicationsSharedConfigTask.class);

	/** flag that indicates that the modification of the applications warrants for a reload*/
	private boolean reloadApplications_= false;

	/** flag that indicates that the modification of the families warrants for a reload*/
	private boolean reloadFamilies_ = false;

	/** Last modification date of the applications configuration file*/
	private long modificationDateApp_;

	/** Last modification date of the family configuration file*/
	private long modificationDateFamily_;
	
	private VersionedGBeanReader reader_ = new VersionedGBeanReader();

	private RefreshApplicationMenuI refreshMenu_;

	/**
	 * Public constructor
	 */
	public CheckModifApplicationsSharedConfigTask(RefreshApplicationMenuI refreshMenu){
		// A file that cannot be opened leaves its date at 0, so the first run that reads a real
		// date flags a reload.
		Status st = reader_.init(ApplicationFamilyMgr.SHARED_FILE_PATH);
		if (st.isOK())
		{
			modificationDateFamily_ = reader_.getLastModificationDate();
			// The reader is closed only after a successful init.
			closeReader();
		}
		st = reader_.init(AppConfigManager.SHARED_FILE_PATH);
		if (st.isOK())
		{
			modificationDateApp_= reader_.getLastModificationDate();
			closeReader();
		}
		refreshMenu_ = refreshMenu;
	}

	/**
	 * @return true if the timerTask indicates that the applications warrants for reload
	 */
	public boolean relaodApplications() {
		return reloadApplications_;
	}

	/**
	 * @return true if the timerTask indicates that the families warrants for reload
	 */
	public boolean relaodFamilies() {
		return reloadFamilies_;
	}

	/**
	 * Reset the modification date (also reset relaod flag to false).
	 */
	public void resetApplicationsModificationDate() {
		Status st = reader_.init(AppConfigManager.SHARED_FILE_PATH);
		if (st.isOK())
		{
			modificationDateApp_ = reader_.getLastModificationDate();
			closeReader();
			reloadApplications_ = false;

			// The plain icon comes back only if families have no reload pending either.
			if (!reloadFamilies_) {
				refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_APPLICATION_MENU_ICON_SIGNAL, null);
			}
		}
	}
	
	/**
	 * Reset the modification date of the families (also reset reload flag to false).
	 */
	public void resetFamiliesModificationDate() {
		Status st = reader_.init(ApplicationFamilyMgr.SHARED_FILE_PATH);
		if (st.isOK())
		{
			modificationDateFamily_ =reader_.getLastModificationDate();
			closeReader();
			reloadFamilies_ = false;

			if (!reloadApplications_) {
				refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_APPLICATION_MENU_ICON_SIGNAL, null);
			}
		}
	}

	/*
	 * The taskTimer execution code.
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {

		// A read failure leaves 0 here, which never exceeds a stored date, so no reload is flagged
		// for it.
		long newFamilyModifDate=0;
		long newApplicationModifDate=0;

		Status st = reader_.init(ApplicationFamilyMgr.SHARED_FILE_PATH);
		if (st.isOK())
		{
			newFamilyModifDate = reader_.getLastModificationDate();
			closeReader();
		}

		st = reader_.init(AppConfigManager.SHARED_FILE_PATH);
		if (st.isOK())
		{
			newApplicationModifDate =  reader_.getLastModificationDate();
			closeReader();
		}
		// The flags are only ever set here; they stay true until the matching reset method runs.
		if (modificationDateApp_ < newApplicationModifDate) {
			reloadApplications_ = true;
			// set new new icon
			refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_APPLICATION_MENU_ICON_SIGNAL, NEW_ICON);
			LOGGER.info("Change in the applications, reload of applications needed");
		}
		if (modificationDateFamily_ < newFamilyModifDate) {
			reloadFamilies_ = true;
			refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_APPLICATION_MENU_ICON_SIGNAL, NEW_ICON);
			LOGGER.info("Change in the families, reload of applications needed");
		}
		// Since both flags persist, the plain icon is sent only when nothing at all is pending.
		if (!reloadFamilies_ && !reloadApplications_) {
			refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_APPLICATION_MENU_ICON_SIGNAL, null);
			LOGGER.info("No change in the application");
		}
	}
	
	private void closeReader()  {
		try {
			reader_.close();
		} catch (IOException e) {
			LOGGER.error("Failed to close GBeanReader", e);
		}
	}
}
