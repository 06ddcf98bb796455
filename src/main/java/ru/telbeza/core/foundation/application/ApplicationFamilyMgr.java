package ru.telbeza.core.foundation.application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.utils.Translator;

/**
 * The ApplicationFamilyMgr class is the manager of the families of apps. The
 * data is stored in one XML file.<br>
 * <p>
 * A var <i>sharedMode</i> is set to true for the shared family mode. Otherwise,
 * it's false.
 * <p>
 * This managing class must be used with:
 * <ul>
 * <li> ApplicationFamily
 * <li> ApplicationFamilyGBeanFactory
 * </ul>
 *
 * @see ApplicationFamily
 */
public class ApplicationFamilyMgr extends ConfigModel {

	/**
	 * This signal is emitted when an Application Family is moved up.
	 */
	public static final String APP_FAMILY_MOVE_UP_SIGNAL = "APP_FAMILY_MOVE_UP_SIGNAL";
	/**
	 * This signal is emitted when an Application Family is moved down.
	 */
	public static final String APP_FAMILY_MOVE_DOWN_SIGNAL = "APP_FAMILY_MOVE_DOWN_SIGNAL";

	/**
	 * This signal is emitted when an Application Family is added.
	 */
	public static final String ADD_APP_FAMILY_SIGNAL = "ADD_APP_FAMILY_SIGNAL";

	/**
	 * This signal is emitted when an Application Family is removed.
	 */
	public static final String REMOVE_APP_FAMILY_SIGNAL = "REMOVE_APP_FAMILY_SIGNAL";

	/**
	 * The path to the icons.
	 */
	public static final String ICONS_PATH = System.getProperty("APPLISITE")
			+ File.separatorChar + "pixmaps" + File.separatorChar;

	/**
	 * The key of one application family list property.
	 */
	private static final String APP_FAMILY_LIST_KEY = "APP_FAMILY_LIST";

	/**
	 * The path of the shared (master) file.
	 */
	public static final String SHARED_FILE_PATH = System
			.getProperty("APPLISITE")
			+ System.getProperty("file.separator")
			+ "ApplicationFamily.xml";

	/**
	 * Reader for shared (master) mode.
	 */
	private VersionedGBeanReader sharedReader_;

	/**
	 * Writer for shared (master) mode.
	 */
	private VersionedGBeanWriter sharedWriter_;

	/**
	 * Shared mode.
	 */
	private boolean sharedMode_;

	/**
	 * The top-level application families.
	 */
	private List<ApplicationFamily> applicationFamilyList_;

	/**
	 * Write enabled.
	 */
	private boolean writeEnabled_;

	/*
	 * Registers the application family gbean factory.
	 */
	static {
		// Registration runs once, on class load, so the factory is in place before any load() asks
		// the reader to turn stored gbeans into ApplicationFamily objects.
		ApplicationFamilyGBeanFactory.register();
	}

	/**
	 * The constructor of ApplicationFamilyMgr that creates a ApplicationFamilyMgr
	 * who has the non-shared mode.
	 */
	public ApplicationFamilyMgr() {
		this(false);
	}

	/**
	 * The constructor of ApplicationFamilyMgr that creates a ApplicationFamilyMgr
	 * with the specified <code>shared</code> mode.
	 *
	 * @param shared the app config shared mode.
	 */
	public ApplicationFamilyMgr(boolean shared) {
		// The list starts empty, not null, so the lookups and moves work before load() has run.
		applicationFamilyList_ = new ArrayList<ApplicationFamily>();
		writeEnabled_ = true;
		sharedMode_ = shared;
	}

	/**
	 * This method dumps the loaded model to the shared file using the
	 * sharedWriter_. If writing is disabled or fails, the error is returned as a
	 * status.<br>
	 * In the case of dumping, we create a gbean who will be the contents of the
	 * created model and fill it with the application family list.
	 *
	 * @return Status the status of dumping.
	 * @see ApplicationFamilyMgr#writeEnabled_
	 */
	public Status dump() {
		// The flag is cleared only by load() when the shared file exists but cannot be read; it
		// blocks dump() so an unreadable file is not overwritten by an empty or partial list.
		if (!writeEnabled_) return Status
				.fromError("Dump is currently disabled on purpose because of a previous load error");
		Status retStatus = null;
		if (sharedWriter_ == null) sharedWriter_ = new VersionedGBeanWriter();
		System.out.println("path=" + SHARED_FILE_PATH);
		// The writer is re-initialised on every dump, so it always targets SHARED_FILE_PATH even
		// when it is reused.
		sharedWriter_.init(SHARED_FILE_PATH);
		GBeanI gbean = new GBean();
		// Only the top-level list goes in the gbean; children are reached through each family.
		gbean.setList(APP_FAMILY_LIST_KEY, applicationFamilyList_);
		try {
			sharedWriter_.dumpGBean(gbean);
		} catch (IOException e) {
			return Status.fromException(e);
		}
		retStatus = Status.fromSuccess();
		return retStatus;
	}

	/**
	 * This method loads the application families from the shared file.<br>
	 * First, we clear the family list. If initializing the reader has failed
	 * with an error other than resource not found, we must disable the writes
	 * (no dump). Else, we load the gbean from the file and take the application
	 * family list from it.
	 *
	 * @return Status the status of loading.
	 * @see ApplicationFamilyMgr#writeEnabled_
	 */
	public Status load() {
		// Clearing first means that a failed read leaves an empty model rather than stale
		// families.
		applicationFamilyList_.clear();
		Status st = null;
		if (sharedReader_ == null) sharedReader_ = new VersionedGBeanReader();
		st = sharedReader_.init(SHARED_FILE_PATH);
		// A missing file is not treated as an error here: writes stay enabled so the first dump
		// can create the file.
		if (st.hasFailed()
				&& st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
			writeEnabled_ = false;
			return st;
		}
		if (st.hasFailed()) {
			return Status.fromSuccess();
		}
		GBeanI sharedFamilyGbean = null;
		try {
			sharedFamilyGbean = sharedReader_.loadGBean();
		} catch (IOException e) {
			writeEnabled_ = false;
			return Status.fromException(e);

		}
		// This replaces the list object rather than filling the old one, so a list taken earlier
		// from getApplicationFamilyList() no longer reflects the model.
		applicationFamilyList_ = sharedFamilyGbean.getList(APP_FAMILY_LIST_KEY);
		return Status.fromSuccess();
	}

	/**
	 * This accessor gets the write enabled.
	 *
	 * @return boolean.
	 */
	public boolean isWriteEnabled() {
		return writeEnabled_;
	}

	/**
	 * This accessor gets the app config shared mode.
	 *
	 * @return boolean.
	 */
	public boolean isSharedMode() {
		return sharedMode_;
	}

	/**
	 * This accessor gets the application family list.
	 *
	 * @return List the application family list.
	 */
	public List<ApplicationFamily> getApplicationFamilyList() {
		// This returns the live list, so callers that change it change the model without any
		// signal being sent.
		return applicationFamilyList_;
	}

	/**
	 * This accessor gets the application family by the application family name.
	 *
	 * @param appFamilyName the application family name to get the application
	 *          family.
	 * @return ApplicationFamily the application family that we get.
	 */
	public ApplicationFamily getApplicationFamily(String appFamilyName) {
		return getAppF(applicationFamilyList_, appFamilyName);
	}

	/**
	 * This method getAppF gets a recursion application family from one list of
	 * application family.
	 *
	 * @param appFamilyList one list of application family.
	 * @return appFamily the application family to be got.
	 */
	private ApplicationFamily getAppF(List<ApplicationFamily> appFamilyList,
			String appFName) {
		// The search is depth-first in list order, so with duplicate names the first match in
		// pre-order wins; it returns null when nothing matches.
		for (ApplicationFamily appFamily : appFamilyList) {
			if (appFamily.getApplicationFamilyName().equals(appFName))
				return appFamily;
			if (appFamily.getChildrenCount() > 0) {
				ApplicationFamily appFam = getAppF(
						appFamily.getApplicationFamilyChildren(), appFName);
				if (appFam != null) return appFam;
			}
		}
		return null;
	}

	/**
	 * This accessor gets all application family including children.
	 *
	 * @return List the application family list including children.
	 */
	public List<ApplicationFamily> getAllApplicationFamily() {
		List<ApplicationFamily> appFamList = new ArrayList<ApplicationFamily>();
		createApplicationFamilyList(applicationFamilyList_, appFamList);
		return appFamList;
	}

	/**
	 * This method createApplicationFamilyList creates a application family list
	 * include children from one application family list.
	 *
	 * @param source one source of application family list.
	 * @param dest the application family list including children.
	 */
	private void createApplicationFamilyList(List<ApplicationFamily> source,
			List<ApplicationFamily> dest) {
		// Pre-order: each parent comes before its children, e.g. A, A's child B, then A's sibling
		// C.
		for (ApplicationFamily appFamily : source) {
			dest.add(appFamily);
			if (appFamily.getChildrenCount() > 0) createApplicationFamilyList(
					appFamily.getApplicationFamilyChildren(), dest);
		}
	}

	/**
	 * This method moves the application family by the application family and fire
	 * the signal - APP_FAMILY_MOVE_UP_SIGNAL.
	 *
	 * @param appFamily the application family to be moved.
	 */
	public void moveUpApplicationFamily(ApplicationFamily appFamily) {
		ApplicationFamily parent = appFamily.getApplicationFamilyParent();
		if (parent == null) {
			// The caller must not pass the first entry: pos 0 gives add(-1), which throws
			// IndexOutOfBoundsException.
			int pos = applicationFamilyList_.indexOf(appFamily);
			applicationFamilyList_.remove(appFamily);
			applicationFamilyList_.add(pos - 1, appFamily);
		} else {
			List<ApplicationFamily> children = parent
					.getApplicationFamilyChildren();
			int pos = children.indexOf(appFamily);
			pos--;
			children.remove(appFamily);
			// The index is taken before the remove, so pos-1 is the slot before the old one once
			// the list has shrunk; [A,B,C] with B moves to [B,A,C].
			children.add(pos, appFamily);
		}
		notify(APP_FAMILY_MOVE_UP_SIGNAL, appFamily);
	}

	/**
	 * This method moves down the application family by the application family and
	 * fire the signal - APP_FAMILY_MOVE_DOWN_SIGNAL.
	 *
	 * @param appFamily the application family to be moved.
	 */
	public void moveDownApplicationFamily(ApplicationFamily appFamily) {
		ApplicationFamily parent = appFamily.getApplicationFamilyParent();
		if (parent == null) {
			int pos = applicationFamilyList_.indexOf(appFamily);
			applicationFamilyList_.remove(appFamily);
			// After the remove, pos+1 is one slot past the old position; [A,B,C] with B gives
			// [A,C,B]. Passing the last entry gives an index past the end, which throws.
			applicationFamilyList_.add(pos + 1, appFamily);
		} else {
			List<ApplicationFamily> children = parent
					.getApplicationFamilyChildren();
			int pos = children.indexOf(appFamily);
			pos++;
			children.remove(appFamily);
			children.add(pos, appFamily);
		}
		notify(APP_FAMILY_MOVE_DOWN_SIGNAL, appFamily);
	}

	/**
	 * This method addApplicationFamily adds a application family and fire the
	 * signal - ADD_APP_FAMILY_SIGNAL.
	 *
	 * @param appFamily the application family to be added.
	 * @return Status the status of the application family.
	 */
	public Status addApplicationFamily(ApplicationFamily appFamily) {
		// The duplicate check runs over the whole tree, not only among siblings, so one family
		// cannot sit under two parents.
		List<ApplicationFamily> allAppFamily = getAllApplicationFamily();
		if (!allAppFamily.contains(appFamily)) {
			ApplicationFamily parentFamily = appFamily
					.getApplicationFamilyParent();
			// The parent link must already be set; this method only adds the family to a list and
			// never sets the parent.
			if (parentFamily == null) applicationFamilyList_.add(appFamily);
			else {
				List<ApplicationFamily> childrenList = parentFamily
						.getApplicationFamilyChildren();
				childrenList.add(appFamily);
			}
			notify(ADD_APP_FAMILY_SIGNAL, appFamily);
			return Status.fromSuccess();
		}
		return Status.fromError(Translator.translate("FAMILY_ALREADY_EXISTS_MSG"));
	}

	/**
	 * This method removes a application family and fire the signal -
	 * REMOVE_APP_FAMILY_SIGNAL.
	 *
	 * @param appFamily the application family to be removed.
	 * @return Status the status of the application family.
	 */
	public Status removeApplicationFamily(ApplicationFamily appFamily) {
		// Only the direct parent's list is searched, so a family whose parent link is wrong is not
		// found and an error is returned.
		if (removeChildren(appFamily.getApplicationFamilyParent(), appFamily)) {
			// Unlike the other signals, this one carries no family argument.
			notify(REMOVE_APP_FAMILY_SIGNAL);
			return Status.fromSuccess();
		} else return Status.fromError("Cannot remove this application family");
	}

	/**
	 * This method removeChildren removes the application family by the parents.
	 *
	 * @param parent the application family to be parents.
	 * @param child the application family to be removed.
	 * @return boolean the remove code.
	 */
	private boolean removeChildren(ApplicationFamily parent,
			ApplicationFamily child) {
		return parent == null ? applicationFamilyList_.remove(child) : parent
				.getApplicationFamilyChildren().remove(child);
	}

	public String getModelID() {
		return null;
	}

	protected void setEmptyProperties() {}
}
