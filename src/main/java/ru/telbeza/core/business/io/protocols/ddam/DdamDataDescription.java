/*
 * Defines the property schema of a DDAM dataset description: key names, a base table of typed
 * static properties, and an extended table that adds attribute info and meta info entries. The
 * constructors hand one of these tables to DataDescription. The type accessors read and write the
 * Data Type property, and getPropertyType changes the types the parent would report for size and
 * for the non-displayed entries.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import javax.swing.Icon;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 *
 * Description of a DDAM Dataset
 *
 */
public class DdamDataDescription extends DataDescription
{


	/**
	 * Holds the same string as OWNER_USER_KEY, so both constants address one property.
	 */
	public final static String DDAM_SITE_KEY  = "Site";
	public final static String ROW_COUNT_KEY  = "Number of records";
	public final static String USER_CREATOR_KEY = "Owner User";
	public final static String CREATION_DATE_KEY = "Creation Date";
	public final static String APP_CREATION_KEY = "Owner application";
	public final static String USER_MODIFIER_KEY = "Last user";
	public final static String APP_MODIFICATION_KEY = "Last application";
	public final static String DATA_TYPE_KEY = "Data Type";
	public final static String TABLE_VIEW_KEY = "Table / View";
	public final static String DOMAIN_KEY = "Domain";
	public final static String OWNER_USER_KEY = "Owner User";
	public final static String OWNER_GROUP_KEY = "Owner Group";

	public final static String ATTR_INFO_KEY = "Attributes info";
	public final static String META_INFO_KEY = "Meta info";
	      /**
	       * DdamReader uses this as a property key on the XPS URI config and sets it to ANY.
	       */
	      public final static String ATTRKIND = "Attribute kind";


	/**
	 * The property table contains all known potentially exported properties.
	 */

	public static StaticProperty PROPERTIES[]= {
		new StaticProperty( DDAM_SITE_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty( "Project",  String.class, PropertyTypes.STRING),
		new StaticProperty( DATA_TYPE_KEY, String.class, PropertyTypes.STRING, null, true),
                new StaticProperty( "Version", String.class, PropertyTypes.STRING, null, true),
		new StaticProperty( "Ident", String.class, PropertyTypes.STRING, null, true),
		new StaticProperty( DOMAIN_KEY, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty( "Data name", String.class, PropertyTypes.STRING, null, false),
		new StaticProperty( ROW_COUNT_KEY, Integer.class, PropertyTypes.INTEGER),
		new StaticProperty( "Size", Long.class, PropertyTypes.SIZE),
		new StaticProperty( USER_CREATOR_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty( USER_MODIFIER_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty( APP_CREATION_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty( APP_MODIFICATION_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty( "Modification Date", GDate.class, PropertyTypes.GDATE),
		new StaticProperty( CREATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
		new StaticProperty( "Read authorization", Status.class, PropertyTypes.STRING),
		new StaticProperty( "Write authorization", Status.class, PropertyTypes.STRING),
        new StaticProperty( TABLE_VIEW_KEY, TableViewKeys.class,PropertyTypes.STRING),
	};



        /**
         * Holds PROPERTIES followed by the attribute info and meta info entries. The static block
         * below fills it; the default constructor does not use it.
         */
        public static StaticProperty PROPERTIES_EXT[];

	/**
	 * Runs after the PROPERTIES initializer because it sits below it in the source; if it were
	 * moved above, PROPERTIES would still be null. With the 18 base entries the result has 20,
	 * with the attribute info at index 18 and the meta info at index 19.
	 */
	static
	{
		// Unlike the base table, these two entries are built without a PropertyType.
		StaticProperty newProperties[] = {
		new StaticProperty( ATTR_INFO_KEY, AttributesInfo.class),
		new StaticProperty( META_INFO_KEY, String.class)};

        	PROPERTIES_EXT = new StaticProperty[PROPERTIES.length + newProperties.length];
		System.arraycopy(PROPERTIES, 0, PROPERTIES_EXT, 0, PROPERTIES.length);
		System.arraycopy(newProperties, 0, PROPERTIES_EXT, PROPERTIES.length, newProperties.length);
	}

	/**
	 * Creates a description out of the default property table.
	 */
	public DdamDataDescription()
	{
		// Uses only the base table; callers that need attribute and meta info pass PROPERTIES_EXT
		// to the other constructor.
		super(PROPERTIES);

	}

	public DdamDataDescription(StaticProperty[] properties)
	{
		super(properties);

	}

		@Override
		public Icon getIconProperty(String propertyname)
		{
			return super.getIconProperty(propertyname);
		}

              @Override
		public String getType()
		{
			// The type is stored as an ordinary property, so it reads null until it is set, and
			// the cast expects a String value.
			return (String) this.getProperty(DATA_TYPE_KEY);
		}


		@Override
		public void setType(String type)
		{
			this.setProperty(DATA_TYPE_KEY, type);
		}



		/**
		 * Enumeration for table and view type of dataset
		 */
		public enum TableViewKeys
		{
			All,Table,View
		}

		@Override
	  public PropertyType getPropertyType(String propertyName)
	  {
		  // The table declares Size as PropertyTypes.SIZE, but here it is reported as
		  // BYTES_QUANTITY. Exist and the two extended keys report NONE, and every other name
		  // falls through to the parent.
		  if ("Size".equals(propertyName))
		  {
		    return PropertyTypes.BYTES_QUANTITY;
		  }
		  if ("Exist".equals(propertyName)
		  || ATTR_INFO_KEY.equals(propertyName) ||META_INFO_KEY.equals(propertyName))
		  {
		    return PropertyTypes.NONE;
		  }
		  else
		  {
		    return super.getPropertyType(propertyName);
		  }
	  }


}
