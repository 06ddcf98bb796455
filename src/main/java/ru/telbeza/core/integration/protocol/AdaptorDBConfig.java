package ru.telbeza.core.integration.protocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * This class defines the AdaptorDBConfig.
 */
public class AdaptorDBConfig extends DBConfig {

    /** The protocol of this configuration. */
    private AdaptorProtocol protocol_;

    /** The keys for this DBConfig. */
    private static List<String> KEYS_ = new ArrayList<String>();

    static {
        // Static list shared by every instance; addKey adds to it for good, so adding a key twice
        // leaves a duplicate.
        KEYS_.add("Location");
        addKey("Site");
    }
     
    /**
     * @return the actual selected site.
     */
    public String getGctSite() {
        return (String)getProperty("Site");
    }
    


    @Override
    public PropertyType getPropertyType(String propertyName) {
      // Site is offered as a single choice among the user's current site names, read on each call.
      return 
        propertyName.equals("Site")?
            PropertyTypes.createMonoselectionPropertyType(
                GctSitesManager.getUserInstance().getGctSiteNameList()):
                    super.getPropertyType(propertyName); 
               
    }

    /** 
     * {@inheritDoc}.
     * 
     * !!! Look twice before using this method !!!
     */
    public Iterator<String> getKeys() {
        // The iterator walks the shared static list, so removing through it changes the keys for
        // every config.
        return KEYS_.iterator();
    }

    /**
     * Creates a AdaptorDBConfig.
     * 
     * @param protocol The protocol of this configuration.
     * @param projectName The project name
     * @param site The site.
     */
    public AdaptorDBConfig(AdaptorProtocol protocol,String projectName,String site) {
        // The protocol is set first because toString and getName read it.
        protocol_ = protocol;
        setLocation(projectName);
        setProperty("Site",site);
    }


    @Override
    public String getName() {
        return toString();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString() {
      // Gives "<protocol name>: <location>@<site>", for example "X: proj@s1".
      StringBuffer result = new StringBuffer(getProtocol().getName()).
          append(": ").append(getLocation()).
          append("@").append(getGctSite());
          return result.toString();
    }

    /**
     * Adds a key of the key list.
     * 
     * @param key The key to add.
     */
    protected static void addKey(String key) {
        KEYS_.add(key);
    }

    @Override
    public IOProtocol getProtocol() {
        return protocol_;
    }

    @Override
    public void reconfigure(URI uri) {
        
    }

    @Override
    public String getLocation() {
        return (String)getProperty("Location");
    }

    @Override
    public void setLocation(String location) {
        setProperty("Location", location);
    }

    @Override
    protected void setEmptyProperties() {
        // Only Location is emptied; Site keeps its value.
        setProperty("Location", "");
    }


}
