/*
 * Defines the property names and the two property schemas that UdsDataBase fills from the
 * wrapper's dataset lines. PROPERTIES holds the twelve columns used for list_datasets lines;
 * PROPERTIES_EXT, built once in the static block, is PROPERTIES followed by seven more for
 * single-dataset info, so every basic key also exists in the extended set. getPropertyType hides
 * two keys from typed handling.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.util.List;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class UdsDataDescription extends DataDescription {
	// extended property keys
	
	public static final String JCAPI_TYPE_LABEL_KEY = "Class";
	public static final String JCAPI_SUBTYPE_LABEL_KEY="SubClass";
	public static final String JCAPI_NB_INSTANCES="Number of Instances";
	public static final String JCAPI_NB_ATTRIBUTES="Number of Attributes";
	public static final String JCAPI_NB_KEYS="Number of Keys";
	public static final String JCAPI_NB_SAMPLES="Number of Samples";
	public static final String JCAPI_SAMPLE_RATE="Sample Rate";
	public static final String JCAPI_FIRST_TIME="First Time";
	public static final String JCAPI_CREATOR="Creator";
	public static final String JCAPI_CREATION_DATE_KEY="Creation Date";	
	/**
	 * Receives column 0 of a dataset line, the colon-separated store, and is typed NONE in the
	 * basic set.
	 */
	public static final String JCAPI_STORE_DESCRIPTION="Store Description";
	/**
	 * getPropertyType reports this key as NONE.
	 */
	public static final String ATTR_INFO_KEY = "Attributes info";
	public static final String META_INFO_KEY = "Meta info";
	public static final String ATTRKIND="Attribute kind";

	
	// property descriptions
	public static final StaticProperty[] PROPERTIES = new StaticProperty[]{
		    new StaticProperty(JCAPI_STORE_DESCRIPTION, String.class, PropertyTypes.NONE),
		    new StaticProperty("Project", String.class, PropertyTypes.STRING),
		    new StaticProperty("Ident", String.class, PropertyTypes.STRING, null, true),
		    new StaticProperty("Version", String.class, PropertyTypes.STRING, null, true),
			new StaticProperty("Data Type", String.class, PropertyTypes.STRING, null, true),
		    new StaticProperty("Data name", String.class, PropertyTypes.STRING),
			new StaticProperty(JCAPI_TYPE_LABEL_KEY, String.class, PropertyTypes.STRING, null, true),
			new StaticProperty(JCAPI_SUBTYPE_LABEL_KEY, String.class, PropertyTypes.STRING, null, true),
			new StaticProperty(JCAPI_CREATOR, String.class, PropertyTypes.STRING),
			new StaticProperty(JCAPI_NB_INSTANCES, Integer.class, PropertyTypes.INTEGER),
			new StaticProperty(JCAPI_CREATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
                        new StaticProperty("Size", Long.class, PropertyTypes.SIZE),
		};
	
	/**
	 * Nineteen entries: the twelve basic ones first, in their declared order, then the seven
	 * below.
	 */
	public static final StaticProperty[] PROPERTIES_EXT ;
	
	static {
		StaticProperty[] ext = new StaticProperty[] { 
		    new StaticProperty(JCAPI_NB_ATTRIBUTES, Integer.class, PropertyTypes.INTEGER),
		    new StaticProperty(JCAPI_NB_SAMPLES, Integer.class, PropertyTypes.STRING),
		    new StaticProperty(JCAPI_SAMPLE_RATE, Integer.class, PropertyTypes.STRING),
		    new StaticProperty(JCAPI_FIRST_TIME, Integer.class, PropertyTypes.STRING),
		    new StaticProperty(JCAPI_NB_KEYS, Integer.class, PropertyTypes.INTEGER),
		    new StaticProperty(ATTR_INFO_KEY, AttributesInfo.class),
		    new StaticProperty(META_INFO_KEY, String.class),
		};
		
		// Copying the basic set first keeps each basic property at the same index in both arrays.
		PROPERTIES_EXT = new StaticProperty[PROPERTIES.length + ext.length];
		System.arraycopy(PROPERTIES, 0, PROPERTIES_EXT, 0, PROPERTIES.length);
		System.arraycopy(ext, 0, PROPERTIES_EXT, PROPERTIES.length, ext.length);
	}
	
	/**
	 * Uses the basic set, the one list_datasets lines are parsed with.
	 */
	public UdsDataDescription() {
		super(PROPERTIES);
	}
	
	/**
	 * UdsDataBase passes PROPERTIES_EXT here for get_dataset_info results and PROPERTIES for
	 * listing lines.
	 */
	public UdsDataDescription(final StaticProperty[] properties) {
		super(properties);
	}

	/**
	 * Always returns the extended keys, whichever set this instance was built with.
	 */
	@Override
	public List<String> getExtendedKeyList() {
		return StaticProperty.getKeysList(PROPERTIES_EXT);
	}
	
	/**
	 * "Attributes info" and "Exist" map to NONE; every other name defers to the superclass.
	 */
	@Override
	public PropertyType getPropertyType(String propertyName) {
		return propertyName.equals(ATTR_INFO_KEY) ? PropertyTypes.NONE :
                       propertyName.equals("Exist") ? PropertyTypes.NONE :
                                           super.getPropertyType(propertyName);
	}
}
