/*
 * Inserts objects into MySQL tables. The table, key columns and fields of the data's class come
 * from DataModel and DataUtilities. getInsertRequest turns them into a parameterized INSERT, and
 * values are bound from each object. When the class has exactly one key column, the generated key
 * is read back with LAST_INSERT_ID and written into the object. Connections come from the
 * inherited getConnection and each insert commits and closes its own.
 */
package ru.telbeza.core.foundation.io.dao;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MysqlDataAccessObject extends RdbDataAccessObject {
	
	private static final Logger LOG = Logger.getLogger(MysqlDataAccessObject.class);
	
	public MysqlDataAccessObject(RdbDataSourceI source) {
		super(source);
	}
	
	/**
	 * Builds "insert into table (cols) values (?...)" from the field names, leaving out the key
	 * column when id has exactly one entry, compared case-insensitively. For fields id, name, age
	 * with id ["ID"] and table t the result is "insert into t (name,age) values (?,?)"; with a
	 * null id or two key columns all three fields are listed.
	 */
	protected String getInsertRequest(String table, String[] id, List<Field> fields) {
		StringBuffer request = new StringBuffer();
		boolean getId = (id != null && id.length == 1);
		request.append("insert into ").append(table).append(" (");
		// A comma goes before every written name except the first, so a skipped key in first place
		// leaves no leading comma.
		boolean add = false;
		for (int i = 0; i < fields.size(); i++) {
			String name = fields.get(i).getName();
			if (getId && (name.compareToIgnoreCase(id[0]) == 0))
				continue;
			if ( add )
				request.append(",");
			request.append(name);
			add = true;
		}
		request.append(")").append(" values (");
		add = false;
		for (int i = 0; i < fields.size(); i++) {
			String name = fields.get(i).getName();
			if (getId && (name.compareToIgnoreCase(id[0]) == 0))
				continue;
			if ( add )
				request.append(",");
			request.append("?");
			add = true;
		}
		request.append(")");
		return request.toString();
	}

	@Override
	public List insert(List dataList) throws DataAccessException {
		if (dataList == null || dataList.isEmpty())
			return null;
		// The first element decides the class, key and table for the whole list, so every element
		// is bound as that class.
		Object data = dataList.get(0);
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		List<Field> fields = DataUtilities.getFields(dataClass);
		boolean getId = false;
		if ((dataId != null) && (dataId.length == 1))
			getId = true;
		Connection connection = getConnection();
		if (getId) {
			PreparedStatement statement = null;
			try {
				String request = getInsertRequest(table, dataId, fields);
				statement = connection.prepareStatement(request);
				int nbField = fields.size();
				Map methods = DataUtilities.getMethods(dataClass);
				for (Object item : dataList) {
					// Get all the fields except the primary key, in the table
					// field order
					nbField = 1;
					for (int i = 0; i < fields.size(); i++) {
						String name = fields.get(i).getName();
						if (getId && (name.compareToIgnoreCase(dataId[0]) == 0))
							continue;
						Object value = DataUtilities.getFieldValue(
								item, name);
						// A null field is bound as an empty string rather than SQL NULL.
						if (value == null)
							statement.setString(nbField, "");
						else
							statement.setObject(nbField, value);
						 ++nbField;
					}
					statement.executeUpdate();
					// If there is a key, get it
					if (getId) {
						// The generated key is written back into the object as an Integer under
						// the key field's name.
						ResultSet rs = statement.executeQuery("SELECT LAST_INSERT_ID()");
						if (rs.next())
						  DataUtilities.setFieldValue(methods, item,
								dataId[0], new Integer(rs.getInt(1)));
					}
				}
				// All rows are committed together after the loop; any exception rolls back, closes
				// the connection and makes the method return null.
				connection.commit();
				statement.close();
				connection.close();
			} catch (Exception ex) {
				LOG.error("Error inserting list, class=" + dataClass, ex);
				try {
					connection.rollback();
					connection.close();
				}
				catch (Exception ex2) {
					LOG.error("Failed to roll back, or close after rollback", ex2);
				}
				return null;
			}
		} 
		else {
			// Execute the insert statement
			PreparedStatement statement = null;
			int counter = 0;
			try {
				// Without a single key column every field is bound, so parameter i + 1 matches the
				// field at position i.
				String request = getInsertRequestNoId(table, fields);
				statement = connection.prepareStatement(request);
				Map methods = DataUtilities.getMethods(dataClass);
				for (Object item : dataList) {
					for (int i = 0; i < fields.size(); i++) {
						String name = fields.get(i).getName();
						Object value = DataUtilities.getFieldValue(methods, item, name);
						if (value == null)
							statement.setString(i + 1, "");
						else
							statement.setObject(i + 1, value);
					}

					statement.addBatch();
					counter++;
					// Pending rows are sent every 1000: for 2500 objects, batches go out at 1000
					// and 2000, and the last 500 are sent after the loop.
					if ((counter % 1000) == 0) {
						statement.executeBatch();
					}
				}
				if (counter != 0)
					statement.executeBatch();
				connection.commit();
				statement.close();
				connection.close();
			} catch (Exception ex) {
				LOG.error("Error inserting object, class=" + dataClass, ex);
				try {
					connection.rollback();
					connection.close();
				}
				catch (Exception ex2) {
					LOG.error("Failed to roll back, or close after rollback", ex2);
				}
				return null;
			}
		}
		return dataList;
	}

	@Override
	public Object insert(Object data) throws DataAccessException {
		// Binds one object the same way as the list form: the key column is skipped, nulls are
		// bound as empty strings and the generated key is copied back. On any exception it logs
		// and returns null, and the finally block closes the statement and connection in both
		// outcomes.
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		List<Field> fields = DataUtilities.getFields(dataClass);
		// Execute the insert statement
		String request = getInsertRequest(table, dataId, fields);
		boolean getId = false;
		if ((dataId != null) && (dataId.length == 1))
			getId = true;
		boolean status = true;
		Connection connection = getConnection();
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(request);
			Map methods = DataUtilities.getMethods(dataClass);
			int nbField = 1;
			for (int i = 0; i < fields.size(); i++) {
				String name = fields.get(i).getName();
				if (getId && (name.compareToIgnoreCase(dataId[0]) == 0))
					continue;
				Object value = DataUtilities.getFieldValue(data, name);
				if (value == null)
					statement.setString(nbField, "");
				else
					statement.setObject(nbField, value);
				++nbField;
			}
			statement.executeUpdate();
			// If there is a key, get it
			if (getId) {
	              ResultSet rs = statement.executeQuery("SELECT LAST_INSERT_ID()");
	              if ( rs.next() )
	              {
	                // Retrieve the auto generated key(s).
	                DataUtilities.setFieldValue(methods, data, dataId[0],
	                  new Integer(rs.getInt(1)));
	              }			
			}
			// Commit before disconnecting
			connection.commit();
			statement.close();
			connection.close();
		} catch (Exception ex) {
			LOG.error("Error inserting object, class=" + dataClass, ex);
			status = false;
		}
		finally {
			try {
				if (statement != null)
					statement.close();
				connection.close();
			}
			catch (Exception ex2) {
				LOG.error("Failed to close statement or connection", ex2);
			}
		}
		return status ? data : null;
	}

}
