/*
 * Answers adaptor messages by connecting to an XPS project's Oracle database and returning its
 * rows as DataObject lists. process parses the project parameters, then connectXpsDataBase reads
 * XPSROOT/data/config.xps through searchHostnameBaseName, opens a manager connection and hands it
 * to connectProjectXPS. connectProjectXPS looks the project up, moves to another manager base when
 * the account starts with "p", and opens the project connection through resetConnection. The
 * schema checks set the flags that decide which optional columns the project lookup selects.
 * getData and getInfo then query connectionBase_, choosing the plain or full-database request
 * class from fullDatabase_.
 */
package ru.telbeza.core.integration.legacy;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

import ru.telbeza.core.application.dbpwdencryption.Encryption;
import ru.telbeza.core.business.io.protocols.ddam.DdamURIConfig;
import ru.telbeza.core.business.io.protocols.xps.XPSStatement;
import ru.telbeza.core.business.io.protocols.xps.XpsFullRequestDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsRequestDataBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.dao.DataObject;
import ru.telbeza.core.integration.adaptor.AbstractProcessor;
import ru.telbeza.core.integration.adaptor.ConnectorI;
import ru.telbeza.core.integration.adaptor.Message;
import ru.telbeza.utils.Translator;

/**
 * Holds no lasting connection lifecycle: all connection work happens inside each process call, and
 * the fields below carry state from one connection step to the next and on to the query methods.
 */
public class XpsConnector extends AbstractProcessor implements ConnectorI {

    private static final Logger LOGGER = Logger.getLogger(XpsConnector.class);
    /**
     * Filled from the config file; xpsServerHost_ also becomes the database host when the file has
     * no ora*server key.
     */
    private String xpsServerHost_;
    private String databaseServerHost_;
    private String xpsDatabaseName_;
    /**
     * Listener port; the default "1521" stays unless the config has an ora*listener entry.
     */
    private String        databasePort_                 = "1521";
    /**
     * Manager credentials for the first connections; the defaults are replaced by xps*manager and
     * xps*password from the config, the password after decryption.
     */
    private String      xpsManagerUser_               = "XPSMANAGER";
    private String     xpsManagerPassword_           = "XPSMANAGER";
    private String      databaseService_;
    //Is the imported service defined
    private boolean    databaseServiceDefined_       = false;
    //Is a Full Database Project
    private boolean    fullDatabase_                 = false;
    /**
     * Project connection opened by resetConnection with auto-commit off; getData and getInfo query
     * through it, and resetConnection closes it if still open before replacing it.
     */
    private Connection connectionBase_;
    /**
     * Last URL built by connectProjectXPS; resetConnection parses the user name from it and
     * connects with it.
     */
    private String     jdbcURL_;
    /**
     * Schema flags set by the check methods: those ending in L_ for the base reached by the first
     * manager connection, those ending in R_ for the remote base; each is true only when its table
     * or column was found.
     */
    private boolean withXpsSiteL_      = false;
    private boolean withXpsSiteR_     = false;
    private boolean withLsnPortL_       = false;
    private boolean withLsnPortR_        = false;
    private boolean withOraHostL_       = false;
    private boolean withOraHostR_        = false;
    private boolean withXpsPasswordL_             = false;
    private boolean withXpsPasswordR_              = false;
    /**
     * Set by process from the third message parameter; ident_, version_, type_ and name_ change
     * only when that parameter contains spaces.
     */
    private String  projectName_;
    private String  ident_;
    private String  version_;
    private String  type_;
    private String  name_;

    /**
     * properties_ maps upper-case column names to the property names given to DataObject entries;
     * getData and getInfo look each result column up here and fall back to the column name itself.
     */
    public XpsConnector() {
        super();

        properties_.put("TYPE", "Type");
        properties_.put("VERSION", "Version");
        properties_.put("IDENT", "Ident");
        properties_.put("NAME", "Name");
        properties_.put("TOTALSIZE", "Size");
        properties_.put("CUSER", "User");
    }

    /**
     * Empty; process opens its connections itself on every call.
     */
    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Connects, then dispatches on the "commandType" entry of properties_: select fills the
     * message with getData, info with getInfo, and any other value, delete included, leaves the
     * message data untouched. The same msg instance is returned in every case.
     */
    @Override
    public Message process(final Message msg) {
        /* TODO check parameters */

        Status status = Status.fromSuccess();
        // The third parameter is either a bare project name or five space-separated tokens:
        // project, ident, version, type, name. For example "P1 12 3 T N" gives projectName_ "P1",
        // ident_ "12", version_ "3", type_ "T" and name_ "N"; getInfo needs the last four.
        String piv = msg.getParameters().get(2);

        if (piv.indexOf((" ")) < 0) {
            projectName_ = piv;
        }
        else {
            String[] params = piv.split(" ");
            projectName_ = params[0];
            ident_ = params[1];
            version_ = params[2];
            type_ = params[3];
            name_ = params[4];
        }

        // On failure the error is only logged and the message goes back without data, so msg
        // carries no failure status.
        Status connectStatus = connectXpsDataBase();
        if (connectStatus.hasFailed() || connectionBase_ == null) {
            /* cannot connect to DB */
            LOGGER.error("Cannot connect to the XPS project " + projectName_ + ": " + connectStatus.getShortMsg());
            return msg;
        }

        // commandType is read from properties_, so it must be put there before process runs; the
        // equals calls need it to be non-null.
        String commandType = properties_.get("commandType");
        if (commandType.equals("select")) {
            msg.setData(getData(status));
        } else if (commandType.equals("info")) {
            msg.setData(getInfo(status));
        } else if (commandType.equals("delete")) {
            /* TODO not implemented */
        }

        return msg;
    }

    /**
     * Execute the request to get the information on XPS resources
     *
     * @param status
     *
     * @return
     */
    private List<DataObject> getData(Status status) {
        // Runs two queries for all types, the complete data and then the complete data view, and
        // appends both row sets to one list, one DataObject per row with one property per column.
        // An SQLException in the first pass is logged and the second pass still runs.
        String[] types = {"TYPE_ALL"};
        XPSStatement pStat = null;
        // TYPE_ALL asks the protocol for every suitable format; the two null arguments are passed
        // to the request classes unchanged.
        IOFormat[] formats = XpsProtocol.instance().getSuitableFormats(types).getFormats();

        // fullDatabase_ was set by connectProjectXPS from the account prefix, so the query family
        // follows the kind of project just connected.
        if (!fullDatabase_) {
            pStat = XpsRequestDataBase.getXpsCompleteDataForTypes(connectionBase_, formats, null, null, status);
        } else {
            pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataForTypes(connectionBase_,
                                                                                  formats,
                                                                                  null,
                                                                                  null,
                                                                                  status);
            LOGGER.info("Full Database project");
        }

        List<DataObject> dataList = new ArrayList<DataObject>();
        try {
            // Reads the result set already produced by the statement inside XPSStatement; count is
            // the number of columns in that result.
            ResultSet rs = pStat.getStatement().getResultSet();
            int count = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                DataObject data = new DataObject();
                dataList.add(data);

                for (int i = 1; i <= count; i++) {
                    // The first pass lowercases column names before the properties_ lookup, so
                    // only lower-case keys rename them; a column TYPE is looked up as "type" and
                    // keeps that name unless such a key exists.
                    String col = rs.getMetaData().getColumnName(i).toLowerCase();
                    String name = properties_.get(col) == null ? col : properties_.get(col);
                    data.setProperty(name, rs.getObject(i));
                }
            }

            rs.close();
        } catch (SQLException e) {
            LOGGER.error("Cannot get the resultset", e);
        }

        // Second pass over the view rows; its rows follow those of the first pass in the same
        // list.
        if (!fullDatabase_) {
            pStat = XpsRequestDataBase.getXpsCompleteDataViewForTypes(connectionBase_,
                                                                      formats,
                                                                      null,
                                                                      null,
                                                                      status);
        } else {
            pStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteDataViewForTypes(connectionBase_,
                                                                                      formats,
                                                                                      null,
                                                                                      null,
                                                                                      status);
        }
        try {
            ResultSet rs = pStat.getStatement().getResultSet();
            int count = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                DataObject data = new DataObject();
                dataList.add(data);

                for (int i = 1; i <= count; i++) {
                    // Names are used as returned here, so an upper-case TYPE column matches the
                    // constructor's entry and becomes "Type".
                    String col = rs.getMetaData().getColumnName(i);
                    String name = properties_.get(col) == null ? col : properties_.get(col);
                    data.setProperty(name, rs.getObject(i));
                }
            }
            // Closes the connection that the view statement belongs to; on the next call
            // resetConnection closes connectionBase_ only when isClosed reports it open.
            rs.getStatement().getConnection().close();
        } catch (SQLException e) {
            LOGGER.error("Error with the executed query", e);
        }

        return dataList;
    }

    /**
     * Execute the request to get the information on an XPS resource
     *
     * @param status
     *
     * @return
     */
    private List<DataObject> getInfo(Status status) {
        // Looks up one resource named by type_, version_, name_ and ident_. It runs the complete
        // information query first and, if that yields no "Version" property, discards those rows
        // and runs the view variant instead.
        List<DataObject> dataList = new ArrayList<DataObject>();
        PreparedStatement preStat = null;
        URIConfig uriConfig = new DdamURIConfig();

        /* TODO case multiple types */
        IOFormat f = XpsProtocol.instance().getFormat(type_);
        // A type unknown to XpsProtocol gives an empty list and no query runs.
        if (f == null) {
            /* TODO return error saying unsupported type */
            return dataList;
        }
        uriConfig.setFormat(f);

        // These fields come from the five-token form of the message parameter; with the
        // single-token form they keep whatever an earlier call set.
        uriConfig.setVersion(version_);
        uriConfig.setDataName(name_);
        uriConfig.setIdent(ident_);

        if (!fullDatabase_) {
            preStat = XpsRequestDataBase.getXpsCompleteInformationsForOneData(connectionBase_, uriConfig, status);
        } else {
            preStat = XpsFullRequestDataBase.getXpsFullDatabaseCompleteInformationsForOneData(connectionBase_,
                                                                                              uriConfig,
                                                                                              status);
        }

        try {
            ResultSet rs = preStat.getResultSet();
            int count = rs.getMetaData().getColumnCount();

            // One DataObject is created before the loop and that same instance is added for each
            // row, so with several rows later values overwrite earlier ones in that object.
            DataObject data = new DataObject();
            while (rs.next()) {
                dataList.add(data);

                for (int i = 1; i <= count; i++) {
                    // Names are lowercased here, as in the first pass of getData; the view pass
                    // below keeps them as returned.
                    String col = rs.getMetaData().getColumnName(i).toLowerCase();
                    String name = properties_.get(col) == null ? col : properties_.get(col);
                    data.setProperty(name, rs.getObject(i));
                }
            }
            rs.close();

            // "Version" is absent when the query returned no rows or no column was mapped to that
            // name; the view query then decides the result.
            if (data.getProperty("Version") == null) {
                if (!fullDatabase_) {
                    preStat = XpsRequestDataBase.getXpsCompleteViewInformationsForOneData(connectionBase_,
                                                                                          uriConfig,
                                                                                          status);
                } else {
                    preStat =
                        XpsFullRequestDataBase.getXpsFullDatabaseCompleteViewInformationsForOneData(connectionBase_,
                                                                                                    uriConfig,
                                                                                                    status);
                }
                rs = preStat.getResultSet();
                count = rs.getMetaData().getColumnCount();
                // Drops the rows of the first query so only view rows are returned; here each row
                // gets its own DataObject.
                dataList.clear();
                while (rs.next()) {
                    data = new DataObject();
                    dataList.add(data);

                    for (int i = 1; i <= count; i++) {
                        String col = rs.getMetaData().getColumnName(i);
                        String name = properties_.get(col) == null ? col : properties_.get(col);
                        data.setProperty(name, rs.getObject(i));
                    }
                }
                if (preStat != null) {
                    try {
                        preStat.close();
                    } catch (SQLException e) {
                        LOGGER.error("Cannot close the connection to get the resource info", e);
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.error("Cannot get the resultset", e);
        }

        return dataList;
    }

    //XPS server connection
    private Status connectXpsDataBase() {
        // status starts from Status.fromError, and in this chain only searchHostnameBaseName's
        // success path sets it to success, so a config problem is returned before any connection
        // attempt.
        Connection con = null;
        Status status = Status.fromError("");

        searchHostnameBaseName(status);

        if (status.hasFailed()) {
            return status;
        }

        /* Load the JDBC driver */
        try {
            // Registers a new OracleDriver instance with DriverManager on every connect.
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            LOGGER.error("Cannot find Database driver", e);
            status.setShortMsg(Translator.translate("CANNOT_FIND_DRIVER_ORACLE"));
            status.setSuccess(false);
            return status;
        }

        // Thin-driver URL in user/password@host:port:sid form; with the default credentials, a
        // host dbhost and a base XPSDB it reads
        // jdbc:oracle:thin:XPSMANAGER/XPSMANAGER@dbhost:1521:XPSDB.
        String jdbcURL = "jdbc:oracle:thin:" + xpsManagerUser_ + "/" + xpsManagerPassword_
                         + "@" + databaseServerHost_ + ":" + databasePort_ + ":" + xpsDatabaseName_;

        // A base name ending in _RAC or _SRV becomes the whole connect target after @, and host
        // and port are left out.
        if (databaseServiceDefined_) {
            jdbcURL = "jdbc:oracle:thin:" + xpsManagerUser_ + "/"
                      + xpsManagerPassword_ + "@" + databaseService_;
        }

        try {
            // Logs only from "@" on, so the user/password part before it stays out of the log.
            LOGGER.info("Connecting to: " + jdbcURL.substring(jdbcURL.indexOf("@")) + " as " + xpsManagerUser_);
            con = DriverManager.getConnection(jdbcURL);
        } catch (SQLException e) {
            LOGGER.error("Cannot connect to the XPS database on host '"
                                         + databaseServerHost_ + "'",
                         e);
            status.setShortMsg(Translator.translate("CANNOT_CONNECT_XPS_DATABASE_HOST")
                               + " '"
                               + databaseServerHost_
                               + "'");
            status.setSuccess(false);
            return status;
        }

        /* Connect to XPSPROJECT base */
        status = connectProjectXPS(con);

        // connectProjectXPS takes over con and closes it before it returns, on its failure paths
        // as well as at the end.
        return status;
    }

    //Connection project XPS
    private Status connectProjectXPS(Connection con) {
        // Looks the project up in PROJECTS joined to XPSSITE over the manager connection, moves to
        // the remote manager base when the account starts with "p", sets fullDatabase_ from the
        // account and builds jdbcURL_ for the project account, then opens connectionBase_ and
        // closes the manager connection.
        ResultSet res = null;
        // Cleared at the start; it is set again before resetConnection reads it.
        jdbcURL_ = null;
        PreparedStatement preStat = null;
        // local true makes the checks fill the L_ flags; it turns false before the check on the
        // remote base.
        boolean   local    = true;
        Status status = Status.fromError("");

        // A failing check closes con here, because this method owns it.
        checkXpsSchema(con, local, status);

        if (status.hasFailed()) {
            closeQuietly(con);
            return status;
        }

        // Optional columns are selected only when the check found them, so the lookup also runs on
        // schemas without XPSPASSWORD, ORAHOST or LSNPORT. With all three the query reads select
        // xpsaccount, xpspassword, host, orahost, xpsbase , nvl(lsnport, 1521) lsnport from ...,
        // and nvl turns a null port into 1521.
        StringBuilder selectSQL = new StringBuilder("select xpsaccount, ");

        if (withXpsPasswordL_) {
            selectSQL.append("xpspassword, ");
        }

        selectSQL.append("host, ");

        if (withOraHostL_) {
            selectSQL.append("orahost, ");
        }

        selectSQL.append("xpsbase ");

        if (withLsnPortL_) {
            selectSQL.append(", nvl(lsnport, 1521) lsnport ");
        }

        selectSQL.append("from projects a, xpssite b where a.namesit=b.namesit and project = ?");

        LOGGER.info("Project = " + projectName_);

        try {
            preStat = con.prepareStatement(selectSQL.toString());
            preStat.setString(1, projectName_);
        } catch (SQLException e) {
            closeQuietly(con);
            LOGGER.error("Cannot fetch project " + projectName_
                                         + " from PROJECTS table (Prepare statement failed)\nSQL request:\n"
                                         + selectSQL,
                         e);
            return Status.fromError("Cannot fetch project "
                                    + projectName_
                                    + " from PROJECTS table");
        }

        /* Execute the query */
        try {
            res = preStat.executeQuery();
        } catch (SQLException e) {
            closeQuietly(con);
            LOGGER.error("Cannot fetch project " + projectName_
                                         + " from PROJECTS table (Execute query failed)\nSQL request:\n"
                                         + selectSQL,
                         e);
            return Status.fromError("Cannot fetch project "
                                    + projectName_
                                    + " from PROJECTS table");
        }

        String   xpsAccount;
        String   xpsAccountPassword;
        String   connectionHost;
        String   baseName;
        String   port;

        /* Get parameters of User/Project */
        try {
            // Only the first row is read and the result of next isn't checked; for an unknown
            // project the getString calls throw and the catch reports PROJECT_NOT_EXIST.
            res.next();
            xpsAccount = res.getString("xpsaccount");

            // Without an XPSPASSWORD column the account name doubles as its password.
            xpsAccountPassword = xpsAccount;
            if (withXpsPasswordL_) {
                xpsAccountPassword = res.getString("xpspassword");
            }

            connectionHost = res.getString("host");

            // A non-empty ORAHOST overrides HOST as the database host of the project.
            if (withOraHostL_) {
                String oraHost = res.getString("orahost");
                if (oraHost != null && oraHost.length() > 0) {
                    connectionHost = oraHost;
                }
            }
            baseName = res.getString("xpsbase");

            // The port falls back to 1521 when the LSNPORT column is missing; when it exists, nvl
            // has already replaced a null with 1521.
            port = "1521";
            if (withLsnPortL_) {
                port = res.getString("lsnport");
            }

        } catch (SQLException e) {
            closeQuietly(con);
            LOGGER.error("Cannot get project " + projectName_
                                         + " parameters\n"
                                         + selectSQL,
                         e);
            // PROJECT_NOT_EXIST is used as a format pattern that receives the project name.
            return Status.fromError(String.format(Translator.translate("PROJECT_NOT_EXIST"),
                                                  projectName_));
        }

        // Takes the first character when the account is longer than one; a one-character account
        // is compared whole. An account such as "PRJ1", starting with p or P, marks a project held
        // on another base and runs the remote branch.
        String test = xpsAccount;

        if (xpsAccount.length() > 1) {
            test = xpsAccount.substring(0, 1);
        }

        if ((test.equalsIgnoreCase("p"))) {
            try {
                try {
                    // The local cursor and statement are closed before moving to the other base,
                    // because res and preStat are reassigned there.
                    res.close();
                } catch (SQLException e) {
                    closeQuietly(con);
                    LOGGER.error("Cannot close the resultset to get the project parameters", e);
                    return Status.fromError("Cannot close the resultset to get the project parameters");
                }
                try {
                    preStat.close();
                } catch (SQLException e) {
                    closeQuietly(con);
                    LOGGER.error("Cannot close the connection to get the project parameters", e);
                    return Status.fromError("Cannot close the connection to get the project parameters");
                }

                LOGGER.info("Remote connection");
                String  remoteService = null;
                boolean remoteServiceDefined = false;
                // Same suffix rule as in the config: "BASE_RAC" has length 8 and ends in "_RAC",
                // so the URL uses @BASE_RAC; a name of four characters or fewer never counts as a
                // service.
                int len = baseName.length();
                if (len > 4) {
                    String service = baseName.substring(len - 4);
                    if (service.compareToIgnoreCase("_RAC") == 0 || service.compareToIgnoreCase("_SRV") == 0) {
                        remoteService = baseName;
                        remoteServiceDefined = true;
                    }
                }

                // The remote base is reached with the manager credentials from the config and the
                // host, port and base taken from the local project row.
                jdbcURL_ = "jdbc:oracle:thin:" + xpsManagerUser_ + "/"
                               + xpsManagerPassword_ + "@" + connectionHost + ":" + port
                               + ":" + baseName;
                if (remoteServiceDefined) {
                    jdbcURL_ = "jdbc:oracle:thin:" + xpsManagerUser_ + "/"
                                   + xpsManagerPassword_ + "@" + remoteService;
                }

                // The local manager connection is closed before con is reopened on the remote
                // base, so one manager connection is held at a time.
                con.close();
                con = null;

                LOGGER.info("Connecting to: " + jdbcURL_.substring(jdbcURL_.indexOf("@")) + " as " + xpsManagerUser_);
                con = DriverManager.getConnection(jdbcURL_);

            } catch (SQLException e) {
                closeQuietly(con);
                LOGGER.error("Cannot connect to database", e);
                // The error message carries the host, base name and port that were tried.
                return Status.fromError("Cannot connect to database, hostname = " + connectionHost
                                               + ", basename = " + baseName + ", port = " + port);
            }

            // Flags for this base go into the R_ fields; status is the same object the local
            // checks left at success.
            local = false;
            checkXpsSchema(con, local, status);
            if (status.hasFailed()) {
                closeQuietly(con);
                status.setSuccess(false);
                return status;
            }

            try {
                selectSQL = new StringBuilder("select xpsaccount, ");

                if (withXpsPasswordR_) {
                    selectSQL.append("xpspassword, ");
                }

                selectSQL.append("host, ");

                if (withOraHostR_) {
                    selectSQL.append("orahost, ");
                }

                selectSQL.append("xpsbase ");

                if (withLsnPortR_) {
                    selectSQL.append(", nvl(lsnport, 1521) lsnport ");
                }

                selectSQL.append("from projects a, xpssite b where a.namesit=b.namesit and project = ?");

                // Repeats the project lookup on the remote base. connectionHost isn't read again,
                // so the project URL combines the local row's host with the remote row's account,
                // password, port and xpsbase.
                preStat = con.prepareStatement(selectSQL.toString());
                preStat.setString(1, projectName_);
                res = preStat.executeQuery();
                res.next();
                xpsAccount = res.getString("xpsaccount");

                xpsAccountPassword = xpsAccount;
                if (withXpsPasswordR_) {
                    xpsAccountPassword = res.getString("xpspassword");
                }

                port = "1521";
                if (withLsnPortR_) {
                    port = res.getString("lsnport");
                }

            } catch (SQLException e) {
                closeQuietly(con);
                LOGGER.error("Cannot get parameters of remote project", e);
                return Status.fromError("Cannot get parameters of remote project");
            }
        }

        // Two-character prefix test: "X_PROJ" gives "X_", compared case-insensitively, and sets
        // fullDatabase_ so getData and getInfo use the full-database requests; a two-character
        // account is compared whole.
        test = xpsAccount;

        if (xpsAccount.length() > 2) {
            test = xpsAccount.substring(0, 2);
        }

        if ((test.equalsIgnoreCase("X_"))) {
            fullDatabase_ = true;
        } else {
            fullDatabase_ = false;
        }

        try {
            LOGGER.info("Local connection");
            String  remoteService = null;
            boolean remoteServiceDefined = false;

            // xpsbase is read again from res, so after the remote branch it comes from the remote
            // row; the same _RAC/_SRV rule picks the service form.
            int len = res.getString("xpsbase").length();
            if (len > 4) {
                String service = res.getString("xpsbase").substring(len - 4);
                if (service.compareToIgnoreCase("_RAC") == 0 || service.compareToIgnoreCase("_SRV") == 0) {
                    remoteService = res.getString("xpsbase");
                    remoteServiceDefined = true;
                }
            }

            // The project URL uses the project account and its password rather than the manager
            // credentials, for example ACC/ACC@host:1521:BASE when there is no password column.
            jdbcURL_ = "jdbc:oracle:thin:" + xpsAccount + "/"
                           + xpsAccountPassword + "@" + connectionHost + ":" + port
                           + ":" + res.getString("xpsbase");

            if (remoteServiceDefined) {
                jdbcURL_ = "jdbc:oracle:thin:" + xpsAccount + "/"
                               + xpsAccountPassword + "@" + remoteService;
            }

        } catch (SQLException e) {
            closeQuietly(con);
            LOGGER.error("Cannot connect to project", e);
            return Status.fromError("Cannot connect to project");
        }

        /* Create the real user connection */
        boolean ok = resetConnection(status);
        if (!ok) {
            closeQuietly(con);
            status.setSuccess(false);
            return status;
        }

        // Manager resources are closed only after the project connection is open, and the status
        // returned is a new success rather than the check status.
        try {
            res.close();
            preStat.close();
            con.close();
            con = null;
        } catch (SQLException e) {
            closeQuietly(con);
            LOGGER.error("Cannot close the xpsmanager connection", e);
            return Status.fromError("Cannot close the xpsmanager connection");
        }

        return Status.fromSuccess();
    }

    /**
     * Logs instead of throwing, so it fits failure paths that already return an error status; a
     * null connection is ignored.
     */
    private void closeQuietly(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            LOGGER.error("Cannot close the xpsmanager connection", e);
        }
    }

    //Change user connection to connect to the project
    private boolean resetConnection(Status status) {
        /* If connection defined */
        if (this.connectionBase_ != null) {
            /* If connection open */
            try {
                // An already closed connection is skipped; if closing fails, the method returns
                // false without opening a new one and without setting a message in status.
                if (!this.connectionBase_.isClosed()) {
                    this.connectionBase_.close();
                }
            } catch (SQLException e) {
                LOGGER.error("Failed to close previous connection", e);
                return false;
            }
        }

        try {
            // Extracts the user for the log by cutting after three colons and stopping at the
            // slash: "jdbc:oracle:thin:ACC/PW@h:1521:B" gives "oracle:thin:ACC/PW@h:1521:B", then
            // "thin:ACC/PW@h:1521:B", then "ACC".
            String userXPS = jdbcURL_.substring(jdbcURL_.indexOf(":") + 1);

            userXPS = userXPS.substring(userXPS.indexOf(":") + 1);

            userXPS = userXPS.substring(userXPS.indexOf(":") + 1, userXPS.indexOf("/"));
            LOGGER.debug(userXPS);

            LOGGER.info("Connecting to: " + jdbcURL_.substring(jdbcURL_.indexOf("@")) + " as " + userXPS);
            this.connectionBase_ = DriverManager.getConnection(jdbcURL_);
        } catch (SQLException e) {
            LOGGER.error("Cannot connect to project", e);
            status.setShortMsg(Translator.translate("CANNOT_CONNECT_TO_PROJECT"));
            return false;
        }

        try {
            // Auto-commit is turned off on the project connection; if that fails, the method
            // returns false with connectionBase_ already open.
            this.connectionBase_.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.error("Cannot modify options of connection (autocommit)", e);
            status.setShortMsg(Translator.translate("CANNOT_MODIFY_OPTIONS_OF_CONNECTION"));
            return false;
        }

        return true;
    }

    //Look for XPS hostname/Oracle hostname/Oracle base name/port listener (File config.xps)
    private void searchHostnameBaseName(Status status) {
        // Reads key: value lines from $XPSROOT/data/config.xps into the host, base, port and
        // manager fields. status becomes success only after the whole file is read; an unset
        // property, a missing file, a line without ':' or a read error sets a failure and returns
        // early, and fields read up to that point keep their new values.
        BufferedReader bufferReader = null;

        String filePath;
        String tmp;
        String key;
        String service;
        int point = 0;
        int len;
        int lineNo = 0;
        boolean oracleServerDefined = false;

        // XPSROOT is read as a JVM system property, not as an environment variable.
        String xpsroot = System.getProperty("XPSROOT");

        LOGGER.info("XPSROOT " + xpsroot);
        if (xpsroot != null) {
            filePath = xpsroot + "/data/config.xps";

            try {
                bufferReader = new BufferedReader(new FileReader(filePath));
            } catch (FileNotFoundException e) {
                status.setFailure(Translator.translate("CANNOT_FIND_FILE") + " : " + filePath,
                                  Status.RESOURCE_NOT_FOUND);
                status.setSourceException(e);
                return;
            }

            // Any exception in this block, a decryption error included, becomes an IO_ERROR
            // failure carrying the current line number, and the finally closes the reader in every
            // case.
            try {

                while (true) {

                    tmp = bufferReader.readLine();
                    // lineNo counts every line read, blank and comment lines included, so error
                    // messages point at the real line of the file.
                    lineNo++;

                    /* end of file */
                    if (tmp == null) {
                        // Without an ora*server entry, the Oracle database is taken to run on the
                        // XPS server host.
                        if (!oracleServerDefined) {
                            databaseServerHost_ = xpsServerHost_;
                        }

                        LOGGER.info("Xps host = " + xpsServerHost_ + " - Oracle host = " + databaseServerHost_ + " - Oracle SID = " + xpsDatabaseName_ + " - Listener port = " + databasePort_);
                        break;
                    }

                    /* skip blank line or comment */
                    if ((tmp.trim().length() == 0) || (tmp.startsWith("#"))) {
                        continue;
                    }

                    // Splits at the first colon only, so values may contain colons; "ora*listener:
                    // 1522" gives the key "ora*listener" and, after trimming, the value "1522".
                    point = tmp.indexOf(':');

                    if (point < 0) {
                        status.setFailure(Translator.translate("ERROR_IN_FILE") + " "
                                          + filePath
                                          + " @ "
                                          + Translator.translate("LINE").toLowerCase()
                                          + " "
                                          + (lineNo)
                                          + ", "
                                          + Translator.translate("MISSING").toLowerCase()
                                          + " ':' "
                                          + Translator.translate("SEPARATOR").toLowerCase(),
                                          Status.CONFIGURATION_ERROR);
                        return;
                    }

                    key = tmp.substring(0, point).trim();
                    LOGGER.debug("Config.xps : Decoded key = " + key);

                    // Keys match case-insensitively; unknown keys are ignored, and a repeated key
                    // keeps its last value.
                    if (key.equalsIgnoreCase("xps*server")) { //XPS Server
                        xpsServerHost_ = tmp.substring(point + 1).trim();
                    } else if (key.equalsIgnoreCase("xps*base")) { //XPS Database
                        xpsDatabaseName_ = tmp.substring(point + 1).trim();

                        len = xpsDatabaseName_.length();

                        // Same _RAC/_SRV suffix rule as for project bases; it sets
                        // databaseServiceDefined_, which connectXpsDataBase checks.
                        if (len > 4) {
                            service = xpsDatabaseName_.substring(len - 4);
                            if (service.compareToIgnoreCase("_RAC") == 0 || service.compareToIgnoreCase("_SRV") == 0) {
                                databaseService_ = xpsDatabaseName_;
                                databaseServiceDefined_ = true;
                            }
                        }
                    } else if (key.equalsIgnoreCase("ora*listener")) { //Port listener
                        databasePort_ = tmp.substring(point + 1).trim();
                    } else if (key.equalsIgnoreCase("ora*server")) { //Oracle Server
                        databaseServerHost_ = tmp.substring(point + 1).trim();
                        oracleServerDefined = true;
                    } else if (key.equalsIgnoreCase("xps*manager")) { //XPS manager user
                        xpsManagerUser_ = tmp.substring(point + 1).trim();
                    } else if (key.equalsIgnoreCase("xps*password")) { //XPS password
                        xpsManagerPassword_ = tmp.substring(point + 1).trim();

                        // The stored value is encrypted text that Encryption.decrypterTxt64 turns
                        // into the password used in the manager URL.
                        xpsManagerPassword_ = Encryption
                                                  .decrypterTxt64("XPSPASSWD",
                                                                  xpsManagerPassword_);
                    }
                } /* end of while */

            } catch (Exception e) {
                /* TODO to catch specific Exceptions */
                status.setFailure(Translator.translate("ERROR_READING_FILE")
                                  + ": " + filePath + " @ "
                                  + Translator.translate("LINE") + " " + (lineNo),
                                  Status.IO_ERROR);
                status.setSourceException(e);
                return;
            } finally {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    LOGGER.error("Failed to close BufferedReader", e);
                }
            }
        } else {
            status.setFailure(Translator.translate("XPSROOT_SYSTEM_PROPERTY_IS_NOT_SET"),
                              Status.CONFIGURATION_ERROR);
            return;
        }

        /* Everything went well */
        status.setSuccess(true);
    }

    //Check XPS tables/columns existence
    private void checkXpsSchema(Connection con, boolean local, final Status status) {
        // Runs the four checks in order and stops at the first that fails; a missing table or
        // column doesn't fail status, it only leaves the matching flag false.
        checkXpsSiteTable(con, local, status);
        if (!status.hasFailed()) {
            checkLnsPortColumn(con, local, status);
            if (!status.hasFailed()) {
                checkOraHostColumn(con, local, status);
                if (!status.hasFailed()) {
                    checkXpsPasswordColumn(con, local, status);
                }
            }
        }
    }

    //Check existence of XPSSITE table
    private void checkXpsSiteTable(Connection con, boolean local, final Status status) {
        // The flag is reset first, so a failed or negative check never keeps a true value from an
        // earlier call.
        boolean exist = false;
        String  table = "XPSSITE";

        if (local) {
            withXpsSiteL_      = false;
        } else {
            withXpsSiteR_    = false;
        }

        exist = this.checkTable(con, table, status);
        if (!status.hasFailed()) {
            if (exist == true) {
                if (local) {
                    withXpsSiteL_      = true;
                } else {
                    withXpsSiteR_    = true;
                }
            } else {
                LOGGER.error("XPS version must be at least XPS0508");
            }
        }
    }

    /**
     * Counts the USER_TABLES rows with this name, which covers only tables owned by the connected
     * user; a count of exactly 1 means the table exists, and the name must match its stored form,
     * upper case here. Each failing step sets a message and failure and returns false, and success
     * is set only after every step passes.
     */
    private boolean checkTable(Connection con, String table, final Status status) {
        PreparedStatement preStat = null;
        ResultSet              res           = null;
        boolean          exist         = false;

        StringBuilder selectSQL =
            new StringBuilder("select count(*) tabCount from USER_TABLES where TABLE_NAME = ?");

        try {
            preStat = con.prepareStatement(selectSQL.toString());
            preStat.setString(1, table);
        } catch (SQLException e) {
            LOGGER.error("Cannot test if " + table + " table exists (Prepare statement failed)", e);
            status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + table + " " + Translator.translate("TABLE_EXISTS"));

            status.setSuccess(false);
            return exist;
        }

        /* Execute the query */
        try {
            res = preStat.executeQuery();
        } catch (SQLException e) {
            LOGGER.error("Cannot test if " + table + " table exists (Execute query failed)", e);
            status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + table + " " + Translator.translate("TABLE_EXISTS"));

            status.setSuccess(false);
            return exist;
        }

        /* Get the returned value */
        try {
            res.next();

            if (res.getInt("tabCount") == 1) {
                exist = true;
            } else {
                LOGGER.error(table + " table doesn't exist");
            }

        } catch (SQLException e) {
            LOGGER.error("Cannot get the resultset to get the " + table + " table", e);
            status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") + " " + table + " " + Translator.translate("TABLE").toLowerCase());
            status.setSuccess(false);
            return exist;
        }

        try {
            res.close();
        } catch (SQLException e) {
            LOGGER.error("Cannot close the resultset to get the " + table + " table", e);
            status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE") + " " + table + " " + Translator.translate("TABLE").toLowerCase());
            status.setSuccess(false);
            return exist;
        }

        try {
            preStat.close();
        } catch (SQLException e) {
            LOGGER.error("Cannot close the connection to get the " + table + " table", e);
            status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_CONNECTION_TO_GET_THE") + " " + table + " " + Translator.translate("TABLE").toLowerCase());
            status.setSuccess(false);
            return exist;
        }

        // Success is set whether or not the table exists; callers tell the cases apart by the
        // returned value.
        status.setSuccess(true);
        return exist;
    }

    //Check existence of LSNPORT column
    private void checkLnsPortColumn(Connection con, boolean local, final Status status) {
        // Same reset-then-set pattern; without LSNPORT the project lookup falls back to port 1521.
        boolean  exist  = false;
        String   table  = "XPSSITE";
        String   column = "LSNPORT";

        if (local) {
            withLsnPortL_ = false;
        } else {
            withLsnPortR_    = false;
        }

        exist = checkTableColumn(con, table, column, status);
        if (!status.hasFailed()) {
            if (exist == true) {
                if (local) {
                    withLsnPortL_ = true;
                } else {
                    withLsnPortR_    = true;
                }
            } else {
                LOGGER.debug("Default Oracle listener port is 1521");
                LOGGER.error("XPS version must be at least XPS0508");
            }
        }
    }

    //Check existence of ORAHOST column
    private void checkOraHostColumn(Connection con, boolean local, final Status status) {
        // Without ORAHOST the project host comes only from the HOST column.
        boolean  exist  = false;
        String   table  = "XPSSITE";
        String   column = "ORAHOST";

        if (local) {
            withOraHostL_ = false;
        } else {
            withOraHostR_    = false;
        }

        exist = this.checkTableColumn(con, table, column, status);
        if (!status.hasFailed()) {
            if (exist == true) {
                if (local) {
                    withOraHostL_ = true;
                } else {
                    withOraHostR_    = true;
                }
            } else {
                LOGGER.debug("Default Oracle host is XPS server host");
                LOGGER.error("XPS version must be greater than XPS0508)");
            }
        }
    }

    //Check existence of XPSPASSWORD column
    private void checkXpsPasswordColumn(Connection con, boolean local, final Status status) {
        // Checks PROJECTS rather than XPSSITE; without XPSPASSWORD the account name serves as the
        // password.
        boolean  exist  = false;
        String   table  = "PROJECTS";
        String   column = "XPSPASSWORD";

        if (local) {
            withXpsPasswordL_ = false;
        } else {
            withXpsPasswordR_    = false;
        }

        exist = this.checkTableColumn(con, table, column, status);
        if (!status.hasFailed()) {
            if (exist == true) {
                if (local) {
                    withXpsPasswordL_ = true;
                } else {
                    withXpsPasswordR_    = true;
                }
            } else {
                LOGGER.error("XPS version must be at least XPS_(N)FO-3.0");
            }
        }
    }

    /**
     * Same steps as checkTable, run against USER_TAB_COLUMNS and matching both the table and the
     * column name; a count of exactly 1 means the column exists.
     */
    private boolean checkTableColumn(Connection con, String table, String column, final Status status) {
        PreparedStatement preStat = null;
        ResultSet              res           = null;
        boolean          exist         = false;

        StringBuilder selectSQL =
            new StringBuilder("select count(*) colCount from USER_TAB_COLUMNS where TABLE_NAME = ? and COLUMN_NAME = ?");
        try {
            preStat = con.prepareStatement(selectSQL.toString());
            preStat.setString(1, table);
            preStat.setString(2, column);
        } catch (SQLException e) {
            LOGGER.error("Cannot test if " + column + " column exists (Prepare statement failed)", e);
            status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + column
                               + " " + Translator.translate("COLUMN_EXISTS").toLowerCase());
            status.setSuccess(false);
            return exist;
        }

        /* Execute the query */
        try {
            res = preStat.executeQuery();
        } catch (SQLException e) {
            LOGGER.error("Cannot test if " + column + " column exists (Execute query failed)", e);
            status.setShortMsg(Translator.translate("CANNOT_TEST_IF") + " " + column
                               + " " + Translator.translate("COLUMN_EXISTS").toLowerCase());
            status.setSuccess(false);
            return exist;
        }

        /* Get the returned value */
        try {
            res.next();

            if (res.getInt("colCount") == 1) {
                exist = true;
            } else {
                LOGGER.error(column + " column doesn't exist in " + table + " table");
            }

        } catch (SQLException e) {
            LOGGER.error("Cannot get the resultset to get the " + column + " column", e);
            status.setShortMsg(Translator.translate("CANNOT_GET_THE_RESULTSET_TO_GET_THE") + " " + column + " " + Translator.translate("COLUMN").toLowerCase());

            status.setSuccess(false);
            return exist;
        }

        try {
            res.close();
        } catch (SQLException e) {
            LOGGER.error("Cannot close the resultset to get the " + column + " column", e);
            status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_RESULTSET_TO_GET_THE") + " " + column + " " + Translator.translate("COLUMN").toLowerCase());

            status.setSuccess(false);
            return exist;
        }

        try {
            preStat.close();
        } catch (SQLException e) {
            LOGGER.error("Cannot close the connection to get the " + column + " column", e);
            status.setShortMsg(Translator.translate("CANNOT_CLOSE_THE_CONNECTION_TO_GET_THE") + " " + column + " " + Translator.translate("COLUMN").toLowerCase());
            status.setSuccess(false);

            return exist;
        }

        // Success is set even when the column is missing; the caller tells the cases apart by the
        // return value.
        status.setSuccess(true);
        return exist;
    }
}
