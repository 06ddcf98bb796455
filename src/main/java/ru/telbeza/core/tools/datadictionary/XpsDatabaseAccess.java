package ru.telbeza.core.tools.datadictionary;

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

import javax.swing.JOptionPane;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

import ru.telbeza.core.application.dbpwdencryption.Encryption;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.utils.Translator;

/**
 * Class used to get infos on the XPS database
 */
public class XpsDatabaseAccess {
	
	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(XpsDatabaseAccess.class);
	
	// XPS Host Name
	private String xpsServerHost_;
	// XPS database Host Name
	private String databaseServerHost_;
	// XPS Base Name 
	private String xpsDatabaseName_;
	// Listener port of the XPS database
	private String databasePort_ = "1521";
	// XPS Manager User (only user used to access to the XPS database)
	private String xpsManagerUser_ = "XPSMANAGER";
	// XPS Manager Password (only user used to access to the XPS database)
	private String xpsManagerPassword_ = "XPSMANAGER";
	// Service name in cluster env (undefined => false not a cluster env)
	private String databaseService_;
	/**
	 * This flag is set only together with databaseService_, when xps*base ends in _RAC or _SRV.
	 */
	private boolean databaseServiceDefined_ = false;
	// Database type (db*type): postgresql, or oracle when not given and the port is 1521 (as XpsDataBase)
	private String xpsDBType_ = "postgresql";
	
	// Connection to the XPS database
	private Connection connectionBase_;
	
	/**
	 * Constructor
	 */
	public XpsDatabaseAccess() {
		// Without a connection no query method can run, so a failed connection ends here with the
		// status message.
		Status status = connectXpsDataBase();
		if (!status.isOK()) {
			throw new IllegalStateException(status.getShortMsg());
		}
	}
	
	/**
	 * Connect the XPS database
	 * @return specific status which indicates whether or not connection failed and if failure it provides a small description of the cause.
	 */
	private Status connectXpsDataBase() {
		// The status starts out unsuccessful and is marked successful only after a connection has
		// been obtained, so every early return reports failure.
		Status status = new Status();
		// The configuration has to be read before the URL is built. If it is missing or
		// unreadable, the fields keep their defaults or stay null and end up in the URL as they
		// are.
		searchHostnameBaseName();

		try {
			// Registering driver JDBC
			DriverManager.registerDriver(new OracleDriver());
	    } catch (SQLException e) {
	    	LOGGER.error("Cannot find Database driver", e);
	    	status.setShortMsg(Translator.translate("CANNOT_FIND_DRIVER_ORACLE"));
	    	return status;
	    }

		if (!databaseServiceDefined_) {
			connectionBase_ = XpsDataBase.connectXpsDataBase(databaseServerHost_, databasePort_,
					xpsDatabaseName_, xpsManagerUser_, xpsManagerPassword_, xpsDBType_);
			if (connectionBase_ == null) {
				status.setShortMsg(Translator.translate("CANNOT_CONNECT_XPS_DATABASE_HOST")+" '"+databaseServerHost_+"'");
				return status;
			}
			status.setSuccess(true);
			return status;
		}

	    // Setting the user, the database SID, ...
		String jdbcURL = 
			"jdbc:oracle:thin:"+xpsManagerUser_+"/"+xpsManagerPassword_+"@"+databaseServerHost_+":"+databasePort_+":"+xpsDatabaseName_;

		// A cluster database is reached through its service entry alone, so this URL replaces the
		// host, port and SID form built above.
		if (databaseServiceDefined_) {
			// Found a cluster database, set jdbcURL to service defined in config.xps under xps*base section
			jdbcURL = "jdbc:oracle:thin:"+xpsManagerUser_+"/"+xpsManagerPassword_+"@"+databaseService_;
		}
			
		try {
			// Connecting to the XPS database
			LOGGER.info("Connecting to: "+jdbcURL.substring(jdbcURL.indexOf("@"))+" as "+xpsManagerUser_);
			connectionBase_ = DriverManager.getConnection(jdbcURL);
		} catch (SQLException e) {
			LOGGER.error("Cannot connect to the XPS database on host '"+databaseServerHost_+"'", e);
			status.setShortMsg(Translator.translate("CANNOT_CONNECT_XPS_DATABASE_HOST")+" '"+databaseServerHost_+"'");
			return status;
		}
		status.setSuccess(true);
		return status;
	}
	
	/**
	 * Gets data dictionary informations
	 * @return data dictionary GBeanI
	 */
	protected GBeanI getDictionaryInfos() {
		ResultSet res = null;
		GBeanI gbean = new GBean();
		
		String selectSQL = "select dversion, ddate from dv_info";
		PreparedStatement preStat = null;
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request :\n"+selectSQL, e);
			return gbean;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_info table with the request :\n"+selectSQL, e);
			return gbean;
		}
		
		// Every early return in these query methods leaves the statement, and possibly the result
		// set, unclosed. The closes below run only on the full path.
		if (res != null) {
			// Reads the first result line
			try {
				// Only the first row of dv_info is read. If the table is empty, the getters below
				// throw and the bean is returned empty.
				res.next();
				// The version is read as a float, so a stored 3 comes out as "3.0".
				gbean.setString("Version", String.valueOf(res.getFloat("dversion")));
				gbean.setString("Release Date", res.getDate("ddate").toString());
				
			} catch (SQLException e) {
				LOGGER.error("Cannot get dictionary infos", e);
				return gbean;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getDictionaryInfos method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getDictionaryInfos method", e);
			}
		}
		
		return gbean;
	}
	
	/**
	 * Gets data dictionaries attributes
	 * Keys: ATT_FAMILY_KEY, ATT_KEY, ATT_NAME, ATT_DIMENSION_KEY, ATT_FORMAT
	 * 
	 * @return attributes list
	 */
	protected List<GBeanI> getAttributesList() {
		ResultSet res = null;
		GBeanI attribute;
		List<GBeanI> attributesList = new ArrayList<GBeanI>();		
		
		String selectSQL = "select family, code, name, dimension, type from dv_family_attributes order by 1";
		PreparedStatement preStat = null;
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return attributesList;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_family_attributes table with the request:\n"+selectSQL, e);
			return attributesList;
		}
		
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					attribute = new GBean();
					attribute.setString("ATT_FAMILY_KEY", res.getString("family"));
					attribute.setString("ATT_KEY", res.getString("code"));
					attribute.setString("ATT_NAME", res.getString("name"));
					attribute.setString("ATT_DIMENSION_KEY", res.getString("dimension"));
					attribute.setString("ATT_FORMAT", res.getString("type"));
					attributesList.add(attribute);
				}

			} catch (SQLException e) {
				LOGGER.error("Cannot get attributes list", e);
				return attributesList;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getAttributesList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getAttributesList method", e);
			}
		}
		
		return attributesList;
	}

	/**
	 * Gets data dictionaries custom parameters (from D_PARAMETERS table)
	 * Keys: ATT_FAMILY_KEY, ATT_KEY, ATT_NAME, ATT_DIMENSION_KEY, ATT_FORMAT
	 * 
	 * @return attributes list
	 */
	protected List<GBeanI> getParametersList() {
		ResultSet res = null;
		GBeanI attribute;
		List<GBeanI> parametersList = new ArrayList<GBeanI>();		
		
		// The column aliases (family, dimension, type) match the names read in getAttributesList.
		// Parameters therefore fill the same ATT_* keys as attributes.
		String selectSQL = "select t.name family, p.code, p.name, d.name dimension, f.name type from d_parameters p, d_dimensions d, d_formats f, d_types t where p.kdim=d.id and p.kfmt=f.id and p.ktyp=t.id";
		PreparedStatement preStat = null;
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return parametersList;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_parameters table iwth the request:\n"+selectSQL, e);
			return parametersList;
		}
		
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					attribute = new GBean();
					attribute.setString("ATT_FAMILY_KEY", res.getString("family"));
					attribute.setString("ATT_KEY", res.getString("code"));
					attribute.setString("ATT_NAME", res.getString("name"));
					attribute.setString("ATT_DIMENSION_KEY", res.getString("dimension"));
					attribute.setString("ATT_FORMAT", res.getString("type"));
					parametersList.add(attribute);
				}

			} catch (SQLException e) {
				LOGGER.error("Cannot get parameters list", e);
				return parametersList;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getParametersList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getParametersList method", e);
			}
		}
		
		return parametersList;
	}
	
	/**
	 * Gets attribute sets
	 * 
	 * @return attribute set GBean list
	 */
	protected List<GBeanI> getAttributesSetList() {
		ResultSet res = null;
		GBeanI attributeSet = null;
		List<GBeanI> attributesSetList = new ArrayList<GBeanI>();
		GBeanI attribute;
		List<GBeanI> attList = null;
		
		String selectSQL = "select code, attr, mandatory from dv_listattrs order by 1, 2";
		PreparedStatement preStat = null;
		
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return attributesSetList;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_listattrs table with the request:\n"+selectSQL, e);
			return attributesSetList;
		}
		String attSetKeyOld = null;
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					// Analyses the first column
					String attSetKey = res.getString("code");
					// If the ATT_SET_KEY is a new one
					if (attSetKey.equals(attSetKeyOld) == false) {
						// Finishing and adding the last attributeSet to the list
						if (attributeSet != null) {
							attributeSet.setList("ATT_LIST", attList);
							attributesSetList.add(attributeSet);
						}
						// Creates a new GBeanI
						attSetKeyOld = attSetKey;
						attributeSet = new GBean();
						attList = new ArrayList<GBeanI>();
						attributeSet.setString("ATT_SET_KEY", attSetKey);
					}
					// Add a new attribute to the list
					attribute = new GBean();
					attribute.setString("ATT_KEY", res.getString("attr"));
					attribute.setBoolean("MANDATORY", res.getBoolean("mandatory"));
					attList.add(attribute);
				}
				// Finishing and adding the last attributeSet to the list
				if (attributeSet != null) {
					attributeSet.setList("ATT_LIST", attList);
					attributesSetList.add(attributeSet);
				}
			} catch (SQLException e) {
				LOGGER.error("Cannot get attributes list", e);
				return attributesSetList;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getAttributesSetList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getAttributesSetList method", e);
			}
		}
		
		return attributesSetList;
	}

	/**
	 * Gets domains
	 * 
	 * @return GBeanI list
	 */
	protected List<GBeanI> getDomainsList() {
		ResultSet res = null;
		GBeanI domain = null;
		List<GBeanI> domainsList = new ArrayList<GBeanI>();
		
		String selectSQL = "select code, name, attr from dv_domains";
		PreparedStatement preStat = null;
		
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return domainsList;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_domains table with the request:\n"+selectSQL, e);
			return domainsList;
		}
		String domainKeyOld = null;
		
		// ANY domain
		domain = new GBean();
		List<String> domainAttList = new ArrayList<String>();
		domain.setString("DOMAIN_KEY", "ANY");
		domain.setString("DOMAIN_NAME_KEY", "No domain");		
		domain.setList("ATT_LIST", domainAttList);
		
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					// Analyses the first column
					String domainKey = res.getString("code");
					// If the DOMAIN_KEY is a new one
					if (domainKey.equals(domainKeyOld) == false) {
						// Finishing and adding the last domain to the list
						if (domain != null) {
							domain.setList("ATT_LIST", domainAttList);
							domainsList.add(domain);
						}
						// Creates a new GBeanI
						domainKeyOld = domainKey;
						domain = new GBean();
						domainAttList = new ArrayList<String>();
						domain.setString("DOMAIN_KEY", domainKey);
						domain.setString("DOMAIN_NAME_KEY", res.getString("name"));
					}
					// Add a new attribute to the list
					domainAttList.add(res.getString("attr"));
				}
				// Finishing and adding the last domain to the list
				domain.setList("ATT_LIST", domainAttList);
				domainsList.add(domain);					
			} catch (SQLException e) {
				LOGGER.error("Cannot get attributes list", e);
				return domainsList;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getDomainsList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getDomainsList method", e);
			}
		}
		
		return domainsList;
	}

	/**
	 * Gets attributes sets-types-domains-table association
	 * Keys: DATA_TYPE_KEY, DOMAIN_KEY, ATT_SET_KEY, TABLE_NAME_KEY
	 * 
	 * @return attribute set GBean list
	 */
	protected List<GBeanI> getTableNameList() {
		ResultSet res = null;
		GBeanI link = null;
		List<GBeanI> list = new ArrayList<GBeanI>();
		
		// Rows come out ordered by type code, then attribute set, then table name.
		String selectSQL = "select t.code, tt.domain, tt.listattr, tt.table_name from dv_types t, dv_types_tables tt where t.name = tt.type order by 1, 3, 4";
		
		PreparedStatement preStat = null;
		
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return list;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_types_tables table with the request:\n"+selectSQL, e);
			return list;
		}
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					// Add a new element to the list
					link = new GBean();
					link.setString("DATA_TYPE_KEY", res.getString("code"));
					link.setString("DOMAIN_KEY", res.getString("domain"));
					link.setString("ATT_SET_KEY", res.getString("listattr"));
					link.setString("TABLE_NAME_KEY", res.getString("table_name"));
					list.add(link);
				}
			} catch (SQLException e) {
				LOGGER.error("Cannot get attributes list", e);
				return list;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getTableNameList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getTableNameList method", e);
			}
		}
		
		return list;
	}
	
	/**
	 * Gets attributes sets-types-domains association
	 * Keys: DATA_TYPE_KEY, DATA_TYPE_NAME, DOMAIN_KEY, ATT_SET_KEY
	 * 
	 * @return attribute set GBean list
	 */
	protected List<GBeanI> getDataTypeDomainAttSetList() {
		ResultSet res = null;
		GBeanI link = null;
		List<GBeanI> list = new ArrayList<GBeanI>();
		
		// tt.type equals t.name through the join, so DATA_TYPE_NAME holds the type's name next to
		// its code.
		String selectSQL = "select t.code, tt.type, tt.domain, tt.listattr from dv_types t, dv_types_tables tt where t.name = tt.type order by 1, 3, 4";
		
		PreparedStatement preStat = null;
		
		// Preparation of the statement from the SQL request
		try {
			preStat = connectionBase_.prepareStatement(selectSQL);
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n"+selectSQL, e);
			return list;
		}
		// Get the resultset
		try {
			res =  preStat.executeQuery();
		} catch (SQLException e) {
			LOGGER.error("Cannot select data from dv_types_tables table with the request:\n"+selectSQL, e);
			return list;
		}
		if (res != null) {
			// Iterates the result lines
			try {
				while (res.next()) {
					// Add a new element to the list
					link = new GBean();
					link.setString("DATA_TYPE_KEY", res.getString("code"));
					link.setString("DATA_TYPE_NAME", res.getString("type"));
					link.setString("DOMAIN_KEY", res.getString("domain"));
					link.setString("ATT_SET_KEY", res.getString("listattr"));
					list.add(link);
				}
			} catch (SQLException e) {
				LOGGER.error("Cannot get attributes list", e);
				return list;
			}
			try {
				res.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the resultset from the getDataTypeDomainAttSetList method", e);
			}
		}
		if (preStat != null) {
			try {
				preStat.close();
			} catch (SQLException e) {
				LOGGER.error("Cannot close the statement from the getDataTypeDomainAttSetList method", e);
			}
		}
		
		return list;
	}

	/**
	 * Searches for hostName and base name.
	 */
	private void searchHostnameBaseName() {

		//*******************************************************
		// Looks for the XPSROOT system property first
		//*******************************************************
		BufferedReader bufferReader = null;
		int point = 0;
		String key = null;
		String tmp = null;
		String xpsroot = System.getProperty("XPSROOT");
		LOGGER.info("XPSROOT "+xpsroot);
		if (xpsroot == null) {
			JOptionPane.showConfirmDialog(
					null,
					Translator.translate("XPSROOT_SYSTEM_PROPERTY_IS_NOT_SET") +
					" '-DXPSROOT=...'",
					Translator.translate("ERROR"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE
				);
		} else {

			//*******************************************************
			// If the XPSROOT property is set, opens the file
			// config.xps to find the corresponding keys
			//*******************************************************
			String xpsRootFile = xpsroot+"/data/config.xps";
			
			// If this file is found, keys are decoded and stored
			boolean databaseServerDefined = false;
			boolean dbTypeFound = false;
			try {
				FileReader reader= new FileReader(xpsRootFile);
				bufferReader = new BufferedReader(reader);
			} catch (FileNotFoundException e) {
				JOptionPane.showConfirmDialog(
						null,
						Translator.translate("CANNOT_FIND_FILE") + " : " + xpsRootFile,
						Translator.translate("ERROR"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE
					);
				// The reader was never opened, so returning here skips the finally block that
				// would close it.
				return;
			}
			try {
				do {
					tmp = bufferReader.readLine();
					// A null line means end of file. The loop leaves here, not through its own
					// condition.
					if (tmp == null) break;
					// Lines starting with "#" are comments and are never parsed as keys.
					if (tmp.startsWith("#") == false) {
						// Only the first colon separates key and value, so a value may itself
						// contain colons. When a key repeats, the last line wins.
						point = tmp.indexOf(':');
						// Lines without a key separator are skipped
						if (point < 0) continue;
						// Key extraction
						key = tmp.substring(0, point).trim();
						LOGGER.debug("Config.xps : Decoded key = "+key);
						// Gets server name
						// xps*server
						if (key.equalsIgnoreCase("xps*server")) {
							xpsServerHost_ = tmp.substring(point+1).trim();
						}
						// Gets database name
						// xps*base
						else if (key.equalsIgnoreCase("xps*base")) {
							xpsDatabaseName_ = tmp.substring(point+1).trim();
							// Verifies whether this database is part
							// of a cluster
							int len = xpsDatabaseName_.length();
							// The length must be greater than 4 so there is a suffix to test. For
							// "ORCL_RAC" the last four characters are "_RAC". A name that is
							// exactly "_RAC" is not treated as a cluster.
							if (len > 4) {
								String service = xpsDatabaseName_.substring(len-4);
								if ((service.compareToIgnoreCase("_RAC") == 0) ||
									(service.compareToIgnoreCase("_SRV") == 0)) {
									// In a cluster the whole xps*base value is used as the
									// connection target in place of host:port:SID.
									databaseService_ = xpsDatabaseName_;
									databaseServiceDefined_ = true;
								}
							}
						}
						// Gets database port
						// ora*listener
						else if (key.equalsIgnoreCase("ora*listener")) {
							databasePort_ = tmp.substring(point+1).trim();
						}
						// Gets database host name
						// ora*server
						else if (key.equalsIgnoreCase("ora*server")) {
							databaseServerHost_ = tmp.substring(point+1).trim();
							databaseServerDefined = true;
						}
						// Gets xps manager login
						// xps*manager
						else if (key.equalsIgnoreCase("xps*manager")) {
							xpsManagerUser_ = tmp.substring(point+1).trim();
						}
						// Gets xps manager password
						// xps*password
						else if (key.equalsIgnoreCase("xps*password")) {
							xpsManagerPassword_ = tmp.substring(point+1).trim();
							// The file holds the password in encoded form. It is decoded here
							// before being used in the JDBC URL.
							xpsManagerPassword_ = Encryption.decrypterTxt64("XPSPASSWD", xpsManagerPassword_);
						}
						else if (key.equalsIgnoreCase("db*type")) {
							xpsDBType_ = tmp.substring(point+1).trim();
							dbTypeFound = true;
						}
					}
				} while (tmp != null);
				
				// When no ora*server line appears, the database is assumed to run on the XPS
				// server host.
				if (!databaseServerDefined)
					databaseServerHost_ = xpsServerHost_;
				if (!dbTypeFound && databasePort_.equals("1521"))
					xpsDBType_ = "oracle";

				LOGGER.info(
						"Xps host = "+xpsServerHost_+
						" - Database host = "+databaseServerHost_+
							" - Database SID = "+xpsDatabaseName_+
							" - Listener port = "+databasePort_
					);
			} catch (IOException e) {
				JOptionPane.showConfirmDialog(
						null,
						Translator.translate("CANNOT_READ_FILE") + " : " + xpsRootFile,
						Translator.translate("ERROR"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE
					);
			} finally {
				try
				{
					bufferReader.close();
				}
				catch (IOException e)
				{
					LOGGER.error("Failed to close BufferedReader", e);
				}
			}
		}
	}
}
