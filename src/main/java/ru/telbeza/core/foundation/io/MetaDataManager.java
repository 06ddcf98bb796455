package ru.telbeza.core.foundation.io;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/*****************************************************************************
* Singleton registry of property types for metadata objects,
* per context or globally.
******************************************************************************/
public class MetaDataManager {
  //------------------------------------------------
  // Class variables
  //------------------------------------------------
  public static final String GLOBAL_CONTEXT = MetaDataManager.class.toString();
  
  private static MetaDataManager instance_;
  private Map<String, Map<String, PropertyType>> propertyDef_;
  
  /*****************************************************
   * standard instantiation method
   *****************************************************/
  public static synchronized MetaDataManager getInstance() {
    // Lazy creation under the class lock, so concurrent first calls share one instance.
    if (instance_ == null) { instance_ = new MetaDataManager(); }
    return instance_;
  }
  
  /*****************************************************
   * Registers a new property for a given context
   * @param context MetaData identifier
   * @param propertyKey property name
   * @param pType property type
   *****************************************************/
  public void registerProperty(String context, String propertyKey, PropertyType pType) {
    // The registry maps are plain HashMaps; only getInstance is synchronized.
    Map<String, PropertyType> ppType = propertyDef_.get(context);
    if (ppType == null) {
      ppType = new HashMap<String, PropertyType>();
      propertyDef_.put(context, ppType);
    }
    ppType.put(propertyKey, pType);
  }
  
  /*****************************************************
   * Registers a new property for all metadata objects
   * @param propertyKey property name
   * @param pType property type
   *****************************************************/
  public void registerProperty(String propertyKey, PropertyType pType) {
    registerProperty(GLOBAL_CONTEXT, propertyKey, pType);
  }
  
  /******************************************************
   * Asks for a known property type
   ********************************************************/
  public PropertyType getPropertyType(String context, String propertyKey) {
    Map<String, PropertyType> map = propertyDef_.get(context);
    if (map == null) {
      // Falls back to the global context when the context has no map at all; a context that
      // exists but lacks the key is looked up in the global one below.
      map = propertyDef_.get(GLOBAL_CONTEXT);
      // NONE is returned only when neither map exists; a missing key in an existing map gives
      // null.
      if (map == null) { return PropertyTypes.NONE; }
    } else if (!map.containsKey(propertyKey) && propertyDef_.containsKey(GLOBAL_CONTEXT)) {
      map = propertyDef_.get(GLOBAL_CONTEXT);
    }
    return map.get(propertyKey);
  }
  
  /******************************************************
   * Searches for the global context 
   ********************************************************/
  public PropertyType getPropertyType(String propertyKey) {
    return getPropertyType(GLOBAL_CONTEXT, propertyKey);
  }
  
  private MetaDataManager() {
    propertyDef_ = new HashMap<String, Map<String,PropertyType>>();
  }
}
