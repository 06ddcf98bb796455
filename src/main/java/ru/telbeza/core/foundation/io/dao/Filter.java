/*
 * Holds query criteria for a data class: an optional list of parent objects, an ordering field
 * with a descending flag, and field conditions that each match a field against one or more string
 * values. Callers build it with where and addParent, and readers consume it through the getters.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.ArrayList;
import java.util.List;

public class Filter<T> {

	private List _parents;

	private String _order;
	private boolean _desc;

	private List<Filter<T>.Where> _wheres;
	
	private Class<T> _dataClass;

	public Filter() {
		_wheres = new ArrayList<Filter<T>.Where>();
	}

	public Filter(Class<T> dataClass) {
		_dataClass = dataClass;
		_wheres = new ArrayList<Filter<T>.Where>();
	}

	public Filter(Class dataClass, List parents) {
		_dataClass = dataClass;
		_wheres = new ArrayList<Filter<T>.Where>();
		_parents = parents;
	}

	public List getParents() {
		return _parents;
	}
	
	public void setParents(List parents) {
		_parents = parents;
	}
	
	/**
	 * The parent list is created on first use, so a filter built without parents returns null from
	 * getParents.
	 */
	public void addParent(Object parent) {
		if ( _parents == null )
			_parents = new ArrayList();
		_parents.add(parent);
	}
	
	public Class getDataClass() { return _dataClass; }
	
	public void where(String field, String value) {
		Filter<T>.Where where = new Where();
		where._field = field;
		// A new Where always starts with null values, so this branch always creates a one-element
		// list.
		if ( where._values == null )
			where._values = new ArrayList<String>();
		where._values.add(value);
		_wheres.add(where);
	}
	
	public void where(String field, List<String> values) {
		Filter<T>.Where where = new Where();
		where._field = field;
		where._values = values;
		_wheres.add(where);
	}
	
	public List<Filter<T>.Where> getWheres() { return _wheres; }
	
	public boolean isDesc() { return _desc; }

	public void setDesc(boolean desc) { _desc = desc; }

	public String getOrder() { return _order; }

	public void setOrder(String order) { _order = order; }
	
	public class Where {
		public String _field;
		public List<String> _values;
	}

}
