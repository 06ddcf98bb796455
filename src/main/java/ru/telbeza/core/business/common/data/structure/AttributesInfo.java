/*
 * Builds a table of attribute properties, with one ConfigI row per field of a DataStructure and an
 * ordered list of property names as columns. The first three columns are always Name, Type and
 * Format, and the rest are copied from the keys of one configuration in the supplied map. Cells
 * are read either by row and column index, or by matching an AttributeDesc against the Name and
 * Type cells of each row.
 */
package ru.telbeza.core.business.common.data.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;

public class AttributesInfo {

    public static final String ATTR_NAME = "Name"; //$NON-NLS-1$

    public static final String ATTR_TYPE = "Type"; //$NON-NLS-1$

    public static final String ATTR_JTYPE = "Format"; //$NON-NLS-1$

    List<ConfigI> values_ = new ArrayList<ConfigI>();

    private final List<String> properties_;

    public AttributesInfo(DataStructure dataStructure, Map<AttributeDesc, ConfigI> propertiesMap){
        properties_ = new ArrayList<String>();

        properties_.add(ATTR_NAME);
        properties_.add(ATTR_TYPE);
        properties_.add(ATTR_JTYPE);

        // Add all other properties
        Iterator<ConfigI> itConf = propertiesMap.values().iterator();
        // Extra column names come only from the first value the map's iterator returns, so every
        // configuration in the map is assumed to share that key set; an empty map leaves just the
        // three fixed columns.
        if(itConf.hasNext()){
            ConfigI first = itConf.next();
            Iterator<String> it = first.getKeys();
            while(it.hasNext()){
                properties_.add(it.next());
            }
        }

        //Data Structure attributes
        AttributeDesc[] attributes = dataStructure.getFields();
        for(AttributeDesc attribute : attributes){
            Config cfg = new Config();
            cfg.setProperty(ATTR_NAME, attribute.getName());
            cfg.setProperty(ATTR_TYPE, attribute.getAttrType());
            cfg.setProperty(ATTR_JTYPE, attribute.getType().getSimpleName());
            // The map lookup uses AttributeDesc equals, which compares name, Java type, attribute
            // type, legacy name and key flag, so a descriptor that differs in any of these finds
            // no extra properties.
            ConfigI additionalProperties = propertiesMap.get(attribute);
            Config.TransferProperties(additionalProperties, cfg);
            values_.add(cfg);
        }
    }

    /**
     * Simple constructor
     * @param properties
     * @param values
     */
    public AttributesInfo(List<String> properties, List<ConfigI> values){
        properties_ = properties;
        values_ = values;
    }

    public Object getProperty(int attributeIndex, int propertyIndex){
        ConfigI attributeInfo = values_.get(attributeIndex);
        if(attributeInfo == null){
            return null;
        }
        String key = properties_.get(propertyIndex);
        return key == null ? null : attributeInfo.getProperty(key);
    }

    public Object getProperty(AttributeDesc attr, String propertyName){
        for(ConfigI c : values_){
            // Returns the property from the first row whose Name and Type cells match the
            // descriptor's name and attribute type, with null matching null on both; the Java type
            // is not compared.
            if(areEqual(c.getProperty(ATTR_NAME), attr.getName()) && areEqual(c.getProperty(ATTR_TYPE), attr.getAttrType())){
                return c.getProperty(propertyName);
            }
        }
        return null;
    }

    private boolean areEqual(Object a, Object b){
        if(a == null){
            return (b==null);
        }
        return a.equals(b);
    }



    public int getPropertyCount() {
        return properties_.size();
    }

    public String getPropertyName(int i) {
        return properties_.get(i);
    }

    public int getAttributesCount(){
        return values_.size();
    }

    public List<ConfigI> getValues(){
        return values_;
    }

}
