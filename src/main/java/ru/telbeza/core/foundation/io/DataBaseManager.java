package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This singleton creates and manages data bases.
 */
public final class DataBaseManager {
  /** Log4j Logger **/
  private static final Logger LOGGER =
    Logger.getLogger(DataBaseManager.class);
  
  /**
   * Singleton instance.
   */
  private static DataBaseManager dataBaseMgr_= null;

  /**
   * Data base map to manage.
   */
  private HashMap<String, DataBase> dataBaseMap_ =
    new HashMap<String, DataBase>();
  
  /**
   * This method returns the unique instance of the singleton.
   */
  public static DataBaseManager instance() {
    // The lazy init is not synchronized, so concurrent first calls may create separate instances.
    if (dataBaseMgr_ == null) {
      dataBaseMgr_ = new DataBaseManager();
    }
    return dataBaseMgr_;
  }

  /**
   * This method creates a database from the given DBConfig and
   * registers it in the map.
   * @param  dbConfig
   * @return a new <code>DataBase</code>
   * @exception IOException.
   */
  public DataBase addDataBase(DBConfig dbConfig) 
    throws IOException {
    DataBase db = null;
    // Create DataBase object
    db = this.createDataBase(dbConfig);
    // try to add data base in map.
    if (db != null) {
      // The map key is dbConfig.getName(), so configs with equal names share one entry and the
      // last one wins.
      this.addDataBase(dbConfig, db);
    }
    return db;
  }

  /**
   * This method returns a database according to its key.
   * If it doesn't exist, null is returned.
   * @param  dataBase
   * @return a <code>DataBase</code>
   */
  public DataBase getDataBase(DBConfig dataBase) {
    // The lookup uses the same getName key used when registering.
    return ((dataBase == null) ? null : dataBaseMap_.get(dataBase.getName()));
  }

  /**
   * This method gets a database according to its key and create it if it doesn't exist.
   * @param  datastore
   * @return a <code>DataBase</code>
   */
  public DataBase getAndCreateDataBase(DBConfig datastore) {
    DataBase db = this.getDataBase(datastore);
    // Check-then-add is not atomic, and the HashMap is not synchronized.
    if (db == null) {
      try {
        db = this.addDataBase(datastore);
      }
      catch (IOException e) {
        LOGGER.error("Cannot add database " + datastore, e);
        // An IOException is logged and turned into null. A null from the builder also returns null
        // without adding anything.
        return null;
      }
    }    
    return db;
  }

  /**
   * This method deletes a database.
   */
  public void deleteDataBase(DBConfig dataBase) {
    if (dataBaseMap_.containsKey(dataBase.getName())) {
      dataBaseMap_.remove(dataBase.getName());
    }
  }

  /**
   * This method deletes a database according to its key.
   */
  public void deleteDataBase(String dataBaseKey) {
    if (dataBaseMap_.containsKey(dataBaseKey)) {
      dataBaseMap_.remove(dataBaseKey);
    }
  }
  
  /**
   * Default constructor.
   */
  private DataBaseManager() {
  }

  /**
   * Create DataBase.
   * @exception IOException.
   */
  private DataBase createDataBase(DBConfig dbConfig)
    throws IOException {
    return IOBuilder.instance().buildDataBase(dbConfig);
  }

  /**
   * Check if dataBase exists in map according to a key.
   */
  public boolean hasDataBase(DBConfig datastore) {
    return dataBaseMap_.containsKey(datastore.getName());
  }
  
  /**
   * Add the database in the map.
   * @param dbConfig the configuration giving the key
   * @param db database to add in map.
   */
  private void addDataBase(DBConfig dbConfig, DataBase db) {
    dataBaseMap_.put(dbConfig.getName(), db);
  }

  /**
   * Return the DBConfig corresponding to the given URI.
   * @param uri
   * @return a DBConfig
   */
  public DBConfig getDBConfig(URI uri) {
    // Retrieve protocol
    IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
    // This throws NullPointerException if the URI scheme has no registered protocol.
    return proto.createDataStore(uri);
  }
}
