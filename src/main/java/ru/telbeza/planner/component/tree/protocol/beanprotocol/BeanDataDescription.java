/*
 * Describes one bean protocol data item as a property set whose declared properties are built once
 * and shared by all instances. The constructor hands that shared StaticProperty array to
 * DataDescription. The item's type is stored under DATA_TYPE_KEY, while getKeys, getNbProperties
 * and getKeysArray all report only the keys in propertyKeyList_. The node id is a plain field kept
 * outside the property set.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.config.StaticProperty;

@Deprecated
public class BeanDataDescription extends DataDescription {

    private int nodeID_;

    public static final String DATA_TYPE_KEY = "Data type";

    public static final String DATA_NAME_KEY = "Data name";

    /**
     * Static and protected, so anything added here changes the keys of every instance. It starts
     * with DATA_NAME_KEY only, so by default getKeys yields one key and getNbProperties returns 1.
     */
    protected static List<String> propertyKeyList_ = new ArrayList<>();
    static {
        propertyKeyList_.add(DATA_NAME_KEY);
    }

    private static StaticProperty[] properties_ = new StaticProperty[0];

    public BeanDataDescription() {
        super(getStaticPropertyArray());
    }

    /**
     * Declares the default keys (but the URI, kept in a field), the type key and the listed keys,
     * which are shown by default. The array is shared, and built again only when a subclass has
     * listed more keys.
     */
    private static synchronized StaticProperty[] getStaticPropertyArray() {
        Set<String> keys = new LinkedHashSet<>(getDefaultKeys());
        keys.remove(URI_KEY);
        keys.add(DATA_TYPE_KEY);
        keys.addAll(propertyKeyList_);
        if (properties_.length != keys.size()) {
            // The last constructor argument is true only for keys in propertyKeyList_. With the
            // default list, the type key is therefore flagged false and the name key true.
            properties_ = keys.stream().map(key -> new StaticProperty(key, Object.class, null, null,
                    propertyKeyList_.contains(key))).toArray(StaticProperty[]::new);
        }
        return properties_;
    }

    @Override
    public Iterator getKeys() {
        return propertyKeyList_.iterator();
    }

    public void setNodeId(int id) {
        nodeID_ = id;
    }

    public int getNodeId() {
        return nodeID_;
    }

    public int getNbProperties() {
        return propertyKeyList_.size();
    }

    private static String[] array = new String[0];
    /**
     * The empty array only tells toArray the element type. Whenever the list is non-empty, toArray
     * allocates a new array sized to it.
     */
    public static String[] getKeysArray() {
        return propertyKeyList_.toArray(array);
    }

    @Override
    public String getType() {
        return (String)getProperty(DATA_TYPE_KEY);
    }

    @Override
    public void setType(String type) {
        setProperty(DATA_TYPE_KEY, type);
    }

    @Override
    public List<String> getExtendedKeyList() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }
}
