package ru.telbeza.core.integration.protocol;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.integration.adaptor.AdaptorManager;

/** Dataset description */
public class AdaptorDataDescription extends DataDescription {
	public static final String TYPE = "Data Type";
	public static final String ASTERISK = "*";
	public static final String DOMAIN = "Domain";
	public static final String ATTRKIND = "Attribute kind";
	public static final String NAME = "Name";
	public static final String SIZE_KEY = "Size";
	public static final String SUBSYSTEM = "Subsystem";
	public static final String LOCATION = "Location";
	public static final String QC = "QC";
	public static final String SITE = "Site";
	private static String type_ = "dataset";
	//list of keys for table view (filling columns)
	private static List<String> view_ = null;
	//list of keys for identification of dataset
	private static List<String> description_ = null;
	static StaticProperty[] PROPERTIES = null;
	
	private AbstractDataBase database_;
	
	static {
		view_ = AdaptorManager.getView();
		description_ = AdaptorManager.getDataDescription(type_);
		
		// The last two slots are reserved for "Project" and "Attributes info", so with three
		// description keys the array holds five properties and those two sit at indexes 3 and 4.
		PROPERTIES = new StaticProperty[description_.size() + 2];	//allow for project[+1] and attributes info[+1] properties
		
		for (int i = 0; i < description_.size(); i++) {
			StaticProperty prop = new StaticProperty(description_.get(i), String.class, PropertyTypes.STRING);
			PROPERTIES[i] = prop;
		}
		
		PROPERTIES[PROPERTIES.length - 2] = new StaticProperty("Project", String.class, PropertyTypes.STRING);
		PROPERTIES[PROPERTIES.length - 1] = new StaticProperty("Attributes info", String.class, PropertyTypes.STRING);
	}
	
	public AdaptorDataDescription(String type, AbstractDataBase database) {
		super(AdaptorDataDescription.PROPERTIES);
		
		// This overwrites the static type_, so it changes the type used by every instance
		// afterwards and not only this one.
		type_ = type;
		database_ = database;
		updateIDproperties();
		
		setProperty("Exist", Boolean.valueOf(true));
	}
	
	private void updateIDproperties() {
		List<String> uriKeys = database_.getAdaptorManager().getUriKeys(type_);

		final int count = uriKeys.size();	//just a quick alias
		int progress = 0;
		
		// The ID flag is set on the shared static PROPERTIES array, so marking it here affects
		// every instance and every caller of getExtendedKeysList. The marks of an earlier type are
		// cleared first.
		for (StaticProperty stProp : AdaptorDataDescription.PROPERTIES) {
			stProp.isID = false;
		}
		for (StaticProperty stProp : AdaptorDataDescription.PROPERTIES) {
			for (String uriKey : uriKeys) {
				if (stProp.key.equals(uriKey)) {
					stProp.setAsID();
					++progress;
					break;
				}
			}
			
			// With no URI keys, count is 0 and the loop stops after the first property. A URI key
			// that matches no property keeps the loop going through the whole array.
			if (progress == count) {
				return;	//no sense to work further, all ID properties are already marked
			}
		}
	}
	
	@Override
	public URI getURI() {
		AdaptorURIConfig uriConfig = new AdaptorURIConfig((AdaptorProtocol)database_.getProtocol());
		
		for (int i = 0; i < getPropertyCount(); ++i) {
			uriConfig.setProperty((String)getKeyList().get(i), getProperty(i));
		}
		
		uriConfig.setProperty(SITE, database_.getSite());
		uriConfig.setProperty("Project", database_.getLocation());
		
		//URI keys for the encoder are taken from the adaptor manager
		AdaptorURIEncoder encoder = AdaptorURIEncoder.instance();
		encoder.setUriKey(database_.getAdaptorManager().getUriKeys(database_.getType()));
		
		return encoder.encode(uriConfig);
	}

	@Override
	public long getSize() {
		// The Size property must be a Long or absent. A property that is missing yields a size of
		// 0.
		Long value = (Long)getProperty(SIZE_KEY);
		
		if (value == null) {
			return 0;
		}
		else {
			return (long) value;
		}
	}

	@Override
	public void init(GBeanI source) {
		String[] keys = getKeyArray();
		
		// A null key array is treated as empty, so nothing is copied from the source.
		for (int i = 0; keys != null && i < keys.length; ++i) {
			final String key = keys[i];
			
			setProperty(key, source.getProperty(key));
		}
	}
	
	public String[] getKeysArray () {
		return view_.toArray(new String[view_.size()]);
	}

	@Override
	public Iterator<String> getKeys() {
		return view_.iterator();
	}
	
	@Override
    public PropertyType getPropertyType(String propertyName) {
		// These two properties are kept out of the typed property set, so each reports no type.
		if (propertyName.equals("Attributes info")) {
			return PropertyTypes.NONE;
		}
		if (propertyName.equals("Exist")) {
			return PropertyTypes.NONE;
		}
		
		return super.getPropertyType(propertyName);
	}
}
