/*
 * Describes one XPS dataset, a table or a view of a project, through a fixed set of named
 * properties. The key constants name both the description's properties and the filter fields that
 * XpsDBFilter sets. The size property is shown as a byte quantity instead of the type it is
 * declared with.
 */
package ru.telbeza.core.business.io.protocols.xps;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Description of an XPS dataset (a table or a view of a project).
 */
public class XpsDataDescription extends DataDescription
{
	/**
	 * These strings are the property names themselves, so renaming one changes the key under which
	 * values are stored and filtered.
	 */
	public final static String XPS_SITE_KEY = "Site";
	public final static String ROW_COUNT_KEY = "Number of records";
	public final static String USER_CREATOR_KEY = "Owner User";
	public final static String CREATION_DATE_KEY = "Creation Date";
	public final static String APP_CREATION_KEY = "Owner application";
	public final static String USER_MODIFIER_KEY = "Last user";
	public final static String APP_MODIFICATION_KEY = "Last application";
	/**
	 * Also a request key in XpsDBFilter, whose value there is a type code or several joined with
	 * "||".
	 */
	public final static String DATA_TYPE_KEY = "Data Type";
	/**
	 * Holds a TableViewKeys value; the ident and version wrappers count any value other than View
	 * as a table.
	 */
	public final static String TABLE_VIEW_KEY = "Table / View";
	public final static String DOMAIN_KEY = "Domain";

	/**
	 * The properties of a description, and the keys that a request can filter on.
	 */
	public static StaticProperty PROPERTIES[] = {
		new StaticProperty(XPS_SITE_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(PROJECT_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(DATA_TYPE_KEY, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty(VERSION_KEY, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty(IDENT_KEY, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty(DOMAIN_KEY, String.class, PropertyTypes.STRING, null, true),
		new StaticProperty(DATA_NAME_KEY, String.class, PropertyTypes.STRING, null, false),
		new StaticProperty(ROW_COUNT_KEY, Integer.class, PropertyTypes.INTEGER),
		new StaticProperty(SIZE_KEY, Long.class, PropertyTypes.SIZE),
		new StaticProperty(USER_CREATOR_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(USER_MODIFIER_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(APP_CREATION_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(APP_MODIFICATION_KEY, String.class, PropertyTypes.STRING),
		new StaticProperty(MODIFICATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
		new StaticProperty(CREATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
		new StaticProperty(READ_AUTHORIZATION_KEY, Status.class, PropertyTypes.STRING),
		new StaticProperty(WRITE_AUTHORIZATION_KEY, Status.class, PropertyTypes.STRING),
		new StaticProperty(TABLE_VIEW_KEY, TableViewKeys.class, PropertyTypes.STRING),
	};

	/**
	 * Kind of dataset: a table or a view; All selects both in a filter.
	 */
	public enum TableViewKeys
	{
		/**
		 * All is a filter choice only: the ident and version wrappers test just for View, so a
		 * dataset tagged All counts as a table.
		 */
		All, Table, View
	}

	public XpsDataDescription()
	{
		// Every description is built on the same static PROPERTIES array, so a change to that
		// array reaches all instances.
		super(PROPERTIES);
	}

	@Override
	public PropertyType getPropertyType(String propertyName)
	{
		// SIZE_KEY is listed in PROPERTIES with the SIZE type; here it is replaced by
		// BYTES_QUANTITY, while every other name keeps the parent's lookup.
		if (SIZE_KEY.equals(propertyName))
			return PropertyTypes.BYTES_QUANTITY;
		return super.getPropertyType(propertyName);
	}
}
