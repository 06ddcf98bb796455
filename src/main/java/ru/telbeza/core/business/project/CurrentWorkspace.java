/*
 * Keeps workspace settings in a ConfigModel. The constructor sets the config store locations and
 * loads them at once, and the workspace name is read back as a String property.
 */
package ru.telbeza.core.business.project;

import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Basic Workspace property management.
 */
public class CurrentWorkspace extends ConfigModel {

	public static final String WORKSPACE_NAME = "Workspace Name";

	public CurrentWorkspace(final String... configStore) {
		setConfigStore(configStore);
		load();
	}

	public String getCurrentWorkspace() {
		return (String) getProperty(WORKSPACE_NAME);
	}

	@Override
	protected void setEmptyProperties() {
	}

	@Override
	public String getModelID() {
		return "default";
	}

}
