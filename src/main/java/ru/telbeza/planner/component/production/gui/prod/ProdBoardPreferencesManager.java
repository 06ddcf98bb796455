package ru.telbeza.planner.component.production.gui.prod;

import java.util.HashMap;

import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.project.ProjectManager;

/**
 * Holds production board preferences in memory, keyed by mask name; nothing in this class loads or
 * saves them.
 */
public class ProdBoardPreferencesManager extends ConfigModel {

	public static String PRODBOARD_LIST = "prodboard_list";

    /** HashMap which contains the ProdBoardPreferences by mask name */
	public HashMap<String,ProductionBoardPreferences> prodBoardPref_ = new HashMap<String,ProductionBoardPreferences>();
	/** ProjectManager instance */
	public ProjectManager projectManager_;

	/**
	 * Empty constructor.
	 */
	public ProdBoardPreferencesManager(String ...params) {
	}
	
    /**
     * Add a ProductionBoardPreferences instance to the current ProductionBoardPreferences list
     * @param maskName name of ProductionBoardPreferences instance
     * @param pref the ProductionBoardPreferences instance
     */
	public void addPreferences(String maskName, ProductionBoardPreferences pref) {
		// An existing entry for the same mask name is replaced; a null name is accepted as its own
		// key.
		this.prodBoardPref_.put(maskName, pref);
	}
	
    /**
     * Get the ProductionBoardPreferences instance related to the mask name
     * @param maskName name of ProductionBoardPreferences instance
     * @return the related ProductionBoardPreferences instance
     */
	public ProductionBoardPreferences getPreferences (String maskName) {
		// Returns null when no preferences were added for this mask name.
		return this.prodBoardPref_.get(maskName);
	}

	@Override
	protected void setEmptyProperties() {
	}

	@Override
	public String getModelID() {
		// No model ID is given for this configuration model.
		return null;
	}
}
