package ru.telbeza.core.foundation.io;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/***********************************************************************************************************
 * Class representing the meta data associated to an I/O operation or a Project.
 *
 * The implementation relies on a map containing any possible Object associated to a string identifier.
 *
 **********************************************************************************************************/
public abstract class MetaData implements Serializable {
  //----------------------------------------------
  // Class variables
  //----------------------------------------------
  private Map <String, Object> map_; // mapping properties as strings to associated objects

  /********************************************************
   * "Lazy" use - initializes structures once
   ********************************************************/
  public Map<String, Object> getMap() {
    // Created on first access, so a metadata object that never stores anything has no map.
    if (map_ == null) { map_ = new HashMap<String, Object>(); }
    return map_;
  }

  /*********************************************************
   * Returns value of property described by {@code key}. Returns {@code null} if
   * no value is associated with {@code key}.
   *********************************************************/
  public Object getProperty(String key) {
    return getMap().get(key);
  }

  /*********************************************************
   * Defines key-value pairs for this metadata table.
   ********************************************************/
  public void setProperty(String key, Object value) {
    getMap().put(key, value);
  }

  /**********************************************************
   * Deletes a key-value pair from this metadata table.
   *********************************************************/
  public void removeProperty(String key) {
    getMap().remove(key);
  }

  /*********************************************************
   * Clears metadata table of all key-value pairs
   *********************************************************/
  public void clear() {
    getMap().clear();
  }

  /********************************************************
   * Iterator over defined properties
   ********************************************************/
  public Iterator<String> getPropertiesIterator() {
    return getMap().keySet().iterator();
  }
}
