package ru.telbeza.core.foundation.application;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * The GenericAppConfig class mantains the information associated to a generic
 * application. It represents the hypernode of application. that will be used in
 * an APplisite GUI.<br>
 * <p>
 * A <i>applicationID</i> is an unique string ID associated to the configuration
 * of this application.
 *
 * It will be used as key in order to access to the list of applications and
 * their configurations.<br>
 * An <i>applicationName</i> is the name associated to this application and it
 * can be used to access to the list. <i>NEW_APPLICATION_NAME</i> is the name of
 * one application that is created.<br>
 * The <i>applicationDescription</i> defines important information about the
 * application itself.<br>
 * A <i>applicationIcon</i> is string path identifying the place where the icon
 * is stored. By default it points to exec.png in the icons directory.
 * <br>
 * <i>defaultVersion</i> specifies the default application version. <i>keyList</i>
 * can be used to access to the configuration. It's a set of constant keys that
 * define the properties of <i>this</i> class used by View or Model.
 * </p>
 *
 * @see AppConfig
 */
public class GenericAppConfig extends StaticConfig implements Cloneable {

	/**
	 * The "id" property.
	 */
	public static final String APPLICATION_ID_KEY = "Id";

	/**
	 * The "name" property.
	 */
	public static final String APPLICATION_NAME_KEY = "Name";

	/**
	 * The "icon" property.
	 */
	public static final String APPLICATION_ICON_KEY = "Icon";

	/**
	 * The "description" property.
	 */
	public static final String APPLICATION_DESC_KEY = "Description";

	/**
	 * The default version property.
	 */
	public static final String DEFAULT_APPLICATION_VERSION_KEY = "Version";

	/**
	 * The family property.
	 */
	public static final String APPLICATION_FAMILY_KEY = "Family";

	/**
	 * The application config list property.
	 */
	public static final String APPLICATION_CONFIG_LIST_KEY = "APP_CONFIG_LIST";

	/**
	 * The path to the icons.
	 */
	public static final String ICONS_PATH = System.getProperty("APPLISITE")
			+ File.separatorChar + "pixmaps" + File.separatorChar;

	/**
	 * The application name for a new application.
	 */
	public static final String NEW_APPLICATION_NAME = "New";

	private static final List<String> keyList = new ArrayList<String>(4);

	/*
	 * The keys returned by getKeys().
	 */
	static {
		keyList.add(APPLICATION_ICON_KEY);
		keyList.add(APPLICATION_NAME_KEY);
		keyList.add(APPLICATION_FAMILY_KEY);
		keyList.add(DEFAULT_APPLICATION_VERSION_KEY);
	}

	/**
	 * Is true if this application config is shared.
	 */
	private boolean shared_ = false;

	/**
	 * Is true if this application config has been modified.
	 */
	private boolean modify_ = false;

	/**
	 * The constructor of GenericAppConfig that creates a GenericAppConfig by
	 * default.
	 */
	public GenericAppConfig() {
		this(null, NEW_APPLICATION_NAME, ICONS_PATH + "exec.png", "", "", null,
				null, false);
	}

	/**
	 * The constructor of GenericAppConfig that creates a GenericAppConfig from the
	 * given properties.
	 *
	 * @param id the application id for the generic application config to be
	 *          created.
	 * @param name the application name for the generic application config to be
	 *          created.
	 * @param icon the application icon for the generic application config to be
	 *          created.
	 * @param desc the application description for the generic application config
	 *          to be created.
	 * @param family the application family for the generic application config to
	 *          be created.
	 * @param defaultVersion the default version for the generic application
	 *          config to be created.
	 * @param appConfigList the application configuration list for the generic
	 *          application config to be created.
	 * @param shared the shared for the generic application config to be created.
	 */
	public GenericAppConfig(String id, String name, String icon, String desc,
			String family, AppConfig defaultVersion,
			List<AppConfig> appConfigList, boolean shared) {
		// A missing default or list is filled in here, so that the default is always in the list
		// that the monoselection type offers.
		if (defaultVersion == null || appConfigList == null) {
			if (defaultVersion == null) {
				defaultVersion = new AppConfig();
				defaultVersion.setShared(shared);
			}
			if (appConfigList == null) appConfigList = new ArrayList<AppConfig>();
			// The check keeps a supplied default from being added a second time.
			if (!appConfigList.contains(defaultVersion))
				appConfigList.add(defaultVersion);
		}
		setProperty(APPLICATION_ID_KEY, id, PropertyTypes.NONE);
		setProperty(APPLICATION_NAME_KEY, name, PropertyTypes.STRING);
		setProperty(APPLICATION_ICON_KEY, icon, PropertyTypes
				.createCustomPropertyType(AppIconEditor.class, null));
		setProperty(APPLICATION_DESC_KEY, desc, PropertyTypes.STRING);
		setProperty(DEFAULT_APPLICATION_VERSION_KEY, defaultVersion, PropertyTypes
				.createMonoselectionPropertyType(appConfigList, null, false));
		setProperty(APPLICATION_FAMILY_KEY, family, PropertyTypes.STRING);
		setProperty(APPLICATION_CONFIG_LIST_KEY, appConfigList, PropertyTypes.NONE);
		setShared(shared);
	}

	/**
	 * The constructor of GenericAppConfig that creates a GenericAppConfig from
	 * <i>GBeanI</i>.
	 *
	 * @param gbean the gbean to get the GenericAppConfig data.
	 * @param shared the shared for creating the GenericAppConfig.
	 */
	public GenericAppConfig(GBeanI gbean, boolean shared) {
		String appID = gbean.getString(APPLICATION_ID_KEY);
		String appName = gbean.getString(APPLICATION_NAME_KEY);
		String iconPath = gbean.getString(APPLICATION_ICON_KEY);
		// A name without a separator is taken as relative to ICONS_PATH; getGBean() strips that
		// prefix again, so stored paths stay short.
		int pos = iconPath.lastIndexOf(File.separatorChar);
		if (pos < 0) iconPath = ICONS_PATH + iconPath;
		String desc = gbean.getString(APPLICATION_DESC_KEY);
		List<GBeanI> appConfigGBeanList = gbean
				.getList(APPLICATION_CONFIG_LIST_KEY);
		List<AppConfig> appConfigList = new ArrayList<AppConfig>(appConfigGBeanList.size());
		String defaultVersion = gbean.getString(DEFAULT_APPLICATION_VERSION_KEY);
		AppConfig defaultAppConfig = null;
		for (GBeanI appConfigGBean : appConfigGBeanList) {
			AppConfig appConfig = new AppConfig(appConfigGBean, shared);
			// If no stored version matches, a default is chosen after the loop.
			if (appConfig.getApplicationVersion().equals(defaultVersion))
				defaultAppConfig = appConfig;
			appConfigList.add(appConfig);
		}
		if (defaultAppConfig == null) {
			if (appConfigList.isEmpty()) {
				defaultAppConfig = new AppConfig();
				defaultAppConfig.setShared(shared);
				appConfigList.add(defaultAppConfig);
			} else defaultAppConfig = appConfigList.get(0);
		}
		String family = gbean.getString(GenericAppConfig.APPLICATION_FAMILY_KEY);
		setProperty(APPLICATION_ID_KEY, appID, PropertyTypes.NONE);
		setProperty(APPLICATION_NAME_KEY, appName, PropertyTypes.STRING);
		setProperty(APPLICATION_ICON_KEY, iconPath, PropertyTypes
				.createCustomPropertyType(AppIconEditor.class, null));
		setProperty(APPLICATION_DESC_KEY, desc, PropertyTypes.STRING);
		setProperty(DEFAULT_APPLICATION_VERSION_KEY, defaultAppConfig,
				PropertyTypes.createMonoselectionPropertyType(appConfigList, null,
						false));
		setProperty(APPLICATION_FAMILY_KEY, family, PropertyTypes.STRING);
		setProperty(APPLICATION_CONFIG_LIST_KEY, appConfigList, PropertyTypes.NONE);
		setShared(shared);
	}

	/**
	 * This method clones <i>this</i> GenericAppConfig including the application
	 * configuration list.<br>
	 *
	 * @return GenericAppConfig this generic application config to be cloned.
	 */
	public GenericAppConfig clone() {
		// Each AppConfig is cloned, and the default is mapped to its own clone so that it still
		// points into the new list.
		List<AppConfig> appConfigList = getApplicationConfigList();
		List<AppConfig> appConfigListCloned = new ArrayList<AppConfig>(appConfigList
				.size());
		AppConfig defaultVersion = getDefaultVersion();
		AppConfig defaultVersionCloned = null;
		for (AppConfig appConfig : appConfigList) {
			AppConfig appConfClone = appConfig.clone();
			if (appConfig.equals(defaultVersion)) defaultVersionCloned = appConfClone;
			appConfigListCloned.add(appConfClone);
		}
		GenericAppConfig genAppConfig = new GenericAppConfig(getApplicationID(),
				getApplicationName(), getApplicationIcon(),
				getApplicationDescription(), getApplicationFamily(),
				defaultVersionCloned, appConfigListCloned, isShared());
		// The constructor's setShared does not touch modify_, so the flag is copied by hand.
		genAppConfig.setModifed(isModified());
		return genAppConfig;
	}

	/**
	 * This method adds one application configuration item.<br>
	 * If the application configuration list does not contain the given
	 * application item, it is added to <i>this</i> application config and, if
	 * this config is shared, we set the modify_ to true.
	 *
	 * @param appConfig one application configuration to be added.
	 */
	public void addAppConfig(AppConfig appConfig) {
		List<AppConfig> appConfigList = getApplicationConfigList();
		if (!appConfigList.contains(appConfig)) {
			appConfigList.add(appConfig);
			// The change is recorded only for shared configs; a non-shared config is never marked
			// as modified by this call.
			if (shared_) modify_ = true;
		}
	}

	/**
	 * This mothod gets the item that we want <i>GBeanI</i>.
	 *
	 * @return GBeanI the appconfig that we get.
	 */
	public GBeanI getGBean() {
		GBeanI gbean = new GBean();
		gbean.setString(APPLICATION_ID_KEY, getApplicationID());
		gbean.setString(APPLICATION_NAME_KEY, getApplicationName());
		String iconPath = getApplicationIcon();
		int pos = iconPath.lastIndexOf(File.separatorChar);
		// Only icons directly under ICONS_PATH are reduced to a bare file name; any other path is
		// kept whole.
		if (pos >= 0 && iconPath.substring(0, pos + 1).equals(ICONS_PATH))
			iconPath = iconPath.substring(pos + 1);
		gbean.setString(APPLICATION_ICON_KEY, iconPath);
		gbean.setString(APPLICATION_FAMILY_KEY, getApplicationFamily());
		gbean.setString(DEFAULT_APPLICATION_VERSION_KEY, getDefaultVersion()
				.getApplicationVersion());
		List<AppConfig> appConfigList = getApplicationConfigList();
		List<GBeanI> appConfigListGBean = new ArrayList<GBeanI>(appConfigList.size());
		for (AppConfig appConfig : appConfigList)
			appConfigListGBean.add(appConfig.getGBean());
		gbean.setList(APPLICATION_CONFIG_LIST_KEY, appConfigListGBean);
		return gbean;
	}

	/**
	 * Id, description and the config list are left out of these keys, so only icon, name, family
	 * and version are exposed this way.
	 */
	public Iterator getKeys() {
		return keyList.iterator();
	}

	/**
	 * This mothod sets the app config shared mode with the given
	 * <code>shared</code>.
	 *
	 * @param shared the app config shared mode to be set.
	 */
	public void setShared(boolean shared) {
		this.shared_ = shared;
	}

	/**
	 * This accessor gets the app config shared mode.
	 *
	 * @return boolean.
	 */
	public boolean isShared() {
		return shared_;
	}

	/**
	 * This accessor sets the modify mode.
	 *
	 * @param modify the modify_ to set
	 */
	public void setModifed(boolean modify) {
		this.modify_ = modify;
	}

	/**
	 * This accessor gets the modify mode.
	 *
	 * @return modify_ the modify_ to get
	 */
	public boolean isModified() {
		return modify_;
	}

	/**
	 * This accessor gets the application name.
	 *
	 * @return String the application name that we get.
	 */
	public String getApplicationName() {
		return (String) getProperty(APPLICATION_NAME_KEY);
	}

	/**
	 * This accessor gets the application ID.
	 *
	 * @return String the application ID that we get.
	 */
	public String getApplicationID() {
		return (String) getProperty(APPLICATION_ID_KEY);
	}

	/**
	 * This accessor gets the application icon. An empty icon is replaced by the
	 * icons directory.
	 *
	 * @return String the application icon that we get.
	 */
	public String getApplicationIcon() {
		String path = (String) getProperty(APPLICATION_ICON_KEY);
		// Reading an empty icon also stores ICONS_PATH back, so this getter changes the property.
		if (path == null || path.length() <= 0) {
			path = ICONS_PATH;
			setApplicationIcon(path);
		}
		return path;
	}

	/**
	 * This accessor gets the application description.
	 *
	 * @return String the application description that we get.
	 */
	public String getApplicationDescription() {
		return (String) getProperty(APPLICATION_DESC_KEY);
	}

	/**
	 * This accessor gets the list of AppConfig stored in this config.
	 *
	 * @return List the list of AppConfig to get.
	 */
	public List<AppConfig> getApplicationConfigList() {
		return (List<AppConfig>) getProperty(APPLICATION_CONFIG_LIST_KEY);
	}

	/**
	 * This accessor gets the AppConfig stored as default version.
	 *
	 * @return AppConfig the defaultVersion to get.
	 */
	public AppConfig getDefaultVersion() {
		return (AppConfig) getProperty(DEFAULT_APPLICATION_VERSION_KEY);
	}

	/**
	 * This accessor gets the application family.
	 *
	 * @return String the application family to get.
	 */
	public String getApplicationFamily() {
		return (String) getProperty(APPLICATION_FAMILY_KEY);
	}

	/**
	 * This mutator sets the application config list with the given
	 * <i>appConfigList</i>.
	 *
	 * @param appConfigList the application config list to be set.
	 */
	public void setApplicationConfigList(List<AppConfig> appConfigList) {
		setProperty(APPLICATION_CONFIG_LIST_KEY, appConfigList);
	}

	/**
	 * This mutator sets the application ID with the given <i>id</i>.
	 *
	 * @param id the application id to be set.
	 */
	public void setApplicationID(String id) {
		setProperty(APPLICATION_ID_KEY, id);
	}

	/**
	 * This mutator sets the application Name with the given <i>name</i>.
	 *
	 * @param name the application name to be set.
	 */
	public void setApplicationName(String name) {
		setProperty(APPLICATION_NAME_KEY, name);
	}

	/**
	 * This mutator sets the application icon with the given <i>iconPath</i>.
	 *
	 * @param iconPath the application icon to be set.
	 */
	public void setApplicationIcon(String iconPath) {
		setProperty(APPLICATION_ICON_KEY, iconPath);
	}

	/**
	 * This mutator sets the application description with the given <i>desc</i>.
	 *
	 * @param desc the application description to be set.
	 */
	public void setApplicationDescription(String desc) {
		setProperty(APPLICATION_DESC_KEY, desc);
	}

	/**
	 * This mutator sets the default version with the given <i>appConfig</i>.
	 *
	 * @param appConfig the default version to be set.
	 */
	public void setDefaultVersion(AppConfig appConfig) {
		setProperty(DEFAULT_APPLICATION_VERSION_KEY, appConfig);
		if (shared_) modify_ = true;
	}

	/**
	 * This mutator sets the application family with the given <i>family</i>.
	 *
	 * @param family the application family to be set.
	 */
	public void setApplicationFamily(String family) {
		setProperty(APPLICATION_FAMILY_KEY, family);
	}

	/**
	 * Equality, hashCode and ordering all use only the name, so two configs with the same name but
	 * different ids count as equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GenericAppConfig) {
			GenericAppConfig appConf = (GenericAppConfig) obj;
			return Config.AreEqual(this, appConf, APPLICATION_NAME_KEY);
		} else return false;
	}

	public int hashCode() {
		return Config.Hashcode(this, APPLICATION_NAME_KEY);
	}

	public int compareTo(Object o) {
		if (o instanceof GenericAppConfig) {
			GenericAppConfig appConfig = (GenericAppConfig) o;
			// A null name here throws a NullPointerException.
			return getApplicationName().compareTo(appConfig.getApplicationName());
		} else return -1;
	}

	public String toString() {
		return getApplicationName();
	}
}
