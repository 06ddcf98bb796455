package ru.telbeza.core.foundation.io;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * This class is a model for any Filtering object that supports different 
 * types of criterions. You must use a specific DBFilter for each file format.
 * In OMG terminology, the DBFilter could be close to a ResourceTypeI.
 * For names convention, note that a semantic class would be DataElement.<br>
 */
public abstract class DBFilter extends Config {

  /** Log4j Logger **/
  private static final Logger LOGGER =
    Logger.getLogger(DBFilter.class);
  
  /** List which contain properties keys locked for user modification**/
  private List<String> lockedKeys_ = new ArrayList<>(4);
  
  /** Context **/
  protected ContextI context_;
  
  /**
   * Returns the DBRequest.
   * @return a DBRequest
   */
  public abstract DBRequest getDBRequest();

  /**
   * Locks a key to prevent any subsequent modification (by a user) of the 
   * corresponding property
   * @param key is the key name of the property to lock
   */
  public void lockKey(String key) {
     // The contains check keeps each key at most once in the list, so one unlockKey call fully
     // unlocks it.
     if (!lockedKeys_.contains(key)) {
      lockedKeys_.add(key);
    }
  }
  
  /**
   * Unlocks a key to allow again the modification (by a user) of the 
   * corresponding property
   * @param key is the key name of the property to unlock
   */
  public void unlockKey(String key) {
    if (lockedKeys_.contains(key)) {
      // The key is removed by object equality, which takes out its single occurrence.
      lockedKeys_.remove(key);
    }
  }
  
  /**
   * This method determines if one property value can be modified.
   * @param propertyName is the name of a property
   * @return true if the property value can be modified
   */
  public boolean isPropertyModifiable(String propertyName) {
    // A locked key always overrides the superclass answer; an unlocked key defers to it.
    return (lockedKeys_.contains(propertyName) ? false : 
      super.isPropertyModifiable(propertyName));    
  }
  
  /**
   * This method returns the PropertyType of a property.
   * @param propertyName is the name of a DBFilter property
   * @return a PropertyType
   */
  public PropertyType getPropertyType(String propertyName) {
    // Only Ident, Version and Name are typed as STRING here. Any other property logs a warning and
    // falls back to the superclass type.
    if (!"Ident".equals(propertyName) &&
        !"Version".equals(propertyName) &&
        !"Name".equals(propertyName)) {
      LOGGER.warn("No appropriate PropertyType for property '" +
                  propertyName + '\'');
      // The warning is logged on every call for properties not listed, so frequent lookups can
      // fill the log.
      return super.getPropertyType(propertyName);
    }
    return PropertyTypes.STRING;
  }

  /**
   * @return the context_
   */
  public ContextI getContext() {
    return context_;
  }

  /**
   * @param context the context to set
   */
  public void setContext(ContextI context) {
    context_ = context;
  }
  
  
}
