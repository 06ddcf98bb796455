/*
 * Reads the distribution's server configuration, trims every value and pushes each
 * "system."-prefixed entry into JVM system properties. It then fills a Configuration with database
 * connection, pool and server settings and stores it, wrapped in a ServerObject, under the name
 * "Planner". read() must run before getServObjByName or getServerConnectionNameList can return
 * anything. convertToMilliseconds parses duration strings such as the timer defaults ("1m", "31d")
 * into milliseconds.
 */
package ru.telbeza.planner.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyResolver;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.services.ConfHelper;

public class ConfigReader
{

  private static final Logger LOGGER= Logger.getLogger( ConfigReader.class);

  /**
   * Connection name to server settings; read() only ever adds the "Planner" entry, and calling it
   * again replaces that entry.
   */
  Map<String, ServerObject> serverConnectionMap_ = new HashMap<String, ServerObject>();

  public void read() throws IOException
  {
    Configuration conf = new Configuration();
    Properties serverConf = ConfHelper.loadConfFromDistrib();

    // Trimming happens before any lookup, so every value read below, including the injected system
    // properties, has no surrounding whitespace.
    trimProperties(serverConf);

    String serverHost = ConfHelper.getServerHost(serverConf);
    int serverPort= ConfHelper.getServerPort(serverConf);

    String projectsPartitionProp = serverConf.getProperty("projects.partition", "0");

    // Set system props from the "system." prefixed properties
    String sys_prefix = "system.";
    // The prefix is cut off to form the system property name, e.g. "system.foo.bar=x" sets
    // "foo.bar" to "x", after environment and system references in the value are resolved.
    for (String property : serverConf.stringPropertyNames())
    {
      if (property.startsWith(sys_prefix))
      {
        String key = property.substring(sys_prefix.length());
        String value = serverConf.getProperty(property);
        value = PropertyResolver.resolveSysEnvProperties(value);
        LOGGER.info("Injecting system property: '"+key+"' : '"+value+"'");
        System.setProperty(key, value);
      }
    }

    String databaseHost = serverConf.getProperty("database.host");
    String databasePort = serverConf.getProperty("database.port");
    String databaseServer = serverConf.getProperty("database.sid");
    String databaseUser = serverConf.getProperty("database.user");
    String databasePasswdCrypted = serverConf.getProperty("database.password");
    String dbType = serverConf.getProperty("database.type");
	// The stored password value is turned into the usable password through GeoUtils, using the
	// database user as input.
	String databasePasswd = GeoUtils.getPlannerPassword(databaseUser,databasePasswdCrypted);
    String nbMainConnections = serverConf.getProperty("database.pool.max_main", "5");
    String nbProjectConnections = serverConf.getProperty("database.pool.max_per_project", "5");

    // These timers stay as raw strings here; convertToMilliseconds is what turns a value such as
    // "2m" into milliseconds.
    String jobStatusTimer = serverConf.getProperty("job_status_timer", "1m");
    String profileLockTimer = serverConf.getProperty("profile_lock_timer", "2m");
    String jobTimeout = serverConf.getProperty("job_timeout", "31d");
    
    // Set system prop for submit method
    String submitMethod = serverConf.getProperty("submit", "sudo");
    System.setProperty("SUBMIT_METHOD_NAME", submitMethod);

    // set umask config as system property, default umask value if no parameter specified
    String umaskValue = serverConf.getProperty("gdk.umask", "002");
    System.setProperty("gdk.umask", umaskValue);
    
    // Deal with database service
    String dbService = serverConf.getProperty("database.service");
    // The mere presence of "database.service" selects service mode. In that mode host, port, sid
    // and type are not put into the configuration; otherwise service, home and the TNS path are
    // not.
    boolean databaseServiceFlag = dbService!=null;
    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE,
    		DatabaseConnectionManager.DATABASE_SERVICE_FLAG, Boolean.toString(databaseServiceFlag));
    // + database home / property database.home
    // + tnsadmin / System Propertie database.tnsnames_path
    String tnsnamesPath = serverConf.getProperty("database.tnsnames_path");
    String databaseHome = serverConf.getProperty("database.home");
    if (databaseServiceFlag){
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_SERVICE, dbService);
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_HOME, databaseHome);
    	// A leading "$" marks the rest as an environment variable name, e.g. "$X" is replaced by
    	// the value of environment variable X.
    	if (tnsnamesPath.startsWith("$")){
    		tnsnamesPath = System.getenv(tnsnamesPath.substring(1));
    	}
    	System.setProperty(DatabaseConnectionManager.TNS_ADMIN_SYST_PROP, tnsnamesPath);
    } else {
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_HOST, databaseHost);
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_PORT, databasePort);
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_SID, databaseServer);
    	conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_TYPE, dbType);
    }
    

    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_USER, databaseUser);
    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_PWD, databasePasswd);
    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_USER, databaseUser);
    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE, DatabaseConnectionManager.DATABASE_PWD, databasePasswd);

    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE,DatabaseConnectionManager.MAIN_CONN_COUNT, nbMainConnections);
    conf.setProperty(Configuration.DATABASE_CONFIG_TYPE,DatabaseConnectionManager.PROJECT_CONN_COUNT, nbProjectConnections);

    if(projectsPartitionProp != null)
      conf.setProperty(Configuration.DATABASE_CONFIG_TYPE,DatabaseConnectionManager.PROJECTS_PARTITION, projectsPartitionProp);

    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_HOST, serverHost);
    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_PORT, String.valueOf(serverPort));
    // The server context is fixed and cannot be changed through the configuration file.
    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_CONTEXT, "plannerserver");

    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_JOB_STATUS_TIMER, jobStatusTimer);
    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.SERVER_JOB_TIMEOUT, jobTimeout);
    conf.setProperty(Configuration.SERVER_CONFIG_TYPE, Configuration.PROFILE_LOCK_TIMER, profileLockTimer);

    ServerObject obj =  new ServerObject(conf);

    serverConnectionMap_.put("Planner", obj);
  }

  /**
   * Any value without an m, h or d suffix counts as seconds. Traces: "2m" gives a multiplier of
   * 1000*60, the digits "2" remain, result 120000; "31d" gives 31*86400000 = 2678400000. The
   * product is computed in long, so large day counts do not overflow int. Unparsable input is
   * logged and defaultValue is returned.
   */
  public Long convertToMilliseconds(String val, Long defaultValue)
  {
    try
    {
      val= val.trim().toLowerCase();
      long multiplier=1000;
      long baseValue;

      if (val.endsWith("m"))
        multiplier*=60;
      else if (val.endsWith("h"))
        multiplier*=(60*60);
      else if (val.endsWith("d"))
    	  multiplier*=(60*60*24);

      // Removes spaces and the letters s, m, h and d anywhere in the string, not only the suffix,
      // before parsing the number.
      val= val.replaceAll("[ smhd]", "");
      baseValue= Integer.parseInt(val);

      return baseValue*multiplier;
    }
    catch (Exception e)
    {
      LOGGER.error("Problem to convert "+val+" to milliseconds", e);
    }

    return defaultValue;
  }

  public ServerObject getServObjByName(String servName){
    return serverConnectionMap_.get(servName);
  }

  /**
   * Builds a new list from the keys, so changes the caller makes to it do not touch the map.
   */
  public List<String> getServerConnectionNameList(){
    return new ArrayList<String>( serverConnectionMap_.keySet() );
  }

  /**
   * Rewrites each value in place; because read() calls this first, every property it reads
   * afterwards comes back trimmed.
   */
  private void trimProperties(Properties p)
  {
    for(String key: p.stringPropertyNames())
    {
      String value=p.getProperty(key);

      p.setProperty(key, value.trim());
    }
  }

}
