/*
 * Groups one or more data descriptions under a single display name so an element viewer can show
 * them as one entry. Property reads fan out to every wrapped description, and renaming writes the
 * new name back into each one under the property key given at construction. When a filtering
 * context is supplied, that context decides whether the entry can be selected.
 */
package ru.telbeza.core.integration.protocol;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/** This class wraps a list of {@link DataDescription} data description and
 * implements {@link ElementModelI} interface. */
public class AdaptorDataDescriptionWrapper implements ElementModelI {
	private List<DataDescription> dataList_ = new ArrayList<>();
	private String name_;
	private String propertyName_;
	/**
	 * This field is static, so each construction replaces the icon that every wrapper returns from
	 * getIcon.
	 */
	private static Icon icon_;

	public AdaptorDataDescriptionWrapper(DataDescription data, String name,
			String propertyName, Icon icon) {
		dataList_.add(data);
		name_ = name;
		propertyName_ = propertyName;
		icon_ = icon;
	}

	public void addDataDescription(DataDescription data) {
		dataList_.add(data);
	}

	public List<DataDescription> getDataDescriptionList() {
		return dataList_;
	}

	public Icon getIcon() {
		return icon_;
	}

	public String getName() {
		return name_;
	}

	/**
	 * Returns one value per wrapped description, in the order the descriptions were added. The
	 * cast to T is unchecked, so a mismatched type only fails when the caller uses the element.
	 */
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (DataDescription dd : dataList_) {
			list.add((T) dd.getProperty(elementID));
		}
		return list;
	}

	public String getTooltip(ContextI d) {
		return null;
	}

	public Icon getTreeIcon() {
		return null;
	}

	public boolean isSelectable(ContextI context) {
		if (context instanceof FilteringContext) {
			FilteringContext filteringContext = (FilteringContext) context;
			return filteringContext.isSelectable(this, propertyName_);
		}
		return true;
	}

	public void setName(String name) {
		name_ = name;
		for (DataDescription dd : dataList_) {
			dd.setProperty(propertyName_, name);
		}
	}

	public int compareTo(ElementModelI o) {
		// A null name on either side yields -1, so equals never matches such a wrapper, not even
		// with itself.
		return (o == null || o.getName() == null || name_ == null ? -1 : name_
				.compareTo(o.getName()));
	}
	
	public boolean equals(Object obj) {
		return obj instanceof ElementModelI && compareTo((ElementModelI)obj) == 0;
	}

	@Override
	public Font getFont() {
		return null;
	}

	@Override
	public Color getForegroundColor() {
		return null;
	}
}
