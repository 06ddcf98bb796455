/*
 * Config for project user data that declares the Current Users and Partners properties as lists
 * and leaves the type of every other property to Config.
 */
package ru.telbeza.planner.data;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class GeoUserConfig extends Config{
	
	public static final String PROJ_NAME_ = "Project Name";
	public static final String CREATION_USER_ = "Creation User";
	public static final String CREATION_DATE_ = "Creation Date";
	
	public static final String CURRENT_USERS_ = "Current Users";
	public static final String PARTNERS_ = "Partners";
	
	public static final String LAST_CONNEXION_ = "Last Connexion";
	
	/**
	 * propName must not be null, as equals is called on it; names match exactly and
	 * case-sensitively, so "current users" falls through to Config.
	 */
	@Override
	public PropertyType getPropertyType(String propName) {
		PropertyType type = null;
		if (propName.equals(CURRENT_USERS_)){
			type = PropertyTypes.LIST;
		}else if (propName.equals(PARTNERS_)){
			type = PropertyTypes.LIST;
		}else{
			type = super.getPropertyType(propName);
		}
		return type;
	}
}
