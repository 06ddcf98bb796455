package ru.telbeza.core.business.io.protocols.wz;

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
 * DBConfig for the Wz protocol
 *
 */
public final class WzDBConfig extends DBConfig
{
    /**
     * 'Site' property key
     */
    public static final String WZ_SITE = "Site"; 
    
    /**
     * Properties keys
     */
    private static List<String> KEYS_ = new ArrayList<String>();
    
    /**
     * Fixed key order returned by getKeys: Location first, then Site. The list is static and
     * shared by every instance.
     */
    static
    {
        KEYS_.add("Location");
        KEYS_.add(WZ_SITE);
    }
    
    /**
     * Get property keys as Iterator
     *
     * @return An Iterator of property key Strings
     */
    public Iterator<String> getKeys()
    {
        return KEYS_.iterator();
    }
    
    /**
     * Constructor
     */
    public WzDBConfig()
    {
        super();
    }
    
    /**
     * Constructor
     */
    public WzDBConfig(String projectName)
    {
        // Runs the no-argument constructor first, so the base setup is done before the project
        // name is stored as the location.
        this();
        setLocation(projectName);
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.DBConfig#getProtocol()
     */
    public IOProtocol getProtocol()
    {
        return WzProtocol.instance();
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.IOConfig#getLocation()
     */
    public String getLocation()
    {
        return (String)getProperty("Location");
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.IOConfig#setLocation(java.lang.String)
     */
    public void setLocation(String location)
    {
        setProperty("Location", location);
    }
    
    /**
     * Get the site property
     */
    public String getGctSite()
    {
        return (String)getProperty(WZ_SITE);
    }
    
    /**
     * Set the site property
     */
    public void setSite(String site)
    {
        setProperty(WZ_SITE, site);
    }
    
    /**
     * Initialize the properties, set empty properties.
     */
    protected void setEmptyProperties() 
    {
        // Only Location is given an empty value, so the site stays unset and toString shows
        // "@null" until setSite is called.
        setProperty("Location", "");
    }
    
    /**
     * Return the PropertyType, for the property specified with propertyName
     * 
     * @param propertyName Property name
     * @return The PropertyType of the property
     */
    public PropertyType getPropertyType(String propertyName) 
    {
        // The site choice list is read from the user's site manager on every call, so it follows
        // sites added or removed since the config was created.
        if (propertyName.equals(WZ_SITE))
        {
            return PropertyTypes.createMonoselectionPropertyType(GctSitesManager.getUserInstance().getGctSiteNameList());
        }
        return super.getPropertyType(propertyName);
    }
    
    /**
     * Get the name of the config. This is a human-readable form
     * of the configuration parameters
     *
     * @return The name
     */
    public String getName()
    {
        return toString();
    }
    
    /**
     * Gets a displayable representation of this config
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Display form is "<protocol name>: <location>@<site>". getName returns the same text, so
        // both change together.
        StringBuffer result = new StringBuffer(getProtocol().getName()).append(": ").append(getLocation());
        result.append("@" + getGctSite());
        return result.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.Config#reconfigure(java.net.URI)
     */
    public void reconfigure(URI uri_)
    {
    }
}
