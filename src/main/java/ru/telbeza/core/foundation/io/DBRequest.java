package ru.telbeza.core.foundation.io;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.operators.Comparators;

/**
 * This class is a query to filter the results to only relevant elements.
 * The Operator enum provides several operators that determine how the values
 * are compared.@see Comparator.<br>
 */
public final class DBRequest extends Config {

  
  /** Keys **/
  private static final String TYPE = "Data Type";
  private static final String NAME = "Name";
  private static final String IDENT = "Ident";
  private static final String VERSION = "Version";

  /**
   * This method creates a DBRequest given its type.
   * If businessType is null, everything will be taken into account.
   * @param businessType returned resources must respect (may be null)
   * @return a DBRequest
   */
  public static DBRequest fromType(String businessType) {
    DBRequest result = new DBRequest();
    // A null type adds no criterion, so the request matches every resource.
    if (businessType != null) {
      result.setEqualityCriterion(TYPE, businessType);
    }
    return result;
  }
  
  /**
   * This method creates a DBRequest given its type and version.
   * @param businessType returned resources must respect (must not be null)
   * @param version returned resources must respect (must not be null)
   * @return a DBRequest
   */
  public static DBRequest fromTypeAndVersion(String businessType, String version) {
    DBRequest result = new DBRequest();
    // A null argument here still adds a criterion whose value is null.
    result.setEqualityCriterion(TYPE, businessType);
    result.setEqualityCriterion(VERSION, version);
    return result;
  }
 
  /**
   * This method creates a DBRequest given its type, version and ident.
   * @param businessType returned resources must respect (must not be null)
   * @param version returned resources must respect (must not be null)
   * @param ident returned resources must respect (must not be null)
   * @return a DBRequest
   */
  public static DBRequest fromTypeVersionAndIdent(String businessType, String version, String ident) {
    DBRequest result = new DBRequest();
    result.setEqualityCriterion(TYPE, businessType);
    result.setEqualityCriterion(VERSION, version);
    result.setEqualityCriterion(IDENT, ident);
    return result;
  }

  /**
   * Returns the Busines Type of the request
   * @return a String
   */
  @SuppressWarnings("unchecked")
  public String getBusinessType() {
    OperatorValue<String> opVal = 
      (OperatorValue<String>)getProperty(TYPE);
    // The property is read a second time; the null check is done on the first read.
    return (opVal == null ? null : ((OperatorValue<String>)getProperty(TYPE)).getValue());
  }

  /**
   * Returns version criterion
   * @return an OperatorValue<String>
   */
  @SuppressWarnings("unchecked")
  public OperatorValue<String> getVersionCriterion() {
    return (OperatorValue<String>)getProperty(VERSION);
  }

  /**
   * Returns ident criterion
   * @return an OperatorValue<String>
   */
  @SuppressWarnings("unchecked")
  public OperatorValue<String> getIdentCriterion() {
    return (OperatorValue<String>)getProperty(IDENT);
  }

  /**
   * This method tests if this object matches the given DBRequest.
   * Note that the unit values are not considered.
   * @param o an object to compare with this
   * @return a boolean
   */
  public boolean equals(Object o) {
    if(!(o instanceof DBRequest)) {
      // A non-DBRequest argument falls back to the superclass equality.
      return super.equals(o);
    }
    DBRequest other = (DBRequest)o;
    // With equal counts, checking only this request's keys is enough, provided the key sets are
    // the same.
    if (other.getPropertyCount()!=getPropertyCount()) {
      return false;
    }
    Iterator it = getKeys();
    while (it.hasNext()) {
      String key = (String)it.next();
      Object mine = getProperty(key);
      Object his = other.getProperty(key);
      if (mine != null && !mine.equals(his)) {
        return false;
      }
      // A key that is null on this side matches only if it is also null on the other side.
      if (mine == null && his != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * This method returns paths that matches the current criterions set in this DBRequest.
   * @param resourceDescList a vector of resourceDesc to filter
   * @return a List of filtered filenames (Strings).
   */
  @SuppressWarnings("unchecked")
  public <ConfigT extends ConfigI> List<ConfigT> filterConfigs(List<ConfigT> resourceDescList) {
    // An empty request returns the input list itself, not a copy.
    if (getPropertyCount() == 0) {
      return resourceDescList;
    }
    String[] filterKeys = new String[getPropertyCount()];
    Iterator keys = this.getKeys();
    int i=0, n=filterKeys.length;
    while (keys.hasNext()) {
      filterKeys[i++] = (String)keys.next();
    }
    // Hopefully less elements are returned
    List<ConfigT> outputURIs = new ArrayList<ConfigT>();
    for (ConfigT resourceDesc : resourceDescList) {
      boolean matchAllCriterions = true;
      // Keys are checked from last to first. Each one must match, and the loop stops at the first
      // miss.
      for (int k=n-1; k>=0; k--) {
        String key = filterKeys[k];
        // Every property is assumed to be an OperatorValue; setCriterion and setEqualityCriterion
        // keep that true.
        OperatorValue filter = (OperatorValue)this.getProperty(key);
        PropertyOperatorI op = filter.getOperator();
        Object referenceValue = filter.getValue();
        Object uriProperty = resourceDesc.getProperty(key);
        // A resource that lacks a filtered key is rejected, not ignored.
        if (uriProperty == null) {
          matchAllCriterions = false;
          break;
        }
        boolean match = op.compute(uriProperty, referenceValue);
        if (!match) {
          matchAllCriterions = false;
          break;
        }
      }
      if (matchAllCriterions) {
        outputURIs.add(resourceDesc);
      }
    }
    return outputURIs;
  }

  /**
   * Add a filtering property to this DBRequest
   * @param key is a property key
   * @param opVal is the corresponding OperatorValue
   */
  public void setCriterion(String key, OperatorValue opVal) {
    setProperty(key, opVal);
  }

  /**
   * Add an equality filtering property to this DBRequest
   * @param key is a property key
   * @param value is the corresponding value
   */
  public void setEqualityCriterion(String key, Object value) {
    setProperty(key, new OperatorValue<Object>(Comparators.EQUAL_TO, value));
  }

  /**
   * This method matches a Properties instance with the current DBRequest.
   * The DBRequest can possess more keys than the Properties.
   * @param p is a Properties whose keys are tested with respect to this
   * @return true if all properties match
   */
  public boolean matchProperties(Properties p) {
    // Only keys in p are tested. Criteria whose keys p lacks are skipped, so an empty p always
    // matches.
    Enumeration keys = p.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      Object uriProperty = p.getProperty(key);
      OperatorValue filter = (OperatorValue)this.getProperty(key);
      if (filter != null) {
        PropertyOperatorI op = filter.getOperator();
        Object referenceValue = filter.getValue();
        // Properties.getProperty gives null for non-String values, and such keys fail the match.
        if (uriProperty == null) {
          return false;
        }
        boolean match = op.compute(uriProperty, referenceValue);
        if (!match) {
          return false;
        }
      }
    }
    return true;
  }
  
}
