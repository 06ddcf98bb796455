package ru.telbeza.core.foundation.io.dao;

import java.sql.Connection;

/**
 * Contains the info to get a relational database connection
 *
 */
public interface RdbDataSourceI {
	
	/**
	 * Each call may hand out a connection that the caller then closes.
	 */
	public Connection getConnection() throws DataAccessException;

	public String getDatabase();
	
}
