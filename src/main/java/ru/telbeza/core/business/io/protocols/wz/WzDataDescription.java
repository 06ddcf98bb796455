package ru.telbeza.core.business.io.protocols.wz;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/** A {@linkplain DataDescription} implementation for the {@linkplain WzProtocol}.
 */
public class WzDataDescription extends DataDescription {

	/** The name of the "Site" property.
	 */
	public static final String WZ_SITE_KEY = "Site";

  	/** The name of the "Data Type" property.
	*/
  	public static final String WZ_TYPE_LABEL_KEY = "Data Type";

  	/** The name of the "Owner User" property.
	*/
	public static final String OWNER_USER_KEY = "Owner User";

  	/** The name of the "Owner Group" property.
  	*/
	public static final String OWNER_GROUP_KEY = "Owner Group";

	/** The name of the "TR_SI" extended property.
	*/
	public static final String TR_SI_KEY = "TR_SI";

	/** The name of the "TR_LENGTH" extended property.
	*/
	public static final String TR_LENGTH_KEY = "TR_LENGTH";

	/** The name of the "TR_NT" extended property.
	*/
	public static final String TR_NT_KEY = "TR_NT";

	/** The name of the "Creation Date" property.
 	*/
	public static final String CREATION_DATE_KEY = "Creation Date";

	/** The name of the "Key X" extended property.
	*/
	public static final String KEY_X_KEY = "Key X";

	/** The name of the "Key X Range" extended property.
	*/
	public static final String KEY_X_RANGE_KEY = "Key X Range";

	/** The name of the "Key Y" extended property.
	*/
	public static final String KEY_Y_KEY = "Key Y";

	/** The name of the "Key Y Range" extended property.
	*/
	public static final String KEY_Y_RANGE_KEY = "Key Y Range";

	/** The name of the "Key A" extended property.
	*/
	public static final String KEY_A_KEY = "Key A";

	/** The name of the "Key A Range" extended property.
	*/
	public static final String KEY_A_RANGE_KEY = "Key A Range";

	/** The name of the "Key B" extended property.
	*/
	public static final String KEY_B_KEY = "Key B";

	/** The name of the "Key B Range" extended property.
	*/
	public static final String KEY_B_RANGE_KEY = "Key B Range";

	/** The name of the "BLKSZ" extended property.
	*/
	public static final String BLKSZ_KEY = "BLKSZ";

	/** The name of the "Attributes info" extended property.
	*/
	public static final String ATTR_INFO_KEY = "Attributes info";

	/** The name of the "Meta info" extended property.
	*/
	public static final String META_INFO_KEY = "Meta info";

	/** List of required properties
	 */
	public static StaticProperty[] PROPERTIES = new StaticProperty[] {
		// Site : The site name
		new StaticProperty(WZ_SITE_KEY, String.class, PropertyTypes.STRING),

		// Data Type : Type of data. A correspondence table must exist between this label and the corresponding format
		new StaticProperty(WZ_TYPE_LABEL_KEY, String.class, PropertyTypes.STRING),

		// Project : Project name
		new StaticProperty("Project", String.class, PropertyTypes.STRING),

		// Version : mandatory
		new StaticProperty("Version", String.class, PropertyTypes.STRING, null, true),

		// Ident : mandatory
		new StaticProperty("Ident", String.class, PropertyTypes.STRING, null, true),

		// Size : Size (in Byte) ; internal property
		new StaticProperty("Size", Long.class, PropertyTypes.SIZE),

		// Owner User : User name
		new StaticProperty(OWNER_USER_KEY, String.class, PropertyTypes.STRING),

		// Owner Group
		new StaticProperty(OWNER_GROUP_KEY, String.class, PropertyTypes.STRING),

		// Modification Date
		new StaticProperty("Modification Date", GDate.class, PropertyTypes.GDATE),

		// Creation Date
		new StaticProperty(CREATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
		};

	/** Required properties followed by the non-required ones
	 */
	public static StaticProperty[] PROPERTIES_EXT;
	static {
		// non-required properties
		StaticProperty[] ext = new StaticProperty[] {
		// TR_SI
		new StaticProperty(TR_SI_KEY, String.class, PropertyTypes.STRING),

		// TR_LENGTH
		new StaticProperty(TR_LENGTH_KEY, String.class, PropertyTypes.STRING),

		// TR_NT
		new StaticProperty(TR_NT_KEY, Long.class, PropertyTypes.LONG),

		// Key X
		new StaticProperty(KEY_X_KEY, String.class, PropertyTypes.STRING),

		// Key X Range
		new StaticProperty(KEY_X_RANGE_KEY, GeometryKeyRange.class),

		// Key Y
		new StaticProperty(KEY_Y_KEY, String.class, PropertyTypes.STRING),

		// Key Y Range
		new StaticProperty(KEY_Y_RANGE_KEY, GeometryKeyRange.class),

		// Key A
		new StaticProperty(KEY_A_KEY, String.class, PropertyTypes.STRING),

		// Key A Range
		new StaticProperty(KEY_A_RANGE_KEY, GeometryKeyRange.class),

		// Key B
		new StaticProperty(KEY_B_KEY, String.class, PropertyTypes.STRING),

		// Key B Range
		new StaticProperty(KEY_B_RANGE_KEY, GeometryKeyRange.class),

		// BLKSZ
		new StaticProperty(BLKSZ_KEY, String.class, PropertyTypes.STRING),

		// Attributes info
		new StaticProperty(ATTR_INFO_KEY, AttributesInfo.class),

		// Meta info
		new StaticProperty(META_INFO_KEY, String.class),
		};
		// The combined array is sized to hold both lists, so neither copy overruns it.
		PROPERTIES_EXT = new StaticProperty [PROPERTIES.length+ext.length];
		// Required properties go first, at the same indices they have in PROPERTIES, so code
		// indexing PROPERTIES_EXT by position sees the same leading entries.
		System.arraycopy(PROPERTIES, 0, PROPERTIES_EXT, 0, PROPERTIES.length);
		// Extended properties follow at offset PROPERTIES.length; with 10 required and 14 extended
		// entries the result holds 24, indices 10 to 23 being the extended ones.
		System.arraycopy(ext, 0, PROPERTIES_EXT, PROPERTIES.length, ext.length);
	}

	/** Builds a Wz data description with the required properties
	 */
	public WzDataDescription()
	{
		// Only the required properties are described here; callers wanting the extended set pass
		// PROPERTIES_EXT to the other constructor.
		super(PROPERTIES);
	}
	public WzDataDescription (StaticProperty[] properties)
	{
		super(properties);
	}

	/** Return Wz data size (in Byte)
	*/
	@Override
	public long getSize() {
		// The size is read by its literal name, which must match the "Size" entry declared in
		// PROPERTIES.
		Object propObj = getProperty( "Size" );
		// Anything other than a Long, including a missing value, is treated as an unknown size.
		if (propObj!=null && propObj instanceof Long) {
			Long value = (Long)propObj;
			return value.longValue();
		}
		// Zero stands for "size unknown" as well as for an empty dataset.
		return 0;
	}

	/**
	* Return object type
	*/
	@Override
	public String getType() {
		// The type is stored under the "Data Type" property; a value there that is not a String
		// makes this cast throw ClassCastException.
		return (String) getProperty( WzDataDescription.WZ_TYPE_LABEL_KEY );
	}

	/**
	* Set object type
	*/
	@Override
	public void setType(String type) {
		setProperty( WzDataDescription.WZ_TYPE_LABEL_KEY, type);
	}

	/** Gives an appropriate property type for the specified property, based on its name.
	 */
	@Override
	public PropertyType getPropertyType(String propertyName) {

		// "Size" is reported as a byte quantity, while "Exist" and the attributes info get no
		// display type; all other names are left to the parent class.
		if ( "Size".equals(propertyName))
			return PropertyTypes.BYTES_QUANTITY;
		else if ( "Exist".equals(propertyName))
			return PropertyTypes.NONE;
		else if (ATTR_INFO_KEY.equals(propertyName))
			return PropertyTypes.NONE;
		else
			return super.getPropertyType(propertyName);
	}



}
