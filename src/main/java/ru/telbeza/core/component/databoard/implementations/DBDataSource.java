/*
 * Exposes a shared DataBase as a data source. Configuration comes either through the constructor
 * or through setConfig followed by commitConfig. init then fetches the DataBase that
 * DataBaseManager holds for that config, or adds one. Contents, filtering content, filter keys,
 * name and protocol are delegated to that DataBase. Change events from the DataBase reach this
 * source's own observers through a weakly referencing observer, which relays them and unregisters
 * itself once the source has been collected.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.awt.Image;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.component.datastore.ProtocolRenderer;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBConfigGBeanFactory;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;

public class DBDataSource extends Observable implements DataSourceI {

  private static final Logger LOGGER = Logger.getLogger(DBDataSource.class);
    
  /**
   * Wraps the config last given to setConfig or init; commitConfig reads the wrapped DBConfig from
   * here.
   */
  private DBConfigWrapper dbConfigWrapper_;
  private DataBase db_;
  /**
   * The DataBase that the current observer is registered on. init needs it because db_ is already
   * overwritten by the time the old observer is removed.
   */
  private DataBase observedDb_;
  private WeakDBObserver dbObserver_;

  static {
    // register DBConfig with the right factory
		GBeanFactoriesManager.registerFactory("DBConfig", DBConfig.class, new DBConfigGBeanFactory());
  }

  /**
   * Leaves every field null, so methods that use db_ work only after setConfig and commitConfig.
   */
  public DBDataSource() {
    // Still nothing to configure ! Have to wait for the config to init it
  }

  public DBDataSource(DBConfig dbConfig) throws IOException {
    init(dbConfig);
  }

  public DataBase getDataBase() {
    return db_;
  }

  private void init(DBConfig dbConfig) throws IOException {
    dbConfigWrapper_ = new DBConfigWrapper(dbConfig);
    // index it in dbManager
    db_ = DataBaseManager.instance().getDataBase(dbConfig);
    // The manager is asked to add a DataBase only when none is registered for this config. If
    // adding also returns null, an IOException naming the config is thrown.
    if (db_ == null)
    {
    	db_ = DataBaseManager.instance().addDataBase(dbConfig);

    	if (db_ == null) {
    		throw new IOException("Cannot create the database from this datastore: "+dbConfig.getName());
    	}
    }
    // A weak observer lets this source be collected while the shared DataBase lives on. Each init
    // call replaces the observer registered by the previous one.
    if (dbObserver_ != null) {
      observedDb_.deleteObserver(dbObserver_);
    }
    dbObserver_ = new WeakDBObserver(this);
    observedDb_ = db_;
    db_.addObserver(dbObserver_);
    // setChanged is needed, since by java.util.Observable rules notifyObservers otherwise notifies no one.
    setChanged();
    notifyObservers("Source configuration has changed");
  }

  public IOProtocol getProtocol() {
    return db_.getProtocol();
  }
    
  /**
   * The filter must be a DBDataSourceFilter, such as one from buildFilter, or the cast throws
   * ClassCastException. The status is passed straight through to the DataBase.
   */
  public List<DataDescription> getContents(DataSourceFilterI filter, Status status) {
    DBRequest dbRequest = ((DBDataSourceFilter)filter).getDBRequest(); 
    return db_.getCompleteContents(dbRequest, status);
  }
    
  public FilteringContent getFilteringContent(DBDataSourceFilter sourceFilter, Status status) {
    return db_.getFilteringContent(sourceFilter.getDBRequest(), status);
  }
    
  public boolean withFiltering() {
    return db_.withFiltering();
  }
    
  public String[] getFilterKeys() {
    return db_.getFilterKeys();
  }
    
  public DataSourceFilterI buildFilter() {
    return new DBDataSourceFilter(this);
  }
            
  /**
   * The source name is the DataBase location, not the config name.
   */
  public String getName() {
    return db_.getLocation();
  }
    
  public Image getIcon() {
    return ProtocolRenderer.getProtocolImage(db_.getProtocol());
  }
    
  public ConfigI getConfig() {
    return dbConfigWrapper_;
  }
    
  /**
   * Only stores the config; the DataBase is not re-fetched until commitConfig. Any other ConfigI
   * type is logged and clears the wrapper.
   */
  public void setConfig(ConfigI config) {
    if (config instanceof DBConfig) {
      dbConfigWrapper_ = new DBConfigWrapper((DBConfig) config);
    } 
    else {
      LOGGER.error("Config is not valid for a DBDataSource (not a DBConfig)");
      dbConfigWrapper_ = null;
    }
  }
    
  public void commitConfig() throws IOException {
    init(dbConfigWrapper_.dbConfig_);
  }
  
  /**
   * Reconfigures this DataSource with the given uri and commits changes.
   * @param uri the uri for this DataSource
   * @throws IOException if reconfiguring or committing fails
   */
  public void reconfigure(URI uri) throws IOException {
      // The uri goes to the wrapped DBConfig first, then commitConfig rebinds the DataBase and
      // notifies observers.
      dbConfigWrapper_.reconfigure(uri);
	  commitConfig();
  }
    
  public Observable getObservable() {
    return this;
  }

  public String getQualifier() {
    return getProtocol().getName();
  }

  /**
   * Forwards each config operation to the wrapped DBConfig, with two exceptions:
   * setEmptyProperties does nothing, and isPropertyModifiable answers true for every property.
   */
  private static class DBConfigWrapper extends DBConfig {

    private DBConfig dbConfig_;

    public DBConfigWrapper(DBConfig dbConfig) {
      dbConfig_ = dbConfig;
    }

    @Override
	public IOProtocol getProtocol() {
		return dbConfig_.getProtocol();
	}
	
	@Override
	public void reconfigure(URI uri) throws IOException {
		dbConfig_.reconfigure(uri);	
	}

    @Override
    public String getLocation() {
      return dbConfig_.getLocation();
    }

		@Override
		protected void setEmptyProperties() {
		}
  
    @Override
    public void setLocation(String location) {
      dbConfig_.setLocation(location);
    }

    @Override
    public Status dump() {
      return dbConfig_.dump();
    }

    @Override
    public GBeanI getGBean() {
      return dbConfig_.getGBean();
    }

    @Override
    public String getModelID() {
      return dbConfig_.getModelID();
    }

    @Override
    public String getName() {
      return dbConfig_.getName();
    }

    @Override
    public PropertyType getPropertyType(String propertyName) {
      return dbConfig_.getPropertyType(propertyName);
    }

    @Override
    public String toString() {
      return dbConfig_.toString();
    }

    @Override
    public Object getProperty(String key, Object defaultValue) {
      return dbConfig_.getProperty(key, defaultValue);
    }

    @Override
    public Object getProperty(String key) {
      return dbConfig_.getProperty(key);
    }

    @Override
    public void init(GBeanI source) {
      dbConfig_.init(source);
    }

    @Override
    public boolean isPropertyModifiable(String propertyName) {
      return true;
    }

    @Override
    public void setProperty(String key, Object value) {
      dbConfig_.setProperty(key, value);
    }

    @Override
    public String buildPersistentID() {
      return dbConfig_.buildPersistentID();
    }
  
    @Override
    public int compareTo(Object obj) {
      return dbConfig_.compareTo(obj);
    }
  
    @Override
    public boolean equals(Object obj) {
      if (obj==null) {
          return false;
      }
      if (obj==this) {
        return true;
      }
      // Requiring the exact same class means a wrapper never equals the bare DBConfig it wraps.
      // Two wrappers are equal when their wrapped configs are.
      if (obj.getClass()!=getClass()) {
        return false;
      }
      DBConfigWrapper dbwrapper = (DBConfigWrapper) obj;
      return dbConfig_.equals(dbwrapper.dbConfig_);
    }
  
    @Override
    public int hashCode() {
      // Equal wrappers wrap equal configs, so XORing the wrapped hash with a fixed constant keeps
      // hashCode consistent with equals.
      return 0x71a569 ^ dbConfig_.hashCode();
    }

    @Override
    public void destroy() throws IOException {
      dbConfig_.destroy();
    }

    @Override
    public String[] getConfigStore() {
      return dbConfig_.getConfigStore();
    }

    @Override
    public Iterator getKeys() {
      return dbConfig_.getKeys();
    }

    @Override
    public Status load() {
      return dbConfig_.load();
    }

	@Override
	public Status loadAndMerge(int mergeMode)
	{
		
		return dbConfig_.loadAndMerge(mergeMode);
	}
	
    @Override
    public void setConfigStore(String... storePath) {
      dbConfig_.setConfigStore(storePath);
    }

    @Override
    public void init(Object source) {
      dbConfig_.init(source);
    }

  }

  /**
   * Holds the source only through a WeakReference, so the DataBase's observer list does not keep
   * the source alive.
   */
  @SuppressWarnings("unchecked")
  private static class WeakDBObserver implements Observer {

    private Reference dataSourceRef_;
    private String debugDBInfo_;

    WeakDBObserver(DBDataSource dataSource) {
      dataSourceRef_ = new WeakReference(dataSource);
      // The name is captured now because the source can no longer be queried once it is collected;
      // it is used only in the removal log.
      debugDBInfo_ = dataSource.getName();
    }
  
    @SuppressWarnings("unchecked")
    public void update(Observable obs, Object arg) {
      DBDataSource dataSource = (DBDataSource)dataSourceRef_.get();
      if (dataSource == null) {
        // The source is gone, so the observer detaches from the DataBase that called it and is not
        // called again.
        obs.deleteObserver(this);
        LOGGER.info("Removing observer for DataBase '"+debugDBInfo_+"'");
        debugDBInfo_ = null;
      }
      else {
        // setChanged is protected in Observable but callable here because this class is nested in
        // DBDataSource.
        dataSource.setChanged();
        // When arg is that same literal instance, it is renamed to the source-level content
        // message. Any other argument, including null, is forwarded unchanged.
        if (arg == "Content has changed") {
          dataSource.notifyObservers("Source content has changed");
        } 
        else {
          dataSource.notifyObservers(arg);
        }
      }
    }
  
  }

}
