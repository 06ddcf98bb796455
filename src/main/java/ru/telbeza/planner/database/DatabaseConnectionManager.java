/*
 * Hands out JDBC connections to a main database and to per-project schemas, and runs a few
 * reporting queries over the projects' job tables. A lazily created singleton holds a
 * Configuration that init replaces; its database type picks between PostgreSQL data sources kept
 * in _pgConnections and Oracle connection caches registered with OracleConnectionCacheManager and
 * mirrored in _pools, each named after the project. Project credentials are read through the main
 * connection and kept in _projectConnections until they are dropped. A global _lock guards pool
 * creation and the per-project lock map, while each project's own lock serialises borrowing from
 * and closing its cache. The report methods borrow the main connection and close it in finally
 * before returning.
 */
package ru.telbeza.planner.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;
import org.postgresql.ds.PGConnectionPoolDataSource;

import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.util.Configuration;
import ru.telbeza.utils.Translator;

public class DatabaseConnectionManager
{
  /**
   * True only when the system property is exactly the lowercase text "true"; it is read once at
   * class load and selects the older pool sizes, MinLimit 3 and InitialLimit 2 instead of 0 and 1.
   */
  private static boolean USE_OLD_POOL_SETTINGS = System.getProperty("database.pool.classic_mode", "false")
                                                       .equals("true");

  public static String TNS_ADMIN_SYST_PROP = "oracle.net.tns_admin";

  /**
   * Key names used both in the Configuration, read under DATABASE_CONFIG_TYPE, and in the map
   * getMainConnectionParameters returns; the per-project credential maps are read with
   * DATABASE_USER and DATABASE_PWD too.
   */
  public static String DATABASE_SID = "DATABASE_SID";
  public static String DATABASE_HOST = "DATABASE_HOST";
  public static String DATABASE_PORT = "DATABASE_PORT";
  public static String DATABASE_USER = "DATABASE_USER";
  public static String DATABASE_PWD = "DATABASE_PWD";
  public static String DATABASE_SERVICE = "DATABASE_SERVICE";
  public static String DATABASE_HOME = "DATABASE_HOME";
  public static String DATABASE_SERVICE_FLAG = "DATABASE_SERVICE_FLAG";
  public static String DATABASE_TYPE = "DATABASE_TYPE";

  /**
   * Pool-size keys; the constructor seeds 5 and 6 into its own Configuration, so these values hold
   * only until init swaps in another one. PROJECT_CONN_COUNT becomes the MaxLimit of every Oracle
   * cache, the main one included.
   */
  public static String MAIN_CONN_COUNT = "MAIN_CONN_COUNT";
  public static String PROJECT_CONN_COUNT = "PROJECT_CONN_COUNT";

  public static String PROJECTS_PARTITION = "PROJECTS_PARTITION";

  /**
   * Cache, pool and lock name used for the main database, so it shares the same maps and cache
   * registry as the projects.
   */
  public static String DATABASE_MAIN_USER = "main";

  private final static Logger logger = Logger.getLogger(DatabaseConnectionManager.class);

  private static DatabaseConnectionManager _instance = null;
  
  /**
   * Credential maps keyed by project name, filled by getUserPwdForProject and guarded by this
   * map's own monitor.
   */
  private Map<String, Map<String, String>> _projectConnections;
  private Map<String, PGConnectionPoolDataSource> _pgConnections;
  /**
   * Oracle data sources keyed by the same name as their registered connection cache, added under
   * _lock by createConnection and dropped by closeConnections and resetCacheConnections.
   */
  private Map<String, OracleDataSource> _pools;
  private Configuration databaseConfiguration_;

  /**
   * Global monitor around Oracle pool lookup and creation and around _projectLocks; it is held
   * only briefly so a project lock can be taken after it.
   */
  private Object _lock = new Object();
  /**
   * One monitor per project name, created on demand and never removed, so a project's borrows in
   * getConnection and its closeConnections never run at the same time.
   */
  private Map<String, Object> _projectLocks;

  /**
   * Private so the only instance comes from instance().
   */
  private DatabaseConnectionManager()
  {
    _projectConnections = new HashMap<String, Map<String, String>>();

    _pgConnections = new HashMap<>();
    _pools = new HashMap<String, OracleDataSource>();
    _projectLocks = new HashMap<String, Object>();
    
    // Placeholder configuration so getters work before init; only the two pool sizes are set in
    // it.
    this.databaseConfiguration_ = new Configuration();

    this.databaseConfiguration_.setProperty(Configuration.DATABASE_CONFIG_TYPE, MAIN_CONN_COUNT, Integer.toString(5));
    this.databaseConfiguration_.setProperty(Configuration.DATABASE_CONFIG_TYPE, PROJECT_CONN_COUNT, Integer.toString(6));
  }

  /**
   * Case-insensitive test of the configured type against "postgresql"; a missing type gives false,
   * which matches getConnection treating a null type as Oracle.
   */
  public boolean isPgConnection()
  {
    boolean result = false;

    String dbType = this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, DATABASE_TYPE);
    
    logger.debug("databaseType = " + dbType);
    
    if (dbType == null)
      return result;
    
    if(dbType.equalsIgnoreCase("postgresql"))
    {
      result = true;
    }

    return result;
  }
  
  /**
   * Collects the main connection's settings into a new map keyed by the same constant names. The
   * service flag goes through Boolean.parseBoolean, so null or any text other than "true" in any
   * case selects the host branch. The service branch carries SERVICE and HOME but no TYPE, HOST,
   * PORT or SID, while the raw flag string is included either way.
   */
  public Map<String, String> getMainConnectionParameters()
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put(this.DATABASE_USER, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
        DATABASE_USER));
    map.put(this.DATABASE_PWD, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
        this.DATABASE_PWD));

    boolean connByService = Boolean.parseBoolean(this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
        DATABASE_SERVICE_FLAG));
    
    map.put(this.DATABASE_SERVICE_FLAG, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
        this.DATABASE_SERVICE_FLAG));
    if (connByService)
    {
      map.put(this.DATABASE_SERVICE, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_SERVICE));
      map.put(this.DATABASE_HOME, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_HOME));
    }
    else
    {
      map.put(this.DATABASE_HOST, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_HOST));
      map.put(this.DATABASE_TYPE, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_TYPE));
      map.put(this.DATABASE_PORT, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_PORT));
      map.put(this.DATABASE_SID, this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, 
          this.DATABASE_SID));
    }
    

    return map;  
  }
  
  /**
   * Replaces the whole configuration object instead of merging, so the constructor's default pool
   * sizes are gone unless cfg carries them; calls made before init see only those defaults.
   */
  public void init(Configuration cfg)
  {
    this.databaseConfiguration_ = cfg;
    
    logger.info("maxConnectionPerProject = " + 
        this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, PROJECT_CONN_COUNT));
  }

  /**
   * Synchronized lazy creation, so concurrent first callers share one instance.
   */
  public static synchronized DatabaseConnectionManager instance()
  {
    if (_instance == null)
      _instance = new DatabaseConnectionManager();

    return _instance;
  }

  private PGConnectionPoolDataSource createMigrationPgConnection(final String host, final String dbName, final String port,
      String user, String password)
  {

    logger.info("Create connection with postgresql database");

    String url = "jdbc:postgresql://" + host + ":" + port + "/" + dbName;

    PGConnectionPoolDataSource con = null;

    try
    {
      PGConnectionPoolDataSource source = new org.postgresql.ds.PGConnectionPoolDataSource();
      source.setURL(url);
      source.setUser(user);
      source.setPassword(password);
      
      return source;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logger.error("Cannot connect to db " + dbName + " (" + user + ")");
    }
    return con;
  }

  /**
   * Same URL shape as the migration variant but built from the configured host, port and SID, with
   * the credentials passed in; on failure it logs the project and returns null, which
   * getConnection then turns into a null connection.
   */
  private PGConnectionPoolDataSource createPgConnection(final String projectName, String user, String password)
  {

    logger.info("Create connection with postgresql database");

    String host = this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_HOST);
    String port = this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_PORT);
    String dbName = this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_SID);

    String url = "jdbc:postgresql://" + host + ":" + port + "/" + dbName;

    PGConnectionPoolDataSource con = null;

    try
    {
      PGConnectionPoolDataSource source = new org.postgresql.ds.PGConnectionPoolDataSource();
      source.setURL(url);
      source.setUser(user);
      source.setPassword(password);
      // Ids are bound with setString in the DAO requests: let PostgreSQL type them as numeric.
      source.setStringType("unspecified");
      
      return source;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logger.error("Cannot connect to project " + projectName + " (" + user + ")");
    }
    return con;
  }
  
  private OracleDataSource createMigrationOracleConnection(final String hostName, final String dbName, final String port,
      String user, String password) throws SQLException
      {
        OracleDataSource ods = null;

        ods = new OracleDataSource();
        ods.setConnectionCachingEnabled(false);

        String url = "jdbc:oracle:thin:@" + hostName + ":" + port + ":" + dbName;

        ods.setURL(url);

        ods.setConnectionCacheName(dbName);


        ods.setUser(user);
        ods.setPassword(password);

        Properties cacheProperties = new Properties();
        cacheProperties.setProperty("MinLimit", (USE_OLD_POOL_SETTINGS ? "3" : "0"));
        cacheProperties.setProperty("MaxLimit", String.valueOf(
            this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, PROJECT_CONN_COUNT)));
        cacheProperties.setProperty("InitialLimit", (USE_OLD_POOL_SETTINGS ? "2" : "1"));
        cacheProperties.setProperty("ValidateConnection", "true");
        cacheProperties.setProperty("ConnectionWaitTimeout", "86400");
        
        return ods;
      }

  /**
   * Creates and registers the Oracle cache for projectName unless one already exists, all under
   * _lock so two threads cannot register the same name. Callers already holding _lock simply
   * re-enter it, since Java monitors are reentrant.
   */
  private OracleDataSource createConnection(final String projectName, String user, String password)
      throws SQLException
  {
    OracleDataSource ods = null;

    synchronized (_lock)
    {
      // The cache manager's registry, not the _pools map, decides whether a pool exists;
      // resetCacheConnections keeps the entry of a registered cache, so its data source is found.
      if (OracleConnectionCacheManager.getConnectionCacheManagerInstance().existsCache(projectName))
      {
        return _pools.get(projectName);
      }

      ods = new OracleDataSource();
      ods.setConnectionCachingEnabled(true);

      String url;

      // Any flag value other than "true" ignoring case falls back to host, port and SID; host db1,
      // port 1521 and SID ORCL give jdbc:oracle:thin:@db1:1521:ORCL, while the service branch puts
      // the configured service text right after the @.
      boolean connByService = Boolean.parseBoolean(
          this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, DATABASE_SERVICE_FLAG));

      if (connByService)
      {
        url = "jdbc:oracle:thin:@" + 
            this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_SERVICE);
      }
      else
      {
        url = "jdbc:oracle:thin:@" + 
            this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_HOST) + ":" +
            databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_PORT) + ":" + 
            databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_SID);
      }

      ods.setURL(url);

      // The cache name is the key that existsCache, getNumberOfActiveConnections and removeCache
      // use later, so it must equal the _pools key.
      ods.setConnectionCacheName(projectName);

      ods.setUser(user);
      ods.setPassword(password);

      Properties cacheProperties = new Properties();
      cacheProperties.setProperty("MinLimit", (USE_OLD_POOL_SETTINGS ? "3" : "0"));
      cacheProperties.setProperty("MaxLimit", String.valueOf(
          databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE,
          PROJECT_CONN_COUNT)));
      cacheProperties.setProperty("InitialLimit", (USE_OLD_POOL_SETTINGS ? "2" : "1"));
      cacheProperties.setProperty("ValidateConnection", "true");
      cacheProperties.setProperty("ConnectionWaitTimeout", "86400");
      
      // Registration comes before the map entry, and both happen inside _lock, so no thread sees
      // the name registered without its data source being stored once _lock is released.
      OracleConnectionCacheManager.getConnectionCacheManagerInstance().createCache(projectName, ods, cacheProperties);

      _pools.put(projectName, ods);

      return ods;
    }
  }

  /**
   * Returns the same monitor object for every call with the same name, creating it under _lock on
   * first use.
   */
  private Object getProjectLock(String projectName)
  {
    synchronized (_lock)
    {
      Object lock = _projectLocks.get(projectName);

      if (lock == null)
      {
        lock = new Object();
        _projectLocks.put(projectName, lock);
      }

      return lock;
    }
  }
  
  /**
   * Opens a single connection to a database given by the caller, bypassing the configuration and
   * the pool maps. The type is matched case-insensitively against POSTGRESQL and ORACLE; any other
   * value yields null, as does any failure to open. The caller owns the returned connection and
   * must close it.
   */
  public Connection getMigrationConnection(String host, String dbName, String port, String user, String password, String databaseType)
  {
    Connection conn = null;
    
    if (databaseType.toUpperCase().equals("POSTGRESQL"))
    {
      PGConnectionPoolDataSource pgS = null;

      
      try
      {
        pgS = createMigrationPgConnection(host, dbName, port, user, password);
        return pgS.getConnection();
    
       }
        catch (Exception e)
        {
          e.printStackTrace();
          return null;
        }
    }
      
      if (databaseType.toUpperCase().equals("ORACLE"))
      {
        try
        {
          OracleDataSource ods = createMigrationOracleConnection(host, dbName, port, user, password);
          conn = ods.getConnection();
        }
        catch (Exception e)
        {
          logger.error("Cannot connect to project " + dbName + " (" + user + ")", e);
          return null;
        }
      }
    return conn;
  }

  /**
   * Central borrow path for the main database and for projects. A missing type defaults to Oracle,
   * and a type that is neither PostgreSQL nor Oracle falls through and returns null.
   */
  private Connection getConnection(final String projectName, String user, String password)
  {
    OracleDataSource ods = null;
    Connection conn = null;
    
    String databaseType = this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, this.DATABASE_TYPE);
    
    if (databaseType == null)
      databaseType = "ORACLE";
    
    if (databaseType.toUpperCase().equals("POSTGRESQL"))
    {
      // A data source is built from the configured server with these credentials and stored under
      // the project name before a connection is opened; a null data source or a driver error is
      // printed and yields null. Auto-commit is left as the driver sets it, unlike the Oracle
      // branch.
      PGConnectionPoolDataSource pgS = this._pgConnections.get(projectName);

      if (conn == null)
      {
        pgS = createPgConnection(projectName, user, password);
        this._pgConnections.put(projectName, pgS);
      }
      
      try
      {
        return pgS.getConnection();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    
    if (databaseType.toUpperCase().equals("ORACLE"))
    {
      // Pool lookup or creation runs under _lock; any failure is logged and returns null before a
      // borrow is tried.
      synchronized (_lock)
      {
        try
        {
          if ((OracleConnectionCacheManager.getConnectionCacheManagerInstance().existsCache(projectName)))
          {
            ods = _pools.get(projectName);
          }
          else
          {
            ods = createConnection(projectName, user, password);
          }
        }
        catch (Exception e)
        {
          logger.error("Cannot connect to project " + projectName + " (" + user + ")", e);
          return null;
        }
      }
  
      // Borrowing runs under the project's own lock rather than _lock, so waiting on one project's
      // cache does not hold up lookups for others.
      final Object lock = getProjectLock(projectName);
  
      synchronized (lock)
      {
        try
        {
          conn = ods.getConnection();
  
          // Oracle connections are handed out with auto-commit off, so callers must commit or roll
          // back themselves.
          if ((conn != null) && (conn.getAutoCommit()))
            conn.setAutoCommit(false);
        }
        catch (Exception e)
        {
          // One retry: createConnection returns the registered pool if its cache still exists, or
          // builds and registers a new one if it was removed; a second failure is logged and gives
          // null.
          try
          {
            ods = createConnection(projectName, user, password);
            conn = ods.getConnection();
  
            if ((conn != null) && (conn.getAutoCommit()))
              conn.setAutoCommit(false);
          }
          catch (Exception e2)
          {
            logger.error("Cannot connect to project " + projectName + " (" + user + ")", e2);
            return null;
          }
        }
  
        // Reached with null only when the driver returns no connection without throwing; the null
        // is logged and returned.
        if (conn == null)
          logger.error("Cannot connect to project " + projectName + " (" + user
              + "). Connection is null");
  
        return conn;
      }
    }
    return conn;
  }

  /**
   * Drops a project's Oracle cache only when no connections are checked out, under the project
   * lock so no borrow in getConnection runs meanwhile. If the active count cannot be read, the
   * error is logged and connCount stays 0, so removal still goes ahead. Removal also forgets the
   * cached credentials and data source; PostgreSQL data sources in _pgConnections are not touched.
   */
  public void closeConnections(String projectName)
  {
    final Object lock = getProjectLock(projectName);

    synchronized (lock)
    {
      int connCount = 0;
      try
      {
        if (!OracleConnectionCacheManager.getConnectionCacheManagerInstance().existsCache(projectName))
          return;
        
        connCount = OracleConnectionCacheManager.getConnectionCacheManagerInstance().getNumberOfActiveConnections(
            projectName);
      }
      catch (SQLException ex)
      {
        logger.error("closeConnections=",ex);
      }

      if (connCount > 0)
      {
        logger.debug("Connection cannot be closed because there are " + 
            Integer.toString(connCount) + " actives connection.");
      }
      else
      {
        _projectConnections.remove(projectName);
        _pools.remove(projectName);
        
        try
        {
          OracleConnectionCacheManager.getConnectionCacheManagerInstance().removeCache(projectName, 0L);
      }
      catch (SQLException ex)
      {
          logger.error("closeConnections=", ex);
        }
      }
    }
  }

  /**
   * Borrows from the pool named DATABASE_MAIN_USER with the configured user and password; on
   * Oracle the first call creates that pool.
   */
  public Connection getMainConnection()
  {
    return getConnection(DATABASE_MAIN_USER, 
        this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, DATABASE_USER),  
        this.databaseConfiguration_.getValue(Configuration.DATABASE_CONFIG_TYPE, DATABASE_PWD));
  }

  public void closeMainConnection()
  {
    closeConnections(DATABASE_MAIN_USER);
  }

  /**
   * Borrows a main connection, asks the driver with a one-second timeout and closes it in finally
   * whatever the outcome; a null borrow or any SQLException counts as invalid.
   */
  public boolean isMainConnectionValid()
  {
    Connection c = getMainConnection();
    if (c == null)
      return false;
    try
    {
      return c.isValid(1);
    }
    catch (SQLException ex)
    {
      logger.warn("Failed to check connection", ex);
      return false;
    }
    finally
    {
      try
      {
        c.close();
      }
      catch (SQLException ex)
      {
        logger.warn("Failed to close connection", ex);
      }
    }
  }

  /**
   * Resolves credentials first, which may itself borrow and close a main connection; if that
   * lookup failed, both entries are null and getConnection is still called with them.
   */
  public Connection getProjectConnection(String projectName)
  {
    String[] userPwd = getUserPwdForProject(projectName);

    return getConnection(projectName, userPwd[0], userPwd[1]);
  }
  
  /**
   * Only the local maps are cleared, the pool entry only once its cache is gone; the Oracle cache
   * itself stays registered, and the next getUserPwdForProject reloads the credentials from the
   * main database.
   */
  public void resetCacheConnections(String projectName)
  {
    // Same monitor getUserPwdForProject holds, so a reset cannot interleave with a credential
    // load.
    synchronized(this._projectConnections)
    {
      this._projectConnections.remove(projectName); 
    }
    
    synchronized(this._pools)
    {
      try
      {
        if (!OracleConnectionCacheManager.getConnectionCacheManagerInstance().existsCache(projectName))
          this._pools.remove(projectName); 
      }
      catch (SQLException ex)
      {
        logger.error("resetCacheConnections=", ex);
      }
    }
  }

  /**
   * Returns user then password, from the cached map or, on first use, loaded by
   * Projects.getProjectInfos through a borrowed main connection and then cached. The whole lookup
   * holds the _projectConnections monitor, so concurrent first requests load once. On any failure
   * both entries are null and nothing is cached, so the next call tries again; a null main
   * connection makes the close in finally throw, which is caught and logged.
   */
  public String[] getUserPwdForProject(String projectName)
  {
    String user = null;
    String password = null;

    synchronized (_projectConnections)
    {
      Map<String, String> pc = _projectConnections.get(projectName);

      if (pc == null)
      {
        Connection mainConnection = getMainConnection();

        try
        {
          Map<String, String> loginInfos = Projects.getProjectInfos(mainConnection, projectName);

          _projectConnections.put(projectName, loginInfos);

          user = loginInfos.get(DATABASE_USER);
          password = loginInfos.get(DATABASE_PWD);
        }
        catch (Exception e)
        {
          logger.error("Cannot get the main connection", e);
        }
        finally
        {
          try
          {
            mainConnection.close();
          }
          catch (Exception e)
          {
            logger.error("Cannot close the main connection", e);
          }
        }
      }
      else
      {
        user = pc.get(DATABASE_USER);
        password = pc.get(DATABASE_PWD);
      }

      return new String[] { user, password };
    }
  }
  
  /**
   * Same as getProjectConnection; the caller must close the returned connection.
   */
  public Connection initProjectConnection(String projectName)
  {
    return getProjectConnection(projectName);
  }
  
  /**
   * Lists every row of the projects table as Project objects with name and account, ordered by
   * project name. Any failure prints the trace and returns null instead of a list; closeQuietly
   * runs in finally whether or not the query succeeded.
   */
  static public List<Project> getCurrentProjectsJSP()
  {
    Connection mainConnection = DatabaseConnectionManager.instance().getMainConnection();
    Statement st = null;
    
    try
    {
      String sqlString = "select project,gdkaccount from projects order by 1";
      st = mainConnection.createStatement();
      ResultSet rs = st.executeQuery(sqlString);
      List<Project> al = new ArrayList<Project>();
      while (rs.next())
      {
        String name = rs.getString(1);
        String acc = rs.getString(2);
        Project p = new Project();
        p.setProject(name);
        p.setGdkaccount(acc);
        al.add(p);
      }
      rs.close();
      st.close();
      return al;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(st, mainConnection);
    }
    
    return null;
  }
  
  /**
   * Collects distinct non-empty geodesk_user values from the jobs table of each selected project's
   * account schema. With prjName "ALL" or empty, one select per project is joined by union, so a
   * user found in several projects appears once; accounts A and B give select from A.jobs union
   * select from B.jobs order by 1. Otherwise only the project with that exact name is queried; if
   * none matches, the statement is just the order clause, execution fails and null is returned.
   */
  public static List<String> getAllUsers(List<Project> currentProjects, String prjName)
  { Connection dbConnection = null;
    Statement st = null;
    try
    {
      String sqlQuery = "";
      List<String> allUsers = new ArrayList<String>();

      if(prjName.equals("ALL") || prjName.equals(""))
      {
        for(int i=0;i<currentProjects.size();i++)
        {
          String account = currentProjects.get(i).getGdkaccount();
          String query = "select distinct geodesk_user from " + account + ".jobs  ";
          if(i!=currentProjects.size()-1)
            query += " union \n";
          sqlQuery += query;
        }
      }
      else
      {
        for(int i=0;i<currentProjects.size();i++)
        {
          if(prjName.equals(currentProjects.get(i).getProject()))
          {
            String account = currentProjects.get(i).getGdkaccount();
            String query = "select distinct geodesk_user from " + account + ".jobs  ";
            sqlQuery += query;
          }
        }
      }

      // If the first borrow returns null, a second attempt is made before use.
      if (dbConnection == null)
      {
        dbConnection = DatabaseConnectionManager.instance().getMainConnection();
        if(dbConnection==null)
          dbConnection = DatabaseConnectionManager.instance().getMainConnection();
      }

      // The order clause applies to the whole union, so the merged list comes back sorted by user.
      sqlQuery = sqlQuery + " order by 1";
      st = dbConnection.createStatement();
      ResultSet rs = st.executeQuery(sqlQuery);
      while (rs.next())
      {
        String user = rs.getString(1);
        if (user != null && !user.isEmpty())
        {
          allUsers.add(user);
        }
      }

      return allUsers;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(st, dbConnection);
    }
    return null;
  }

  /**
   * Counts jobs per user and status for one project or for all projects, optionally bounded by
   * start and end dates in yyyy-MM-dd form. A name equal to "ALL", to what Translator.translate
   * returns for "ALL", or empty selects every project; otherwise only the project with that exact
   * name is counted. Any failure returns null.
   */
  public static Vector<Vector<String>> getStatisticsForJSP(List<Project> currentProjects, String projectName, String startDate, String endDate)
  {
    Connection dbConnection = null;
    PreparedStatement st = null;
    try
    {
      // Bind values are collected in the order their placeholders are appended, so each project's
      // subquery adds its own dates; three projects with both dates give six values, start and end
      // repeated three times.
      List<String> params = new ArrayList<String>();
      String sqlQuery = "";
      System.out.println("PRJNAME:+" + projectName);
      if(!projectName.equals(Translator.translate("ALL")) && !projectName.equals("") && !projectName.equals("ALL"))
      {
        for(int i=0;i<currentProjects.size();i++)
        {
          if(projectName.equals(currentProjects.get(i).getProject()))
          {
            String account = currentProjects.get(i).getGdkaccount();
            String query = "select geodesk_user, status_exec,count(*) from " + account + ".jobs  ";
            boolean whereAdd = false;
            if(!startDate.equals(""))
            {
              // Both comparisons are strict and to_date yields midnight of the given day, so jobs
              // on the end day itself are not counted.
              String addStr = " where job_start>to_date(?,'yyyy-MM-dd') ";
              query += addStr;
              params.add(startDate);
              whereAdd = true;
            }
            if(!endDate.equals(""))
            {
              String addStr = "";
              if(!whereAdd)
                addStr =  " where job_start<to_date(?,'yyyy-MM-dd') ";
              else
                addStr =  " and job_start<to_date(?,'yyyy-MM-dd') ";
              query += addStr;
              params.add(endDate);
            }
            query +=  " group by geodesk_user ,status_exec\n";
            sqlQuery += query;
          }
        }
      }
      else
      {
        // Per-project counts are merged by union inside a subquery aliased fo1 and summed per user
        // and status, so the result has the same three columns as the single-project query.
        sqlQuery = "select geodesk_user, status_exec,sum(cc) from (";
        for(int i=0;i<currentProjects.size();i++)
        {
          String account = currentProjects.get(i).getGdkaccount();
          String query = "select geodesk_user, status_exec,count(*) as cc from " + account + ".jobs  ";
          boolean whereAdd = false;
          if(!startDate.equals(""))
          {
            String addStr = " where job_start>to_date(?,'yyyy-MM-dd') ";
            query += addStr;
            params.add(startDate);
            whereAdd = true;
          }
          if(!endDate.equals(""))
          {
            String addStr = "";
            if(!whereAdd)
              addStr =  " where job_start<to_date(?,'yyyy-MM-dd') ";
            else
              addStr =  " and job_start<to_date(?,'yyyy-MM-dd') ";

            query += addStr;
            params.add(endDate);
          }
          query +=  "group by geodesk_user ,status_exec\n";
          if(i!=currentProjects.size()-1)
            query += " union \n";
          sqlQuery +=query;
        }
        sqlQuery += ") fo1 group by geodesk_user ,status_exec ";
      }

      sqlQuery = sqlQuery + " order by 1,2";
      System.out.println("Q:=" + sqlQuery);
      dbConnection = DatabaseConnectionManager.instance().getMainConnection();
      // Dates are bound as strings and converted by to_date in SQL; bind positions start at 1, as
      // JDBC requires.
      st = dbConnection.prepareStatement(sqlQuery);
      for (int i = 0; i < params.size(); i++)
        st.setString(i + 1, params.get(i));
      ResultSet rs = st.executeQuery();

      // Each kept row becomes a three-element vector of user, status and count, all as text; rows
      // with a null or empty user are dropped.
      Vector<Vector<String>> data = new Vector<Vector<String>>();
      data.clear();
      while (rs.next())
      {
        String user = rs.getString(1);
        String exec = rs.getString(2);
        String count = rs.getString(3);

        if (user != null && !user.isEmpty())
        {
          Vector<String> element = new Vector<String>();

          element.add(user);
          element.add(exec);
          element.add(count);

          data.add(element);
        }
      }
      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(st, dbConnection);
    }
    return null;
  }

  /**
   * Same counting as getStatisticsForJSP with an extra filter on a comma-separated list of users,
   * returned as text for a chart. Each name gets one placeholder, so "ann,bob" yields (?,?) and
   * both names are bound after the date values of the same subquery; names are used as split,
   * without trimming. It is an instance method because it builds the inner Graphic and GraphicItem
   * objects, and any failure returns an empty string.
   */
  public String getStatisticsForUsers(List<Project> currentProjects, String projectName, String startDate, String endDate,String users)
  {
    Connection dbConnection = null;
    PreparedStatement st = null;
    try
    {
      List<String> params = new ArrayList<String>();
      String sqlQuery = "";
      String[] usr = users.split(",");
      String allUsers = "(";
      for(int i=0;i<usr.length;i++)
      {
        allUsers += "?";
        if(i!=usr.length-1)
          allUsers += ",";
      }
      allUsers += ") ";
      System.out.println("PRJNAME:+" + projectName);
      if(!projectName.equals(Translator.translate("ALL")) && !projectName.equals("") && !projectName.equals("ALL"))
      {
        for(int i=0;i<currentProjects.size();i++)
        {
          if(projectName.equals(currentProjects.get(i).getProject()))
          {
            String account = currentProjects.get(i).getGdkaccount();
            String query = "select geodesk_user, status_exec,count(*) from " + account + ".jobs  ";
            boolean whereAdd = false;
            if(!startDate.equals(""))
            {
              String addStr = " where job_start>to_date(?,'yyyy-MM-dd') ";
              query += addStr;
              params.add(startDate);
              whereAdd = true;
            }
            if(!endDate.equals(""))
            {
              String addStr = "";
              if(!whereAdd)
                addStr =  " where job_start<to_date(?,'yyyy-MM-dd') ";
              else
                addStr =  " and job_start<to_date(?,'yyyy-MM-dd') ";
              whereAdd = true;
              query += addStr;
              params.add(endDate);
            }
            if(!allUsers.equals("() "))
            {
              if(!whereAdd)
                query +=  " where geodesk_user in "+allUsers;
              else
                query +=  " and geodesk_user in "+allUsers;
              for (String u : usr)
                params.add(u);

            }
            query +=  " group by geodesk_user ,status_exec\n";
            sqlQuery += query;
          }
        }
      }
      else
      {
        sqlQuery = "select geodesk_user, status_exec,sum(cc) from (";
        for(int i=0;i<currentProjects.size();i++)
        {
          String account = currentProjects.get(i).getGdkaccount();
          String query = "select geodesk_user, status_exec,count(*) as cc from " + account + ".jobs  ";
          boolean whereAdd = false;
          if(!startDate.equals(""))
          {
            String addStr = " where job_start>to_date(?,'yyyy-MM-dd') ";
            query += addStr;
            params.add(startDate);
            whereAdd = true;
          }
          if(!endDate.equals(""))
          {
            String addStr = "";
            if(!whereAdd)
              addStr =  " where job_start<to_date(?,'yyyy-MM-dd') ";
            else
              addStr =  " and job_start<to_date(?,'yyyy-MM-dd') ";
            query += addStr;
            params.add(endDate);
            whereAdd = true;
          }
          if(!allUsers.equals("() "))
          {
            if(!whereAdd)
              query +=  " where geodesk_user in "+allUsers;
            else
              query +=  " and geodesk_user in "+allUsers;
            for (String u : usr)
              params.add(u);

          }
          query +=  "group by geodesk_user ,status_exec\n";
          if(i!=currentProjects.size()-1)
            query += " union \n";
          sqlQuery +=query;
        }
        sqlQuery += ") fo1 group by geodesk_user ,status_exec ";
      }

      sqlQuery = sqlQuery + " order by 1,2";
      System.out.println(sqlQuery);
      dbConnection = DatabaseConnectionManager.instance().getMainConnection();
      st = dbConnection.prepareStatement(sqlQuery);
      for (int i = 0; i < params.size(); i++)
        st.setString(i + 1, params.get(i));
      ResultSet rs = st.executeQuery();

      ArrayList<Graphic> graphics = new ArrayList<>();

      while (rs.next())
      {
        String user = rs.getString(1);
        String exec = rs.getString(2);
        String count = rs.getString(3);

        if (user != null && !user.isEmpty())
        {
          //Graphics
          boolean exist = false;
          // Rows arrive ordered by user then status, so each user's statuses are appended in that
          // order and users appear in first-seen order.
          for(int j=0;j<graphics.size();j++)
          {
            if(graphics.get(j).userName.equals(user))
            {
              exist = true;
              Graphic gr = graphics.get(j);
              GraphicItem val = new GraphicItem();
              val.itemName = exec;
              // A count that does not parse as an integer throws, which ends the method with an
              // empty string.
              val.itemValue = Integer.valueOf(count);
              gr.values.add(val);
            }
          }
          if(!exist)
          {
            Graphic gr = new Graphic();
            gr.userName = user;
            GraphicItem val = new GraphicItem();
            val.itemName = exec;
            val.itemValue = Integer.valueOf(count);
            gr.values.add(val);
            graphics.add(gr);
          }
        }
      }

      //calc result
      String result = "";
      // One segment per user, user|status:count;status:count, with segments joined by a literal
      // backslash followed by n rather than a newline. Rows (ann, DONE, 3), (ann, FAIL, 1), (bob,
      // DONE, 2) give ann|DONE:3;FAIL:1\nbob|DONE:2 with those two characters between segments.
      // Statuses that are null or empty are left out.
      for(int i=0;i<graphics.size();i++)
      {
        Graphic gr = graphics.get(i);
        String userResult = gr.userName+"|";
        if(gr.userName!=null && !gr.userName.isEmpty())
        {
          for(int j=0;j<gr.values.size();j++)
          {
            GraphicItem item = gr.values.get(j);
            if(item.itemName!=null && !item.itemName.isEmpty())
            {
              userResult+=item.itemName+":"+item.itemValue;
              if(j!=gr.values.size()-1)
                userResult += ";";
            }
          }
          result += userResult;
            if(i!=graphics.size()-1)
              result+="\\n";
          }
      }
      System.out.println(result);
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
    finally
    {
      closeQuietly(st, dbConnection);
    }
 }

 /**
  * Closes the statement, then the connection, each in its own try so a failed statement close
  * still lets the connection close; either may be null, and failures are only logged.
  */
 private static void closeQuietly(Statement st, Connection conn)
 {
   try
   {
     if (st != null)
       st.close();
   }
   catch (SQLException ex)
   {
     logger.warn("Failed to close statement", ex);
   }
   try
   {
     if (conn != null)
       conn.close();
   }
   catch (SQLException ex)
   {
     logger.warn("Failed to close connection", ex);
   }
 }

 /**
  * One status and its job count for a user, filled from a single result row.
  */
 private class GraphicItem
 {
   public String itemName = "";
   public int itemValue = 0;
 }

 /**
  * All status counts of one user, in the order the rows arrived.
  */
 private class Graphic
 {
   List<GraphicItem> values = new ArrayList<>();
   String userName = "";
 }
}
