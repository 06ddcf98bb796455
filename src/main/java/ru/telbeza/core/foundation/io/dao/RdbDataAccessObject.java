package ru.telbeza.core.foundation.io.dao;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.planner.database.DatabaseConnectionManager;

/**
 * DataAccessObject implementation for Relational Database
 */
public abstract class RdbDataAccessObject implements DataAccessObjectI {
	/** data source of the object	 */
	private  RdbDataSourceI _source;
	/** Logger	 */
	private static final Logger LOG = Logger.getLogger(RdbDataAccessObject.class);
	
	/**
	 * Constructor
	 * 
	 * @param source
	 */
	public RdbDataAccessObject(RdbDataSourceI source) {
		// Each operation takes its own connection from this source and closes it in finally.
		// Requests are built from the names returned by DataUtilities.getFields, so column names
		// must equal field names.
		_source = source;
	}
	
	@Override
	public <T> List<T> select(Filter<T> filter) throws DataAccessException {
		// Delegates to the final filtered load, so the filter's data class sets the result type.
		return load(filter.getDataClass(), filter);
	}
	
	/**
	 * Set the Gcontext to keep result
	 * @param ctx Gcontext
	 */
	@Override
	public void setContext(GContextI ctx) {
	}
	
	/**
	 * Get the stored Gcontext
	 * @return GContext
	 */
	@Override
	public GContextI getContext() {
		// No context is kept: setContext ignores its argument and this always returns null.
		return null;
	}
	
	/**
	 * Get the source
	 * 
	 * @return the source
	 */
	protected RdbDataSourceI getSource() {
		return _source;
	}

	/**
	 * A method used to load external data described in DTO of a method
	 * 
	 * @param data
	 * @return
	 * @throws DataAccessException
	 */
	@Override
	public <T> T load(T data) throws DataAccessException {
		// is an assembler available for the data class
		// first time look for the storage name of the data
		Class dataClass = data.getClass();
		// prepare the request
		String request = null;
		DTOAssembler assembler = DataModel.instance().getAssembler(dataClass);
		if (assembler != null) {
			List<Object> datalist = new ArrayList<Object>();
			datalist.add(data);
			// The assembler gets a one-element list. Only the first result is copied back into
			// data through the accessor map, and a null or empty result leaves data unchanged.
			List<Object> result = assembler.getdata(this, datalist);
			if ((result != null) && (!result.isEmpty())) {
				Object data2 = result.get(0);
				// copy the data in data
			    Map methods = DataUtilities.getMethods(dataClass);
				DataUtilities.copy(methods, data2, data);
			}
			return data;
		}
		
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		// extract the values from data object
		Object[] idValues = null;
		if (dataId != null) {
			idValues = getIdValues(data, dataId);
			if (idValues == null)
				return null;
		}
		
		request = getSelectRequest(dataClass, table, dataId);
		Connection connection = getConnection();
		PreparedStatement statement = null;
		try {
			// Prepare the select statement
			statement = connection.prepareStatement(request);
			String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
					.get(DatabaseConnectionManager.DATABASE_TYPE);
			// A missing database type is treated as Oracle. The comparison ignores case, so any
			// spelling of postgresql selects the PostgreSQL path.
			if (dbType == null)
				dbType = "Oracle";
			boolean isPG = false;
			if(dbType.toLowerCase().equals("postgresql"))
				isPG = true;
			for (int i = 0; (dataId != null) && (i < dataId.length); i++) {
				// On PostgreSQL keys are bound as int, so the text of each key value must parse as
				// an integer. Otherwise a NumberFormatException is thrown, which the SQLException
				// handler does not catch.
				if(isPG)
					statement.setInt(i+1, Integer.parseInt(idValues[i].toString()));
				else
					statement.setString(i+1, idValues[i].toString());
			}
			if(isPG)
				LOG.debug(statement.toString());
			Map methods = DataUtilities.getMethods(dataClass);
			List<Field> fields = DataUtilities.getFields(dataClass);
			ResultSet set = statement.executeQuery();
			boolean status = false;
			// When no row matches, data is returned as passed in, not null; only a field that
			// cannot be set returns null. With no key defined, the request has no WHERE and the
			// first row returned is loaded into data.
			if (set.next()) {
				Object[] valueArray = {null};
				status = updateFields(methods, data, fields, set, valueArray);
				if (!status) {
					if (statement != null)
						statement.close();
					connection.close();
					return null;
				}
			}
			set.close();
			statement.close();
			connection.close();

		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Failed to perform load for class " + dataClass, sqlEx);
			LOG.error("Request: " + (statement != null ? statement.toString() : request));
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		}  
		finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}

		return data;
	}
	
	/**
	 * Load a list of data corresponding to a filter
	 * 
	 * @param dataClass
	 * @param filter
	 * @return the list of loaded objects
	 */
	@Override
	public final <T> List<T> load(Class<T> dataClass, Filter<T> filter) throws DataAccessException {
		List<T> data = new ArrayList<T> ();
		// find the storage name to build the request
		Connection connection = getConnection();
		PreparedStatement statement = null;
		String table = DataModel.instance().getDataStorageName(dataClass);
		// build the request
		String request = getFilteredRequest(dataClass, table, filter);
		try {
			statement = connection.prepareStatement(request);
			ResultSet set = statement.executeQuery();
//			initialize the data
			Map methods = DataUtilities.getMethods(dataClass);
			// One-element array reused for every setter call as the argument holder.
			Object[] valueArray = {null};
			List<Field> fields = DataUtilities.getFields(dataClass);
			while (set.next()) {
				// Data classes need an accessible no-argument constructor. A failure to create one
				// is wrapped in DataAccessException.
				T kid = dataClass.newInstance();
				boolean status = updateFields(methods, kid, fields, set, valueArray);
				// A field that cannot be set makes the whole load return null, and rows already
				// read are dropped.
				if (!status) {
					if (statement != null)
						statement.close();
					connection.close();
					return null;
				}
				data.add(kid);
			}
			set.close();
			statement.close();
			connection.close();
		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Failed to perform filtered load for class " + dataClass + " ; request: " + request,
					sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} catch (Exception ex) {
			LOG.error("Failed to perform filtered load for class " + dataClass + " ; request: " + request, ex);
			throw new DataAccessException("Cannot create data " + dataClass, _source.getDatabase(), request, ex);
		} finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}
		return data;
	}
	
	/**
	 * Load all the elements of a dataClass
	 * 
	 * @param dataClass requested data class
	 *
	 * @return list of kid loaded
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> load(Class<T> dataClass) throws DataAccessException {
		// get the kid instance
		// first time look for the storage name of the data
		List<T> kids = new ArrayList<T>();
		DTOAssembler assembler = DataModel.instance().getAssembler(dataClass);
		String request = null;
		if (assembler != null) {
			// With an assembler for the class, its result is returned and no query is run.
			return assembler.getdata(this);
		}

		Connection connection = getConnection();
		PreparedStatement statement = null;
		String table = DataModel.instance().getDataStorageName(dataClass);
		// generate the request
		request = getSelectAllRequest(dataClass, table);
		try {
			statement = connection.prepareStatement(request);
			Map methods = DataUtilities.getMethods(dataClass);
			ResultSet set = statement.executeQuery();
//			initialize the data
			List<Field> fields = DataUtilities.getFields(dataClass);
			Object[] valueArray = {null};
			while (set.next()) {
				T kid = dataClass.newInstance();
				boolean status = updateFields(methods, kid, fields, set, valueArray);
				if (!status) {
					if (statement != null)
						statement.close();
					connection.close();
					return null;
				}
				kids.add(kid);
			}
			set.close();
			statement.close();
			connection.close();
		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Failed to perform class load for " + dataClass, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} catch (Exception ex) {
			LOG.error("Failed to perform class load for " + dataClass, ex);
			throw new DataAccessException("Cannot create data " + dataClass, _source.getDatabase(), request, ex);
		} finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}
		return kids;
	}
	
	/**
	 * Initialize the field of the object using the resut set
	 * 
	 * @param methods
	 * @param data
	 * @param fields
	 * @param set
	 * @param valueArray
	 * @return true if update ended correctly
	 * @throws DataAccessException
	 */
	private final boolean updateFields(Map methods, Object data, List<Field> fields, ResultSet set,
			Object[] valueArray) throws DataAccessException {
		// initialize the fields
		boolean status = true;
		// update all the object fields with value extracted from result set
		// don't forget that the fields index begins at 1 (next)
		for (int i = fields.size() - 1; i >= 0; i--) {
			// Fields are walked from last to first, but field i always reads column i + 1, because
			// buildFields lists the columns in the same getFields order. The two lists must keep
			// the same order, or values land in the wrong fields.
			Field f = fields.get(i);
			Class type = f.getType();
			// extract the value from the result set
			valueArray[0] = getValue(type, set, i + 1);
			// update the field
			if (!DataUtilities.setFieldValue(methods, data, f.getName(), valueArray)) {
				status = false;
				break;
			}
		}
		return status;
	}
	
	/**
	 * Execute a load request
	 * 
	 * @param request
	 * @param kidClass	class of the objects to load
	 * @param idVal
	 * @return
	 * @throws DataAccessException
	 */
	private <T> List<T> executeLoad(String request, Class<T> kidClass, Object idVal) 
			throws DataAccessException {
		List<T> kids = new ArrayList<T>();

		Connection connection = getConnection();
		PreparedStatement statement = null;

		try {
			connection.setReadOnly(true);
			// Read-only, forward-only access, with cursors held over commit. The fetch size is set
			// on the result set after the query has run.
			statement = connection.prepareStatement(request, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
					.get(DatabaseConnectionManager.DATABASE_TYPE);
			if(dbType == null)
				dbType = "Oracle";
			if(dbType.toLowerCase().equals("postgresql"))
				statement.setInt(1, Integer.parseInt(idVal.toString()));
			else
				statement.setString(1, idVal.toString());
			ResultSet set = statement.executeQuery();
			set.setFetchDirection(ResultSet.FETCH_FORWARD);
			set.setFetchSize(10000);
			// update the object with result set
			Map methods = DataUtilities.getMethods(kidClass);
			Object[] valueArray = {null};
			List<Field> fields = DataUtilities.getFields(kidClass);
			// Reading also stops if the connection has been closed.
			while ( (!connection.isClosed()) && (set.next())) {
				T kid = kidClass.newInstance();
				boolean status = updateFields(methods, kid, fields, set,
						valueArray);
				if (!status) {
					if (statement != null)
						statement.close();
					connection.close();
					return null;
				}
				kids.add(kid);
			}
			set.close();
			statement.close();
			connection.setReadOnly(false);
			connection.close();
		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Error in executeLoad, kid=" + kidClass + " req=" + request, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} catch (Exception ex) {
			LOG.error("Error in executeLoad, kid=" + kidClass + " req=" + request, ex);
			throw new DataAccessException("Cannot create data " + kidClass, _source.getDatabase(), request, ex);
		} finally {
	        try {
	            if (statement != null)
	                statement.close();
	            connection.close();
	        }
	        catch (Exception ex) {
	        	LOG.warn("Failed to close statement or connection", ex);
	        }
		}

		return kids;
	}

	/**
	 * Load all the children of a data
	 * 
	 * The link storage is used if defined between data and kidClass
	 * 
	 * @param data
	 * @param kidClass
	 *            class of the objects to load as children
	 * 
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass) throws DataAccessException {
		return loadKids(data, kidClass, (String)null);
	}
	
	/**
	 * Load all the children of a set of data
	 * 
	 * @param data
	 * @param kidClass
	 *            class of the objects to load as children
	 * 
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	public <T> List<T> loadKids(List<?> data, Class<T> kidClass) throws DataAccessException {
		return loadKids(data, kidClass, (String)null);
	}

	/**
	 * Load all the children of a data
	 * 
	 * The link storage is used if defined between data and kidClass
	 * 
	 * @param data
	 * @param filter
	 *            filter to use for selective loading
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> loadKids(List<?> data, Filter<T> filter) throws DataAccessException {
		return loadKids(data, filter.getDataClass(), filter.getOrder());
	}
	
	/**
	 * Load all the children of a data selected with a request build with where
	 * 
	 * @param data
	 * @param kidClass
	 *            class of the objects to load as children
	 * @param where specified field 
	 * @param valueWhere specified parameter
	 * 
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass, String where, String valueWhere) throws DataAccessException {
		// Null data or a null class gives null, not an empty list.
		if((data == null) || (kidClass == null))
			return null;
		// at first, use load if one is defined for the data
		Class dataClass = data.getClass();
		DTOAssembler assembler = DataModel.instance().getAssembler(dataClass);
		if (assembler != null) {
			List<Object> datalist = new ArrayList<Object>();
			datalist.add(data);
			return assembler.getdata(this, datalist);
		}

		DataModel.linkDescriptor link = 
			DataModel.instance().getLink(dataClass, kidClass);
		if (link != null) {
			// prepare the request using the link
			String table = DataModel.instance().getDataStorageName(kidClass);
			String[] dataId = DataModel.instance().getDataId(dataClass);
			Object[] idValues = getIdValues(data, dataId);
			String request = getLinkRequest(kidClass, table, link);
			// Only the first key part of the parent is passed, to the single placeholder of the
			// link request.
			return executeLoad(request, kidClass, idValues[0]);
		}
		
		// extract the value of the unique id field of the object
		String idRoot = DataModel.instance().getDataId(dataClass)[0];
		Object idVal = DataUtilities.getFieldValue(data, idRoot);
		if (idVal == null) return null;

		// get the storage name
		String table = DataModel.instance().getDataStorageName(kidClass);
		
		// get ID name to build the request
		String[] idRoots = new String[]{DataModel.instance().getIdRoot(dataClass, kidClass)};
		String request = null;
		// where adds one equality condition. Without it only the parent key is matched.
		if (where == null)
			request = getSelectRequest(kidClass, table, idRoots);
		else
			request = getSelectRequest(kidClass, table, idRoots, where, valueWhere);
		
		return executeLoad(request, kidClass,idVal);
	}

	/**
	 * Load all the children of a data
	 * 
	 * The link storage is used if defined between data and kidClass
	 * 
	 * @param data
	 * @param kidClass
	 *            class of the objects to load as children
	 * @param order specified parameter
	 * 
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass, String order) throws DataAccessException {
		if((data == null) || (kidClass == null))
			return null;
		// at first, use load if one is defined for the data
		Class dataClass = data.getClass();
		DTOAssembler assembler = DataModel.instance().getAssembler(dataClass);
		if (assembler != null) {
			List<Object> datalist = new ArrayList<Object>();
			datalist.add(data);
			return assembler.getdata(this, datalist);
		}

		DataModel.linkDescriptor link = 
			DataModel.instance().getLink(dataClass, kidClass);
		if (link != null) {
			// prepare the request using the link
			String table = DataModel.instance().getDataStorageName(kidClass);
			String[] dataId = DataModel.instance().getDataId(dataClass);
			Object[] idValues = getIdValues(data, dataId);
			String request = getLinkRequest(kidClass, table, link);
			// Only the first key part of the parent is passed, as in the where variant.
			return executeLoad(request, kidClass, idValues[0]);
		}
		
		// extract the value of the unique id field of the object
		String idRoot = DataModel.instance().getIdRoot(dataClass, kidClass);
		String[] dataId = DataModel.instance().getDataId(dataClass);
		Object idVal = DataUtilities.getFieldValue(data, dataId[0]);
		if (idVal == null) return null;

		// get the storage name
		String table = DataModel.instance().getDataStorageName(kidClass);
		
		// get ID name to build the request
		String[] idRoots = new String[]{idRoot};
		String request = null;
		// Without an order the rows come in whatever order the database returns them.
		if (order == null)
			request = getSelectRequest(kidClass, table, idRoots);
		else
			request = getSelectRequest(kidClass, table, idRoots, order);
		
		return executeLoad(request, kidClass,idVal);
	}
	
	/**
	 * Load all the children of a data
	 * 
	 * The link storage is used if defined between data and kidClass
	 * 
	 * @param dataList
	 * @param kidClass
	 *            class of the objects to load as children
	 * @param order specified parameter
	 * 
	 * @return list of children loaded or null if none
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> List<T> loadKids(List<?> dataList, Class<T> kidClass, String order) 
			throws DataAccessException {
		// A null or empty list, or a null class, gives null.
		if((dataList == null) || (dataList.isEmpty()) || (kidClass == null)) 
			return null;
		Object data = dataList.get(0);
		// The class, assembler, link and key names come from the first parent, and every parent in
		// the list is treated as that class.
		List<T> kids = new ArrayList<T>();
		// at first, use load if one is defined for the data
		Class dataClass = data.getClass();
		String request = null;
		DTOAssembler assembler = DataModel.instance().getAssembler(dataClass);
		if (assembler != null) {
			// With an assembler, it receives the whole list and no query is run.
			return assembler.getdata(this, dataList);
		}

		// get the storage name
		String table = DataModel.instance().getDataStorageName(kidClass);
		boolean split = true;
		Connection connection = getConnection();
		PreparedStatement statement = null;
		ResultSet set = null;
		// Max number of elements for a request in IN condition
		int limit = 500;
		try {
			
			// for a list, size is too high, cut it in sub list
			while (split) {
				// split is decided before the chunk is cut. With 1200 parents the chunks are 500,
				// 500 and 200, and the loop ends after the chunk that fits within the limit.
				// Exactly 500 parents give one chunk.
				split = (dataList.size() > limit);
				int nbprof = dataList.size() > limit ? limit : dataList.size();
				// if a link to kidClass is specified
				DataModel.linkDescriptor link = 
					DataModel.instance().getLink(dataClass, kidClass);
				if (link != null) {
					// get the name of the link storage to build the request
					StringBuffer requestBuffer = new StringBuffer();
					// Kids are matched through the link storage: the kid key must be among the kid
					// ids of link rows whose parent id is in the current chunk.
					requestBuffer.append(" select " + buildFields(kidClass) + " from ");
					requestBuffer.append(table);
					requestBuffer.append(" where ");
					requestBuffer.append(DataModel.instance().getDataId(kidClass)[0]);
					requestBuffer.append(" in ( select ");
					requestBuffer.append(link._kidid);
					requestBuffer.append(" from ");
					requestBuffer.append(link._linkstorage);
					requestBuffer.append(" where ");
					requestBuffer.append(link._parentid);
					requestBuffer.append(" IN  ( ");
					for (int i=0; i<nbprof; i++) {
						requestBuffer.append("?");
						if (i<(nbprof-1))
							requestBuffer.append(",");
					}
					requestBuffer.append(" ) ) ");
					request = requestBuffer.toString();
					// Prepare the statement
					statement = connection.prepareStatement(request);
	
					String[] dataId = DataModel.instance().getDataId(dataClass);
					
					// Placeholders run from 1 to nbprof in list order. Only the first key part of
					// each parent is bound.
					for (int i=1; i<=nbprof; i++) {
						data = dataList.get(i-1);
						Object[] idValues = getIdValues(data, dataId);
						statement.setString(i, idValues[0].toString());
					}
					set = statement.executeQuery();
					
					Map methods = DataUtilities.getMethods(kidClass);
					Object[] valueArray = {null};
					// initialize the data
					List<Field> fields = DataUtilities.getFields(kidClass);
					while (set.next()) {
						T kid = kidClass.newInstance();
						boolean status = updateFields(methods, kid, fields, set, valueArray);
						if (!status) {
							if (statement != null)
								statement.close();
							connection.close();
							return null;
						}
						kids.add(kid);
					}
				} else {
		  			// extract the value of the unique id field of the object
		  			String idRoot = DataModel.instance().getIdRoot(dataClass, kidClass);
		  			request = getSelectRequestAllKids(kidClass, table, idRoot, order,nbprof);
		  			String[] dataid = DataModel.instance().getDataId(dataClass);
		  			statement = connection.prepareStatement(request);
					for (int i=1; i<=nbprof; i++) {
						data = dataList.get(i-1);
		    	    	Object idVal = DataUtilities.getFieldValue(data, dataid[0]);
						// Parent ids are bound as strings here, whatever the database type.
						statement.setString(i, idVal.toString());
					}
					set = statement.executeQuery();
					Map methods = DataUtilities.getMethods(kidClass);
					Object[] valueArray = {null};
					// initialize the data
					List<Field> fields = DataUtilities.getFields(kidClass);
					while (set.next()) {
						T kid = kidClass.newInstance();
						boolean status = updateFields(methods, kid, fields, set, valueArray);
						if (!status) {
							if (statement != null)
								statement.close();
							connection.close();
							return null;
						}
						kids.add(kid);
					}
				}
				// dataList becomes a view of the parents not yet queried, so the next pass starts
				// at the next unread parent.
				dataList = dataList.subList(nbprof, dataList.size());
			}
			set.close();
			statement.close();
			connection.close();
		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Error in loadKids, kid=" + kidClass + " order=" + order, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} catch (Exception ex) {
			LOG.error("Error in loadKids, kid=" + kidClass + " order=" + order, ex);
			throw new DataAccessException("Cannot create data " + kidClass, _source.getDatabase(), request, ex);
		}  finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}
		return kids;
	}

	/**
	 * Extract the value of the id fields from the data object
	 * 
	 * @param data
	 * @param dataId
	 * @return
	 */
	private Object[] getIdValues(Object data, String[] dataId) {
		// Returns null when no key is defined or any key part is null. Callers then load nothing
		// and return null or false.
		if (dataId == null || dataId.length == 0)
			return null;
		// for a compound primary key name, select statement
		// use all the fields
		Object[] idValues = new Object[dataId.length];
		for (int i = 0; i < dataId.length; i++) {
			// extract the value of one primary key field
			Object idVal = DataUtilities.getFieldValue(data, dataId[i]);
			if (idVal == null)
				return null;
			idValues[i] = idVal;
		}
		return idValues;
	}

	/**
	 * Delete an object in the persistent storage (externalization)
	 * 
	 * @param data
	 * 
	 * @return true if object deleted
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> boolean delete(T data) throws DataAccessException {
		boolean status = true;
		// data must not be null; its class picks the table and key.
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		
		// extract the values of ids from the data object
		Object[] idValues = getIdValues(data, dataId);
		if (idValues == null)
			return false;
		
		// generate the delete request
		String request = getDeleteRequest(table, dataId);
		Connection connection = getConnection();
		boolean isPg = false;
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
				.get(DatabaseConnectionManager.DATABASE_TYPE);
		if (dbType == null)
			dbType = "Oracle";
		if(dbType.toLowerCase().equals("postgresql"))
			isPg = true;
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(request);
			for (int i = 0; i < idValues.length; i++) {
				if(isPg)
					statement.setInt(i + 1, Integer.parseInt(idValues[i].toString()));
				else
					statement.setString(i + 1, idValues[i].toString());
			}
			if(!isPg)
				statement.executeQuery();
			else
				statement.executeUpdate();
			// Outside PostgreSQL the delete is committed here, because getConnection turned
			// auto-commit off.
			if(!isPg)
				connection.commit();
			statement.close();
			connection.close();
		} catch (SQLException sqlEx) {
			LOG.error("Failed to delete data, class=" + dataClass, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}
		return status;
	}
	
	/**
	 * Delete a list of object in the persistent storage (externalization)
	 * 
	 * @param dataList
	 * 
	 * @return true if objects deleted
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> boolean delete(List<T> dataList) throws DataAccessException {
		if ( dataList == null || dataList.isEmpty())
			return false;
		boolean status = true;
		Connection connection = getConnection();
		boolean isPg = false;
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
				.get(DatabaseConnectionManager.DATABASE_TYPE);
		if(dbType == null)
			dbType = "Oracle";
		if(dbType.toLowerCase().equals("postgresql"))
			isPg = true;
		
		PreparedStatement statement = null;
		// Table and key names come from the first item, so all items are treated as its class.
		T data = dataList.get(0);
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);

		String request = getDeleteRequest(table, dataId);
		// Prepare the statement for the batch deletion
		int counter = 0;
			try {
				statement = connection.prepareStatement(request);
				
				for (T dataItem : dataList) {
					// extract the values of ids from the data object
					Object[] idValues = getIdValues(dataItem, dataId);
					// An item without a full key stops the method with false. Batches already
					// executed before it are not committed here.
					if (idValues == null)
						return false;
					for (int i = 0; i < idValues.length; i++) {
						if(isPg){
							statement.setInt(i + 1, Integer.parseInt(idValues[i].toString()));
						}else{
							statement.setString(i + 1, idValues[i].toString());
						}
					}
					statement.addBatch();
					counter++;
					// Batches are sent every 1000 rows and the rest after the loop. For example,
					// 2500 rows run as 1000, 1000 and 500. Outside PostgreSQL the single commit
					// below covers all of them.
					if ((counter % 1000) == 0) {
						statement.executeBatch();
						counter = 0;
					}
				}
				if (counter != 0) {
					statement.executeBatch();
				}
				if(!isPg)
					connection.commit();
			} catch (SQLException sqlEx) {
				LOG.error(
						"Error while deleting data list, class="
								+ dataClass + " at #" + (counter + 1) + "/"
								+ dataList.size(), sqlEx);
				try {
					// Rollback only outside PostgreSQL, matching the commit.
					if(!isPg)
						connection.rollback();
                }
                catch (Exception ex) {
                	LOG.warn("Failed to roll back after deletion failure", ex);
                }
				// Create DataAccessException
				throw new DataAccessException(sqlEx.getMessage(),
						_source.getDatabase(), request, sqlEx);
			} 
			finally {
				try {
					if (statement != null) {
						statement.close();
					}
					connection.close();
				}
				catch (Exception ex) {
					LOG.warn("Failed to close statement or connection", ex);
				}
			}
			return status;
	}
	
	/**
	 * allowed to handle null value with postgresql
	 * may be overridden
	 * @param statement
	 * @param table
	 * @param name
	 * @param nbField
	 * @param value
	 * @throws SQLException
	 */
	protected void setPGNullObject(CallableStatement statement, String table, String name,
			int nbField, Object value )throws SQLException {
		// Called for null values on PostgreSQL only. table and name are passed so an override can
		// bind a typed null for that column.
		statement.setObject(nbField, value);
	}
	
	/**
	 * allowed to handle null value with postgresql
	 * may be overridden
	 * @param statement
	 * @param table
	 * @param name
	 * @param nbField
	 * @param value
	 * @throws SQLException
	 */
	protected void setPGNullObject(PreparedStatement statement, String table, String name,
			int nbField, Object value )throws SQLException {
		statement.setObject(nbField, value);
	}
	
	/**
	 * allowed to handle null value with oracle
	 * may be overridden
	 * @param statement
	 * @param table
	 * @param name
	 * @param nbField
	 * @param value
	 * @throws SQLException
	 */
	protected void setObject(CallableStatement statement, String table, String name,
			int nbField, Object value )throws SQLException {
		if(value == null){
			// Same null handling as the PreparedStatement variant.
			statement.setString(nbField, ""); 
		}else{
			statement.setObject(nbField, value);
		}
	}
	
	/**
	 * allowed to handle null value with oracle
	 * may be overridden
	 * @param statement
	 * @param table
	 * @param name
	 * @param nbField
	 * @param value
	 * @throws SQLException
	 */
	protected void setObject(PreparedStatement statement, String table, String name,
			int nbField, Object value )throws SQLException {
		if(value == null){
			// A null value is bound as an empty string rather than through setObject(null), which
			// would give the driver no SQL type.
			statement.setString(nbField, ""); 
		}else{
			statement.setObject(nbField, value);
		}
	}
	
	/**
	 * Update an object in the persistent storage (externalization)
	 * 
	 * @param data
	 * 
	 * @return true if object properly updated
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> boolean update(T data) throws DataAccessException {
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		
		// extract the values of ids from the data object
		Object[] idValues = getIdValues(data, dataId);
		if (idValues == null)
			return false;
		List<Field> fields = DataUtilities.getFields(dataClass);
		// generate the request
		String request = getUpdateRequest(table, dataId, fields);
		boolean status = true;
		Connection connection = getConnection();
		boolean isPg = false;
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
				.get(DatabaseConnectionManager.DATABASE_TYPE);
		if (dbType == null)
			dbType = "Oracle";
		if(dbType.toLowerCase().equals("postgresql"))
			isPg = true;
		PreparedStatement statement = null;
		int count = 1;
		try {
			statement = connection.prepareStatement(request);
			for (int i = 0; i<fields.size(); i++) {
				String name = fields.get(i).getName();
				boolean addField = true;
				for (int j = 0; j<dataId.length; j++) {
					if (name.equalsIgnoreCase(dataId[j])) {
						addField = false;
						break;
					}
				}
				if (addField) {
					Object value = DataUtilities.getFieldValue(data, name);
					if(value == null && isPg){
						setPGNullObject(statement, table, name, count, value );
					}else{
						setObject(statement, table, name, count, value );
					}
					count++;
				}
			}
			// count has run one past the last SET placeholder, so the key parts follow it. With
			// fields a, b, id and key id, count is 3 here and id is bound at 3.
			for (int i = 0; i<idValues.length; i++)
				statement.setObject(count+i, idValues[i]);
			statement.executeUpdate();
			// Outside PostgreSQL the update is committed here, because getConnection turned
			// auto-commit off.
			if(!isPg)
				connection.commit();
		} catch (SQLException sqlEx) {
			LOG.error("Failed to update data, class=" + dataClass, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), request, sqlEx);
		} finally {
            try {
                if (statement != null)
                    statement.close();
                connection.close();
            }
            catch (Exception ex) {
            	LOG.warn("Failed to close statement or connection", ex);
            }
		}
		return status;
	}
	
	/**
	 * Update a List  object in the persistent storage (externalization)
	 * 
	 * @param dataList
	 * 
	 * @return true if objects properly updated
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public <T> boolean update(List<T> dataList) throws DataAccessException {
		
		if ( dataList == null || dataList.isEmpty()) return false;
		T data = dataList.get(0);
		Class dataClass = data.getClass();
		String[] dataId = DataModel.instance().getDataId(dataClass);
		String table = DataModel.instance().getDataStorageName(dataClass);
		
		// extract the values of ids from the data object
		Object[] idValues = getIdValues(data, dataId);
		// Only the first item's key is checked here. Each item's key is read again inside the
		// loop.
		if (idValues == null)
			return false;

		Connection connection = getConnection();
		boolean isPg = false;
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
				.get(DatabaseConnectionManager.DATABASE_TYPE);
		if (dbType == null)
			dbType = "Oracle";
		if(dbType.toLowerCase().equals("postgresql"))
			isPg = true;
		PreparedStatement st = null;
		int counter = 0;
		List<Field> fields = DataUtilities.getFields(dataClass);
		String request = getUpdateRequest(table, dataId, fields);
		// Prepare the statement for the batch update
			try {
				st = connection.prepareStatement(request);
				
				for (T item : dataList) {
					// parameter index, restarted for each item
					int index = 0;
					for (int i = 0; i<fields.size(); i++) {
						String name = fields.get(i).getName();
						boolean addField = true;
						for (int j = 0; j<dataId.length; j++) {
							if (name.equalsIgnoreCase(dataId[j])) {
								addField = false;
								break;
							}
						}
						if (addField) {
							index++;
							Object value = DataUtilities.getFieldValue(item, name);
							if(value == null && isPg){
								setPGNullObject(st, table, name, index, value );
							}else{
								setObject(st, table, name, index, value );
							}
						}
					}
					idValues = getIdValues(item, dataId);
					// Key values are bound after the SET values, at index + 1 onward, matching the
					// WHERE part that getUpdateRequest appends. With fields a, b, id and key id, a
					// is bound at 1, b at 2 and id at 3.
					for (int i = 0; i<idValues.length; i++)
						st.setObject(index+i+1, idValues[i]);
					st.addBatch();
					counter++;
					// Same batching as the list delete: every 1000 rows, then the rest.
					if ((counter % 1000) == 0) {
						st.executeBatch();
						counter = 0;
					}
				}
				if (counter != 0) {
					st.executeBatch();
				}
				if(!isPg)
					connection.commit();
				st.close();
				return true;
			} catch (SQLException sqlEx) {
				LOG.error("Error while updating data list, class=" + dataClass, sqlEx);
				try {
					if(!isPg)
						connection.rollback();
                }
                catch (Exception ex) {
                	LOG.warn("Failed to roll back after data deletion failure", ex);
                }
				// Create DataAccessException
				throw new DataAccessException(sqlEx.getMessage(),
						_source.getDatabase(), request, sqlEx);
			} 
			finally {
				try {
					if (st != null)
						st.close();
					connection.close();
				}
				catch (Exception ex) {
					LOG.warn("Failed to close statement or connection", ex);
				}
			}
	}
	
	/**
	 * Extract value from result set offset at index and of class type
	 * 
	 * @param type
	 * @param set
	 * @param index
	 * @return object instance of class type
	 * @throws DataAccessException
	 */
	private Object getValue(Class type, ResultSet set, int index) throws DataAccessException {
		Object value = null;
		try {
			// For int, long, float, double and boolean fields a SQL NULL comes back as 0 or false
			// from the JDBC getters, so these fields never receive null here. Date fields receive
			// a java.sql.Date, which drops the time of day. Types not listed are read as strings.
			if (type.equals(String.class)) value = set.getString(index);
			else if ((type.equals(int.class)) || (type.equals(Integer.class))) value = new Integer(set.getInt(index));
	    	else if ((type.equals(long.class)) || (type.equals(Long.class))) value = new Long(set.getLong(index));
	    	else if ((type.equals(float.class)) || (type.equals(Float.class))) value = new Float(set.getFloat(index));
	    	else if ((type.equals(double.class)) || (type.equals(Double.class))) value = new Double(set.getDouble(index));
	    	else if ((type.equals(boolean.class)) || (type.equals(Boolean.class))) value = new Boolean(set.getBoolean(index));
	    	else if (type.equals(Date.class)) value = set.getDate(index);
	    	else if (type.equals(Timestamp.class)) value = set.getTimestamp(index);
	    	else value = set.getString(index);
		} catch (SQLException sqlEx) {
			// Failed to perform database operation
			LOG.error("Failed to extract value from results, type=" + type, sqlEx);
			// Create DataAccessException
			throw new DataAccessException(sqlEx.getMessage(),
					_source.getDatabase(), "", sqlEx);
		}
		catch (Exception ex) {
			// Failures other than SQLException are only logged. The value stays null and the
			// caller still tries to set it.
			LOG.error("Failed to initialize value using results, type=" + type, ex);
		}
		return value;
	}
	
	
//	********************************
//	*					       	   *
//	*		SQL QUERIES GENERATION   *
//	*							   *
//	********************************
	

	
	/**
	 * Generate a select request with an additional "and"
	 * 
	 * @param dataClass
	 * @param table storage name
	 * @param id parameter name
	 * @param where specified field 
	 * @param valueWhere specified parameter
	 * 
	 * @return select request
	 */
	private String getSelectRequest(Class dataClass, String table, String[] id, String where, String valueWhere) {
		String request = getSelectRequest(dataClass, table, id);
		// Only the value is quoted. Its single quotes are doubled, so it's becomes 'it''s', and a
		// null value becomes the text null. The where column is inserted as given.
		return request + " AND " + where + "='" + String.valueOf(valueWhere).replace("'", "''") + "'";
	}
	
	/**
	 * Generate a select request with an additional "order by with order field"
	 * 
	 * @param dataClass
	 * @param table storage name
	 * @param id parameter name
	 * @param order specified field 
	 * 
	 * @return select request
	 */
	private String getSelectRequest(Class dataClass, String table, String[] id, String order) {
		String request = getSelectRequest(dataClass, table, id);
		// order is appended as given, after the key conditions.
		return request + " order by " + order;
	}
	
	/**
	 * Generate a select request through the link storage, with the parent id as parameter
	 */
	private String getLinkRequest(Class dataClass, String table, DataModel.linkDescriptor link) {
		StringBuffer request = new StringBuffer();
		request.append(" select " + buildFields(dataClass) + " from ");
		request.append(table);
		request.append(" where ");
		request.append(DataModel.instance().getDataId(dataClass)[0]);
		request.append(" in ( select ");
		request.append(link._kidid);
		request.append(" from ");
		request.append(link._linkstorage);
		request.append(" where ");
		request.append(link._parentid);
		request.append("=? )");

		return request.toString();
	}

	/**
	 * Generate a select request with an additional condition
	 * 
	 * @param dataClass
	 * @param table storage name
	 * @param filter specified filter 
	 * 
	 * @return select request
	 */
	protected String getFilteredRequest(Class dataClass, String table, Filter filter) {
		StringBuffer request = new StringBuffer();
		request.append("SELECT ");
		request.append(buildFields(dataClass));
		request.append(" FROM " + table);

		List<Filter.Where> wheres = filter.getWheres();
		if ((wheres != null) && (!wheres.isEmpty())) {
			request.append(" WHERE ");
			for (int i = 0; i < wheres.size(); i++) {
				Filter.Where where = wheres.get(i);
				List<String> values = where._values;
				// One value gives field='v', several give field IN ('v1','v2'). Each where needs
				// at least one value, since none would leave the IN list empty. Values are quoted
				// as in getSelectRequest.
				if (values.size() == 1) {
					request.append(where._field);
					request.append("='");
					request.append(String.valueOf(values.get(0)).replace("'", "''"));
					request.append("'");
				}
				else {
					request.append(where._field + " IN (");
					for (int j = 0; j < values.size(); j++) {
						request.append("'");
						request.append(String.valueOf(values.get(j)).replace("'", "''"));
						request.append("'");
						if (j < (values.size() - 1)) {
							request.append(",");
						}
					}
					request.append(") ");
				}
				if (i < (wheres.size() - 1)) {
					request.append(" AND ");
				}
			}
		}
		// The order text is appended as given; DESC applies to the whole clause.
		String order = filter.getOrder();
		if (order != null) {
			request.append(" ORDER BY ");
			request.append(order);
			if (filter.isDesc())
				request.append(" DESC");
		}
		
		return request.toString();
	}
	
	/**
	 * Build the list of fields to be selected
	 * 
	 * @param dataClass
	 * @return
	 */
	protected <T> String buildFields(Class<T> dataClass) {
		StringBuffer request = new StringBuffer();
		
		List<Field> fields = DataUtilities.getFields(dataClass);
		
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			// Column names are the Java field names in getFields order, which updateFields relies
			// on.
			request.append(f.getName());
			if (i < (fields.size() - 1)) {
				request.append(", ");
			}
		}
		
		return request.toString();
	}
	
	/**
	 * Generate a select request for a dataClass in table storage
	 * 
	 * @param dataClass
	 * @param table storage name
	 * @param idRoots field parameters list
	 * 
	 * @return
	 */
	private <T> String getSelectRequest(Class<T> dataClass, String table, String[] idRoots) {
		StringBuffer request = new StringBuffer();
		request.append("SELECT ");
		
		request.append(buildFields(dataClass));

		request.append(" FROM " + table);

		if (idRoots != null) {
			request.append(" WHERE ");
			for (int i=0; i<idRoots.length; i++) {
				// Each key part gets its own placeholder, bound in array order from 1.
				request.append(idRoots[i] + "=? ");
				if (i < (idRoots.length - 1)) {
					request.append("AND ");
				}
			}
		}

		return request.toString();
	}
	
	/**
	 * Generate a select request for a dataClass Array in table storage
	 * 
	 * @param dataClass
	 * @param table storage name
	 * @param idRoot key field parameters
	 * @param order order by clause
	 * @param nb number of key field parameters
	 * 
	 * @return select request
	 */
	private <T> String getSelectRequestAllKids(Class<T> dataClass, String table, String idRoot, String order,int nb) {
		StringBuffer request = new StringBuffer();
		request.append("SELECT ");
		request.append(buildFields(dataClass));
		request.append(" FROM " + table);
	
		request.append(" WHERE ");
		request.append(idRoot + " in ( ");
		// One placeholder per parent. For nb = 3 this gives idRoot in ( ?,?,? ).
		for (int i=0; i<nb ; i++) {
			request.append("?");
			if (i<(nb-1))
				request.append(",");
		}
		request.append(" ) ");

		if (order != null) {
			request.append("order by " + order);
		}
		return request.toString();
	}
	
	/**
	 * Generate a select request for a dataClass in table storage 
	 * 
	 * @param dataClass
	 * @param table storage name
	 * 
	 * @return select request
	 */
	private <T> String getSelectAllRequest(Class<T> dataClass, String table) {
		StringBuffer request = new StringBuffer();
		request.append("SELECT ");
		
		request.append(buildFields(dataClass));

		request.append(" FROM " + table);

		return request.toString();
	}
	
	/**
	 * Build a delete request
	 * 
	 * table_storage "id" = id_value
	 * 
	 * @param table storage name
	 * @param id parameter name
	 * @return delete request
	 */
	protected String getDeleteRequest(String table, String[] id) {
		StringBuffer request = new StringBuffer();
		request.append("DELETE FROM ");
		request.append(table);
		request.append(" WHERE ");

		// Compound keys are joined with AND. For id {a, b} this gives DELETE FROM t WHERE a=? AND
		// b=?.
		for (int i=0; i<id.length; i++) {
			request.append(id[i] + "=? ");
			if (i < (id.length - 1)) {
				request.append("AND ");
			}
		}
		
		return request.toString();
	}
	
	/**
	 * Build an update request
	 * table_storage set attribute1=value1, etc
	 * 
	 * @param table storage name
	 * @param id parameter name
	 * @param fields list values Field
	 * 
	 * @return update request
	 */
	protected String getUpdateRequest(String table, String[] id, List<Field> fields) {
		StringBuffer request = new StringBuffer();
		request.append("UPDATE ");
		request.append(table);
		request.append(" set ");
		boolean add = false;
		for (int i=0; i<fields.size(); i++) {
			String name = fields.get(i).getName();
			boolean addField = true;
			for (int j = 0; j<id.length; j++) {
				// The key test ignores case, so a field named ID is left out of SET when the key
				// is id. The binding loops in both update methods use the same test, so the number
				// of placeholders and bound values stays equal.
				if (name.equalsIgnoreCase(id[j])) {
					addField = false;
					break;
				}
			}
			if (addField) {
				if (add) request.append(",");
				request.append(name);
				request.append("=?");
				add = true;
			}
		}
		request.append(" WHERE ");
		// Key conditions follow the SET list, so key values are bound after all non-key values.
		for (int i=0; i<id.length; i++) {
			request.append(id[i] + "=? ");
			if (i < (id.length - 1)) {
				request.append("AND ");
			}
		}

		return request.toString();
	}
	
	/**
	 * Build an insert request
	 * 
	 * table_storage (list field value1) values (list value)
	 * 
	 * @param table storage name
	 * @param fields list values Field
	 * 
	 * @return insert request
	 */
	protected String getInsertRequestNoId(String table, List<Field> fields) {
		StringBuffer request = new StringBuffer();
		request.append("insert into ");
		request.append(table);
		// field list
		request.append(" (");
		boolean add = false;
		for (int i=0; i<fields.size(); i++) {
			String name = fields.get(i).getName();
			if (add) request.append(",");
			request.append(name);
			add = true;
		}
		request.append(") values (");
		// values list
		add = false;
		// One placeholder per field, in the same order as the column list. For fields a and b this
		// gives insert into t (a,b) values (?,?).
		for (int i=0; i<fields.size(); i++) {
			if (add) request.append(",");
			request.append("?");
			add = true;
		}
		request.append(")");
		return request.toString();
	}
	
	
	/**
	 * Get the Connection to be used by operations
	 * 
	 * @return a non auto-commit connection
	 * 
	 * @throws DataAccessException if operation failed 
	 */
	protected Connection getConnection() throws DataAccessException {
		Connection c = _source.getConnection();
		try{
			boolean isPg = false;
			String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
					.get(DatabaseConnectionManager.DATABASE_TYPE);
			if (dbType == null)
				dbType = "Oracle"; 
			if(dbType.toLowerCase().equals("postgresql"))
				isPg = true;
			// Outside PostgreSQL auto-commit is turned off, so every write must be followed by
			// commit(). On PostgreSQL the connection's auto-commit setting is left unchanged, and
			// the write methods issue no commit or rollback for it.
			if ((c != null) && (c.getAutoCommit()) && (!isPg)) {
				c.setAutoCommit(false);
			}
			return c;
		}catch (SQLException sqlEx) {
			// A failure reading or changing auto-commit is only printed, and the connection is
			// still returned.
			sqlEx.printStackTrace();
		}
		return c;
	}
}
