/*
 * Groups DDAM data descriptions into one element for an element viewer, named after the type of
 * the first description. Later descriptions are appended without a type check. Ordering, equality
 * and hashing all rest on that name, and getProperty gathers one property across every grouped
 * description.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/**Proxy class for grouping ddam data descriptions by type.
 */
public class DdamDataDescriptionTypeWrapper implements ElementModelI{
	
	private List<DataDescription> dataList_= new ArrayList<DataDescription>();
	
	private String dataType_;
	
	/**Enclosing constructor
	 * 
	 * @param data
	 */
	public DdamDataDescriptionTypeWrapper(DataDescription data)
	{
		dataList_.add(data);
		// Read only once here, so later additions never change the name.
		dataType_=data.getType();
	}

	public void addDataDescription(DataDescription data)
	{
		dataList_.add(data);
	}

	@Override
	public void setName(String name) {
		
		
	}

	@Override
	public String getName() {
		return dataType_;
	}
	
	@Override
	public String getTooltip(ContextI context) {
		return null; 
	}

	@Override
	public boolean isSelectable(ContextI context) 	{
		// A filtering context decides by the Data Type key; any other context leaves the group
		// selectable.
		if (context instanceof FilteringContext)
		{
			FilteringContext filteringContext=(FilteringContext) context;
			return filteringContext.isSelectable(this, DdamDataDescription.DATA_TYPE_KEY);
		}
		return true;
	}

	@Override
	public Icon getIcon() 	{
		DdamProtocol protocol=DdamProtocol.instance();
		
		// Resolves the format for the type label through the DDAM protocol singleton and scales
		// that format's image to 24 by 24 pixels.
		return new ImageIcon(protocol.getResourceBuilder().getResourceImage(
				protocol.getFormatFromLabel(dataType_)).getScaledInstance(
						24, 24, java.awt.Image.SCALE_SMOOTH));
	}

	@Override
	public Icon getTreeIcon() {
		return null; 
	}

	@Override
	public Font getFont() {
		return null;  
		}

	@Override
	public Color getForegroundColor() {
		return null; 
	}

	@Override
  public int compareTo(ElementModelI o)
  {
    // Compares by name only, so equals holds against any element model whose name equals this
    // type. hashCode uses only the type's hash, which keeps it consistent with equals.
    return this.dataType_.compareTo(o.getName());
  }
	
	@Override
	public boolean equals(Object obj)
	{
	  return obj instanceof ElementModelI? this.compareTo( (ElementModelI)obj) == 0 : false;
	}
	
  @Override
  public int hashCode()
  {
    return 0x43c90 ^ this.dataType_.hashCode();
  }

	@Override
	public String toString()
	{
		return this.getName();
	}
	
	@Override
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {
		
		// Returns one entry per grouped description in insertion order, with null where a
		// description has no value for the key.
		List<T> list=new ArrayList<T>();
		
		Iterator<DataDescription> iter=dataList_.iterator();
		DataDescription dd;
		
		while (iter.hasNext())
		{
			dd=iter.next();
			list.add((T)dd.getProperty(elementID));
		}
		return list;
	}

}
