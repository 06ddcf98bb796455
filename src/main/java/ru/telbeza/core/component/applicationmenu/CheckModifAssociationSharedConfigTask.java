package ru.telbeza.core.component.applicationmenu;

import java.io.IOException;
import java.util.TimerTask;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Polls the shared association file's modification date and raises a flag plus a new-format icon
 * when it grows.
 */
public class CheckModifAssociationSharedConfigTask extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(CheckModifAssociationSharedConfigTask.class);

	/** flag that indicates that the modification of the association warrants for a reload*/
	private boolean reloadFormatAssociation_= false;		

	/** Last modification date of the association configuration file*/
	private long modificationDate_;

	private VersionedGBeanReader reader_ = new VersionedGBeanReader();

	private RefreshApplicationMenuI refreshMenu_;

	private static ImageIcon NEW_ICON = ImageIconService.get(CheckModifAssociationSharedConfigTask.class.getResource("images/new.png"));
	
	/**
	 * Public constructor
	 */
	public CheckModifAssociationSharedConfigTask(RefreshApplicationMenuI refreshMenu){
		Status st = reader_.init(CommandAssociationConfig.SHARED_PATH) ;
		if (st.isOK())
		{
			modificationDate_ = reader_.getLastModificationDate();
			closeReader();
		}
		refreshMenu_ = refreshMenu;
	}

	/**
	 * @return true if the timerTask indicates that the associations warrant a reload
	 */
	public boolean relaodFormatAssociation() {
		return reloadFormatAssociation_;
	}

	/**
	 * Reset the modification date (also reset relaod flag to false).
	 */
	public void resetModificationDate (){
		// A file that cannot be opened keeps the last date; closing a reader that opened nothing
		// would throw.
		if (reader_.init(CommandAssociationConfig.SHARED_PATH).isOK()) {
			modificationDate_ = reader_.getLastModificationDate();
			closeReader();
		}
		reloadFormatAssociation_ = false;
		refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_FORMAT_MENU_ICON_SIGNAL, null);
	}

	/*
	 * The taskTimer execution code.
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		long newModifdate = 0;
		if (reader_.init(CommandAssociationConfig.SHARED_PATH).isOK()) {
			newModifdate = reader_.getLastModificationDate();
			closeReader();
		}
		// The flag stays true after a later unchanged run, but the else branch still clears the
		// icon.
		if (modificationDate_ < newModifdate) {
			reloadFormatAssociation_ = true;
			refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_FORMAT_MENU_ICON_SIGNAL, NEW_ICON);
			LOGGER.info("Reload of associations needed");
		} else {
			refreshMenu_.sendRefreshMenuIconSignal(RefreshApplicationMenuI.REFRESH_FORMAT_MENU_ICON_SIGNAL, null);
			LOGGER.info("No change in the associations");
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
