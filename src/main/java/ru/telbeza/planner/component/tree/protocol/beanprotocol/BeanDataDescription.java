package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.DataDescription;

/**
 * Keys expose only the data name; the data type is stored as a property but not listed among the
 * keys.
 */
@Deprecated
public class BeanDataDescription extends DataDescription {

    private int nodeID_;

    public static final String DATA_TYPE_KEY = "Data type";

    public static final String DATA_NAME_KEY = "Data name";

    protected static List<String> propertyKeyList_ = new ArrayList<>();
    static {
        propertyKeyList_.add(DATA_NAME_KEY);
    }

    public BeanDataDescription() {
        // No parent description is passed to the base class.
        super(null);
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

    /**
     * A shared zero-length array lets toArray allocate a correctly sized result.
     */
    private static String[] array = new String[0];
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
        return null;
    }
}
