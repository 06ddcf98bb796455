package ru.telbeza.core.foundation.io;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;
import ru.telbeza.core.foundation.project.Project;

/**
 * This class is the interface for creating objects from GBean instances.
 */
public class DBConfigGBeanFactory
  implements GBeanFactoryI<DBConfig> {

  /** Factory Key **/
  public static final String DBCONFIG_FACTORY_KEY = "DBConfig";
  
  /** Log4j Logger **/
  private static final Logger LOGGER =
    Logger.getLogger(DBConfigGBeanFactory.class);
  
  /** Parameter **/
  private static String PROTOCOL_SCHEME = "Proto_Scheme";
  
  /**
   * Builds an object from the given GBean.
   * @param bean is the GBean persisted
   * @return the built object
   */
  public DBConfig buildObject(GBeanI bean) {
    // Retrieve protocol
    IOProtocol protocol = IOBuilder.instance().
      getProtocol(bean.getString(PROTOCOL_SCHEME));
    // A scheme with no registered protocol gives null, so callers must handle a null result.
    if (protocol == null) {
      LOGGER.warn("Ignoring a DataStore because its protocol scheme is unregistered: " +
                  bean);
      return null;
    }
    // Create a new DataStore without any specific project
    DBConfig datastore = protocol.createDataStore((Project)null);
    // The scheme entry is removed before init so that it is not applied as an ordinary property.
    // Note that this changes the caller's bean.
    bean.removeProperty(PROTOCOL_SCHEME);
    datastore.init(bean);
    return datastore;
  }

  /**
   * Builds a GBean from a DBConfig object.
   * @param dataStore is the data store to save
   * @return the generated GBeanI
   */
  public GBeanI buildGBean(DBConfig dataStore) {
    // The cast assumes getGBean returns a GBean; DBConfig.getGBean does so.
    GBean gbean = (GBean) dataStore.getGBean();
    gbean.setFactoryKey(DBCONFIG_FACTORY_KEY);
    // The scheme is stored here so that buildObject can look up the protocol again. The two key
    // names must stay the same.
    gbean.setString(PROTOCOL_SCHEME, dataStore.getProtocol().getName());
    
    return gbean;
  }
}
