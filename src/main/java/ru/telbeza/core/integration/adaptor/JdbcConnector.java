/*
 * Message processor that runs the configured sql query against an Oracle database and puts the
 * ResultSet into the message. Each process call makes a new RdbDataSource through connect. That
 * inner class builds the pooled OracleDataSource from the user, password, host, port and database
 * properties only while ods is null, so later calls on the same connector reuse it.
 */
package ru.telbeza.core.integration.adaptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.dao.RdbDataSourceI;

public class JdbcConnector extends AbstractProcessor implements ConnectorI {

    private static final Logger LOGGER = Logger.getLogger(JdbcConnector.class);

    @Override
	public void connect() {
        source_ = new  RdbDataSource();
	}

	@Override
	public void disconnect() {
	}
	
	@Override
	public Message process(Message msg) {
        // The ResultSet goes into the message still open, so its statement and connection stay
        // open for whoever reads the data. On an SQL error the connection is closed, and on a
        // DataAccessException none was obtained; either way the message is returned without new
        // data.
        connect();
        String sql = properties_.get("sql");
        Connection conn = null;
        try {
            conn = source_.getConnection();
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            msg.setData(rs);
        } catch (SQLException e) {
            LOGGER.error("Cannot execute the request:"+sql,e);
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ce) {
                    LOGGER.error("Cannot close the connection", ce);
                }
            }
        } catch (DataAccessException e) {
            LOGGER.error("Cannot execute the request:"+sql,e);
        }
        return msg;
	}
	
    RdbDataSource source_;
    OracleDataSource ods = null;

	class RdbDataSource implements RdbDataSourceI{

		public RdbDataSource() {
            // Built once per connector instance, from properties_ as they stand at the first
            // process call; later changes to them have no effect.
            if(  ods == null){
                    String jdbcURL = "jdbc:oracle:thin:"+properties_.get("user")+"/"+properties_.get("password")+"@"+properties_.get("host")+":"+properties_.get("port")+":"+properties_.get("database");
                    try {
                        ods = new oracle.jdbc.pool.OracleDataSource();
                        ods.setURL(jdbcURL);
                        ods.setUser(properties_.get("user"));
                        ods.setPassword(properties_.get("password"));
                        ods.setConnectionCachingEnabled(true);
                        ods.setConnectionCacheName("DATABASECACHE");
 
                        // The connection cache holds one to four connections, starts with one,
                        // waits up to the configured timeout for a free one and validates
                        // connections it hands out.
                        Properties cacheProps = new Properties();
                        cacheProps.setProperty("MinLimit", "1");
                        cacheProps.setProperty("MaxLimit", "4");
                        cacheProps.setProperty("InitialLimit", "1");
                        cacheProps.setProperty("ConnectionWaitTimeout", "5");
                        cacheProps.setProperty("ValidateConnection", "true");
                        ods.setConnectionCacheProperties(cacheProps);
                    } catch (java.sql.SQLException e) {
                            // the password is masked so it never reaches the log
                            LOGGER.error("Cannot connect with the string: jdbc:oracle:thin:"+properties_.get("user")+"/****@"+properties_.get("host")+":"+properties_.get("port")+":"+properties_.get("database"),e);
                    }
            }
		}

		@Override
		public Connection getConnection() throws DataAccessException {
			Connection conn = null;
			try {
				conn = ods.getConnection();
				// Auto-commit is off, so the query runs inside a transaction that the holder of
				// the connection ends.
				conn.setAutoCommit(false);
			} catch (SQLException e) {
				throw new DataAccessException("Cannot get the connection", getDatabase(), null, e);
			}
			return conn;
		}

		@Override
		public String getDatabase() {
			// Always null, so a DataAccessException from getConnection carries no database name.
			return null;
		}
	}
}
