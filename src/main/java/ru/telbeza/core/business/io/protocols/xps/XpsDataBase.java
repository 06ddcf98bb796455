/*
 * Opens and keeps a JDBC connection to one project's database, on Oracle or PostgreSQL, and lists,
 * reads, creates, writes, renames and deletes the datasets recorded in its directory tables. The
 * connection is opened lazily by checkConnection. That call reads $XPSROOT/data/config.xps, logs
 * in as the manager account and looks up the project in projects/xpssite. When the account starts
 * with "p" it first moves to a second manager database, and resetConnection then opens
 * connectionBase_ with autocommit off. fullDatabase_ chooses whether XpsRequestDataBase or
 * XpsFullRequestDataBase builds each query, and XpsFillDataAfterRequest turns the results into
 * descriptions. Listings are cached in cache_ under a request key, for an age that grows with the
 * duration of the last query.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;
import org.postgresql.Driver;

import ru.telbeza.core.application.dbpwdencryption.Encryption;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBaseCache;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public class XpsDataBase extends GeoDataBase {

  public static enum DBPropertyType {
    Size;
  }

  /**
   * Keys taken once, at class load, from XpsDataDescription.PROPERTIES and returned unchanged by
   * getFilterKeys.
   */
  private final static String[] FILTER_KEYS = StaticProperty.getKeysArray(
      XpsDataDescription.PROPERTIES);

  private static final Logger LOGGER = Logger.getLogger(XpsDataBase.class);

  /**
   * Keys of the map built by extractInfoFromRequest: IOFORMAT holds an IOFormat array, VERSION and
   * IDENT a String or null, and TABLE_VIEW a TableViewKeys value that is never null.
   */
  private static final String IOFORMAT = "IOFORMAT";

  private static final String VERSION = "VERSION";

  private static final String IDENT = "IDENT";

  private static final String TABLE_VIEW = "TABLE_VIEW";

  /**
   * Host from the xps*server line; it also becomes databaseServerHost_ when the file has no
   * ora*server line.
   */
  private String xpsServerHost_;

  /**
   * Host of the manager database, from ora*server or the xps*server fallback; it is also stamped
   * into every URI and description this class builds.
   */
  private String databaseServerHost_;

  /**
   * Manager database name or SID from xps*base; a name ending in _RAC or _SRV also sets
   * databaseService_.
   */
  private String xpsDatabaseName_;

  /**
   * Database kind read by isPg, checkTable and checkTableColumn. It keeps "postgresql" unless the
   * file gives db*type, or lacks db*type and uses listener port 1521, which selects "oracle".
   */
  private String xpsDBType_ = "postgresql";

  /**
   * Port from ora*listener, defaulting to the PostgreSQL port; it also feeds the inference of
   * xpsDBType_.
   */
  private String databasePort_ = "5432";

  /**
   * Manager credentials; the config file may replace both, and its password value is decrypted
   * before being stored here.
   */
  private String xpsManagerUser_ = "XPSMANAGER";

  private String xpsManagerPassword_ = "XPSMANAGER";

  /**
   * Project account from the projects row. Its first letter "p" triggers the remote lookup, a
   * leading "X_" sets fullDatabase_, and it is the login for PostgreSQL project connections and
   * the owner passed to createDbTable.
   */
  private String xpsAccount;

  /**
   * Equals xpsAccount unless the projects table has an xpspassword column, in which case that
   * column's value is used.
   */
  private String xpsAccountPassword;

  private String databaseService_;

  private boolean databaseServiceDefined_ = false;

  /**
   * Project name taken from the DBConfig location in init; null only for a moment inside
   * updateDataBaseFromDBConfig.
   */
  private String projectName_;

  /**
   * True only when the project account starts with X_ in any case. Every query method then uses
   * the XpsFullRequestDataBase builders; init resets it to false.
   */
  private boolean fullDatabase_ = false;

  /**
   * Project connection with autocommit off, so any write made through it stays pending until a
   * commit, for example the one in setLastUpdate. resetConnection replaces it.
   */
  private Connection connectionBase_;

  /**
   * Project URL built by connectProjectXPS and reused by resetConnection on every reconnect; for
   * Oracle it carries the credentials.
   */
  private String jdbcURL_;

  /**
   * The L flags describe the first manager database and the R flags the remote one used for "p"
   * accounts. Each probe sets its flag to false and to true only when the table or column is
   * found; the flags decide which optional columns the project query selects.
   */
  private boolean withXpsSiteL_ = false;

  private boolean withXpsSiteR_ = false;

  private boolean withLsnPortL_ = false;

  private boolean withLsnPortR_ = false;

  private boolean withOraHostL_ = false;

  private boolean withOraHostR_ = false;

  private boolean withXpsPasswordL_ = false;

  private boolean withXpsPasswordR_ = false;

  /**
   * Set only after a fully successful connectXpsDataBase and cleared on a project change;
   * checkConnection reads it under its own lock.
   */
  private boolean connected_ = false;

  /**
   * Holds unfiltered description lists keyed by strings such as "List [..]/V/I" or "FilterList
   * [..]/V/I".
   */
  private DataBaseCache cache_ = new DataBaseCache();

  /**
   * Milliseconds a cached listing stays valid: 1000 at start, then 1000 plus the duration of the
   * last uncached listing. A listing that took 2500 ms makes entries valid for 3500 ms.
   */
  private AtomicLong acceptableCacheAge_ = new AtomicLong(1000);

  /**
   * Process-wide reference set after each successful resetConnection and on a project change, so
   * with several instances it points to whichever did either last.
   */
  private static XpsDataBase lastDb = null;

  public static void setLastDb(XpsDataBase db) {
    lastDb = db;
  }

  public static XpsDataBase getLastDb() {
    return lastDb;
  }

  @Override
  public URI createURI(URIConfig config) {
    // Connecting first fills projectName_ and databaseServerHost_, which are written into the
    // given config before encoding. The config must be an XpsURIConfig and is changed in place.
    checkConnection();
    XpsURIConfig uriConfig = (XpsURIConfig)config;
    uriConfig.setProject(projectName_);
    uriConfig.setHost(databaseServerHost_);
    XpsURIEncoder encoder = XpsURIEncoder.instance();
    return encoder.encode(uriConfig);
  }

  /**
   * Runs the whole connection sequence: config file, driver registration, manager login, then the
   * project lookup in connectProjectXPS. Every failure returns a status carrying a short message.
   */
  private Status connectXpsDataBase() {
    Connection con = null;

    Status status = new Status();
    // Must come first: it sets the host, port, database name, credentials and xpsDBType_, which
    // isPg and every URL below depend on.
    searchHostnameBaseName(status);
    if (status.hasFailed())
      return status;

    try {
      // Registers a new driver instance each time a connection is attempted; the driver is picked
      // by the database kind read from the file.
      if (isPg()) {
        DriverManager.registerDriver(new Driver());
      }
      else {
        DriverManager.registerDriver(new OracleDriver());
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot find Database driver", e);
      status.setShortMsg("Cannot find Database driver");
      return status;
    }

    // Three URL forms. Oracle uses host:port:sid with user/password inside, for example
    // jdbc:oracle:thin:U/P@db1:1521:XPS; it uses @service when the base name ends in _RAC or _SRV.
    // PostgreSQL replaces both and passes the credentials as separate arguments.
    String jdbcURL = "jdbc:oracle:thin:" + xpsManagerUser_ + "/" + xpsManagerPassword_
        + "@" + databaseServerHost_ + ":" + databasePort_ + ":" + xpsDatabaseName_;
    if (databaseServiceDefined_) {
      jdbcURL = "jdbc:oracle:thin:" + xpsManagerUser_ + "/" + xpsManagerPassword_
          + "@" + databaseService_;
    }

    if (isPg()) {
      jdbcURL = "jdbc:postgresql://" + databaseServerHost_ + ":" + databasePort_ + "/" + xpsDatabaseName_;
    }


    try {
      // Logs only the part after '@', which leaves out the user/password of Oracle URLs.
      // PostgreSQL URLs have no '@', so indexOf gives -1 and the whole URL is logged.
      LOGGER.info("Connecting to: " + jdbcURL.substring(jdbcURL.indexOf("@") + 1) + " as "
          + xpsManagerUser_);
      if (isPg()) {
        con = DriverManager.getConnection(jdbcURL, xpsManagerUser_, xpsManagerPassword_);
      }
      else {
        con = DriverManager.getConnection(jdbcURL);
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot connect to the XPS database on host '" + databaseServerHost_
          + "'", e);
      String message = "Cannot connect to the XPS database on host '" + databaseServerHost_
          + "'";
      status.setShortMsg(message);
      return status;
    }

    // The manager connection is handed over, and connectProjectXPS closes it once the project
    // connection is open.
    return connectProjectXPS(con);
  }

  /**
   * Standalone helper that needs no instance state. Any type other than "POSTGRESQL" in any case
   * means Oracle, and there is no service form. Only Oracle connections get autocommit off, and
   * every failure yields null instead of an exception.
   */
  public static Connection connectXpsDataBase(String host, String port, String dbName,
      String user, String pwd, String type) {
    Connection con = null;
    boolean isPg = false;
    if (type.equalsIgnoreCase("POSTGRESQL")) {
      isPg = true;
    }
    try {
      if (isPg) {
        DriverManager.registerDriver(new Driver());
      }
      else {
        DriverManager.registerDriver(new OracleDriver());
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot find Database driver", e);
      return null;
    }

    String jdbcURL = "jdbc:oracle:thin:" + user + "/" + pwd + "@" + host + ":" + port
        + ":" + dbName;
    if (isPg) {
      jdbcURL = "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
    }
    try {
      // Same logging rule as the instance method: Oracle URLs are cut after '@', PostgreSQL ones
      // are logged whole.
      LOGGER.info("Connecting to: " + jdbcURL.substring(jdbcURL.indexOf("@") + 1) + " as " + user);
      if (isPg) {
        con = DriverManager.getConnection(jdbcURL, user, pwd);
      }
      else {
        con = DriverManager.getConnection(jdbcURL);
        con.setAutoCommit(false);
      }
      return con;
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Finds the project's site row through the manager connection, follows a remote site when the
   * account starts with "p", and sets fullDatabase_ and jdbcURL_. It then opens connectionBase_
   * and closes the manager connection. Schema probes run before each projects query, because the
   * selected columns depend on them.
   */
  private Status connectProjectXPS(Connection con) {
    ResultSet res = null;
    // Cleared first, so a failed run does not leave the previous project's URL for resetConnection
    // to reuse.
    jdbcURL_ = null;
    PreparedStatement preStat = null;
    Status status = new Status();

    // true makes the probes fill the L flags for this first manager database.
    boolean local = true;
    checkXpsSchema(con, local, status);
    if (status.hasFailed())
      return status;

    // With all three optional columns on PostgreSQL the query reads "select xpsaccount,
    // xpspassword, host, orahost, xpsbase , coalesce(lsnport, 5432) lsnport from projects a,
    // xpssite b where ...". The spacing of each fragment keeps the commas valid when columns are
    // left out.
    StringBuilder selectSQL = new StringBuilder(
        "select xpsaccount, ");

    if (withXpsPasswordL_)
      selectSQL.append("xpspassword, ");

    selectSQL.append("host, ");

    if (withOraHostL_)
      selectSQL.append("orahost, ");

    selectSQL.append("xpsbase ");

    // A NULL lsnport falls back to the default port of the database kind: 5432 with coalesce, or
    // 1521 with Oracle's nvl.
    if (withLsnPortL_) {
      if (isPg()) {
        selectSQL.append(", coalesce(lsnport, 5432) lsnport ");
      }
      else {
        selectSQL.append(", nvl(lsnport, 1521) lsnport ");
      }
    }

    // Joins each project with its site on namesit; the project name is bound as the single
    // parameter.
    selectSQL
        .append("from projects a, xpssite b where a.namesit=b.namesit and project = ?");

    LOGGER.debug("Project = " + projectName_);

    try {
      preStat = con.prepareStatement(selectSQL.toString());
      preStat.setString(1, projectName_);
    }
    catch (SQLException e) {
      LOGGER.debug(selectSQL);
      LOGGER.error("Cannot fetch project " + projectName_
          + " from PROJECTS table (Prepare statement failed)", e);
      return Status.fromError(Translator.translate("CANNOT_FETCH_PROJECT") + " "
          + projectName_ + " " + Translator.translate("FROM_PROJECTS_TABLE"));
    }

    try {
      res = preStat.executeQuery();
    }
    catch (SQLException e) {
      LOGGER.debug(selectSQL);
      LOGGER.error("Cannot fetch project " + projectName_
          + " from PROJECTS table (Execute query failed)", e);
      return Status.fromError(Translator.translate("CANNOT_FETCH_PROJECT") + " "
          + projectName_ + " " + Translator.translate("FROM_PROJECTS_TABLE"));
    }

    String connectionHost;
    String baseName;
    String port;

    try {
      // No row means the project name is unknown here, and the message is formatted with that
      // name.
      if (!res.next()) {
        return Status.fromError(String.format(Translator.translate("PROJECT_NOT_EXIST"),
            projectName_));
      }

      else {
        xpsAccount = res.getString("xpsaccount");
        // Defaults the password to the account name, then replaces it only when the xpspassword
        // column exists.
        xpsAccountPassword = xpsAccount;
        if (withXpsPasswordL_)
          xpsAccountPassword = res.getString("xpspassword");
        connectionHost = res.getString("host");
        // A non-empty orahost wins over host as the address of the project database.
        if (withOraHostL_) {
          String oraHost = res.getString("orahost");
          if ((oraHost != null) && (oraHost.length() > 0)) {
            connectionHost = oraHost;
          }
        }

        baseName = res.getString("xpsbase");
        // Without an lsnport column the port is 1521 even on PostgreSQL.
        port = "1521";
        if (withLsnPortL_)
          port = res.getString("lsnport");
      }
    }
    catch (SQLException e) {
      LOGGER.debug(selectSQL);
      LOGGER.error("Cannot get project " + projectName_ + " parameters", e);
      return Status.fromError(String.format(Translator.translate("PROJECT_NOT_EXIST"),
          projectName_));
    }

    // Takes the first character, or the whole name when it has one character; "p" or "P" sends the
    // lookup to another manager database.
    String test = xpsAccount;
    if (xpsAccount.length() > 1) {
      test = xpsAccount.substring(0, 1);
    }
    if (test.equalsIgnoreCase("p")) { // Remote connection
      // Remote branch: it closes the first lookup's result and statement and connects as manager
      // to connectionHost:port/baseName. It then probes that schema into the R flags and reads the
      // project row again. The host and base name from the first row are kept for the project URL.
      try {
        try {
          res.close();
        }
        catch (SQLException e) {
          LOGGER.error("Cannot close the resultset to get the project parameters", e);
          return Status.fromError(Translator
              .translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE_PROJECT_PARAMETERS"));
        }

        try {
          preStat.close();
        }
        catch (SQLException e) {
          LOGGER.error("Cannot close the connection to get the project parameters", e);
          return Status.fromError(Translator
              .translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE_PROJECT_PARAMETERS"));
        }

        LOGGER.debug("Remote connection");

        String remoteService = null;
        boolean remoteServiceDefined = false;
        // The suffix test needs at least five characters, so a name that is just "_RAC" is not a
        // service. For "PROD_RAC" the last four characters are "_RAC", which gives the URL
        // "...@PROD_RAC".
        int len = baseName.length();
        if (len > 4) {
          String service = baseName.substring(len - 4);
          if ((service.compareToIgnoreCase("_RAC") == 0)
              || (service.compareToIgnoreCase("_SRV") == 0)) {
            remoteService = baseName;
            remoteServiceDefined = true;
          }
        }
        // The local manager connection is closed before the remote one is opened, so con always
        // holds a single open connection.
        if (!isPg()) {
          jdbcURL_ = "jdbc:oracle:thin:" + xpsManagerUser_ + "/" + xpsManagerPassword_
              + "@" + connectionHost + ":" + port + ":" + baseName;
          if (remoteServiceDefined) {
            jdbcURL_ = "jdbc:oracle:thin:" + xpsManagerUser_ + "/" + xpsManagerPassword_
                + "@" + remoteService;
          }
          con.close();
          // Unlike the earlier log line, this substring keeps the '@'.
          LOGGER.info("Connecting to: " + jdbcURL_.substring(jdbcURL_.indexOf("@"))
              + " as " + xpsManagerUser_);
          con = DriverManager.getConnection(jdbcURL_);
        }
        else {
          jdbcURL_ = "jdbc:postgresql://" + connectionHost + ":" + port
              + "/" + baseName;
          con.close();
          LOGGER.info("Connecting to: " + jdbcURL_ + " as " + xpsManagerUser_);
          con = DriverManager.getConnection(jdbcURL_, xpsManagerUser_, xpsManagerPassword_);
        }
      }
      catch (SQLException e) {
        LOGGER.error("Cannot connect to database", e);
        return Status
            .fromError(Translator.translate("CANNOT_CONNECT_TO_DATABASE_HOSTNAME")
                + " " + connectionHost + ", " + Translator.translate("BASENAME") + " = "
                + baseName + ", " + Translator.translate("PORT") + " = " + port);
      }

      // false makes the probes set the R flags, leaving the L flags as they were.
      local = false;
      checkXpsSchema(con, local, status);
      if (status.hasFailed()) {
        status.setSuccess(false);
        return status;
      }

      try {
        selectSQL = new StringBuilder(
            "select xpsaccount, ");

        if (withXpsPasswordR_)
          selectSQL.append("xpspassword, ");

        selectSQL.append("host, ");

        if (withOraHostR_)
          selectSQL.append("orahost, ");

        selectSQL.append("xpsbase ");

        if (withLsnPortR_) {
          if (isPg()) {
            selectSQL.append(", coalesce(lsnport, 5432) lsnport ");
          }
          else {
            selectSQL.append(", nvl(lsnport, 1521) lsnport ");
          }
        }

        selectSQL
            .append("from projects a, xpssite b where a.namesit=b.namesit and project = ?");
        preStat = con.prepareStatement(selectSQL.toString());
        preStat.setString(1, projectName_);

        res = preStat.executeQuery();
        res.next();

        // Only the account, password and port come from the remote row; connectionHost and
        // baseName keep the first lookup's values. The port falls back to 1521 unless the remote
        // site has lsnport.
        xpsAccount = res.getString("xpsaccount");
        xpsAccountPassword = xpsAccount;
        if (withXpsPasswordR_)
          xpsAccountPassword = res.getString("xpspassword");

        port = "1521";
        if (withLsnPortR_)
          port = res.getString("lsnport");
      }
      catch (SQLException e) {
        LOGGER.error("Cannot get parameters of remote project", e);
        return Status.fromError(Translator
            .translate("CANNOT_GET_PARAMETERS_OF_REMOTE_PROJECT"));
      }
    }

    // Looks at the first two characters, or the whole name when it has two or fewer. For example
    // "x_proj" gives "x_" and sets fullDatabase_, while "X" stays false. Nothing here resets the
    // flag to false.
    test = xpsAccount;
    if (xpsAccount.length() > 2) {
      test = xpsAccount.substring(0, 2);
    }
    if (test.equalsIgnoreCase("X_")) {
      fullDatabase_ = true;
    }

    // Builds the project URL. Oracle uses the project account credentials and the xpsbase of the
    // row still open in res, in service form for _RAC/_SRV. On PostgreSQL the manager connection
    // is closed and reopened as the project account on baseName.
    try {
      LOGGER.debug("Local connection");

      String remoteService = null;
      boolean remoteServiceDefined = false;
      int len = res.getString("xpsbase").length();
      if (len > 4) {
        String service = res.getString("xpsbase").substring(len - 4);
        if ((service.compareToIgnoreCase("_RAC") == 0)
            || (service.compareToIgnoreCase("_SRV") == 0)) {
          remoteService = res.getString("xpsbase");
          remoteServiceDefined = true;
        }
      }
      if (!isPg()) {
        jdbcURL_ = "jdbc:oracle:thin:" + xpsAccount + "/" + xpsAccountPassword + "@"
            + connectionHost + ":" + port + ":" + res.getString("xpsbase");
        if (remoteServiceDefined) {
          jdbcURL_ = "jdbc:oracle:thin:" + xpsAccount + "/" + xpsAccountPassword + "@"
              + remoteService;
        }
      }
      else {
        jdbcURL_ = "jdbc:postgresql://" + connectionHost + ":" + port + "/" + baseName;
        con.close();
        LOGGER.info("Connecting to: " + jdbcURL_ + " as " + xpsAccount);
        con = DriverManager.getConnection(jdbcURL_, xpsAccount, xpsAccountPassword);
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot connect to project", e);
      return Status.fromError(Translator.translate("CANNOT_CONNECT_TO_PROJECT"));
    }

    // Opens connectionBase_ from jdbcURL_. The manager connection in con is closed only
    // afterwards, and even when this fails it is left unclosed.
    boolean ok = resetConnection(status);
    if (!ok) {
      status.setSuccess(false);
      return status;
    }

    // res could not be closed earlier, because the URL step above still reads xpsbase from it.
    try {
      res.close();
      preStat.close();
      con.close();
      con = null;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot close the xpsmanager connection", e);
      return Status
          .fromError(Translator.translate("CANNOT_CLOSE_THE_XPSMANAGER_CONNECTION"));
    }

    status.setSuccess(true);
    return status;
  }

  /**
   * Closes any open connectionBase_ and opens a new one from jdbcURL_ with autocommit off. It
   * records this instance as lastDb, or returns false with a short message in status. The listing
   * retry loops also call it to reconnect.
   */
  private boolean resetConnection(Status status) {
    if (connectionBase_ != null) {
      try {
        if (!connectionBase_.isClosed())
          connectionBase_.close();
      }
      catch (SQLException e) {
        LOGGER.error("Failed to close previous connection", e);
        return false;
      }
    }
    try {
      if (!isPg()) {
        // Extract the user name from "jdbc:oracle:thin:user/password@..."
        String userXPS = jdbcURL_.substring(jdbcURL_.indexOf(":") + 1);
        userXPS = userXPS.substring(userXPS.indexOf(":") + 1);
        userXPS = userXPS.substring(userXPS.indexOf(":") + 1, userXPS.indexOf("/"));
        LOGGER.debug(userXPS);
        LOGGER.debug("Connecting to: " + jdbcURL_.substring(jdbcURL_.indexOf("@"))
            + " as " + userXPS);
        // Oracle credentials travel inside the URL; PostgreSQL uses the project account fields.
        connectionBase_ = DriverManager.getConnection(jdbcURL_);
      }
      else {
        connectionBase_ = DriverManager.getConnection(jdbcURL_, xpsAccount, xpsAccountPassword);
      }
      setLastDb(this);
    }
    catch (SQLException e) {
      LOGGER.error("Cannot connect to project", e);
      status.setShortMsg(Translator.translate("CANNOT_CONNECT_TO_PROJECT"));
      return false;
    }
    try {
      // With autocommit off, the delete and write methods below rely on explicit commits, either
      // directly or through setLastUpdate.
      connectionBase_.setAutoCommit(false);
    }
    catch (SQLException e) {
      LOGGER.error("Cannot modify options of connection (autocommit)", e);
      status.setShortMsg(Translator.translate("CANNOT_MODIFY_OPTIONS_OF_CONNECTION"));
      return false;
    }
    return true;
  }

  /**
   * Reads the XPSROOT JVM system property, which is not an environment variable, and parses "key:
   * value" lines. Blank lines and lines starting with '#' are skipped, keys match in any case and
   * unknown keys are ignored. Missing property, missing file, a line without ':' or a read error
   * set a failure with a category.
   */
  private void searchHostnameBaseName(Status status) {
    BufferedReader bufferReader = null;
    int point = 0;
    String xpsroot = System.getProperty("XPSROOT");
    LOGGER.info("XPSROOT " + xpsroot);
    if (xpsroot == null) {
      status.setFailure(Translator.translate("XPSROOT_SYSTEM_PROPERTY_IS_NOT_SET"),
          Status.CONFIGURATION_ERROR);
      return;
    }
    String filePath = xpsroot + "/data/config.xps";
    try {
      bufferReader = new BufferedReader(new FileReader(filePath));
    }
    catch (FileNotFoundException e) {
      status.setFailure(Translator.translate("CANNOT_FIND_FILE") + " : " + filePath,
          Status.RESOURCE_NOT_FOUND);
      status.setSourceException(e);
      return;
    }
    boolean dbTypeNotFound = true;
    int lineNo = 0;
    try {
      String tmp;
      boolean databaseServerDefined = false;
      while ((tmp = bufferReader.readLine()) != null) {
        lineNo++;
        if ((tmp.trim().length() == 0) || tmp.startsWith("#"))
          continue;
        // Only the first ':' separates key from value, so "ora*server: db1:x" gives key
        // "ora*server" and value "db1:x".
        point = tmp.indexOf(':');
        if (point < 0) {
          status
              .setFailure(Translator.translate("ERROR_IN_FILE") + " " + filePath + " @ "
                  + Translator.translate("LINE") + " " + lineNo + ", "
                  + Translator.translate("MISSING") + " ':' "
                  + Translator.translate("SEPARATOR"), Status.CONFIGURATION_ERROR);
          return;
        }
        String key = tmp.substring(0, point).trim();
        if (key.equalsIgnoreCase("xps*server")) {
          xpsServerHost_ = tmp.substring(point + 1).trim();
        }
        else if (key.equalsIgnoreCase("xps*base")) {
          // Example: "xps*base: XPS_SRV" gives a name of 7 characters whose last four are "_SRV",
          // so the service form is used.
          xpsDatabaseName_ = tmp.substring(point + 1).trim();
          int len = xpsDatabaseName_.length();
          if (len > 4) {
            String service = xpsDatabaseName_.substring(len - 4);
            if ((service.compareToIgnoreCase("_RAC") == 0)
                || (service.compareToIgnoreCase("_SRV") == 0)) {
              databaseService_ = xpsDatabaseName_;
              databaseServiceDefined_ = true;
            }
          }
        }
        else if (key.equalsIgnoreCase("ora*listener")) {
          databasePort_ = tmp.substring(point + 1).trim();
        }
        else if (key.equalsIgnoreCase("ora*server")) {
          databaseServerHost_ = tmp.substring(point + 1).trim();
          databaseServerDefined = true;
        }
        else if (key.equalsIgnoreCase("xps*manager")) {
          xpsManagerUser_ = tmp.substring(point + 1).trim();
        }
        else if (key.equalsIgnoreCase("xps*password")) {
          // The file stores this value encrypted, and it is decrypted here before it becomes the
          // manager password.
          xpsManagerPassword_ = Encryption.decrypterTxt64("XPSPASSWD",
              tmp.substring(point + 1).trim());
        } else if (key.equalsIgnoreCase("db*type")) {
          xpsDBType_ = tmp.substring(point + 1).trim();
          dbTypeNotFound = false;
        }

      }
      // Without ora*server, the manager database is assumed to run on the xps*server host.
      if (!databaseServerDefined) {
        databaseServerHost_ = xpsServerHost_;
      }

      LOGGER.info("Xps host = " + xpsServerHost_ + " - Database host = "
          + databaseServerHost_ + " - Database SID = " + xpsDatabaseName_
          + " - Database port = " + databasePort_);
      // Inference happens only without a db*type line. "ora*listener: 1521" gives "oracle", while
      // 1522 or no listener line keeps "postgresql". The comparison is on the exact text "1521".
      if (dbTypeNotFound) {
        if (databasePort_.equals("1521")) {
          xpsDBType_ = "oracle";
        }
      }

    }
    catch (Exception e) {
      status.setFailure(Translator.translate("ERROR_READING_FILE") + ": " + filePath
          + " @ " + Translator.translate("LINE") + " " + lineNo, Status.IO_ERROR);
      status.setSourceException(e);
      return;
    }
    finally {
      // The finally block also runs on the early return for a line without ':', so the reader is
      // closed on every path after it was opened.
      try {
        bufferReader.close();
      }
      catch (IOException e) {
        LOGGER.error("Failed to close BufferedReader", e);
      }
    }
    status.setSuccess(true);
  }

  @Override
  public URIEncoderI getEncoder() {
    return XpsURIEncoder.instance();
  }

  @Override
  public URIConfig createURIConfig() {
    // Connects first, so the project and host written into the new config are known.
    checkConnection();
    XpsURIConfig uriConfig = new XpsURIConfig();
    uriConfig.setProject(projectName_);
    uriConfig.setHost(databaseServerHost_);
    return uriConfig;
  }

  @Override
  public List<URI> getContents(DBRequest request, Status status) {

    List<DataDescription> dataList = getCompleteContents(request, status);

    ListIterator<DataDescription> it = null;
    it = dataList.listIterator();

    List<URI> listUriVI;

    listUriVI = new ArrayList<URI>();

    while (it.hasNext()) {
      DataDescription dd = it.next();
      listUriVI.add(dd.getURI());
    }

    status.setSuccess(true);
    return listUriVI;
  }

  @Override
  public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
    List<DataDescription> outputList = new ArrayList<DataDescription>();

    if (status.isInitializing())
      return outputList;

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed()) {
      status.setFailure(connectionStatus.getShortMsg(), Status.IO_ERROR);
      return outputList;
    }

    // The filtering context is read once and then removed from the request's properties.
    FilteringContext context = (FilteringContext)request
        .getProperty("FILTERING_CONTEXT_KEY");
    request.removeProperty("FILTERING_CONTEXT_KEY");
    Map<String, ElementModelI> versionMap;
    Map<String, ElementModelI> identMap;

    // An explicit selection wins, otherwise every selectable entry is used, and without a context
    // both maps are empty. A map with exactly one key narrows the query, and both maps go to the
    // fill methods.
    if (context != null) {
      versionMap = context.getSelection("Version").getContentMap();
      if (versionMap.size() == 0)
        versionMap = context.getSelectable("Version");

      identMap = context.getSelection("Ident").getContentMap();
      if (identMap.size() == 0)
        identMap = context.getSelectable("Ident");

    }
    else {
      versionMap = new HashMap<String, ElementModelI>();
      identMap = new HashMap<String, ElementModelI>();
    }

    Map<String, Object> m = extractInfoFromRequest(request, versionMap, identMap);

    if (status.isInterrupted()) {
      status.setSuccess(false);
      return Collections.emptyList();
    }

    // No data type asked (a project with no data yet): nothing to list.
    if (m.get(IOFORMAT) == null || ((IOFormat[])m.get(IOFORMAT)).length == 0) {
      status.setSuccess(true);
      return outputList;
    }

    Object requestVersionSpec = m.get(VERSION);
    Object requestIdentSpec = m.get(IDENT);
    if (requestVersionSpec == null) requestVersionSpec = "*";
    if (requestIdentSpec == null) requestIdentSpec = "*";

    String requestID = "List " + Arrays.toString((IOFormat[])m.get(IOFORMAT)) + "/" +
        requestVersionSpec + "/" + requestIdentSpec;
    // A hit returns a filtered copy, so the list held in the cache is never handed to
    // filterConfigs itself.
    List<DataDescription> cached = cache_.getContent(requestID, acceptableCacheAge_.get());
    if (cached != null) {
      status.setProgress(Translator.translate("RETURNING_CACHED_CONTENT"),
          99);
      status.setSuccess(true);
      return request.filterConfigs(new ArrayList<DataDescription>(cached));
    }

    status.setProgress(.05f);
    status.setShortMsg(Translator.translate("PREPARING_REQUEST_FOR_XPS_DATABASE"));
    long startTime = System.currentTimeMillis();

    XPSStatement pStat = null;
    // Never null, since extractInfoFromRequest falls back to All.
    XpsDataDescription.TableViewKeys key = (XpsDataDescription.TableViewKeys)m.get(TABLE_VIEW);

    if (key.equals(XpsDataDescription.TableViewKeys.All)
        || key.equals(XpsDataDescription.TableViewKeys.Table)) {

      // At most two attempts: a null statement is treated as a lost connection, and a reconnect is
      // tried. If both attempts give null the loop ends with pStat null, and the check below
      // returns the empty list. A failed reconnect returns at once.
      short retriesLeft = 2;
      while (retriesLeft > 0) {
        if (!fullDatabase_) {
          pStat = XpsRequestDataBase.getXpsCompleteDataForTypes(connectionBase_,
              (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), (String)m.get(IDENT),
              status);
        }
        else {
          pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataForTypes(
              connectionBase_, (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION),
              (String)m.get(IDENT), status);
          LOGGER.debug("Full DB project");
        }
        if (pStat == null) {
          retriesLeft--;
          LOGGER.warn("Trying to reconnect to DB server");
          Status resetStatus = new Status();
          boolean resetOK = resetConnection(resetStatus);
          if (!resetOK)
            return outputList;
        }
        else {
          retriesLeft = 0;
        }
      }
    }
    // A View-only request never runs the table query, so a null pStat is acceptable only in that
    // case.
    boolean withTables = !key.equals(XpsDataDescription.TableViewKeys.View);
    if (withTables && pStat == null) {
      LOGGER.error("Connection was lost, and reconnection failed.");
      return outputList;
    }

    status.setProgress(.75f);
    status.setShortMsg(Translator
        .translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_TABLES"));
    // The table rows start the list, and the view rows are appended to the same list further down.
    List<DataDescription> listVI = !withTables ? new ArrayList<DataDescription>()
        : XpsFillDataAfterRequest.fillCompleteDataFromDatabaseToList(pStat,
            databaseServerHost_, projectName_, versionMap, identMap);

    status.setProgress(.80f);
    status.setShortMsg(Translator.translate("PREPARING_REQUEST_FOR_VIEWS"));

    if (pStat != null) {
      try {
        pStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the connection to get the table contents", e);
      }
    }

    if (key.equals(XpsDataDescription.TableViewKeys.All)
        || key.equals(XpsDataDescription.TableViewKeys.View)) {
      if (!fullDatabase_) {
        pStat = XpsRequestDataBase.getXpsCompleteDataViewForTypes(connectionBase_,
            (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), (String)m.get(IDENT),
            status);
      }
      else {
        pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataViewForTypes(
            connectionBase_, (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION),
            (String)m.get(IDENT), status);
      }
    }

    // The elapsed time covers both queries and the table parsing, and it sets how long this and
    // later cache entries stay valid.
    long endTime = System.currentTimeMillis();
    long requestTime = endTime - startTime;
    acceptableCacheAge_.set(1000 + requestTime);

    status.setProgress(.85f);
    status.setShortMsg(Translator.translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_VIEWS"));
    XpsFillDataAfterRequest.fillCompleteViewDataFromDatabaseToList(pStat, listVI,
        databaseServerHost_, projectName_, versionMap, identMap);
    status.setProgress(.90f);
    if (pStat != null) {
      try {
        pStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the connection to get the view contents", e);
      }
    }
    status.setProgress(.95f);
    // Caches the unfiltered copy, so one entry can serve requests that differ only in their filter
    // criteria.
    cache_.putContent(requestID, new ArrayList<DataDescription>(listVI));
    listVI = request.filterConfigs(listVI);
    status.setSuccess(true);

    return listVI;
  }

  /**
   * Turns the request into query arguments. "A||B" splits into ["A", "B"], and null, "TYPE_ALL" or
   * "||", which splits to an empty array, mean every type. A version or ident comes from a
   * single-entry map or an EQUAL_TO criterion, and a consumed criterion is removed from the
   * request. Other operators leave the value null, which means no restriction.
   */
  private Map<String, Object> extractInfoFromRequest(DBRequest request,
      Map<String, ElementModelI> versionMap, Map<String, ElementModelI> identMap) {

    Map<String, Object> m = new HashMap<String, Object>();

    String type = request.getBusinessType();

    String[] types;
    if (type == null || type.equals("TYPE_ALL")) {
      types = new String[] { "TYPE_ALL" };
    }
    else {
      types = type.split("\\|\\|");
      if (types.length == 0) {
        types = new String[] { "TYPE_ALL" };
      }
    }

    request.removeProperty("Data Type");

    IOFormat[] formats = XpsProtocol.instance().getSuitableFormats(types)
        .getFormats();

    m.put(IOFORMAT, formats);

    String version = null;

    if (versionMap.size() == 1) {
      version = versionMap.keySet().iterator().next();
    }
    else {
      OperatorValue<String> criterion = request.getVersionCriterion();
      if (criterion != null && criterion.getOperator() == Comparators.EQUAL_TO) {
        version = criterion.getValue();
        request.removeProperty("Version");
      }
    }
    m.put(VERSION, version);

    String ident = null;
    if (identMap.size() == 1) {
      ident = identMap.keySet().iterator().next();
    }
    else {
      OperatorValue<String> criterion = request.getIdentCriterion();
      if (criterion != null && criterion.getOperator() == Comparators.EQUAL_TO) {
        ident = criterion.getValue();
        request.removeProperty("Ident");
      }
    }
    m.put(IDENT, ident);

    // The "Table / View" property carries a TableViewKeys value and is removed once read; without
    // it both tables and views are listed.
    OperatorValue op = (OperatorValue)request.getProperty("Table / View");
    XpsDataDescription.TableViewKeys key;
    if (op == null) {
      key = XpsDataDescription.TableViewKeys.All;
    }
    else {
      key = (XpsDataDescription.TableViewKeys)op.getValue();
      request.removeProperty("Table / View");
    }

    m.put(TABLE_VIEW, key);

    return m;
  }

  @Override
  public Status init(DBConfig dbConfig) {
    XpsDBConfig config = (XpsDBConfig)dbConfig;
    projectName_ = config.getLocation();
    fullDatabase_ = false;

    return Status.fromSuccess();
  }

  /**
   * The lock keeps two threads from connecting at once. A failed attempt is not remembered, so the
   * next call retries. Once connected_ is set the connection is not re-checked here; only the
   * listing methods reconnect.
   */
  private synchronized Status checkConnection() {
    if (!connected_) {
      Status s = connectXpsDataBase();
      if (s.isOK())
        connected_ = true;
      else
        LOGGER.error("Failed connection to XPS DataBase");
      return s;
    }

    return Status.fromSuccess();
  }

  @Override
  public IOProtocol getProtocol() {
    return XpsProtocol.instance();
  }

  @Override
  public String getLocation() {
    return projectName_;
  }

  @Override
  public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
    if (!projectName_.equals(dbConfig.getLocation())) {
      projectName_ = null;
      databaseServerHost_ = null;
      xpsDatabaseName_ = null;
      if (connectionBase_ != null) {
        try {
          connectionBase_.close();
        }
        catch (SQLException e) {
          LOGGER.error(
              "Cannot close the connection before changing project.", e);
        }
      }
      connectionBase_ = null;
      connected_ = false;
      setLastDb(this);
      init(dbConfig);
    }
  }

  @Override
  public ResourceInfo getResourceInfo(URIConfig uriConfig) {

    XpsDataDescription result = new XpsDataDescription();

    XpsURIConfig xpsConfig = (XpsURIConfig)uriConfig;

    if (xpsConfig.getFormat() == null || xpsConfig.getFormat().getName().length() == 0) {
      return result;
    }

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return result;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getXpsCompleteInformationsForOneData(connectionBase_,
          uriConfig, status);
    else
      preStat = XpsFullRequestDataBase
          .getXpsFullDatabaseCompleteInformationsForOneData(connectionBase_, uriConfig,
              status);
    result = XpsFillDataAfterRequest.fillCompleteDataFromDatabase(preStat,
        databaseServerHost_, projectName_);
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the connection to get the resource info", e);
      }
    }

    // A null version is the sign that the table query found no matching row.
    if (result.getVersion() == null) {
      if (!fullDatabase_)
        preStat = XpsRequestDataBase.getXpsCompleteViewInformationsForOneData(
            connectionBase_, uriConfig, status);
      else
        preStat = XpsFullRequestDataBase
            .getXpsFullDatabaseCompleteViewInformationsForOneData(connectionBase_,
                uriConfig, status);
      result = XpsFillDataAfterRequest.fillCompleteViewDataFromDatabase(preStat,
          databaseServerHost_, projectName_);
      if (preStat != null) {
        try {
          preStat.close();
        }
        catch (SQLException e) {
          LOGGER.error("Cannot close the connection to get the resource info", e);
        }
      }
    }
    // createURI also writes the project and host into uriConfig.
    if (!result.exists()) {
      result.setURI(createURI(uriConfig));
    }

    result.setType(xpsConfig.getType());

    return result;
  }

  /**
   * Returns the structures of a type's tables in one version, keyed as the fill method keys them,
   * or null when the connection fails.
   */
  public Map<String, XpsDataStructure> getTableDataStructure(String type, String version) {

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return null;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getXpsDataStructureForDataSet(connectionBase_, type,
          version, status);
    else
      preStat = XpsFullRequestDataBase.getXpsFullDatabaseDataStructureForDataSet(
          connectionBase_, type, version, status);
    Map<String, XpsDataStructure> map = XpsFillDataAfterRequest
        .fillTableDataStructureFromDatabase(preStat);
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error(
            "Cannot close the statement to get the table datastructure", e);
      }
    }
    return map;
  }

  /**
   * Same as the table variant, but for views.
   */
  public Map<String, XpsDataStructure> getViewDataStructure(String type, String version) {

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return null;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getXpsDataStructureViewForDataSet(connectionBase_,
          type, version, status);
    else
      preStat = XpsFullRequestDataBase.getXpsFullDatabaseDataStructureViewForDataSet(
          connectionBase_, type, version, status);
    Map<String, XpsDataStructure> map = XpsFillDataAfterRequest
        .fillViewDataStructureFromDatabase(preStat);
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error(
            "Cannot close the statement to get the view datastructure", e);
      }
    }
    return map;
  }

  /**
   * Returns the project's versions grouped by the given property as built by the fill method, or
   * null without a connection.
   */
  public BufferSet getVersionSortedOutByProperty(String pType) {

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return null;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getXpsVersionSortOutByProperty(connectionBase_, pType,
          status);
    else
      preStat = XpsFullRequestDataBase.getXpsFullDatabaseVersionSortOutByProperty(
          connectionBase_, pType, status);
    BufferSet bufferSet = XpsFillDataAfterRequest.fillVersionSortOutByProperty(preStat);
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error(
            "Cannot close the statement to get all the version of the project", e);
      }
    }
    return bufferSet;
  }

  /**
   * Returns 0 without a connection and -1 when the query or reading fails or no row comes back.
   * Otherwise it returns the totalSize column of the first row.
   */
  public long getProjectSize() {

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 0;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getProjectTotalSize(connectionBase_, status);
    else
      preStat = XpsFullRequestDataBase.getXpsFullDatabaseProjectTotalSize(
          connectionBase_, status);

    long size = -1;

    if (preStat != null) {
      ResultSet res;
      try {
        // getResultSet reads the result of a statement that was already executed, so the request
        // builder must have run it.
        res = preStat.getResultSet();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot get the resultset to get the project size", e);
        return -1;
      }
      try {
        if (res.next()) {
          size = res.getLong("totalSize");
        }
      }
      catch (SQLException e) {
        LOGGER.error("Cannot get the size of the project", e);
        return -1;
      }
      try {
        res.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the resultset", e);
        return -1;
      }
    }
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER
            .error("Cannot close the statement to get all the version of the project", e);
      }
    }
    return size;
  }

  /**
   * Returns a two-slot array filled by fillMetaDataFromDatabase, whose slot 0 is read as a
   * DataStructure. When that structure has no fields, the view structure registered under the data
   * name replaces it. Without a format name or a connection both slots stay null.
   */
  Object[] getMetaDataInformation(URIConfig uriConfig) {

    XpsURIConfig xpsConfig = (XpsURIConfig)uriConfig;

    Object[] result = new Object[2];
    if (xpsConfig.getFormat() == null || xpsConfig.getFormat().getName().length() == 0) {
      return result;
    }

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return result;

    PreparedStatement preStat = null;
    Status status = new Status();
    if (!fullDatabase_)
      preStat = XpsRequestDataBase.getXpsMetaDataForDataSet(connectionBase_, xpsConfig
          .getFormat().getName(), xpsConfig.getVersion(), xpsConfig.getDataName(),
          xpsConfig.getIdent(), status);
    else
      preStat = XpsFullRequestDataBase.getXpsFullDatabaseMetaDataForDataSet(
          connectionBase_, xpsConfig.getFormat().getName(), xpsConfig.getVersion(),
          xpsConfig.getDataName(), xpsConfig.getIdent(), status);
    result = XpsFillDataAfterRequest.fillMetaDataFromDatabase(preStat);
    // Zero fields means the dataset is not described as a table, so the view structure lookup
    // replaces slot 0 when a view of that name exists.
    if (((DataStructure)result[0]).getNbFields() <= 0) {
      if (preStat != null) {
        try {
          preStat.close();
        }
        catch (SQLException e) {
          LOGGER.error("Cannot close the statement to get the metadata", e);
        }
      }
      if (!fullDatabase_)
        preStat = XpsRequestDataBase.getXpsDataStructureViewForDataSet(connectionBase_,
            xpsConfig.getFormat().getName(), xpsConfig.getVersion(), status);
      else {
        preStat = XpsFullRequestDataBase.getXpsFullDatabaseDataStructureViewForDataSet(
            connectionBase_, xpsConfig.getFormat().getName(), xpsConfig.getVersion(),
            status);
      }
      Map<String, XpsDataStructure> map = XpsFillDataAfterRequest
          .fillViewDataStructureFromDatabase(preStat);
      XpsDataStructure struct = map.get(xpsConfig.getDataName());
      if (struct != null)
        result[0] = struct.extractDataStructure();
    }

    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the statement to get the metadata", e);
      }
    }

    return result;
  }

  @Override
  public String[] getFilterKeys() {
    return FILTER_KEYS;
  }

  @Override
  public boolean withFiltering() {
    return true;
  }

  @Override
  public FilteringContent getFilteringContent(DBRequest request, Status status) {
    List<DataDescription> data = getCompleteContentsFiltering(request, status);
    Map<String, ElementModelI> elementTypeMap = new HashMap<String, ElementModelI>();
    Map<String, ElementModelI> elementVersionMap = new HashMap<String, ElementModelI>();
    Map<String, ElementModelI> elementIdentMap = new HashMap<String, ElementModelI>();
    for (DataDescription dataDesc : data) {
      String st = dataDesc.getVersion();
      if (st != null && st.trim().length() > 0) {
        DataDescriptionVersionWrapper eVModel = (DataDescriptionVersionWrapper)elementVersionMap
            .get(st);
        if (eVModel != null) {
          eVModel.addDataDescription(dataDesc);
        }
        else {
          eVModel = new XpsDataDescriptionVersionWrapper(dataDesc);
          elementVersionMap.put(st, eVModel);
        }
      }
      st = dataDesc.getIdent();
      if (st != null && st.trim().length() > 0) {
        DataDescriptionIdentWrapper eIModel = (DataDescriptionIdentWrapper)elementIdentMap
            .get(st);
        if (eIModel != null) {
          eIModel.addDataDescription(dataDesc);
        }
        else {
          eIModel = new XpsDataDescriptionIdentWrapper(dataDesc);
          elementIdentMap.put(st, eIModel);
        }
      }
      st = dataDesc.getType();
      if (st != null && st.trim().length() > 0) {
        DataDescriptionTypeWrapper eTModel = (DataDescriptionTypeWrapper)elementTypeMap
            .get(st);
        if (eTModel != null) {
          eTModel.addDataDescription(dataDesc);
        }
        else {
          eTModel = new DataDescriptionTypeWrapper(dataDesc);
          elementTypeMap.put(st, eTModel);
        }
      }
    }
    // The map list and the name list share one order: Data Type, Version, Ident.
    List<Map<String, ElementModelI>> allData = new ArrayList<Map<String, ElementModelI>>(
        3);
    allData.add(elementTypeMap);
    allData.add(elementVersionMap);
    allData.add(elementIdentMap);
    List<String> elemID = new ArrayList<String>(3);
    elemID.add("Data Type");
    elemID.add("Version");
    elemID.add("Ident");

    FilteringContent fc = new FilteringContent(allData, elemID);
    XpsDataBaseHandler.buildCommandBuilderFiltering(projectName_, fc, this);
    XpsDataBaseHandler.buildFilteringConfigs(fc);
    XpsDataBaseHandler.buildChildProvider(this, fc);
    return fc;
  }

  /**
   * Like getCompleteContents, but it also adds versions and idents that have no data, so the
   * filter lists show them. Its cache key starts with "FilterList". A cache hit returns the cached
   * list itself, without copying or request filtering.
   */
  public List<DataDescription> getCompleteContentsFiltering(DBRequest request,
      Status status) {

    List<DataDescription> outputList = new ArrayList<DataDescription>();

    if (status.isInitializing())
      return outputList;

    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed()) {
      status.setFailure(connectionStatus.getShortMsg(), Status.IO_ERROR);
      return outputList;
    }

    FilteringContext context = (FilteringContext)request
        .getProperty("FILTERING_CONTEXT_KEY");
    request.removeProperty("FILTERING_CONTEXT_KEY");
    Map<String, ElementModelI> versionMap;
    Map<String, ElementModelI> identMap;

    if (context != null) {
      versionMap = context.getSelection("Version").getContentMap();
      if (versionMap.size() == 0)
        versionMap = context.getSelectable("Version");

      identMap = context.getSelection("Ident").getContentMap();
      if (identMap.size() == 0)
        identMap = context.getSelectable("Ident");

    }
    else {
      versionMap = new HashMap<String, ElementModelI>();
      identMap = new HashMap<String, ElementModelI>();
    }

    request.getProperty("Data Type");

    Map<String, Object> m = extractInfoFromRequest(request, versionMap, identMap);

    if (status.isInterrupted()) {
      status.setSuccess(false);
      return Collections.emptyList();
    }

    // No data type asked (a project with no data yet): nothing to list.
    if (m.get(IOFORMAT) == null || ((IOFormat[])m.get(IOFORMAT)).length == 0) {
      status.setSuccess(true);
      return outputList;
    }

    Object requestVersionSpec = m.get(VERSION);
    Object requestIdentSpec = m.get(IDENT);
    if (requestVersionSpec == null) requestVersionSpec = "*";
    if (requestIdentSpec == null) requestIdentSpec = "*";

    String requestID = "FilterList " + Arrays.toString((IOFormat[])m.get(IOFORMAT)) + "/" +
        requestVersionSpec + "/" + requestIdentSpec;
    List<DataDescription> cached = cache_.getContent(requestID, acceptableCacheAge_.get());
    if (cached != null) {
      status.setProgress(Translator.translate("RETURNING_CACHED_CONTENT"),
          99);
      status.setSuccess(true);
      return cached;
    }

    status.setProgress(.05f);
    status.setShortMsg(Translator.translate("PREPARING_REQUEST_FOR_XPS_DATABASE"));
    long startTime = System.currentTimeMillis();

    XPSStatement pStat = null;
    XpsDataDescription.TableViewKeys key = (XpsDataDescription.TableViewKeys)m.get(TABLE_VIEW);

    if (key.equals(XpsDataDescription.TableViewKeys.All)
        || key.equals(XpsDataDescription.TableViewKeys.Table)) {

      short retriesLeft = 2;
      while (retriesLeft > 0) {
        if (!fullDatabase_) {
          pStat = XpsRequestDataBase.getXpsCompleteDataForTypes(connectionBase_,
              (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), (String)m.get(IDENT),
              status);
        }
        else {
          pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataForTypes(
              connectionBase_, (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION),
              (String)m.get(IDENT), status);
          LOGGER.info("Full DB project");
        }
        if (pStat == null) {
          retriesLeft--;
          LOGGER.warn("Trying to reconnect to DB server");
          Status resetStatus = new Status();
          boolean resetOK = resetConnection(resetStatus);
          if (!resetOK)
            return outputList;
        }
        else {
          retriesLeft = 0;
        }
      }
    }
    boolean withTables = !key.equals(XpsDataDescription.TableViewKeys.View);
    if (withTables && pStat == null) {
      LOGGER.error("Connection was lost, and reconnection failed.");
      return outputList;
    }

    status.setProgress(.65f);
    status.setShortMsg(Translator
        .translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_TABLES"));
    List<DataDescription> listVI = !withTables ? new ArrayList<DataDescription>()
        : XpsFillDataAfterRequest.fillCompleteDataFromDatabaseToList(pStat,
            databaseServerHost_, projectName_, versionMap, identMap);

    status.setProgress(.7f);
    status.setShortMsg(Translator.translate("PREPARING_REQUEST_FOR_VIEWS"));

    if (pStat != null) {
      try {
        pStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the connection to get the table contents", e);
      }
    }

    if (key.equals(XpsDataDescription.TableViewKeys.All)
        || key.equals(XpsDataDescription.TableViewKeys.View)) {
      if (!fullDatabase_) {
        pStat = XpsRequestDataBase.getXpsCompleteDataViewForTypes(connectionBase_,
            (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), (String)m.get(IDENT),
            status);
      }
      else {
        pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataViewForTypes(
            connectionBase_, (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION),
            (String)m.get(IDENT), status);
      }
    }

    status.setProgress(.75f);
    status.setShortMsg(Translator.translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_VIEWS"));
    XpsFillDataAfterRequest.fillCompleteViewDataFromDatabaseToList(pStat, listVI,
        databaseServerHost_, projectName_, versionMap, identMap);
    status.setProgress(.8f);
    if (pStat != null) {
      try {
        pStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the connection to get the view contents", e);
      }
    }

    status.setProgress(.85f);
    // Versions without data are restricted by format and version only; the ident does not apply to
    // them.
    PreparedStatement ppStat = null;
    if (!fullDatabase_)
      ppStat = XpsRequestDataBase.getXpsVersionsWithoutData(connectionBase_,
          (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), status);
    else
      ppStat = XpsFullRequestDataBase.getXpsFullDatabaseVersionsWithoutData(
          connectionBase_, (IOFormat[])m.get(IOFORMAT), (String)m.get(VERSION), status);

    status.setProgress(.9f);
    status.setShortMsg(Translator.translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_VERSIONS"));
    XpsFillDataAfterRequest.fillVersionFromDatabaseToList(ppStat, listVI, projectName_,
        versionMap);
    status.setProgress(.92f);
    if (ppStat != null) {
      try {
        ppStat.close();
      }
      catch (SQLException e) {
        LOGGER
            .error("Cannot close the connection to get the versions without data", e);
      }
    }

    // Idents without data are restricted only by the requested ident.
    if (!fullDatabase_)
      ppStat = XpsRequestDataBase.getXpsIdentsWithoutData(connectionBase_,
          (String)m.get(IDENT), status);
    else
      ppStat = XpsFullRequestDataBase.getXpsFullDatabaseIdentsWithoutData(connectionBase_,
          (String)m.get(IDENT), status);

    long endTime = System.currentTimeMillis();
    long requestTime = endTime - startTime;
    // Here the elapsed time also covers the version queries, so the cache age follows this longer
    // sequence.
    acceptableCacheAge_.set(1000 + requestTime);

    status.setProgress(.95f);
    status.setShortMsg(Translator.translate("ANALYZING_XPS_DATABASE_RESPONSE_FOR_IDENTS"));
    XpsFillDataAfterRequest.fillIdentFromDatabaseToList(ppStat, listVI, projectName_,
        identMap);
    status.setProgress(.97f);
    cache_.putContent(requestID, new ArrayList<DataDescription>(listVI));
    listVI = request.filterConfigs(listVI);
    status.setSuccess(true);
    return listVI;

  }

  /**
   * Returns the data names sharing one format, version and ident. A connection or query failure is
   * thrown as an IOException carrying the short message.
   */
  public String[] getDataSiblings(IOFormat format, String version, String ident)
      throws IOException {
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      throw new IOException(connectionStatus.getShortMsg());
    IOFormat[] formats = { format };
    Status s = new Status();
    PreparedStatement statement;
    if (fullDatabase_) {
      statement = XpsFullRequestDataBase.getXpsFullDatabaseDataNameForVersionIdent(
          connectionBase_, formats, version, ident, s);
    }
    else {
      statement = XpsRequestDataBase.getXpsDataNameForVersionIdent(connectionBase_,
          formats, version, ident, s);
    }
    if (s.hasFailed())
      throw new IOException(s.getShortMsg());
    List<String> names = XpsFillDataAfterRequest.fillDataNameFromDatabaseToList(statement);
    if (statement != null) {
      try {
        statement.close();
      }
      catch (SQLException e) {
        LOGGER.error(
            "Cannot close the statement to get the data siblings", e);
      }
    }
    return names.toArray(new String[0]);
  }

  @Override
  public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {

    XpsURIConfig configDestination = (XpsURIConfig)super.createLocalURIConfig(
        configSource, infoSource);

    if (configSource instanceof XpsURIConfig) {
      configDestination.setDomain(((XpsURIConfig)configSource).getDomain());
      configDestination.setAttrKind(((XpsURIConfig)configSource).getAttrKind());
      configDestination.setType(configSource.getType());
    }
    else {
      String geotype = infoSource.getType();
      configDestination.setType(geotype);
      IOFormat[] formats = XpsProtocol.instance().getSuitableFormats(geotype);
      if (formats != null && formats.length > 0) {
        configDestination.setFormat(formats[0]);
      }
      configDestination.setAttrKind("");
    }
    return configDestination;
  }

  /**
   * Runs the four probes in order, and each one runs only if the previous one left status
   * successful.
   */
  private void checkXpsSchema(Connection con, boolean local, Status status) {
    checkXpsSiteTable(con, local, status);
    if (!status.hasFailed()) {
      checkLnsPortColumn(con, local, status);
      if (!status.hasFailed()) {
        checkOraHostColumn(con, local, status);
        if (!status.hasFailed()) {
          checkXpsPasswordColumn(con, local, status);
          if (!status.hasFailed()) {
          }
        }
      }
    }
  }

  /**
   * Records in the L or R flag whether XPSSITE exists on this connection; a missing table is only
   * logged and is not a failure.
   */
  private void checkXpsSiteTable(Connection con, boolean local, Status status) {
    boolean exist = false;
    String table = "XPSSITE";

    if (local)
      withXpsSiteL_ = false;
    else
      withXpsSiteR_ = false;
    exist = checkTable(con, table, status);
    if (!status.hasFailed()) {
      if (exist) {
        if (local)
          withXpsSiteL_ = true;
        else
          withXpsSiteR_ = true;
      }
      else {
        LOGGER.info("XPS version must be at least XPS0508");
      }
    }
  }

  /**
   * Oracle counts the user's own tables in USER_TABLES with the upper-case name, and PostgreSQL
   * counts pg_tables rows with the lower-case name. The table exists only when the count is
   * exactly 1. Each failed step sets a message and returns false.
   */
  private boolean checkTable(Connection con, String table, Status status) {
    PreparedStatement preStat = null;
    ResultSet res = null;
    boolean exist = false;

    StringBuilder selectSQL = new StringBuilder(
        "select count(*) tabCount from USER_TABLES where TABLE_NAME = ?");

    // The case change follows how each database stores unquoted identifiers: upper case in Oracle,
    // lower case in PostgreSQL.
    if (xpsDBType_.equalsIgnoreCase("postgresql")) {
      selectSQL = new StringBuilder("select count(*) tabCount from pg_TABLES where " +
        "TABLENAME =?");
      table = table.toLowerCase();
    }
    try {
      preStat = con.prepareStatement(selectSQL.toString());
      preStat.setString(1, table);
    }
    catch (SQLException e) {
      LOGGER.error("Cannot test if " + table + " table exists (" +
        "Prepare statement failed)", e);
      status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + table + " " +
        Translator.translate("TABLE_EXISTS"));
      status.setSuccess(false);
      return exist;
    }

    try {
      res = preStat.executeQuery();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot test if " + table + " table exists (" +
        "Execute query failed)", e);
      status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + table + " " +
        Translator.translate("TABLE_EXISTS"));
      status.setSuccess(false);
      return exist;
    }

    try {
      res.next();
      if (res.getInt("tabCount") == 1) {
        exist = true;
      }
      else {
        LOGGER.info(table + " table doesn't exist");
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot get the resultset to get the " + table + " table", e);
      status.setShortMsg(Translator
        .translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") + " " + table + " " +
        Translator.translate("TABLE").toLowerCase());
      status.setSuccess(false);
      return exist;
    }

    try {
      res.close();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot close the resultset to get the " + table + " table", e);
      status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE") +
        " " + table + " " + Translator.translate("TABLE").toLowerCase());
      status.setSuccess(false);
      return exist;
    }

    try {
      preStat.close();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot close the connection to get the " + table + " table", e);
      status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_CONNECTION_TO_GET_THE") +
        " " + table + " " + Translator.translate("TABLE").toLowerCase());
      status.setSuccess(false);
      return exist;
    }

    status.setSuccess(true);
    return exist;
  }

  /**
   * Sets withLsnPortL_ or withLsnPortR_; without the column, the project query falls back to port
   * 1521.
   */
  private void checkLnsPortColumn(Connection con, boolean local, Status status) {
    boolean exist = false;
    String table = "XPSSITE";
    String column = "LSNPORT";

    if (local)
      withLsnPortL_ = false;
    else
      withLsnPortR_ = false;
    exist = checkTableColumn(con, table, column, status);
    if (!status.hasFailed()) {
      if (exist) {
        if (local)
          withLsnPortL_ = true;
        else
          withLsnPortR_ = true;
      }
      else {
        LOGGER.debug("Default Oracle listener port" + " is 1521");
        LOGGER.info("XPS version must be at least XPS0508");
      }
    }
  }

  /**
   * Sets the orahost flag; without the column, the site's host column is the only address read.
   */
  private void checkOraHostColumn(Connection con, boolean local, Status status) {
    boolean exist = false;
    String table = "XPSSITE";
    String column = "ORAHOST";

    if (local)
      withOraHostL_ = false;
    else
      withOraHostR_ = false;
    exist = checkTableColumn(con, table, column, status);
    if (!status.hasFailed()) {
      if (exist) {
        if (local) {
          withOraHostL_ = true;
        }
        else {
          withOraHostR_ = true;
        }
      }
      else {
        LOGGER.debug("Default Oracle host" + " is XPS server host");
        LOGGER.info("XPS version must be greater than XPS0508)");
      }
    }
  }

  /**
   * Sets the xpspassword flag on PROJECTS; without it the project password equals the account
   * name.
   */
  private void checkXpsPasswordColumn(Connection con, boolean local, Status status) {
    boolean exist = false;
    String table = "PROJECTS";
    String column = "XPSPASSWORD";

    if (local)
      withXpsPasswordL_ = false;
    else
      withXpsPasswordR_ = false;
    exist = checkTableColumn(con, table, column, status);
    if (!status.hasFailed()) {
      if (exist) {
        if (local)
          withXpsPasswordL_ = true;
        else
          withXpsPasswordR_ = true;
      }
      else {
        LOGGER.info("XPS version must be at least XPS_(N)FO-3.0");
      }
    }
  }

  /**
   * Counts the column in USER_TAB_COLUMNS, or in information_schema.columns on PostgreSQL with
   * both names lower-cased. The column exists only when the count is exactly 1.
   */
  private boolean checkTableColumn(Connection con, String table, String column,
      Status status) {
    PreparedStatement preStat = null;
    ResultSet res = null;
    boolean exist = false;

    StringBuilder selectSQL = new StringBuilder(
        "select count(*) colCount from USER_TAB_COLUMNS where TABLE_NAME = ? " +
          "and COLUMN_NAME = ?");

    if (xpsDBType_.equalsIgnoreCase("postgresql")) {
      selectSQL = new StringBuilder("select count(*) colCount from information_schema" +
        ".columns where TABLE_NAME = ? " + "and COLUMN_NAME = ?");
      table = table.toLowerCase();
      column = column.toLowerCase();
    }
    try {
      preStat = con.prepareStatement(selectSQL.toString());
      preStat.setString(1, table);
      preStat.setString(2, column);
    }
    catch (SQLException e) {
      LOGGER.error("Cannot test if " + column + " column exists (" +
          "Prepare statement failed)",
          e);
      status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + column + " " +
          Translator.translate("COLUMN_EXISTS"));
      status.setSuccess(false);
      return exist;
    }

    try {
      res = preStat.executeQuery();
    }
    catch (SQLException e) {
      LOGGER.error(
          "Cannot test if " + column + " column exists (" +
              "Execute query failed)", e);
      status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + column + " " +
          Translator.translate("COLUMN_EXISTS"));
      status.setSuccess(false);
      return exist;
    }

    try {
      res.next();
      if (res.getInt("colCount") == 1) {
        exist = true;
      }
      else {
        LOGGER.info(column + " column doesn't exist in " + table + " table");
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot get the resultset to get the " + column + " column", e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + column + " " + Translator.translate("COLUMN"));
      status.setSuccess(false);
      return exist;
    }

    try {
      res.close();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot close the resultset to get the " + column + " column",
          e);
      status.setShortMsg(Translator
          .translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE") + " " + column + " " +
          Translator.translate("COLUMN"));
      status.setSuccess(false);
      return exist;
    }

    try {
      preStat.close();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot close the connection to get the " + column + " column", e);
      status.setShortMsg(Translator
          .translate("CANNOT_CLOSE_THE_CONNECTION_TO_GET_THE") + " " + column + " " +
          Translator.translate("COLUMN"));
      status.setSuccess(false);
      return exist;
    }

    status.setSuccess(true);
    return exist;
  }

  /**
   * Returns the current project connection without connecting, so it is null before the first
   * checkConnection.
   */
  public Connection getConnection() {
    return connectionBase_;
  }


  /***************************************************************************/
  /*
   * Database API (for creating, editing and deleting contents)
   */
  /***************************************************************************/

  /**
   * Modify an ident name in the database
   * @param newName New ident name
   * @return 0 in case of success
   */
  public int updateIdent(String ident, String newName) {

    // Returns 1 when the connection fails, the update count cannot be read, or the count is not
    // exactly 1, which covers an unknown ident; otherwise it returns 0.
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    // Place request
    PreparedStatement preStat = XpsRequestDataBase.updateXpsRenameIdent(
        connectionBase_, ident, newName, status);

    // Check return
    try {
      // The count belongs to the update that updateXpsRenameIdent has already executed.
      int updateCount = preStat.getUpdateCount();
      if (updateCount != 1) {
        LOGGER.error("Cannot update the ident, updated rows: " + updateCount);
        return 1;
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot update the ident", e);
      return 1;
    }

    // Close statement
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the statement update ident of the project", e);
      }
    }

    return 0;
  }

  /**
   * Modify a version name in the database
   * @param newName New version name
   * @return 0 in case of success
   */
  public int updateVersion(String version, String newName, String type) {

    // Same contract as updateIdent, with the version rename limited to the given type.
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;

    // Place request
    Status status = new Status();
    PreparedStatement preStat = XpsRequestDataBase.updateXpsRenameVersion(
        connectionBase_, version, newName, type, status);

    // Test return
    try {
      int updateCount = preStat.getUpdateCount();
      if (updateCount != 1) {
        LOGGER.error("Cannot update the version, updated rows: " + updateCount);
        return 1;
      }
    }
    catch (SQLException e) {
      LOGGER.error("Cannot update the version", e);
      return 1;
    }

    // Close statement
    if (preStat != null) {
      try {
        preStat.close();
      }
      catch (SQLException e) {
        LOGGER.error("Cannot close the statement update version", e);
      }
    }

    return 0;
  }

  /**
   * Delete "version", of type "type", and all related tables/views/etc.
   */
  public int deleteVersion(String version, String type) {

    // Deletes a version and its contents. For each row returned it drops user tables once and
    // clears the matching rows of system tables. It then removes the directory rows, refreshes the
    // last-update marker and commits. It returns 1 when the version is not found or any step
    // throws.
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;

    Status status = new Status();

    PreparedStatement preStatTable =
        XpsRequestDataBase.getXpsVersionInfo(connectionBase_, version, type, status);

    try {

      ResultSet res = preStatTable.getResultSet();

      if (!res.next()) {
        res.close();
        preStatTable.close();
        return 1;
      }

      // Columns by position: 1 idenid, 2 tablid, 3 oraname, 4 tablename, 5 protected flag, 6
      // versid. The tablid and versid of the first row drive every directory delete below.
      int idenid = res.getInt(1);
      int tablid = res.getInt(2);
      String oraname = res.getString(3);
      String tablename = res.getString(4);
      String isProtected = res.getString(5);
      int versid = res.getInt(6);

      // A dropped table is recorded so that later rows naming it are skipped. System tables are
      // not recorded, so their rows are deleted for each row naming them.
      ArrayList<String> removedTables = new ArrayList<String>();
      while (true) {

        if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
          if (!removedTables.contains(tablename)) {
            // Drop user tables, system tables are kept
            if (isUserTable(tablename)) {
              XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
                  String.format("drop table %s", tablename), status);
            }
            removedTables.add(tablename);
          }
        }

        if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname)) {
          if (!removedTables.contains(oraname)) {
            if (!isUserTable(oraname)) {
              // Only delete corresponding rows for a system table
              XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
                  "delete from %s where ortabid in (select ortabid from tabidents where tablid = %s)",
                  oraname, tablid), status);
            }
            else {
              // Drop user table
              XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
                  String.format("drop table %s", oraname), status);
              removedTables.add(oraname);
            }
          }
        }

        if (!res.next()) {
          break;
        }
        oraname = res.getString(3);
        tablename = res.getString(4);
        isProtected = res.getString(5);
      }

      res.close();
      preStatTable.close();

      // Delete values
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from vectorinfo where ortabid in (select ortabid from tabidents where tablid = %s)",
          tablid), status);

      // Delete structural information
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from viewattrlist where vtablid in (select vtablid from viewtablist where tablid = %s)",
          tablid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from viewtablist where tablid = %s", tablid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from viewtables where versid = %s", versid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from attributes where tablid = %s", tablid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from tabidents where tablid = %s", tablid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from tables where tablid = %s", tablid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
          String.format("delete from seismic where versid = %s", versid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
          String.format("delete from versions where versid = %s", versid), status);

      // setLastUpdate already commits; this second commit makes sure the directory deletes are
      // final even when setLastUpdate fails and only prints its error.
      setLastUpdate(connectionBase_, isPg());
      connectionBase_.commit();

      return 0;
    }
    catch (Exception e) {
      LOGGER.error(
          "Cannot delete the data for version " + version + ", type " + type, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + version);
      status.setSuccess(false);
      e.printStackTrace();
      return 1;
    }
    finally {
      try {
        preStatTable.close();
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /*
   * Delete ident and set of related tables
   */
  public int deleteIdent(String ident) {

    // Deletes an ident everywhere. It first removes vectorinfo rows through tabidents, and seismic
    // rows. Then, for each row, it removes the tabidents link, drops the user table and deletes
    // that ortabid's rows from the shared table. Finally the idents row goes, and the change is
    // committed.
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    PreparedStatement preStatTable =
        XpsRequestDataBase.getXpsTabIdentInfo(connectionBase_, ident, status);

    try {

      ResultSet res = preStatTable.getResultSet();

      if (!res.next()) {
        res.close();
        preStatTable.close();
        return 1;
      }

      // Columns by position: 1 ortabid, 2 tablid, 3 oraname, 4 tablename, 5 protected flag, 6
      // idenid.
      Integer ortabid = res.getInt(1);
      Integer tablid = res.getInt(2);
      String oraname = res.getString(3);
      String tablename = res.getString(4);
      String isProtected = res.getString(5);
      int idenid = res.getInt(6);

      // vectorinfo is cleared before the loop, because its subquery needs the tabidents rows that
      // the loop deletes.
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from vectorinfo where ortabid in (select ortabid from tabidents where idenid = %s)",
          idenid), status);
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
          String.format("delete from seismic where idenid = %s", idenid), status);

      while (true) {
        // getInt returns 0 for SQL NULL, so rows without a table skip the tabidents delete.
        if ((tablid != null) && (tablid > 0))
          XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
              "delete from tabidents where idenid = %s and tablid = %s", idenid, tablid),
              status);

        if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
          if (isUserTable(tablename))
            // System tables are never dropped
            XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
                String.format("drop table %s", tablename), status);
        }

        if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname))
          XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
              String.format("delete from %s where ortabid = %s", oraname, ortabid), status);

        if (!res.next()) {
          break;
        }
        ortabid = res.getInt(1);
        tablid = res.getInt(2);
        oraname = res.getString(3);
        tablename = res.getString(4);
        isProtected = res.getString(5);
      }

      res.close();
      preStatTable.close();

      // Delete the ident itself
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
          String.format("delete from idents where idenid = %s", idenid), status);

      setLastUpdate(connectionBase_, isPg());
      connectionBase_.commit();
      return 0;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot delete the data for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      return 1;
    }
    finally {
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
    }
  }

  /*
   * Drop tablename if it is empty and is not a system table
   */
  public int dropTableIfEmpty(String tablename) {
    // Drops the table only when it exists, has zero rows and is not SEISMIC or SGD. It returns 0
    // also when the table is kept, which is only logged, and 1 when the table is missing or a
    // query fails. No commit is made here.
    String selectSQL = "select count(*) from " + tablename;
    Status status = new Status();

    try {

      if (!XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
        LOGGER.error("Cannot drop table " + tablename + ", table not found");
        return 1;
      }

      PreparedStatement ps = XpsRequestDataBase.selectXpsCustomQuery(connectionBase_,
          selectSQL, status);
      ResultSet rs = ps.getResultSet();
      rs.next();
      int count = rs.getInt(1);
      if ((count == 0) && isUserTable(tablename)) {
        XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
            "drop table " + tablename, status);
      }
      else
        LOGGER.error("Cannot drop table " + tablename + ", containing " + count
            + " rows");

      rs.close();
      ps.close();
      return 0;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot drop table " + tablename, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + tablename);
      status.setSuccess(false);
      return 1;
    }
  }

  /***************************************************************************/
  /*
   * For NDataSet I/O
   */
  /***************************************************************************/

  public int getInfoDataset(XpsURIConfig config, XpsDatasetInfo datasetInfo) {
    // Fills datasetInfo from the directory rows of one dataset: attribute names, class codes,
    // format codes and key counts. The element count comes from the key's bounds. It returns 1
    // without a connection or on an SQL error.
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    // Get information about the dataset
    PreparedStatement preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
        ident, version, name, type, domain, status);

    // Format names mapped to their four-character codes packed into an int
    HashMap<String, Integer> formatMap = new HashMap<String, Integer>();
    // Format names missing from this map give null, and INT and PAR share the same code.
    formatMap.put("INT", 1229870080);
    formatMap.put("FLT", 1179407360);
    formatMap.put("DBL", 1145195520);
    formatMap.put("CH16", 1128804662);
    formatMap.put("CH32", 1128805170);
    formatMap.put("CH64", 1128805940);
    formatMap.put("PAR", 1229870080);
    formatMap.put("IN64", 1229862452);

    try {
      ResultSet res = preStatTable.getResultSet();

      // While parsing results, store the following data:
      datasetInfo.setNbKeysAndAttributes(res.getRow()); // Nb of key and attributes

      ArrayList<String> attrList = new ArrayList<String>();
      ArrayList<String> codeList = new ArrayList<String>();
      ArrayList<Integer> formatList = new ArrayList<Integer>();

      int i = 0;

      while (res.next()) {
        // Row columns used: 1 idenid, 2 class code, 3 attribute name, 4 key flag, 5 format name, 9
        // minimum and 10 maximum.
        int idenid = res.getInt(1);
        String className = res.getString(2);
        String attrName = res.getString(3);
        String isKey = res.getString(4);
        String format = res.getString(5);
        String minValue = res.getString(9);
        String maxValue = res.getString(10);

        // Set bounds of domain
        int min = 0;
        // A bound that is missing or not an integer stays 0.
        try {
          min = Integer.parseInt(minValue);
        }
        catch (Exception exc) {/* Keep 0 when the bound is not a number */}
        int max = 0;
        try {
          max = Integer.parseInt(maxValue);
        }
        catch (Exception exc) {/* Keep 0 when the bound is not a number */}

        attrList.add(attrName);
        codeList.add(className);
        formatList.add(formatMap.get(format));

        if (isKey.equals("1")) { // Key
          datasetInfo
              .setDomainKeyCount(datasetInfo.getDomainKeyCount() + 1);
          // A key row with minimum 1 and maximum 500 gives 500 elements. With several key rows,
          // the last one read sets the count.
          datasetInfo.setNbElements(max - min + 1);
        }

        i++;
      }

      datasetInfo.setNbKeysAndAttributes(i);
      // One geometric key when at least one domain key was found, otherwise none.
      datasetInfo.setGeometricKeyCount(1);
      if (datasetInfo.getDomainKeyCount() < 1)
        datasetInfo.setGeometricKeyCount(0);
      datasetInfo.setAttributesName(attrList); // Name of attributes

      // The format and code lists are indexed by row order, so attribute j matches the j-th
      // directory row.
      for (int j = 0; j < i; j++) {
        datasetInfo.addXpsAttributeFormat(formatList.get(j), j);
        datasetInfo.addXpsCodeOfAttribute(codeList.get(j), j);
      }

      res.close();
      preStatTable.close();
    }
    catch (SQLException e) {
      LOGGER.error("Cannot get dataset info for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      return 1;
    }
    finally {
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * Finds the dataset's storage and hands the reader a result set with all its columns. A
   * dedicated table is read whole; otherwise the shared table is read, filtered by ortabid. Both
   * statements stay open for the reader. The method returns 1 when the connection fails or an SQL
   * error occurs.
   */
  public int getDataset(XpsURIConfig config, XpsDatasetReader reader) {
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    PreparedStatement preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
        ident, version, name, type, domain, status);
    try {

      ResultSet res = preStatTable.getResultSet();
      res.next();
      // Columns: 12 shared table name, 13 dedicated table name, 8 ortabid. A column name is the
      // class code joined to column 14, so "AMP" and 3 give "AMP3".
      String oraname = res.getString(12);
      String tablename = res.getString(13);
      String ortabid = res.getString(8);

      // Build the list of columns to request
      String columnName = res.getString(2) + res.getString(14);
      ArrayList<String> codes = new ArrayList<String>();
      codes.add(columnName);
      while (res.next()) {
        columnName = res.getString(2) + res.getString(14);
        codes.add(columnName);
      }
      // Joins with ", " and cuts the last two characters, so ["A1", "B2"] gives "A1, B2".
      String columnList = "";
      if (codes.size() > 0) {
        for (int i = 0; i < codes.size(); i++) {
          columnList += codes.get(i) + ", ";
        }
        columnList = columnList.substring(0, columnList.length() - 2);
      }

      // Make the query for the data rows
      PreparedStatement preStatData;
      preStatData = null;

      if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename))
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("select %s from %s", columnList, tablename), status, true);
      else if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname))
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("select %s from %s where ortabid = %s", columnList, oraname, ortabid),
            status, true);
      else
        LOGGER.error("Cannot get dataset info for ident " + ident
            + ": no tablename or oraname found");

      ResultSet resData = preStatData.getResultSet();
      reader.setDataset(resData);

      return 0;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot get dataset info for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
      return 1;
    }
  }

  /**
   * Like getDataset, but only for the requested columns. Each code must match an available column
   * in any case, or the method returns 1 without querying data. The codes are placed in the select
   * list as given, and count goes to the reader unchanged.
   */
  public int getDatasetPartial(XpsURIConfig config, String codes[], int count,
      XpsDatasetReader reader) {
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    // Get information about the dataset
    PreparedStatement preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
        ident, version, name, type, domain, status);
    try {

      ResultSet res = preStatTable.getResultSet();
      res.next();
      String oraname = res.getString(12);
      String tablename = res.getString(13);
      String ortabid = res.getString(8);

      // Columns available for this dataset
      List<String> availableColumns = new ArrayList<String>();
      availableColumns.add(res.getString(2) + res.getString(14));
      while (res.next()) {
        availableColumns.add(res.getString(2) + res.getString(14));
      }
      for (int i = 0; i < codes.length; i++) {
        if (!containsIgnoreCase(availableColumns, codes[i])) {
          LOGGER.error("Cannot get dataset info for ident " + ident
              + ": unknown column " + codes[i]);
          res.close();
          preStatTable.close();
          return 1;
        }
      }

      // Make the query for the data rows
      PreparedStatement preStatData;
      preStatData = null;
      String columnList = "";
      if (codes.length > 0) {
        for (int i = 0; i < codes.length; i++) {
          columnList += codes[i] + ", ";
        }
        columnList = columnList.substring(0, columnList.length() - 2);
      }
      if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("select %s from %s", columnList, tablename), status, true);
      }
      else if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname)) {
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("select %s from %s where ortabid = %s", columnList, oraname, ortabid),
            status, true);
      }
      else
        LOGGER.error("Cannot get dataset info for ident " + ident
            + ": no tablename or oraname found");

      ResultSet resData = preStatData.getResultSet();

      reader.setDatasetPartial(resData, codes, count);

      return 0;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot get dataset info for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
      return 1;
    }
  }

  /**
   * A null name never matches; other names match the first list entry equal to them in any case.
   */
  private static boolean containsIgnoreCase(List<String> names, String name) {
    if (name == null)
      return false;
    for (String candidate : names) {
      if (name.equalsIgnoreCase(candidate))
        return true;
    }
    return false;
  }

  /**
   * Creates the directory entries and the storage table only when no dataset row exists yet, then
   * reads the dataset info again. The steps run in dependency order: ident, version, table,
   * tabident, attributes, then the physical table, which receives the new ortabid. An existing
   * dataset is left untouched; nothing is committed here.
   */
  public int createDataset(XpsURIConfig config, XpsDatasetInfo dataset,
      SampleSetMetaData metadata) {
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    PreparedStatement preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
        ident, version, name, type, domain, status);
    try {

      ResultSet res = preStatTable.getResultSet();
      if (!res.next()) {
        XpsRequestDataBase.getOrCreateIdent(connectionBase_, config, isPg());
        XpsRequestDataBase.getOrCreateVersion(connectionBase_, config, isPg());
        XpsRequestDataBase.getOrCreateTable(connectionBase_, config, isPg());
        int ortabid = XpsRequestDataBase.getOrCreateTabident(connectionBase_, config, isPg());
        XpsRequestDataBase.getOrCreateAttributes(connectionBase_, config, dataset, isPg());
        XpsRequestDataBase.createDbTable(connectionBase_, xpsAccount, config, metadata, ortabid, isPg());
        res.close();
        preStatTable.close();
        preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_, ident,
            version, name, type, domain, status);
        res = preStatTable.getResultSet();
        res.next();
      }

      return 0;
    }
    catch (SQLException e) {
      LOGGER.error("Cannot write dataset for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
      return 1;
    }
  }

  /**
   * Compares in any case, so "PostgreSQL" also counts.
   */
  public boolean isPg() {
    return xpsDBType_.equalsIgnoreCase("postgresql");
  }

  /**
   * Replaces a dataset's rows with the writer's buffers. A dedicated table is truncated; otherwise
   * this ortabid's rows in the shared table are deleted. Rows go in by batch and are committed.
   * Each attribute's vectorinfo row then gets its minimum, maximum and byte size, and the
   * tabidents sizes and the last-update marker are refreshed.
   */
  public int writeDataset(XpsURIConfig config, XpsDatasetInfo dataset,
      SampleSetMetaData metadata, XpsDatasetWriter writer) {
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();


    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    // Get information about the dataset
    PreparedStatement preStatTable = XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
        ident, version, name, type, domain, status);
    try {
      String oraname = null;
      String tablename = null;
      String ortabid = null;
      ArrayList<String> columns = new ArrayList<String>();
      ArrayList<String> attrids = new ArrayList<String>();
      ArrayList<Integer> columnOrder = new ArrayList<Integer>();

      ResultSet res = preStatTable.getResultSet();
      int index = 0;
      while (res.next()) {
        // Table names and ortabid come from the first row; every row adds its attrid, class code
        // and column order.
        if (ortabid == null) {
          oraname = res.getString(12);
          tablename = res.getString(13);
          ortabid = res.getString(8);
        }
        System.out.println("ORTABID:=" + ortabid);

        // column names
        attrids.add(res.getString(1));
        columns.add(res.getString(2));
        int colOrder = res.getInt(14);
        columnOrder.add(colOrder);

        // The directory column order is 1-based, so it is stored at index colOrder - 1; format
        // names other than INT, FLT, DBL and IN64 are treated as 64-character text.
        String columnFormat = res.getString(5);
        if (columnFormat.equals("INT")) {
          dataset.addXpsAttributeFormat(XpsDatasetInfo.XpsFMT_INT, colOrder - 1); // Int
        }
        else if (columnFormat.equals("FLT")) {
          dataset.addXpsAttributeFormat(XpsDatasetInfo.XpsFMT_FLOAT, colOrder - 1); // Float
        }
        else if (columnFormat.equals("DBL")) {
          dataset.addXpsAttributeFormat(XpsDatasetInfo.XpsFMT_DOUBLE, colOrder - 1); // Double
        }
        else if (columnFormat.equals("IN64")) {
          dataset.addXpsAttributeFormat(XpsDatasetInfo.XpsFMT_IN64, colOrder - 1); // Int64
        }
        else {
          dataset.addXpsAttributeFormat(XpsDatasetInfo.XpsFMT_CH64, colOrder - 1); // Default
                                                                                   // to CHARS
        }
        index++;
      }



      // Make the query to store the data rows
      PreparedStatement preStatData;
      preStatData = null;

      // Columns are named by attribute position, not by the directory order: codes AMP and PHS
      // give "AMP1,PHS2".
      String codes = "";
      for (int i = 0; i < dataset.getNbAttributes(); i++) { // Columns to write
        String curCode = dataset.getXpsCodeOFAttribute(i);
        String foundCode = curCode + (i + 1);
        codes += foundCode + ",";
      }
      if (codes.endsWith(",")) {
        codes = codes.substring(0, codes.length() - 1);
      }

      // Build column list for insert into
      String params = "";
      for (int i = 0; i < dataset.getNbAttributes(); i++) {
        params += "?,";
      }
      if (params.endsWith(",")) {
        params = params.substring(0, params.length() - 1);
      }

      // Compute vector max/min values and size
      HashMap<Integer, Double> maxValues = new HashMap<Integer, Double>();
      HashMap<Integer, Double> minValues = new HashMap<Integer, Double>();
      for (int j = 0; j < dataset.getNbAttributes(); j++) {
        maxValues.put(j, -Double.MAX_VALUE);
        minValues.put(j, Double.MAX_VALUE);
      }
      if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
        // Clear the table
        XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("truncate table %s", tablename), status, true);

        // Make the query for the insert into statement
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("insert into %s (%s) values (%s)", tablename, codes, params), status, false);

        // Insert all the rows

        for (int i = 0; i < dataset.getNbElements(); i++) {
          // Retrieve the values
          for (int j = 0; j < dataset.getNbAttributes(); j++) {
            // val restarts at 0.0 for each cell, so "+=" and "=" give the same value; text columns
            // leave it 0, and that 0 still takes part in the min/max.
            Double val = 0.0;
            // This index is the attribute's position among the directory class codes; the field
            // type at that position chooses the JDBC setter.
            int dbColumnOrder = columns.indexOf(dataset.getXpsCodeOFAttribute(j));
            if (metadata.getDataStructure().getField(dbColumnOrder).getType() == int.class) {
              int valInt = writer.getBuffer(j).getInt(i);
              preStatData.setInt(j + 1, valInt);
              // Handling max and min values
              val += valInt;
            }
            else if (metadata.getDataStructure().getField(dbColumnOrder)
                .getType() == float.class) {
              float value = writer.getBuffer(j).getFloat(i);
              // NaN is stored as 0, and that 0 is also what the min/max sees.
              if (Float.isNaN(value)) value = 0f;
              preStatData.setFloat(j + 1, value);
              // Handling max and min values
              val += value;
            }
            else if (metadata.getDataStructure().getField(dbColumnOrder)
                .getType() == double.class) {
              double value = writer.getBuffer(j).getDouble(i);
              if (Double.isNaN(value)) value = 0;
              preStatData.setDouble(j + 1, value);
              // Handling max and min values
              val = value;
            }
            else if (metadata.getDataStructure().getField(dbColumnOrder)
                .getType() == long.class) {
              long value = writer.getBuffer(j).getLong(i);
              preStatData.setLong(j + 1, value);
              // Handling max and min values
              val += value;
            }
            else {
              preStatData.setString(j + 1, writer.getBuffer(j).getString(i));
            }
            // MAX/MIN
            if (val > maxValues.get(j))
              maxValues.put(j, val);
            if (val < minValues.get(j))
              minValues.put(j, val);
          }
          preStatData.addBatch();
          // The batch is sent when i is a multiple of 10000, including 0. For 25000 rows that
          // makes batches of 1, 10000 and 10000 rows, and the final executeBatch sends the last
          // 4999.
          if (i % 10000 == 0) {
            preStatData.executeBatch();
            preStatData.clearBatch();
          }
        }


      }
      else if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname)) {
        // Append ortabid for the delete and insert into statements

        codes += ",ortabid";
        params += ",?";

        // Clear the table
        XpsRequestDataBase.updateXpsCustomQuery(connectionBase_, String.format(
            "delete from %s where ortabid = %s", oraname, ortabid), status);

        // Make the query for the insert into statement
        preStatData = XpsRequestDataBase.getXpsCustomQuery(connectionBase_, String
            .format("insert into %s (%s) values (%s)", oraname, codes, params), status, false);

        // Insert all the rows
        for (int i = 0; i < dataset.getNbElements(); i++) {
          // Retrieve the values
          for (int j = 0; j < dataset.getNbAttributes(); j++) {
            Double val = 0.0;
            int dbColumnOrder = columns.indexOf(dataset.getXpsCodeOFAttribute(j));
            // In this branch the setter is chosen from the dataset's formats, which the directory
            // loop filled, and not from the metadata field types.
            if (dataset.getXpsAttributeFormat(dbColumnOrder) == XpsDatasetInfo.XpsFMT_INT) {
              int valInt = writer.getBuffer(j).getInt(i);
              preStatData.setInt(j + 1, valInt);
              // Handling max and min values
              val += valInt;
            }
            else if (dataset.getXpsAttributeFormat(dbColumnOrder) == XpsDatasetInfo.XpsFMT_FLOAT) {
              float value = writer.getBuffer(j).getFloat(i);
              if (Float.isNaN(value)) value = 0f;
              preStatData.setFloat(j + 1, value);
              // Handling max and min values
              val += value;
            }
            else if (dataset.getXpsAttributeFormat(dbColumnOrder) == XpsDatasetInfo.XpsFMT_DOUBLE) {
              double value = writer.getBuffer(j).getDouble(i);
              if (Double.isNaN(value)) value = 0;
              preStatData.setDouble(j + 1, value);
              // Handling max and min values
              val = value;
            }
            else if (dataset.getXpsAttributeFormat(dbColumnOrder) == XpsDatasetInfo.XpsFMT_IN64) {
              long value = writer.getBuffer(j).getLong(i);
              preStatData.setLong(j + 1, value);
              // Handling max and min values
              val += value;
            }
            else {
              preStatData.setString(j + 1, writer.getBuffer(j).getString(i));
            }
            // MAX/MIN
            if (val > maxValues.get(j))
              maxValues.put(j, val);
            if (val < minValues.get(j))
              minValues.put(j, val);
          }
          int ortabidInt = Integer.valueOf(ortabid);
          preStatData.setInt(dataset.getNbAttributes() + 1, ortabidInt);

          preStatData.addBatch();
          if (i % 10000 == 0) {
            preStatData.executeBatch();
            preStatData.clearBatch();
          }
        }
      }
      // Sends what is left of the last batch; the commit then makes the rows permanent before the
      // vectorinfo updates.
      preStatData.executeBatch();

      connectionBase_.commit();

      // Update vectorinfo with max min values
      // Update vectorinfo with size

      for (int j = 0; j < dataset.getNbAttributes(); j++) {
        String minVal = "UNKNOWN";
        String maxVal = "UNKNOWN";
        int dbColumnOrder = columns.indexOf(dataset.getXpsCodeOFAttribute(j));
        int format = dataset.getXpsAttributeFormat(dbColumnOrder);

        // Map of sizes for each format
        HashMap<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();
        sizeMap.put(XpsDatasetInfo.XpsFMT_INT, 4);
        sizeMap.put(XpsDatasetInfo.XpsFMT_FLOAT, 4);
        sizeMap.put(XpsDatasetInfo.XpsFMT_DOUBLE, 8);
        sizeMap.put(XpsDatasetInfo.XpsFMT_IN64, 8);
        sizeMap.put(XpsDatasetInfo.XpsFMT_CH16, 16);
        sizeMap.put(XpsDatasetInfo.XpsFMT_CH32, 32);
        sizeMap.put(XpsDatasetInfo.XpsFMT_CH64, 64);

        if (format == XpsDatasetInfo.XpsFMT_INT) { // Int
          minVal = ("" + minValues.get(j).intValue());
          maxVal = ("" + maxValues.get(j).intValue());
        }
        else if (format == XpsDatasetInfo.XpsFMT_FLOAT) { // Float
          minVal = (String.format("%9.5f", minValues.get(j).floatValue()));
          maxVal = (String.format("%9.5f", maxValues.get(j).floatValue()));
        } else if (format == XpsDatasetInfo.XpsFMT_DOUBLE) { // Double
          minVal = (String.format("%9.5f", minValues.get(j)));
          maxVal = (String.format("%9.5f", maxValues.get(j)));
        } else if (format == XpsDatasetInfo.XpsFMT_IN64) { // Int64
          minVal = ("" + minValues.get(j).longValue());
          maxVal = ("" + maxValues.get(j).longValue());
        }

        // Vector size
        String vsize = "" +
            dataset.getNbElements() * sizeMap.get(format).intValue();

        // Document the update to the database
        System.out.println("ORTABID:=" + ortabid);

        // Attribute j is paired with the attrid of the j-th directory row. The update's own status
        // is discarded, and the change is committed by setLastUpdate at the end.
        String sql =
            String.format("update vectorinfo set " +
                "minimum = '%s', maximum = '%s', vsize = '%s' where " +
                "ortabid = '%s' and attrid = %s",
                minVal, maxVal, vsize, ortabid, attrids.get(j));
        XpsRequestDataBase.updateXpsCustomQuery(connectionBase_, sql, new Status());
      }

      preStatData.close();

    }
    catch (SQLException e) {
      LOGGER.error("Cannot write dataset for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
      return 1;
    }
    // Runs on the same uncommitted connection; setLastUpdate's commit right after finalises the
    // vectorinfo and tabidents updates together.
    writeDatasetInfo(connectionBase_, config, dataset);

    setLastUpdate(connectionBase_, isPg());

    return 0;
  }

  // Doubles single quotes so that a value can be embedded in a SQL string literal
  private static String quoteSql(String value) {
    // Example: O'Neil becomes O''Neil. A null stays null, and String.format then writes the text
    // "null".
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Updates the row count, byte size, user, client and time in the tabidents row matching the
   * config. For type SGD it uses one row of 880 bytes and forces the attribute kind to SGD.
   * Otherwise the row count is the element count and the row size the sum of the attribute sizes.
   * It always returns 0; a failure is only printed.
   */
  public static int writeDatasetInfo(Connection conn, XpsURIConfig config,
      XpsDatasetInfo dataset) {

    // Map of sizes for each format
    HashMap<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();
    sizeMap.put(XpsDatasetInfo.XpsFMT_INT, 4);
    sizeMap.put(XpsDatasetInfo.XpsFMT_FLOAT, 4);
    sizeMap.put(XpsDatasetInfo.XpsFMT_DOUBLE, 8);
    sizeMap.put(XpsDatasetInfo.XpsFMT_IN64, 8);
    sizeMap.put(XpsDatasetInfo.XpsFMT_CH16, 16);
    sizeMap.put(XpsDatasetInfo.XpsFMT_CH32, 32);
    sizeMap.put(XpsDatasetInfo.XpsFMT_CH64, 64);

    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String attrKind = config.getAttrKind();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Default values
    int rowSize = 0;
    int rowCount = 1;

    if (type.equals("SGD")) {
      attrKind = "SGD";
      rowSize = 11 * 10 * 8;
    }
    else {

      // Two attributes, INT and DBL, give a 12-byte row, and 1000 elements then give a table size
      // of 12000.
      rowCount = dataset.getNbElements();
      for (int i = 0; i < dataset.getNbAttributes(); i++) {
        int format = dataset.getXpsAttributeFormat(i);
        rowSize += sizeMap.get(format).intValue();
      }
    }

    int tableSize = rowCount * rowSize;

    String user = System.getProperty("user.name");
    String client = "Altair-M kernel";
    // The update time is stored as whole seconds since the Unix epoch.
    long unixTimestamp = Instant.now().getEpochSecond();

    String query = String.format("update tabidents set " +
        "nrows = %s, tbsze = %s, " +
        "uuser = '%s', uclient = '%s', utime= %d ",
        rowCount, tableSize, quoteSql(user), client, unixTimestamp) +
        String.format("where " +
            "idenid in (select idenid from idents where ident = '%s') " +
            "and " +
            "tablid in (select tablid from tables t, versions v where t.versid = v.versid and v.version = '%s' " +
            "and v.type = '%s' and " +
            "t.type = '%s' and t.name = '%s' and t.domain = '%s')",
            quoteSql(ident), quoteSql(version), quoteSql(type), quoteSql(attrKind),
            quoteSql(name), quoteSql(domain));

    Status status = new Status();
    try {
      XpsRequestDataBase.updateXpsCustomQuery(conn, query, status);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Delete the table and directory entries corresponding to this DataSet.
   */
  public int deleteDataset(XpsURIConfig config,
      XpsDatasetResourceHandler handler) {

    // Removes one dataset. It clears its vectorinfo rows and its tabidents link, drops a dedicated
    // user table and deletes its rows from the shared table. setLastUpdate then commits. A missing
    // dataset becomes an IOException that is caught, and the method returns 1.
    String version = config.getVersion();
    String ident = config.getIdent();
    String type = config.getType();
    String name = config.getDataName();
    String domain = config.getDomain();

    // Make sure the connection is established to the database
    Status connectionStatus = checkConnection();
    if (connectionStatus.hasFailed())
      return 1;
    Status status = new Status();

    PreparedStatement preStatTable =
        XpsRequestDataBase.getXpsDataSetInfo(connectionBase_,
            ident, version, name, type, domain, status);
    try {

      ResultSet res = preStatTable.getResultSet();
      if (!res.next())
        throw new IOException("No data found.");
      String oraname = res.getString(12);
      String tablename = res.getString(13);
      String ortabid = res.getString(8);
      // Besides the table names and ortabid, columns 15, 16 and 17 give tablid, versid and idenid.
      int tablid = res.getInt(15);
      int versid = res.getInt(16);
      int idenid = res.getInt(17);

      // Delete values
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from vectorinfo where ortabid " +
              "in (select ortabid from tabidents " +
              "where tablid = %s and idenid = %s)",
          tablid, idenid), status);

      // Delete structural information
      XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_, String.format(
          "delete from tabidents where tablid = %s and idenid = %s",
          tablid, idenid), status);

      PreparedStatement preStatData;
      preStatData = null;

      if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), tablename)) {
        if (isUserTable(tablename))
          XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
              String.format("drop table %s", tablename), status);
      }
      if (XpsRequestDataBase.isTableExisted(connectionBase_, isPg(), oraname)) {
          XpsRequestDataBase.deleteXpsCustomQuery(connectionBase_,
              String.format("delete from %s where ortabid = %s",
                  oraname, ortabid), status);
      }

      setLastUpdate(connectionBase_, isPg());
    }
    catch (SQLException | IOException e) {
      LOGGER.error("Cannot delete dataset for ident " + ident, e);
      status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") +
          " " + ident);
      status.setSuccess(false);
      try {
        preStatTable.close();
      }
      catch (SQLException exception) {
        exception.printStackTrace();
      }
      return 1;
    }
    return 0;
  }

  /**
   * Returns the database of the context's data source only when that source is a DBDataSource,
   * cast to this class; otherwise it returns null.
   */
  public static XpsDataBase getXpsDatabase(ContextI context) {
    DataSourceI dataSource = context.getInput(DataSourceI.class);
    if (dataSource != null && dataSource instanceof DBDataSource) {
      DBDataSource dbDataSource = (DBDataSource) dataSource;
      return (XpsDataBase) dbDataSource.getDataBase();
    }
    return null;
  }

  /**
   * Calls the database's setlastupdate routine: an anonymous PL/SQL block on Oracle, a select on
   * PostgreSQL. It then commits, which also commits any pending work on that connection. Errors
   * are printed and never reach the caller.
   */
  public static void setLastUpdate(Connection conn, boolean isPg) {
    LOGGER.info("setLastUpdate started");
    String query = "declare retvar varchar2(4000); begin retvar:= xpsmanager.setlastupdate(); end;";
    if (isPg) {
      query = "select project.setlastupdate()";
    }

    try {
      XpsRequestDataBase.selectXpsCustomQuery(conn, query, new Status()).close();
      conn.commit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    LOGGER.info("setLastUpdate ended");
  }

  /**
   * SEISMIC and SGD, in any case, are system tables that are never dropped; every other name, null
   * included, counts as a user table.
   */
  public static boolean isUserTable(String tableName) {
    String systemTables[] = { "SEISMIC", "SGD" };
    for (String curTable : systemTables)
      if (curTable.equalsIgnoreCase(tableName))
        return false;
    return true;
  }

}
