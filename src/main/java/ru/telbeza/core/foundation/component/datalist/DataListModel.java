package ru.telbeza.core.foundation.component.datalist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.model.Model;

/**
 * Class that represents the model of a DataList;
 * 
 */
public class DataListModel extends Model {
	/**
	 * Event names passed to notify; observers tell the change apart by these exact strings.
	 */
	public static final String ITEM_ADDED = "Item added";
	public static final String REMOVED_ALL = "Removed all";
	public static final String RESET = "Reset all";
	
	/**
	 * The data list 
	 */
	private DefaultListModel listModel_;
	
	/**
	 * The properties to display
	 */
	private List<StringIconData> propertyList_;
	
	/**
	 * Default constructor
	 * Instantiates the dataList and propertyList
	 */
	public DataListModel () {
		listModel_ = new DefaultListModel();
		propertyList_ = new ArrayList<StringIconData>();
	}
	
	/**
	 * Constructor with parameter(s)
	 * @param list the list of elements
	 * Instantiates the dataList and propertyList
	 */
	public DataListModel (List<ElementI> list) {
		listModel_ = new DefaultListModel();
		propertyList_ = new ArrayList<StringIconData>();
		// Copies the references from the given list into a new Swing model; later changes to the
		// argument are not reflected, and a null list throws.
		resetList(list);
	}
	
	/**
	 * Returns the list of visible properties
	 * @return the visible properties
	 */
	public List<StringIconData> getVisibleProperty () {
		// Keeps the order of propertyList_; visibility is a flag on each entry, not a separate
		// list.
		int propertyCount = propertyList_.size();
		List<StringIconData> visibleProperty = new ArrayList<StringIconData> (propertyCount);
		for (int i = 0; i < propertyCount; i++) {
			StringIconData data = propertyList_.get(i);
			if (data.isVisible()) {
				visibleProperty.add(data);
			}
		}
		return visibleProperty;
	}
	
	/**
	 * Sets the property visible or not, depending on the given properties
	 * @param propertyName the list of visible properties
	 */
	public void setVisibleProperty (List<String> propertyName) {
		int propertyCount = propertyList_.size();
		for (int i = 0; i < propertyCount; i++) {
			StringIconData data = propertyList_.get(i);
			// Names are matched with contains, so properties absent from the argument are hidden,
			// and an empty argument hides all of them.
			if (propertyName.contains(data.getName())) { 
				data.setVisible(true);
			}
			else {
				data.setVisible(false);
			}
		}

	}
	
	/**
	 * Returns the list of properties' names
	 * @return the names of the properties
	 */
	public List<String> getPropertiesName () {
		int propertyCount = propertyList_.size();
		List<String> propertiesName = new ArrayList<String> (propertyCount);
		for (int i = 0; i < propertyCount; i++) {
			StringIconData data = propertyList_.get(i);
			propertiesName.add(data.getName());
		}
		return propertiesName;
	}
	
	/**
	 * Sets the list of properties
	 * @param properties the list to set
	 */
	public void setPropertyList (List<StringIconData> properties) {
		// Stores the caller's list itself, not a copy; outside changes to it affect this model.
		propertyList_ = properties;
	}
	
	/**
	 * Returns the list of properties
	 * @return the list of properties
	 */
	public List<StringIconData> getPropertyList () {
		return propertyList_;
	}
	
	/**
	 * Returns the size of the list
	 */
	public int getSize() {
		return listModel_.getSize();
	}
	
	/**
	 * Returns the element at the index
	 * @param index the index
	 */
	public ElementI getElementAt(int index) {
		return (ElementI) listModel_.getElementAt(index);
	}
	
	/**
	 * Adds the graphical item to the list
	 * @param item the item to add
	 */
	public void addElement(ElementI item) {
		// Appends at the end, since getSize() is the first free index.
		addElementAt(getSize(), item);
	}
	
	/**
	 * Adds the graphical item to the list at the index
	 * @param index the index
	 * @param item the item to add
	 */
	public void addElementAt(int index, ElementI item) {
		// An index below 0 or above getSize() throws ArrayIndexOutOfBoundsException before any
		// notification is sent.
		listModel_.add(index, item);
		notify(ITEM_ADDED);
	}
	
	/**
	 * Removes all elements of the list
	 */
	public void removeAll() {
		listModel_.removeAllElements();
		notify(REMOVED_ALL);
	}

	/**
	 * Sets the list
	 * @param list the list to set
	 */
	public void setList (List <ElementI> list) {
		// Observers get only one RESET event for the whole replacement, not one per element.
		resetList(list);
		notify (RESET);
	}

	/**
	 * Resets the list with the given list
	 * @param list the list to set
	 */
	private void resetList(List<ElementI> list) {
		// Clears first so the model holds exactly the given elements afterwards.
		listModel_.removeAllElements();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			listModel_.addElement(it.next());
		}
	}

	Object[] toArray () {
		return listModel_.toArray();
	}

	/**
	 * Package-private so the panel can bind its JList to the live Swing model directly.
	 */
	ListModel getSwingModel () {
		return listModel_;
	}
	
	/**
	 * Returns the list of the element of the list as an ElementI
	 * @return the list
	 */
	public List<ElementI> getListElements () {
		int elementcount = listModel_.getSize();
		List<ElementI> elementList = new ArrayList<ElementI> (elementcount);
		for (int i = 0; i < elementcount; i++)
			elementList.add((ElementI) listModel_.get(i));
		return elementList;
	}
}
