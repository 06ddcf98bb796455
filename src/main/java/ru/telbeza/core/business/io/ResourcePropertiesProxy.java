package ru.telbeza.core.business.io;

import java.util.Iterator;
import java.util.Map;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.MetaDataManager;

/**
 * Прокси для ResourceProperties для расширения информации, предоставляемой
 * редактору конфигурации (ConfigEditor) в части для упрощения вывода
 * некоторой информации: подстановку текстового вида типа вместо кода,
 * передачу контекста редактору информации об истории и предотвращения
 * вывода ненужной в данном случае структуры данных
 */
public class ResourcePropertiesProxy implements ConfigI {
	private Map<String, Object> metadataMap_;
	private String contextString_;
	private ContextI context_;
	private boolean hasAttrInfo_ = false;
	
	/**
	 * Конструктор
	 * @param contextString Текстовое представление ключа для определения
	 * принадлежности к БД
	 * @param context Контекст
	 * @param metadataMap Таблица свойств
	 */
	public ResourcePropertiesProxy(String contextString, ContextI context,
			Map<String, Object> metadataMap) {
		contextString_ = contextString;
		context_ = context;
		metadataMap_ = metadataMap;
		SampleSetMetaData defaultSampleSetMetadata =
			new SampleSetMetaData();
		// Only the presence of attributes info is recorded, which later hides the data structure
		// entry.
		Object attrInfo = metadataMap.get(ResourceProperties.ATTRIBUTES_INFO_KEY);
		if (attrInfo != null) {
			hasAttrInfo_ = true;
		}
	}

	@Override
	public void init(GBeanI source) {

	}

	@Override
	public GBeanI getGBean() {
		return null;
	}

	@Override
	public void setProperty(String key, Object value) {

	}

	@Override
	public Object getProperty(String key) {
		// The type code is shown as its label; other values are returned unchanged.
		return key.equals("Type") ? BusinessTypes.getLabel((String)metadataMap_.get(key)) :
				metadataMap_.get(key);
	}

	@Override
	public Iterator<String> getKeys() {
		return metadataMap_.keySet().iterator();
	}

	@Override
	public String buildPersistentID() {
		return null;
	}

	public PropertyType getPropertyType(String propertyName) {
		// When attributes info exists, the data structure entry is given no type so it is not
		// shown again.
		if (hasAttrInfo_ && propertyName.equals("Data structure")) {
			return PropertyTypes.NONE;
		}
		PropertyType standardType =
			MetaDataManager.getInstance().getPropertyType(contextString_, propertyName);
		if (standardType != null) {
			// The history editor gets the context through init data on the shared type object.
			if (propertyName.equals(ResourceProperties.HISTORY_INFO_KEY)) {
				Object[] data = new Object[1];
				data[0] = context_;
				standardType.setInitData(data);
			}
			return standardType;
		} else {
			// Keys not registered with the metadata manager take a type guessed from their value.
			return
				PropertyTypes.getDefaultPropertyType(metadataMap_.get(propertyName));
		}
	}

	public boolean isPropertyModifiable(String propertyName) {
		return false;
	}

	public int compareTo(Object o) {
		return 0;
	}
}
