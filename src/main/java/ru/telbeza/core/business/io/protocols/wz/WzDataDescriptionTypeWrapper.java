/*
 * Groups several data descriptions that share one type label into a single element-viewer entry
 * named after that label. The type is read once from the first description; later descriptions are
 * appended as given, so callers must group them by type beforehand. Ordering, equality and hashing
 * all go through that type string, while getProperty fans one property lookup out across every
 * wrapped description.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/**
 * This class is used to grant access to several data descriptions that correspond to the same WZ dataset type.
 * 
 */
public class WzDataDescriptionTypeWrapper implements ElementModelI {
	
	private List<DataDescription> dataList_;
	private String dataType_;

	public WzDataDescriptionTypeWrapper(DataDescription data){
		dataList_ = new ArrayList<DataDescription>();
		dataList_.add(data);
		dataType_ = data.getType();
	}
	
	/**
	 * Adds a data description to the wrapped list.
	 */
	public void addDataDescription(DataDescription data){
		dataList_.add(data);
	}
	
	@Override
	public int compareTo( ElementModelI o ) {
		// Compares this wrapper's type label with the other element's display name, so a wrapper
		// sorts and matches against any element model by name.
		return this.dataType_.compareTo(o.getName());
	}
	
	@Override
	public boolean equals(Object obj){
		return (obj instanceof ElementModelI && this.compareTo((ElementModelI)obj) == 0); 
	}
	
	@Override
	public int hashCode(){                                                         
		// Depends only on the type label, matching equals for two wrappers of the same type.
		return 277648 ^ dataType_.hashCode();
	}
	
	@Override
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		// Yields one entry per wrapped description, in insertion order; a description lacking the
		// property contributes null. For example, two descriptions with URIs u1 and u2 give [u1,
		// u2].
		for (DataDescription dd: dataList_)
			list.add( (T) dd.getProperty(elementID) );
		return list;
	}

	@Override
	public String getName() {
		return dataType_;
	}

	@Override
	public void setName( String displayName ) { }

	@Override
	public String getTooltip(ContextI context) {
		return null;
	}

	@Override
	public Icon getIcon() {
		WzProtocol protocol = WzProtocol.instance();
		// Maps the type label to its format through the protocol, fetches that format's image and
		// scales it to 24x24 pixels.
		return new ImageIcon( protocol.getResourceBuilder().getResourceImage(protocol.getFormatFromLabel(dataType_)).getScaledInstance(24, 24, Image.SCALE_SMOOTH));
	}

	@Override
	public Icon getTreeIcon() {
		return null;
	}
	
	@Override
	public boolean isSelectable(ContextI context) {
		if (context instanceof FilteringContext) {
			FilteringContext filteringContext = ((FilteringContext) context);
			// Lets the filtering context decide, keyed on the data-type property.
			return filteringContext.isSelectable(this, WzDataDescription.WZ_TYPE_LABEL_KEY);
		} else {
			return true;
		}
	}
	
	@Override
	public Color getForegroundColor() {
		return null;
	}

	@Override
	public Font getFont() {
		return null;
	}

	@Override
	public String toString(){
		return getName();
	}


}
