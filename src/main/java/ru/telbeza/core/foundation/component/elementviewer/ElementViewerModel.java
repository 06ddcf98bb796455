package ru.telbeza.core.foundation.component.elementviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.model.Model;

/**
 * Model of the ElementViewer. It holds the viewed elements either as a list
 * or as a map of name to {@link ElementModelI}, together with the sort order.
 * 
 */
public class ElementViewerModel extends Model{

	/**
	 * Sent to observers whenever the content or the sort order changes.
	 */
	public static String MODEL_CONTENT_HAS_CHANGED_SIGNAL =
		"MODEL_CONTENT_HAS_CHANGED_SIGNAL";
	
	public static String ELEMENT_LIST_STYLE = "List style";
	public static String ELEMENT_TREE_STYLE = "Tree style";
	
	/**
	 * For list content both the list and a name-keyed map are kept; for map content the list is
	 * null.
	 */
	private List<ElementModelI> contentList_;
	private Map<String, ElementModelI> contentMap_;
	
	private String elementID_;
	private boolean ascOrder_ = true;
	private boolean isList_ = false;
	
	/**
	 * Constructor for the ElementViewer component. The contet is given by a name and a ElementModel
	 * look at {@link ElementModelI} interface for more information on model.
	 * 
	 * @param content a map of name, ElementModel for the content of this viewer
	 * @param ascOrder true if the order of elements should be ascendant
	 * @param elementID a string for element ID
	 */
	public ElementViewerModel(Map<String, ElementModelI> content, boolean ascOrder, String elementID){
		
		// Assignment happens after setContent, so observers notified there still see the previous
		// element ID.
		this.setContent(content, ascOrder);
		elementID_ = elementID;
	}
	
	/**
	 * Constructor for the ElementViewer component. The contet is given by a list which will be rendered in its own order and not as a map.
	 * 
	 * @param content a list of ElementModel for the content of this viewer
	 * @param ascOrder true if the order of elements should be ascendant
	 * @param elementID a string for element ID
	 */
	public ElementViewerModel(List<ElementModelI> content, boolean ascOrder, String elementID){
		this.setContent(content, ascOrder);
		elementID_ = elementID;
	}
	
	/**
	 * Set the content of the ElementViewer. This method may be usefull when redundant Elements IDs are needed.
	 * 
	 * @param content a list of ElementModel for the content of this viewer
	 * @param ascOrder true if the order of elements should be ascendant
	 */
	public void setContent(List<ElementModelI> content, boolean ascOrder){
				
		// A map is rebuilt from the list; elements sharing a name keep the last one in the map
		// while the list keeps them all.
		this.isList_ = true;
				
		this.contentList_ = content;
		
		this.contentMap_ = new HashMap<String, ElementModelI>();
		this.buildMapFromList();
		
		ascOrder_ = ascOrder;
		// The signal is sent after all fields are set, so observers read a consistent state.
		this.notify(MODEL_CONTENT_HAS_CHANGED_SIGNAL);
	}
	
	/**
	 * Set the content of the ElementViewer.
	 * 
	 * @param content a map of name, ElementModel for the content of this viewer
	 * @param ascOrder true if the order of elements should be ascendant
	 */
	public void setContent(Map<String, ElementModelI> content, boolean ascOrder){
		
		this.isList_ = false;
		
		this.contentMap_ = content;
		// Clearing the list makes getContent build an ordered list from the map on demand.
		this.contentList_ = null;
			
		ascOrder_ = ascOrder;
		this.notify(MODEL_CONTENT_HAS_CHANGED_SIGNAL);
	}
	
	/**
	 * Set the sort order of the ElementViewer content.
	 * 
	 * @param ascOrder a boolean, true if order should be ascending
	 */
	public void sortContent(boolean ascOrder){
		
		// The order only changes output for map content; list content is returned as given.
		ascOrder_ = ascOrder;
		this.notify(MODEL_CONTENT_HAS_CHANGED_SIGNAL);
	}
	
	/**
	 * Set the id of the elements of the ElementViewer.
	 * 
	 * @param elementID a string for element ID
	 */
	public void setElementID(String elementID){
		
		elementID_ = elementID;
	}
	
	/**
	 * Get the content of the ElementViewer.
	 * 
	 * @return the content as a list of ElementModel
	 */
	public List<ElementModelI> getContent(){
		
		// if it is actually an unorderer map, build an ordered List
		List<ElementModelI> list = null;
		if(!this.isList_){
			
			// Map content is copied into a new list and sorted by name, ignoring case, on every
			// call; ties keep their map order.
			list = new ArrayList<ElementModelI>(contentMap_.values());
			if(ascOrder_){
				Collections.sort(list, new Comparator<ElementModelI>(){
					
					public int compare(ElementModelI o1, ElementModelI o2){
						
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
					
				});
			}
			else{
				Collections.sort(list, new Comparator<ElementModelI>(){
					
					public int compare(ElementModelI o1, ElementModelI o2){
						
						return o2.getName().compareToIgnoreCase(o1.getName());
					}
					
				});
			}
		}
		else{
			// List content is returned as the same list instance, not a copy, and is never sorted.
			list = this.contentList_;
		}
		
		return list;
	}
	
	/**
	 * Get the content of the ElementViewer.
	 * 
	 * @return the content as a map of name, ElementModel
	 */
	public Map<String, ElementModelI> getContentMap(){
		
		return this.contentMap_;
	}
	
	/**
	 * Get the id of the elements of the ElementViewer.
	 */
	public String getElementID(){
		
		return this.elementID_;
	}
	
	/**
	 * check wether the sort order is ascending
	 * 
	 * @return true if order is ascending
	 */
	public boolean isAscOrder(){
		return ascOrder_;
	}
	
	/**
	 * Fill the content map from the given list
	 */
	private void buildMapFromList(){
		
		for(ElementModelI m : this.contentList_){
			
			// Names collide case-sensitively here, though sorting compares them ignoring case.
			this.contentMap_.put(m.getName(), m);
		}
	}
}
