/*
 * Gives access to server settings held in a Configuration: database settings come from the
 * DATABASE_CONFIG_TYPE section under DatabaseConnectionManager keys, and server host, port and
 * context from the SERVER_CONFIG_TYPE section. Most getters return the raw string, so absent or
 * malformed values reach the caller unchanged; only the service flag and projects partition are
 * converted.
 */
package ru.telbeza.planner.util;

import org.apache.commons.lang.math.NumberUtils;

import ru.telbeza.planner.database.DatabaseConnectionManager;

/**
 * Класс для работы с конфигурационными параметрами сервера
 * 
 * 
 */
public class ServerObject {

	/**
	 * The configuration given at construction, which every getter reads from.
	 */
	private Configuration plannerConfiguration_;

	/**
	 * Package-private, so instances are made only from within ru.telbeza.planner.util.
	 */
	ServerObject( Configuration plannerConfiguration ){
		plannerConfiguration_ = plannerConfiguration;
	}

	public Configuration getConfiguration(){
		return plannerConfiguration_;
	}

	/**
	 * @return Number of connections to the main planner database
	 */
	public String getNbMainConnections(){
		// Returned as the unparsed string; callers must convert it themselves.
		return plannerConfiguration_
				.getValue( Configuration.DATABASE_CONFIG_TYPE ,
						DatabaseConnectionManager.MAIN_CONN_COUNT );
	}

	/**
	 * @return Number of connections per project
	 */
	public String getNbProjectConnections(){
		return plannerConfiguration_
				.getValue( Configuration.DATABASE_CONFIG_TYPE ,
						DatabaseConnectionManager.PROJECT_CONN_COUNT );
	}

	public boolean isConnectionByService(){
		String flag = plannerConfiguration_
				.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_SERVICE_FLAG );
		// parseBoolean gives true only for "true" in any letter case; null or any other text, such
		// as "yes", gives false.
		return Boolean.parseBoolean( flag );
	}

	public String getDatabaseServiceName(){
		return plannerConfiguration_
				.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_SERVICE );
	}

	public String getOracleHomePath(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_HOME );
	}

	public String getDatabaseHost_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_HOST );
	}

	public String getDatabasePort_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_PORT );
	}

	public String getDatabaseType_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_TYPE );
	}

	public String getDatabasePasswd_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_PWD );
	}

	public String getDatabaseServer_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_SID );
	}

	public String getDatabaseUser_(){
		return plannerConfiguration_.getValue( Configuration.DATABASE_CONFIG_TYPE , DatabaseConnectionManager.DATABASE_USER );
	}

	public String getServerHost_(){
		// Host and port here come from the server section, not the database one.
		return plannerConfiguration_.getValue( Configuration.SERVER_CONFIG_TYPE , Configuration.SERVER_HOST );
	}

	public String getServerPort_(){
		return plannerConfiguration_.getValue( Configuration.SERVER_CONFIG_TYPE , Configuration.SERVER_PORT );
	}

	public String getServerContext(){
		return plannerConfiguration_.getValue( Configuration.SERVER_CONFIG_TYPE , Configuration.SERVER_CONTEXT );
	}
	
	/**
	 * @return Projects partition setting, 0 if it is missing or not a number
	 */
	public int getProjectsPartition(){
		String partition = plannerConfiguration_
				.getValue( Configuration.DATABASE_CONFIG_TYPE ,
						DatabaseConnectionManager.PROJECTS_PARTITION );
		// NumberUtils.toInt returns 0 for null or unparseable text: "4" gives 4, while "four" or
		// an absent key gives 0.
		return NumberUtils.toInt( partition );
	}

}
