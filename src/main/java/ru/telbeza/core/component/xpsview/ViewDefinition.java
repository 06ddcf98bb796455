/*
 * Holds a named, typed view as an ordered list of tables, where each table groups its attributes
 * into keyed attribute sets kept in insertion order. Lookups by table name and by attribute id are
 * linear scans that return the first match or null. Removing an attribute also drops its whole set
 * once only domain-key attributes remain in it. toString flattens the view, its tables and their
 * attributes into lines and passes the text to HTMLToolTipBuilder.fromMultiLinesDetail.
 */
package ru.telbeza.core.component.xpsview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;

/**
 * <p>Description: a description for the xps View definition</p>
 */
public class ViewDefinition
{
	private String					   viewName_;
	private String					   viewType_;
	/**
	 * Tables stay in insertion order, and getTableList hands out this same list, so edits made
	 * through it change the view directly.
	 */
	private List<TableViewDefinition>  tableList_ = new ArrayList<TableViewDefinition>();

	public String getViewName()
	{
		return viewName_;
	}

	public void setViewName(String viewName)
	{
		this.viewName_ = viewName;
	}

	public String getViewType()
	{
		return viewType_;
	}

	public void setViewType(String viewType)
	{
		this.viewType_ = viewType;
	}

	public List<TableViewDefinition> getTableList()
	{
		return tableList_;
	}

	public int getTableCount()
	{
		return tableList_.size();
	}

	public TableViewDefinition getTable(int position)
	{
		// position is a zero-based index into tableList_; List.get throws
		// IndexOutOfBoundsException outside 0..size-1.
		return tableList_.get(position);
	}

	public TableViewDefinition getTable(String tableName)
	{
		// The first table whose name equals tableName wins, so a later table with the same name
		// cannot be reached here; null comes back when none matches.
		for (TableViewDefinition table : tableList_)
		{
			if (table.getTableName().equals(tableName))
			{
				return table;
			}
		}

		return null;
	}

	public void removeTable(String name)
	{
		// pos counts the tables before the first name match and becomes the index removed, e.g.
		// tables A, B, C with name B stop at pos 1 and remove B.
		int pos = 0;
		for (TableViewDefinition table : tableList_)
		{
			if (table.getTableName().equals(name))
			{
				break;
			}
			pos++;
		}
		tableList_.remove(pos);		
	}

	public String toString(){
		// The header is "viewName - viewType"; each table then adds its name, its domain and its
		// attributes in getAllAttributes order.
		StringBuffer mes = new StringBuffer(viewName_ + " - " + viewType_ + "\n");
		for(TableViewDefinition table : tableList_){
			mes.append("Table Name = " + table.tableName_ + "\n");
			mes.append("Table Domain = " + table.tableDomain_ + "\n");
			mes.append("AttList : \n");
			for(AttributeViewDefinition att : table.getAllAttributes()){
				// Each attribute is indented by three spaces as "name - type - id"; the enclosing
				// class reads the inner classes' private fields directly.
				mes.append("   " + att.attName_ + " - " + att.attType_ + " - " + att.attrid_ + "\n");
			}
		}
		return HTMLToolTipBuilder.fromMultiLinesDetail(mes.toString());
	}

	/**
	 * <p>Description: a description for the attribute of a table.</p>
	 */
	class AttributeViewDefinition
	{
		/**
		 * Name, type, the numeric id that TableViewDefinition uses to find or remove the
		 * attribute, and the domain-key flag, which has no setter and so keeps its constructor
		 * value.
		 */
		private String attName_;
		private String attType_;
		private int attrid_;
		private boolean domainKey_ ;

		/**
		 * Constructor for AttributeViewDefinition.
		 */
		public AttributeViewDefinition(String attName, String attType, int attrid, boolean domainKey)
		{
			attName_ = attName;
			attType_ = attType;
			attrid_  = attrid;
			domainKey_ = domainKey;
		}

		String getAttName()
		{
			return attName_;
		}

		void setAttName(String attName)
		{
			this.attName_ = attName;
		}

		String getAttType()
		{
			return attType_;
		}

		void setAttType(String attType)
		{
			this.attType_ = attType;
		}

		int getAttrid()
		{
			return attrid_;
		}

		void setAttrid(int attrid)
		{
			this.attrid_ = attrid;
		}

		boolean isDomainKey()
		{
			return domainKey_;
		}
	}
	/**
	 * <p>Description: a description for a table view.</p>
	 */
	class TableViewDefinition
	{
		private String tableName_;
		private String tableDomain_;
		private String attSetKey_ = "";
		/**
		 * Maps an attribute-set key to its attributes; LinkedHashMap keeps keys in first-put
		 * order, which is the order getAllAttributes and toString walk, and putting an existing
		 * key replaces its list without moving it.
		 */
		private Map<String, List<AttributeViewDefinition>> attMap_ = new LinkedHashMap<String, List<AttributeViewDefinition>>();

		String getTableName()
		{
			return tableName_;
		}

		void setTableName(String tableName)
		{
			this.tableName_ = tableName;
		}

		String getTableDomain()
		{
			return tableDomain_;
		}

		void setTableDomain(String tableDomain)
		{
			this.tableDomain_ = tableDomain;
		}

		String getAttSetKey()
		{
			return attSetKey_;
		}

		void setAttSetKey(String attSetKey)
		{
			this.attSetKey_ = attSetKey;
		}

		/**
		 * method to get the total number of attributes over all the attribute sets
		 * @return
		 */
		int getAttCount(){
			Iterator<String> it = attMap_.keySet().iterator();
			int count = 0;
			while(it.hasNext()){
				// Adds up the sizes of every set's list, e.g. sets of 2 and 3 attributes give 5.
				count += getAttList(it.next()).size();
			}
			return count; 
		}

		/**
		 * The array is sized by getAttCount and filled set by set in map order, then list order,
		 * e.g. set k1 holding [a, b] and set k2 holding [c] give [a, b, c].
		 */
		AttributeViewDefinition[] getAllAttributes(){
			AttributeViewDefinition[] attArray = new AttributeViewDefinition[getAttCount()];

			Iterator<String> it = attMap_.keySet().iterator();
			int i = 0;
			while(it.hasNext()){
				for(AttributeViewDefinition att : getAttList(it.next())){
					attArray[i] = att;
					i++;
				}
			}
			return attArray; 
		}

		List<AttributeViewDefinition> getAttList(String keyID)
		{
			return attMap_.get(keyID);
		}

		void setAttList(String keyID, List<AttributeViewDefinition> attList)
		{
			// The caller's list object itself is stored, so later removeAttribute calls change
			// that same list.
			attMap_.put(keyID, attList);
		}
		
		AttributeViewDefinition getAttribute(String keyID, int attrid){
			// Only the set under keyID is searched; the first attribute with a matching id is
			// returned, or null.
			for (AttributeViewDefinition att : attMap_.get(keyID))
			{
				if (att.getAttrid() == attrid)
				{
					return att;
				}
			}
			return null;			
		}

		void removeAttribute(String keyID, int attrid){
			List<AttributeViewDefinition> attList = attMap_.get(keyID);			
			// pos is the index of the first attribute with the given id, removed through
			// List.remove(int).
			int pos = 0;
			for(AttributeViewDefinition att : attList){
				if(att.getAttrid() == attrid)
					break;
				pos++;
			}
			attList.remove(pos);

			//if only domain key present in the set
			boolean onlyKey = true;
			// Any non-key attribute left keeps the set; an empty list or one holding only domain
			// keys is dropped from attMap_, e.g. removing x from [key, x] leaves [key], so the set
			// goes and getAttList(keyID) then returns null.
			for(AttributeViewDefinition att : attList){
				if(!att.isDomainKey())
					onlyKey = false;
			}
			if(onlyKey){
				attMap_.remove(keyID);
			}
		}
	}
}
