package ru.telbeza.core.foundation.io.dao;

import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceI;

public interface DataHandlerI<T> extends ServiceI {

	/** Selects data according to the filter specified */
	public List<T> select(final Filter<T> filter) throws DataAccessException;

	/** Writes objects in the table related to the class. */
	public boolean update(final List<T> obj) throws DataAccessException;

	/** Deletes objects from the table related to the class. */
	public boolean delete(final List<T> obj) throws DataAccessException;

	/** Writes objects in the table related to the class. */
	public List<T> insert(final List<T> obj) throws DataAccessException;

	/** Writes an object in the table related to the class. */
	public boolean update(final T obj) throws DataAccessException;

	/** Deletes a record according to its primary key. */
	public boolean delete(final T obj) throws DataAccessException;

	/** Writes a new record with the value specified by the obj parameter. */
	public T insert(final T obj) throws DataAccessException;

}
