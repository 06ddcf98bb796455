/*
 * Declares the typed data-access contract that a service adds on top of ServiceI and DataHandlerI.
 * It covers loading objects by type, filter or parent, loading the children of one or many
 * parents, inserting, updating and deleting single objects or lists, and per-user locking of
 * elements.
 */
package ru.telbeza.core.communication.commonservice.data;

import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.clientapi.ServiceI;
import ru.telbeza.core.foundation.io.dao.DataHandlerI;
import ru.telbeza.core.foundation.io.dao.Filter;

public interface DataServiceI<T> extends ServiceI, DataHandlerI<T> {

	public T load(T parent);

	public List<T> load(Class targetType);

	public List<T> load(Class targetType, Filter filter);

	public List<T> loadKids(List<T> parents, Class kidType, String joinField);

	public List<T> loadKids(List<T> parents, Filter filter);

	public List<T> loadKids(T parent, Class kidType);

	public List<T> loadKids(T parent, Class kidType, String joinField);

	public List<T> loadKids(T parent, Class kidType, String joinField, String orderByStatement);

	public boolean delete(T target);

	public boolean delete(List list);

	public boolean update(T target);

	public boolean update(List list);

	public T insert(T target);

	public List<T> insert(List list);

	/**
	 * The extra flag separates this from insert(List); what it changes is left to the implementing
	 * class.
	 */
	public List<T> insert(List list,boolean returnResult);

	public void lock(String user, List<T> elements);

	public void unlock(String user, List<T> elements);

	/**
	 * Returns a raw Map, so its key and value types are set by the implementation.
	 */
	public Map getLocks(String user, String className);
}
