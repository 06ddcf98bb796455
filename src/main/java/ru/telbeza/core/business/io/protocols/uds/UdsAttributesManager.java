package ru.telbeza.core.business.io.protocols.uds;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager of Attribute descriptor. Stores descriptor for user-defined attributes and uses default descriptors for
 * specified attributes.
 * 
 */
public class UdsAttributesManager {

    /**
     * Map attribute name to it's descriptor for user defined attributes.
     */
    private Map<String, UdsAttribute> userUdsAttrMap = new HashMap<String, UdsAttribute>();

    /**
     * Returns attribute type for specified attribute name.
     * @param name Attribute name
     * @return Attribute type
     */
    public Integer getAttributeType(String name) {
        UdsAttribute attribute = getUdsAttribute(name);
        // Returns null for unknown names. Callers must null-check before unboxing, or a
        // NullPointerException follows.
        return attribute == null ? null : attribute.getType();
    }

    /**
     * Returns attribute length for specified attribute name.
     * @param name Attribute name
     * @return Attribute length
     */
    public Integer getAttributeLength(String name) {
        UdsAttribute attribute = getUdsAttribute(name);
        return attribute == null ? null : attribute.getLength();
    }

    /**
     * Returns attribute descriptor depending of it's name.
     * @param name Attribute name
     * @return Attribute descriptor
     */
    private UdsAttribute getUdsAttribute(String name) {
        // Built-in descriptors take precedence, so registering a user attribute under a built-in
        // name has no effect on lookups.
        UdsAttribute attribute = HardCodedUdsAttributes.getAttribute(name) ;
        if (attribute == null) { // it's a user defined attribute
            attribute = userUdsAttrMap.get(name);
        }
        return attribute;
    }

    /**
     * Stores descriptor of user-defined attribute to internal cache.
     * @param name Attribute name
     * @param type Attribute type
     * @param length Attribute length
     */
    public void registerAttribute(String name, int type, int length) {
        // Re-registering a name replaces its previous descriptor.
        userUdsAttrMap.put(name, new UdsAttribute(name, type, length));
    }
}
