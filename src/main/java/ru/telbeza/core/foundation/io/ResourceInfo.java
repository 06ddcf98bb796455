/*
 * Describes a resource as a configuration whose properties live in an indexed table, except for
 * the URI and the existence flag, which are kept in their own fields. getProperty, setProperty,
 * getPropertyType and getMap each check those two keys first and only then fall back to the
 * indexed table, so callers can treat both keys like ordinary properties. The typed accessors for
 * authorizations and data type go through the table, and getProtocol resolves the I/O protocol
 * from the URI scheme.
 */
package ru.telbeza.core.foundation.io;

import java.net.URI;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.config.IndexedConfig;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public abstract class ResourceInfo extends IndexedConfig {
	/**
	 * Holds the URI in its ASCII form; getURI parses it again on each call.
	 */
	private U8String u8URIString_;
	private boolean exists_;

	public static final String URI_KEY = "URI";
	public static final String READ_AUTHORIZATION_KEY = "Read authorization";
	public static final String WRITE_AUTHORIZATION_KEY = "Write authorization";
	public static final String EXIST_KEY = "Exist";
	public static final String TYPE_KEY = "Data Type";

	private final static Logger LOGGER = Logger.getLogger(ResourceInfo.class);

	public ResourceInfo(final StaticProperty[] properties) {
		super(properties);
	}

	public URI getURI() {
		return URI.create(u8URIString_.toString());
	}
	
	/**
	 * toASCIIString percent-encodes non-ASCII characters, so a URI with non-Latin path segments is
	 * stored in encoded form and comes back encoded.
	 */
	public void setURI(URI uri) {
		u8URIString_ = new U8String(uri.toASCIIString());
	}
	
	public Status getReadAuthorization() {
		return (Status) getProperty(READ_AUTHORIZATION_KEY);
	}
	
	public Status getWriteAuthorization() {
		return (Status) getProperty(WRITE_AUTHORIZATION_KEY);
	}
	
	public boolean exists() {
		return (Boolean) getProperty(EXIST_KEY);
	}
	
	
	public void setReadAuthorization(final Status readStatus) {
		setProperty(READ_AUTHORIZATION_KEY, readStatus);
	}
	
	public void setWriteAuthorization(final Status writeStatus) {
		setProperty(WRITE_AUTHORIZATION_KEY, writeStatus);
	}
	
	public void setExistData(final boolean exist) {
		setProperty(EXIST_KEY, exist);
	}
	
	public String getType(){
		return (String) getProperty(TYPE_KEY);
	}
	
	public void setType(final String type){
		setProperty(TYPE_KEY,  type);
	}

	@Override
	public Object getProperty(final String key) {
		if (URI_KEY.equals(key))
			return getURI();
		return EXIST_KEY.equals(key) ? exists_ : super.getProperty(key);
	}

	@Override
	public void setProperty(final String key, final Object value) {
		if (URI_KEY.equals(key))
			setURI((URI) value);
		else if (EXIST_KEY.equals(key))
			exists_ = (Boolean) value;
		else {
			// Keys other than URI and Exist must be declared in the StaticProperty array given to
			// the constructor. An undeclared key throws here, and that includes the authorization
			// and type keys if a subclass leaves them out.
			int index = indexOfProperty(key);
			if (index < 0)
				throw new RuntimeException("Invalid property name: '" + key + "'");
			setProperty(index, value);
		}
	}

	@Override
	public PropertyType getPropertyType(final String key) {
		if (URI_KEY.equals(key))
			return PropertyTypes.STRING;
		if (EXIST_KEY.equals(key))
			return PropertyTypes.NONE;
		final StaticProperty[] properties = getStaticProperties();
		final int index = indexOfProperty(key);
		if (index < 0) {
			LOGGER.error("Trying to access invalid property '" + key + "' for " + getClass().getSimpleName());
			return PropertyTypes.NONE;
		}
		final StaticProperty property = properties[index];
		// Reads are lenient where writes are strict: an unknown key is logged and typed NONE. A
		// declared type wins; otherwise the type is derived from the value currently stored at
		// that index.
		return property.type != null ? property.type : PropertyTypes.getDefaultPropertyType(getProperty(index));
	}

	@Override
	public Map<String, Object> getMap() {
		final Map<String, Object> map = super.getMap();
		map.put(URI_KEY, getURI());
		map.put(EXIST_KEY, exists_);
		return map;
	}
	
	public IOProtocol getProtocol() {
		final URI uri = (URI) getProperty(URI_KEY);
		return uri == null ? null : IOBuilder.instance().getProtocol(uri.getScheme());
	}
}
