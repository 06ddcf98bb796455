/*
 * Configures the bean protocol's database around a single "Location" property. getKeys exposes
 * only that key, and the location getter and setter read and write it. reconfigure stores a URI's
 * full string form under the same key. getProtocol ties every instance to the shared BeanProtocol
 * singleton.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public class BeanDBConfig extends DBConfig {
    /**
     * Prop name for DataNode property in db filter.
     */
    public static final String NODE_PROP = "Node";

    /**
     * Prop id (edt) for DataNode property in db filter.
     */
    public static final String NODE_SEL = "Node_sel";

    /**
     * Static and filled once in the static block, so every instance reports the same single key,
     * "Location".
     */
    final static private List<String> KEYS_ = new ArrayList<String>();
    static {
        KEYS_.add("Location");
    }

    // Config impl

    @Override
    public Iterator<String> getKeys() {
        return KEYS_.iterator();
    }

    @Override
    protected void setEmptyProperties() {
        return;
    }

    @Override
    public IOProtocol getProtocol() {
        return BeanProtocol.instance();
    }

    @Override
    public String getLocation() {
        return (String)getProperty("Location");
    }

    @Override
    public void reconfigure(URI uri) throws IOException {
        // The whole URI string becomes the location. Nothing in it is parsed or checked here, so a
        // null URI throws before anything is stored.
        setProperty("Location", uri.toString());
    }

    @Override
    public void setLocation(String location) {
        setProperty("Location", location);
    }
}
