package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * This class is a data storage base class.
 * A data store can either be a folder a database table or something else.
 * The idea is that is is a facility that can be queried.
 * Note however that the data store cannot be opened
 */
public abstract class DBConfig extends ConfigModel
     implements Comparable {

  /** Parameter **/
  public static final String LOCATION_KEY = "Location";

  /** Log4j Logger **/
  private static final Logger LOGGER =
    Logger.getLogger(DBConfig.class);
  
  /**
   * Set empty properties
   */
  protected abstract void setEmptyProperties();
  
  /**
   * Return IO protocol scheme
   */
  public abstract IOProtocol getProtocol();

  /**
   * Return location of this DBConfig
   * @return a String describing the location
   */
  public abstract String getLocation();
  
  /**
   * Set the location of this DBConfig
   * @param location the new file path
   */
  public abstract void setLocation(String location);
  
  /**
   * Default constructor.
   * Initialize class properties
   */
  public DBConfig() {
    // Subclasses must set their empty properties in setEmptyProperties, which runs during
    // construction, before any subclass field initializers have run.
    setEmptyProperties();
  }

  /**
   * Constructor
   * @param location of the DBConfig
   */
  public DBConfig(String location) {
    // The location argument is not stored here; a subclass has to call setLocation itself if it
    // needs the value.
    setEmptyProperties();
  }

  /**
   * Return a Status that indicates if the DBConfig is in a valid state
   * @return a new Status
   */
  public Status dump() {
    return super.dump();
  }
  
  /**
   * This method computes a human readable string representing this database.
   * @return a String
   */
  public String getName() {
    // The name is built as protocol name, then ": ", then the canonical location. It is also the
    // key for equals, hashCode, compareTo and the DataBaseManager map.
    StringBuffer result = new StringBuffer(getProtocol().getName()).
      append(": ");
    try {
      result.append(getCanonicalLocation());
    }
    catch (IOException e) {
      LOGGER.error("Failed to get canonical location for path: " + getLocation(), e);
      result.append(getLocation());
    }
    return result.toString();
  }
  
  /**
   * Method toString()
   */
  public String toString() {
    // Unlike getName, this uses the raw location and never canonicalises, so two configs can print
    // differently yet still be equal.
    StringBuffer result = new StringBuffer(getProtocol().getName()).
      append(": ").append(getLocation());
    return result.toString();

  }

  /**
   * This method returns the id that is used to uniquely identify this 
   * configuration.
   * @return the DBConfig model ID
   */
  public String getModelID() {
    // Every DBConfig returns the same model ID.
    return "global";
  }

  /**
   * This method can give the property type to determine how they
   * are to be persisted or serialized
   * @param propertyName is a possible property of this DBConfig
   * @return a PropertyType
   */
  public PropertyType getPropertyType(String propertyName) {
    return PropertyTypes.getDefaultPropertyType(getProperty(propertyName));
  }
  
  /**
   * Get the GBean (Generic Bean) that corresponds to this DBConfig
   * @return a new gbean
   */
  public GBeanI getGBean() {
    return new GBean(super.getGBean());
  }
  
  /**
   * This method can reconfigure this database to point to 
   * another location (folder)
   * @param newLocation the location where this DBConfig should point
   * @throws IOException indicating any error
   */
  public abstract void reconfigure(URI newLocation)
    throws IOException;

  /**
   * Compare one DataSource with another
   * NB. Observers and properties are not compared
   * @param o is the DBConfig to compare with
   * @return an int < 0, 0, or > 0
   */
  public int compareTo(Object o) {
    // Ordering follows getName. A non-DBConfig argument always compares as -1, so this object
    // sorts first.
    return ((o instanceof DBConfig) ?
            getName().compareTo(((DBConfig)o).getName()) : -1);
  }

  /**
   * Test if one DataSource equals another
   * NB. Observers and properties are not compared
   * @param o is the DBConfig to compare with
   * @return true if the two data sources have the same identifier
   */
  public boolean equals(Object o) {
    // Equality is by getName only, which is consistent with compareTo and hashCode. Observers and
    // other properties are ignored.
    return (o instanceof DBConfig) ?
      getName().equals(((DBConfig)o).getName()) : false;
  }
  
  /**
   * Compute the hash code
   * @return an int that represents the hash code
   */
  public int hashCode() {
    // The XOR with a fixed constant keeps hashCode consistent with equals, because it only depends
    // on getName.
    return getName().hashCode()^0x770F;
  }

  /**
   * @return the location of this data base in canonical form.
   * By default, returns <code>getLocation()</code>.
   * Change it if needed.
   * @throws IOException indicating any error
   */
  public String getCanonicalLocation()
    throws IOException {
    // Subclasses with real paths can override this. getName then relies on the override for
    // equality.
    return getLocation();
  }
  
}
