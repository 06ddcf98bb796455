/*
 * Holds an application family as a typed property set: a name, an icon path, a parent family and a
 * list of child families, so families form a tree. The getters and setters read and write these
 * properties through StaticConfig, and clone copies the whole subtree below a family, pointing
 * each copied child at its new parent. Equality and hashing use the name key alone, and compareTo
 * orders families by name in reverse.
 */
package ru.telbeza.core.foundation.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class ApplicationFamily extends StaticConfig implements Cloneable
{
	/**
	 * Keys reported by getKeys: only icon, name and parent, so the children list is never
	 * enumerated through it.
	 */
	private static final List<String> keyList;
	static 
	{
		keyList = new ArrayList<String>(3);
		keyList.add("Icon"); //$NON-NLS-1$
		keyList.add("Name"); //$NON-NLS-1$
		keyList.add("Parent"); //$NON-NLS-1$
	}

	public static final String APP_FAMILY_NAME = "Name"; //$NON-NLS-1$
	public static final String APP_FAMILY_ICON = "Icon"; //$NON-NLS-1$
	public static final String PARENT_APP_FAMILY = "Parent"; //$NON-NLS-1$
	public static final String CHILDREN_APP_FAMILY = "Children"; //$NON-NLS-1$
	
	public ApplicationFamily()
	{
		// Defaults are the name "New Family", the class.png icon under
		// ApplicationFamilyMgr.ICONS_PATH, no parent and an empty child list.
		this("New Family",ApplicationFamilyMgr.ICONS_PATH + "class.png", null, new ArrayList(0)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public ApplicationFamily(String name, String iconPath, ApplicationFamily parent, List<ApplicationFamily> children)
	{
		setProperty(APP_FAMILY_NAME, name, PropertyTypes.STRING);
		// The icon property carries a custom type bound to AppIconEditor, while the children list
		// below is stored untyped.
		setProperty(APP_FAMILY_ICON, iconPath, PropertyTypes.createCustomPropertyType(AppIconEditor.class, null));
		setProperty(PARENT_APP_FAMILY, parent, PropertyTypes.STRING);
		setProperty(CHILDREN_APP_FAMILY, children, PropertyTypes.NONE);// no typing supported
	}
	
	@Override
	public ApplicationFamily clone()
	{	
		// Each child's clone clones its own children in turn, so the copy owns a separate subtree;
		// the parent is not cloned, so the copy shares the original's parent.
		List<ApplicationFamily> children = new ArrayList<ApplicationFamily>();
		if (getChildrenCount() > 0)
		{
			// Clone the children tree.
			cloneApplicationFamilyChildrenList(getApplicationFamilyChildren(), children);
		}
		else
			children = new ArrayList<ApplicationFamily>(0);
		
		ApplicationFamily copy = new ApplicationFamily(getApplicationFamilyName(),
										getApplicationFamilyIcon(),
										getApplicationFamilyParent(),
										children);
		// Each cloned child took its source's parent, which is this family, so it is relinked to
		// the copy here.
		for (ApplicationFamily child : children)
			child.setApplicationFamilyParent(copy);
		return copy;
	}
	
	private void cloneApplicationFamilyChildrenList(List<ApplicationFamily> source, List<ApplicationFamily> dest)
	{
		for (ApplicationFamily appFamily : source)
			dest.add( appFamily.clone() );
	}
	
	public String getApplicationFamilyName()
	{
		return (String)(super.getProperty(APP_FAMILY_NAME));
	}

	public String getApplicationFamilyIcon()
	{
		return (String)(super.getProperty(APP_FAMILY_ICON));
	}
	
	public ApplicationFamily getApplicationFamilyParent()
	{
		return (ApplicationFamily)(super.getProperty(PARENT_APP_FAMILY));
	}

	public List<ApplicationFamily> getApplicationFamilyChildren()
	{
		return (List<ApplicationFamily>)(super.getProperty(CHILDREN_APP_FAMILY));
	}

	public void setApplicationFamilyName(String name)
	{
		setProperty(APP_FAMILY_NAME, name);
	}

	public void setApplicationFamilyIcon(String iconPath)
	{
		setProperty(APP_FAMILY_ICON, iconPath);
	}

	public void setApplicationFamilyParent(ApplicationFamily parent)
	{
		setProperty(PARENT_APP_FAMILY, parent);
	}

	public void setApplicationFamilyChildren(List<ApplicationFamily> children)
	{
		setProperty(CHILDREN_APP_FAMILY, children);
	}

	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ApplicationFamily)
			return Config.AreEqual(this, (ApplicationFamily)obj, APP_FAMILY_NAME);
		else
			return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return Config.Hashcode(this, APP_FAMILY_NAME);
	}

	/**
	 * Throws NullPointerException if the children property has been set to null.
	 */
	public int getChildrenCount() 
	{
		return getApplicationFamilyChildren().size();
	}
	/**
	 * @see ru.telbeza.core.foundation.common.config.StaticConfig#getKeys()
	 */
	@Override
	public Iterator getKeys() 
	{
		return keyList.iterator();
	}
	/** 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		// Compares the other name against this one, so sorting is descending: for this "A" and
		// other "B" the result is positive and "A" sorts after "B"; a non-family argument throws
		// ClassCastException.
		ApplicationFamily appFamily = (ApplicationFamily)o;
		return appFamily.getApplicationFamilyName().compareTo(getApplicationFamilyName());
	}
}
