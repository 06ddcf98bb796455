package ru.telbeza.core.business.io.gctloggers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.GBeanI;

/**
 * Class defines a site with a given logger file.
 */
public class GctSite extends Config {
    /**
     * Key associated with site name used in hash table
     */
    public static final String SITE_KEY = "Site";
    /**
     * Key associated with logger filename used in hash table
     */
    public static final String LOGGER_KEY = "Logger";
    /**
     * Shared by every instance and filled once in the static block; its order is the order getKeys
     * reports the properties in.
     */
    private static List<String> keyList_ = new ArrayList<String>();
    /**
     * Not one of the keyed properties, so it is neither returned by getKeys nor copied by the
     * GBean factory.
     */
    private boolean shared_ = false;
    static {
        // Static part
        keyList_.add(SITE_KEY);
        keyList_.add(LOGGER_KEY);
    }
    /**
     * Default constructor
     */
    public GctSite() {
        // Starts both properties as empty strings so getSite and getLogger do not return null on a
        // fresh site.
        setSite("");
        setLogger("");
    }
    /**
     * Constructs a GctSite configuration from a GBeanI serialized object.
     *
     * @param gbean parameters to copy from
     */
    public GctSite(GBeanI gbean) {
        // Reads the same keys the factory writes, so a site built from a GBean round-trips name
        // and logger only; shared stays false.
        setSite(gbean.getString(SITE_KEY));
        setLogger(gbean.getString(LOGGER_KEY));
    }

    /*
     * @see ru.telbeza.core.foundation.common.config.Config#getKeys
     */
    public Iterator getKeys() {
        return keyList_.iterator();
    }
    /**
     * Sets the site name
     */
    public void setSite(String site) {
        setProperty(SITE_KEY, site);
    }

    /**
     * Returns the associated site name
     * 
     * @return the site name
     */
    public String getSite() {
        return (String) getProperty(SITE_KEY);
    }

    /**
     * Sets an associated logger filename
     */
    public void setLogger(String logger) {
        setProperty(LOGGER_KEY, logger);
    }

    /**
     * Returns the logger filename associated to the site
     * 
     * @return the logger filename
     */
    public String getLogger() {
        return (String) getProperty(LOGGER_KEY);
    }

    /**
     * @return true if this site comes from the system configuration
     * (shared accross users).
     */
    public boolean isShared() {
        return shared_;
    }

    /**
     * This function is used by the GctSitesManager to mark this
     * site "shared" accross users.
     */
    public void setShared(boolean shared) {
        shared_ = shared;
    }

    /*
     * @see java.lang.Object#toString
     */
    public String toString() {
        // The site name doubles as the display text.
        return getSite();
    }
}
