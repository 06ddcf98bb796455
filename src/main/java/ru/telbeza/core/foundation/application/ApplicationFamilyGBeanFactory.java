/*
 * Converts application families to and from GBeans stored under the "AppFamily" key, once register
 * has given GBeanFactoriesManager an instance of this factory. Icon paths are saved relative to
 * GenericAppConfig.ICONS_PATH and made absolute again when read. The children are written and read
 * as a list, and each parent link is rebuilt from that list instead of being saved.
 */
package ru.telbeza.core.foundation.application;

import java.io.File;
import java.util.List;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

public class ApplicationFamilyGBeanFactory implements GBeanFactoryI<ApplicationFamily>
{
	public static final String ICONS_PATH = System.getProperty("APPLISITE")+File.separatorChar+"pixmaps"+File.separatorChar;

	private static final String FAMILY_FACTORY_KEY = "AppFamily";
	
	public static void register()
	{
		GBeanFactoriesManager.registerFactory(FAMILY_FACTORY_KEY, ApplicationFamily.class, new ApplicationFamilyGBeanFactory());
	}
	
	/**
	 * @see ru.telbeza.core.foundation.io.config.GBeanFactoryI#buildGBean(ru.telbeza.core.foundation.common.config.Config)
	 */
	@Override
	public GBeanI buildGBean(ApplicationFamily o)
	{
		GBeanI gbean = new GBean(FAMILY_FACTORY_KEY);
		gbean.setString(ApplicationFamily.APP_FAMILY_NAME, o.getApplicationFamilyName());

		// Build the application icon path without the base path
		String iconPath = o.getApplicationFamilyIcon();
		// The base path is dropped only when everything up to the last separator equals
		// GenericAppConfig.ICONS_PATH exactly: with base B, B + "class.png" is saved as
		// "class.png", while a path in a subfolder of B is kept whole.
		int pos = iconPath.lastIndexOf( File.separatorChar );
		if ( pos >= 0 && iconPath.substring(0,pos+1).equals(GenericAppConfig.ICONS_PATH) )
			iconPath = iconPath.substring(pos+1); // remove the base path
		gbean.setString(ApplicationFamily.APP_FAMILY_ICON, iconPath );
			
		gbean.setList(ApplicationFamily.CHILDREN_APP_FAMILY, o.getApplicationFamilyChildren());

		return gbean;
	}

	/**
	 * @see ru.telbeza.core.foundation.io.config.GBeanFactoryI#buildObject(ru.telbeza.core.foundation.common.config.GBeanI)
	 */
	@Override
	public ApplicationFamily buildObject(GBeanI bean)
	{
		String name = bean.getString(ApplicationFamily.APP_FAMILY_NAME);
		String iconPath = bean.getString(ApplicationFamily.APP_FAMILY_ICON);
		int pos = iconPath.lastIndexOf( File.separatorChar );
		// Only a name with no separator is taken as relative; any other path is kept as saved.
		if (pos < 0 )
			iconPath = GenericAppConfig.ICONS_PATH + iconPath;
		List<ApplicationFamily> children = bean.getList(ApplicationFamily.CHILDREN_APP_FAMILY);

		ApplicationFamily family = new ApplicationFamily(name, iconPath, null, children);
		// The parent is never saved, so each child is linked back to the family rebuilt here; the
		// family itself gets no parent.
		for (ApplicationFamily appChild : children)
			appChild.setApplicationFamilyParent(family);
		
		return family;
	}

}
