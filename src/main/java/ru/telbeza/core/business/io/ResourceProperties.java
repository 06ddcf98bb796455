/*
 * Map-backed set of a resource's property sections, keyed by four fixed names (General, Attributes
 * info, History info, Meta info). Loading the class registers the editor types for three of those
 * sections with MetaDataManager. getConfigEditor turns one section into a read-only ConfigEditor:
 * the General section is handed over directly as a ConfigI in compact mode, and any other section
 * is treated as a Map and wrapped in a ResourcePropertiesProxy.
 */
package ru.telbeza.core.business.io;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.telbeza.core.component.propertyeditors.AttributesInfoEditor;
import ru.telbeza.core.component.propertyeditors.HistoryInfoEditor;
import ru.telbeza.core.component.propertyeditors.MetaInfoEditor;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.io.MetaDataManager;
import ru.telbeza.core.foundation.io.ResourcePropertiesI;

/**
 * Набор свойств ресурсов
 */
public class ResourceProperties implements ResourcePropertiesI {

    /** Ключ общих свойств ресурсов */
	public static final String GENERAL_INFO_KEY = "General";
	  
    /** Ключ свойств атрибутов */
	public static final String ATTRIBUTES_INFO_KEY = "Attributes info";

    /** Ключ свойств истории ресурсов */
	public static final String HISTORY_INFO_KEY = "History info";

    /** Ключ метаинформации */
	public static final String META_INFO_KEY = "Meta info";

    /** Список свойств ресурса */			
	private static String[] PROPERTIES_LIST =
	{GENERAL_INFO_KEY, ATTRIBUTES_INFO_KEY, HISTORY_INFO_KEY, META_INFO_KEY};

    static {
        // Runs once, when the class is first initialized; General gets no registration here.
        MetaDataManager.getInstance().registerProperty(ATTRIBUTES_INFO_KEY,
        		AttributesInfoEditor.ATTRIBUTES_INFO_TYPE);
        MetaDataManager.getInstance().registerProperty(HISTORY_INFO_KEY,
                HistoryInfoEditor.HISTORY_INFO_TYPE);
        MetaDataManager.getInstance().registerProperty(META_INFO_KEY,
                MetaInfoEditor.META_INFO_TYPE);
    }

    /**
     * Получить список свойств ресурса
     * @return Список свойств ресурса
     */
	public static String[] getPropertiesArray() {
		// The array order is also the order in which GeoDataBase walks the sections.
		return PROPERTIES_LIST;
	}
	
    /**
     * Setting a key again replaces the earlier value.
     */
    private Map<String, Object> propertyMap_ = new HashMap<String, Object>();
    
    public Object getResourceProperty(String key) {
        return propertyMap_.get(key);
    }
    
    public void setResourceProperty(String key, Object property) {
        propertyMap_.put(key, property);
    }
    
    public Set<Map.Entry<String, Object>> entrySet() {
        return propertyMap_.entrySet();
    }
    
    /**
     * Получить редактор конфигурации
     * @param resourcePropertyKey Ключ свойств ресурса
     * @param resourceProperty Свойство
     * @param context контекст
     * @param contextString Имя контекста
     * @param parent Панель-родитель 
     * @return Редактор конфигурации
     */
    public static ConfigEditor getConfigEditor(String resourcePropertyKey,
                                               Object resourceProperty,
                                               ContextI context,
                                               String contextString,
                                               Container parent) {
        ConfigEditor cfgEd = new ConfigEditor(parent);
        // Editing is disabled for both branches, so the editor only displays values.
        cfgEd.allowEdition(false);
        if (resourcePropertyKey.equals(GENERAL_INFO_KEY)) {
            cfgEd.setCompactMode(true);
            // The General value must be a ConfigI, as GeoDataBase stores the ResourceInfo here;
            // other values must be Maps, or the casts fail with ClassCastException.
            cfgEd.setConfig((ConfigI)resourceProperty);
        } else {
            cfgEd.setCompactMode(false);
            ResourcePropertiesProxy rpProxy =
                new ResourcePropertiesProxy(contextString,
                                            context,
                                            (Map)resourceProperty);
            cfgEd.setConfig(rpProxy);
        }
        return cfgEd;
    }
}
