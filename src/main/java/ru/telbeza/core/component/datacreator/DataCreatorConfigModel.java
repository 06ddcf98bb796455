package ru.telbeza.core.component.datacreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * This class describes the model used in the dynamic table displaying the
 * following business information: <br>
 * <ul>
 * <li>"Data Type";</li>
 * <li>"Domain".</li>
 * <li>"Attribute Set Key"</li>
 * </ul>
 * At last, these fields helps to find an Attribute Description.<br>
 * This ConfigModel cannot be saved at all: the ConfigEditor associated to this
 * model must be in direct edition mode !
 */

public class DataCreatorConfigModel extends ConfigModel {

  // Keys used in the configuration model.
  protected static final String DATA_TYPE_KEY = "Data Type";
  protected static final String DOMAIN_KEY = "Domain";
  protected static final String ATTRIBUTE_SET_KEY = "Attribute Set Key";

  // the list of the Key in this model
  private static List KEY_LIST = new ArrayList(3);
  static {
    KEY_LIST.add(DATA_TYPE_KEY);
    KEY_LIST.add(DOMAIN_KEY);
    KEY_LIST.add(ATTRIBUTE_SET_KEY);
  }

  // the list of the business Type labels
  private List businessTypesLabels;

  /**
   * Constructor of the config model.<BR>
   * Initialize the properties with empty value.
   */
  public DataCreatorConfigModel() {
    String[] labels = BusinessTypes.getTypeLabels();

    // sort alphabetically the data Type key labels
    businessTypesLabels = Arrays.asList(labels);
    // Arrays.asList gives a fixed-size list backed by the labels array, so sorting it also
    // reorders that array.
    Collections.sort(businessTypesLabels);

    setEmptyProperties();
  }

  /**
   * Returns an iterator over all the property keys (Strings) in this
   * ConfigModel.
   * 
   * @return A Iterator over all the property keys in this model
   */
  public Iterator getKeys() {
    return KEY_LIST.iterator();
  }

  /**
   * Gets the type of a property, before modifying or adding it.
   * 
   * <pre>
   * PropertyModel model = ...;
   * Object property;
   * // We check if the type of the property is STRING to use a JTextComponent
   * // to modify it
   * property = model.getProperty(&quot;Number of Classes&quot;);
   * if (PropertyTypes.STRING.equals(property.getType()))
   *   ...;
   * // setUseQuotes(false); // Only available if type==STRING 
   * </pre>
   * 
   * @param propertyName
   *            The property name
   * @return The PropertyType for this property if it exists, the STRING type
   *         otherwise.
   */
  public PropertyType getPropertyType(String propertyName) {

    if (propertyName.equals(DATA_TYPE_KEY)) {
      // mono selection history of the data type key
      return PropertyTypes.createMonoselectionPropertyType(businessTypesLabels);

    } else if (propertyName.equals(DOMAIN_KEY)) {
      // The domain choices depend on the selected data type; with no data type the choice list is
      // empty.
      String dataType = (String) getProperty(DATA_TYPE_KEY);
      List list = new ArrayList(0);
      if (dataType != null) {
        String dataTypeID = BusinessTypes.findIDbyLabel(dataType);
        List list2 = DataDictionary.getDomainsForDataType(dataTypeID);
        if (list2 != null)
          list = list2;
      }
      // mono selection history of the domain key
      Collections.sort(list);
      return PropertyTypes.createMonoselectionPropertyType(list);

    } else if (propertyName.equals(ATTRIBUTE_SET_KEY)) {
      String dataType = (String) getProperty(DATA_TYPE_KEY);
      String domain = (String) getProperty(DOMAIN_KEY);

      List list = new ArrayList(0);
      if (dataType != null && domain != null) {
        String dataTypeID = BusinessTypes.findIDbyLabel(dataType);
        List list2 = DataDictionary.getAttributeSetKeyForDataTypeDomain(
            dataTypeID, domain);
        if (list2 != null)
          list = AttributeSetKeys.getNamesFromKeys(list2);
      }
      // mono selection history of the attribute set key
      Collections.sort(list);
      return PropertyTypes.createMonoselectionPropertyType(list);
    }

    // default
    return PropertyTypes.STRING;
  }

  /**
   * Tells if the property is modifiable.
   * 
   * @param propertyName
   *            name of the property
   * @return <code>true</code> this property is modifiable.
   */
  public boolean isPropertyModifiable(String propertyName) {
    if (propertyName.equals(DOMAIN_KEY)) {
      // the domain key is modifiable only if the data type key is selected
      String dataType = (String) getProperty(DATA_TYPE_KEY);
      // This makes the user fill in the fields in order: data type, then domain, then attribute
      // set key.
      return dataType != null;

    } else if (propertyName.equals(ATTRIBUTE_SET_KEY)) {
      // the attribute set key is modifiable only if the domain key is selected
      String domain = (String) getProperty(DOMAIN_KEY);
      return domain != null;
    }

    // default
    return true;
  }

  /**
   * Clears the properties (leaving the object in the empty state).
   */
  protected void setEmptyProperties() {
    setProperty(DATA_TYPE_KEY, null);
    setProperty(DOMAIN_KEY, null);
    setProperty(ATTRIBUTE_SET_KEY, null);
  }

  public String getModelID() {
    // A null model ID goes with the rule that this model is never saved and is only edited in
    // direct mode.
    return null;
  }

  /**
   * When the data type changes, we set to null the parameters that depend on
   * it.<br>
   * The depth order is:<br>
   * 1- The businessType key;<br>
   * 2- The domain key;<br>
   * 3- The attribute set key<br>
   */
  public void setProperty(String key, Object value) {
    // The dependent keys are cleared after the new value is stored, so a new data type always
    // starts with an empty domain and attribute set key. For example, choosing the same data type
    // again still clears them.
    super.setProperty(key, value);
    if (key.equals(DATA_TYPE_KEY)) {
      // super is called here so that clearing these keys does not run this override again.
      super.setProperty(DOMAIN_KEY, null);
      super.setProperty(ATTRIBUTE_SET_KEY, null);
    }
  }

}
