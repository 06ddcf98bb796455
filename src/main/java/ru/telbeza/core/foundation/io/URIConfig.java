/*
 * Holds the descriptive metadata of a URI-addressed data set (name, identifier, version, format,
 * type and creation date) as named properties of a config model, with typed getters and setters
 * over those keys. Subclasses supply the I/O protocol. A new config starts with empty strings for
 * version, ident, name and creation date, while format and type stay unset. The copy constructor
 * fills all six from another config through its getters.
 */
package ru.telbeza.core.foundation.io;

import java.util.Iterator;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.model.ModelI;

public abstract class URIConfig extends ConfigModel {
	public static final String TYPE_KEY = "Data Type";
	public static final String DATA_NAME_KEY = "Name";
	public static final String IDENT_KEY = "Ident";
	public static final String VERSION_KEY = "Version";
	public static final String FORMAT_KEY = "Format";
	public static final String CREATION_DATE = "Creation Date";

	public URIConfig() {
		setEmptyProperties();
	}

	public URIConfig(final URIConfig uriConfig) {
		setDataName(uriConfig.getDataName());
		setIdent(uriConfig.getIdent());
		setFormat(uriConfig.getFormat());
		setType(uriConfig.getType());
		setVersion(uriConfig.getVersion());
		setCreationDate(uriConfig.getCreationDate());
	}
	
	public abstract IOProtocol getProtocol();
	@Override
	public PropertyType getPropertyType(String propertyName) {
		
		if (propertyName.equals(URIConfig.FORMAT_KEY)) {
			return PropertyTypes.NONE;
		}
		// Version and Ident are forced to STRING and Format to NONE, instead of the type the
		// parent would report; any other key is resolved by the parent.
		if (propertyName.equals(URIConfig.VERSION_KEY) || propertyName.equals(URIConfig.IDENT_KEY)) {
			return PropertyTypes.STRING;
		}
		return super.getPropertyType(propertyName);
	}

	public void setIdent(String ident) {
		setProperty(IDENT_KEY, ident);
	}

	public void setVersion(String version) {
		setProperty(VERSION_KEY, version);
	}
	
	public void setCreationDate(String creationDate) {
		setProperty(CREATION_DATE, creationDate);
	}
	
	public String getCreationDate()  {
		return (String)getProperty(CREATION_DATE);
	}

	public void setType(String type) {
		setProperty(TYPE_KEY, type);
	}

	public void setFormat(IOFormat format) {
		setProperty(FORMAT_KEY, format);
	}

	public void setDataName(String name) {
		setProperty(DATA_NAME_KEY, name);
	}

	public String getIdent() {
		return (String) getProperty(IDENT_KEY);
	}

	public String getVersion() {
		return (String) getProperty(VERSION_KEY);
	}

	public String getType() {
		return (String) getProperty(TYPE_KEY);
	}

	public IOFormat getFormat() {
		final Object obj = getProperty(FORMAT_KEY);
		// Any stored value that is not an IOFormat, including an unset one, reads as null.
		return obj instanceof IOFormat ? (IOFormat) obj : null;
	}

	public String getDataName() {
		return (String) getProperty(DATA_NAME_KEY);
	}

	@Override
	public String getModelID() {
		return null; //we cannot create models from abstract configs.
	}
	
	public void updateConfigFromModel(ModelI model){
		
	}
	
	@Override
	protected void setEmptyProperties() {
		setProperty(VERSION_KEY, "");
		setProperty(IDENT_KEY, "");
		setProperty(DATA_NAME_KEY, "");
		setProperty(CREATION_DATE, "");
	}

	@SuppressWarnings("unchecked")
	public void updateConfigFromAnotherConfig(URIConfig config){
		// Only keys this config reports as modifiable are copied, so read-only properties keep
		// their own values. getKeys returns a raw Iterator, hence the unchecked suppression.
		Iterator<String> it = config.getKeys();
		while (it.hasNext()){
			String key = it.next();
			if (isPropertyModifiable(key)){
				setProperty(key, config.getProperty(key));
			}
		}
	}

}
