/*
 * Thin access layer over the DatabaseConnectionManager singleton: the constructor initialises it
 * from a Configuration, then each project operation takes a main connection, hands the SQL work to
 * Projects and closes the connection. The create and delete paths read the database type from the
 * main connection parameters, treat a missing value as Oracle and pick the PostgreSQL handling
 * when the type equals postgresql ignoring case. The two update methods log failures instead of
 * throwing them.
 */
package ru.telbeza.planner.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.planner.util.Configuration;

/**
 * Describes the access to the database instance
 */
public class DatabaseStorage {
    private static final Logger logger = Logger.getLogger(DatabaseStorage.class);
    
    /**
     * Every instance initialises the same shared connection manager, so building a second
     * DatabaseStorage reconfigures the connections of the first.
     */
    public DatabaseStorage(Configuration conf){
        DatabaseConnectionManager.instance().init(conf);

    }
    

    /**
     * Returns connection to a GD main database
     * @return
     */
    public Connection getMainConnection(){
        return DatabaseConnectionManager.instance().getMainConnection();
    }

    protected Connection getProjectConnection(String projectName){
        return DatabaseConnectionManager.instance().getProjectConnection(projectName);
    }
    
    public List<String> getExistingProjects() throws SQLException {
        Connection conn = getMainConnection();
        // The connection is closed in finally, so an SQLException from Projects still releases it
        // before it propagates to the caller.
        try {
            return Projects.getExistingProjects(conn);
        } finally {
            conn.close();
        }
    }
    
    public int createDatabaseProjectTest(String projectName, String path,String geoName) throws SQLException{
        Connection conn = getMainConnection();
        try {
            return Projects.createDatabaseProjectTest(conn, projectName, path, geoName);
        } finally {
            conn.close();
        }
    }
 
    /**
     * creates database project
     * @param projectName
     * @return
     * @throws SQLException
     */

    public int createDatabaseProject(String projectName, String path, String geoName, String templateGroup) throws SQLException{
        Connection conn = getMainConnection();
        // A missing type defaults to Oracle; only postgresql, compared after lowercasing, makes
        // the last argument true, e.g. PostgreSQL gives true and ORACLE gives false.
        String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters().get(DatabaseConnectionManager.DATABASE_TYPE);
        if( dbType == null  )
            dbType = "Oracle";
            // The connection is closed whether or not Projects throws.
            try {
                return Projects.createDatabaseProject(conn, projectName, path, geoName, templateGroup, dbType.toLowerCase().equals("postgresql") ? true : false);
            } finally {
                conn.close();
            }
    }
    
    
    
    /**
     * Deletes project from database
     * @param projectName
     * @throws SQLException
     */
    public int deleteDatabaseProject(String projectName) throws SQLException{
        Connection conn = getMainConnection();
		boolean isPg = false;
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters().get(DatabaseConnectionManager.DATABASE_TYPE);
		if( dbType == null  )
			dbType = "Oracle";
		if(dbType.toLowerCase().equals("postgresql"))
		 isPg = true;
		int status = 0;
		try {
		// PostgreSQL projects are removed through deletePgProject and all others through
		// deleteDatabaseProject; the returned status is whatever that call reports.
		if(!isPg)
        status = Projects.deleteDatabaseProject(conn, projectName);
		else
		status =Projects.deletePgProject(conn, projectName);	
		} finally {
        conn.close();
		}
        return status;
    }
    
     /**
      * Any error, including a failure to obtain the connection, is logged and swallowed, so the
      * caller cannot tell whether the update took place.
      */
     public void updateProject(String oriName,String projName, String path,String jobMgrName, String groupName){
        Connection conn = null;
        try {
            conn = getMainConnection();
            Projects.updateProjectJobMgrNameAndPath(conn,oriName,projName,path,jobMgrName,groupName);
        } catch (Exception e) {
            logger.error("update project ",e);
        } finally {
            closeQuietly(conn);
        }
            
    }
     public void updateVersion(String projName,String version){
        Connection conn = null;
        try {
            conn = getMainConnection();
            Projects.updateVersion(conn,projName,version);
        } catch (Exception e) {
            logger.error("update project ",e);
        } finally {
            closeQuietly(conn);
        }
    }

    /**
     * Accepts a null connection, which is left when getMainConnection throws, and logs close
     * errors instead of throwing them, so they cannot replace the original failure.
     */
    private static void closeQuietly(Connection conn) {
        if (conn == null)
            return;
        try {
            conn.close();
        } catch (SQLException e) {
            logger.error("close connection ", e);
        }
    }

}
