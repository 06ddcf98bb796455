/*
 * Holds the parallel, position-indexed lists that Filtering reads for each viewer: element maps,
 * element IDs, CommandBuilder action lists, ConfigKeys visibility maps and child providers.
 * Getters return the stored lists themselves and setters store the given ones without copying, so
 * changes made through either side are seen by Filtering.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;

public class FilteringContent {

    /**
     * Keys read by Filtering.updateView to show or hide a viewer panel's style, select-all,
     * deselect-all and sort buttons.
     */
    public enum ConfigKeys {
        STYLE,
        SELECT_ALL,
        CLEAR_SELECTION,
        SORT
    }
    
    private List<Map<String, ElementModelI>> allElementsList_;
    private List<String> elementIDList_;
    private List<List<CommandBuilder>> actionsList_ = 
        new ArrayList<List<CommandBuilder>>();
    private List<Map<ConfigKeys, Boolean>> configList_ = 
        new ArrayList<Map<ConfigKeys, Boolean>>();
    /**
     * Empty by default; Filtering treats an empty list as no provider for any viewer.
     */
    private List<ChildProviderI> childProviderList_ = 
            new ArrayList<ChildProviderI>();
    /**
     * Filtering.setContent puts this text on the panel's only-data check box when it is not null.
     */
    private String hideIfEmpty_LabelText_;
	
	/**
	 * Default content has three entries in each of the element and ID lists.
	 */
	public FilteringContent() {
		this(new ArrayList<Map<String, ElementModelI>>(), new ArrayList<String>());
	}
	
	/**
	 * An empty list passed in gets three entries added to the caller's own list object; the three
	 * element entries share one map, and the action and config entries share one list and one map,
	 * so changing one entry changes all three.
	 */
	public FilteringContent(List<Map<String, ElementModelI>> allElementsList, List<String> elementIDList) {
        allElementsList_ = allElementsList;
		elementIDList_ = elementIDList;
		if (allElementsList_.isEmpty()) {
	        Map<String, ElementModelI> emptyMap = new HashMap<String, ElementModelI>();
		    allElementsList_.add(emptyMap);
	        allElementsList_.add(emptyMap);
	        allElementsList_.add(emptyMap);
		}
		if (elementIDList_.isEmpty()) {
            elementIDList_.add("");
            elementIDList_.add("");
            elementIDList_.add("");
		}
		// Action and config lists always start with exactly three entries, whatever the element
		// count; setActionsList and setConfigsList replace them.
		List<CommandBuilder> emptyList = new ArrayList<CommandBuilder>(0);
		actionsList_.add(emptyList);
		actionsList_.add(emptyList);
	    actionsList_.add(emptyList);
	    Map<ConfigKeys, Boolean> emptyConfigMap = new HashMap<ConfigKeys, Boolean>();
	    configList_.add(emptyConfigMap);
	    configList_.add(emptyConfigMap);
	    configList_.add(emptyConfigMap);
	}

	public List<Map<String, ElementModelI>> getAllElementsList() {
		return allElementsList_;
	}

	public void setAllElementsList(List<Map<String, ElementModelI>> allElementsList) {
		this.allElementsList_ = allElementsList;
	}

	public List<String> getElementIDList() {
		return elementIDList_;
	}

	public void setElementIDList(List<String> elementIDList) {
		this.elementIDList_ = elementIDList;
	}
	
    public List<List<CommandBuilder>> getActionsList() {
        return actionsList_;
    }

    public void setActionsList(List<List<CommandBuilder>> actionsList) {
        this.actionsList_ = actionsList;
    }
    
    public List<Map<ConfigKeys, Boolean>> getConfigsList() {
        return configList_;
    }

    public void setConfigsList(List<Map<ConfigKeys, Boolean>> configs) {
        this.configList_ = configs;
    }
    
    public List<ChildProviderI> getChildProviderList() {
        return childProviderList_;
    }

    public void setChildProviderList(List<ChildProviderI> childProviderList) {
        this.childProviderList_ = childProviderList;
    }

	public String getHideIfEmpty_LabelText() {
		return hideIfEmpty_LabelText_;
	}

	public void setHideIfEmpty_LabelText(String hideIfEmpty_LabelText) {
		this.hideIfEmpty_LabelText_ = hideIfEmpty_LabelText;
	}

}
