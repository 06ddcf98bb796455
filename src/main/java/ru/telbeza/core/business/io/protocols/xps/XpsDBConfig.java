/*
 * Holds the database configuration for the XPS protocol, storing only a "Location" property.
 * getPropertyType asks SystemCommandClient for the XPS project list and, when it is not empty,
 * returns a single-choice type over those projects. An empty list or any exception falls back to
 * the default type for the property's current value.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.net.URI;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * XpsDBConfig
 *
 */
public class XpsDBConfig
    extends DBConfig
{
	private static final Logger LOGGER = Logger.getLogger(XpsDBConfig.class); 
	
	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.io.IODBConfig#getProtocol()
	 */
	public IOProtocol getProtocol() {
		// Every config returns the shared XpsProtocol instance.
		return XpsProtocol.instance();
	}
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.infos.SourceODBConfigI#getLocation()
     */
    public String getLocation() {
        return (String) getProperty("Location");
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.infos.SourceODBConfigI#setLocation(java.lang.String)
     */
    public void setLocation(String location) {
        setProperty("Location", location);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.IODBConfig#setEmptyProperties()
     */
    protected void setEmptyProperties() {
        // An empty string rather than null, so getLocation returns "" on a fresh config.
        setProperty("Location", "");
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.infos.SourceODBConfigI#getFormatGroup()
     */
    public IOFormatGroup getFormatGroup() {
        // Always null here; setFormatGroup only logs its argument and stores nothing.
        return null;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.infos.SourceODBConfigI#setFormatGroup(ru.telbeza.core.foundation.io.infos.FormatGroupI)
     */
    public void setFormatGroup(IOFormatGroup fg) {
    	LOGGER.debug("XpsDBConfig#setFormatGroup("+fg+")");
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.infos.SourceODBConfigI#reconfigure(java.net.URI)
     */
    public void reconfigure(URI uri) {
        // TODO implement reconfigure
    }
    
    /**
     * Returns type for specified property.
     * 
     * @param propertyName Property name.
     * @return Type for specified property.
     */
    public PropertyType getPropertyType(String propertyName) {
    	try {
            // The same project list is offered whatever property name is asked, and a new client
            // fetches it on every call.
            List<String> projects = SystemCommandClient.buildStandardInstance().getXpsPrjList();

            // An empty list falls through to the default type instead of producing a choice with
            // no options.
            if(projects.size()>0){
            	return PropertyTypes.createMonoselectionPropertyType(projects);
            }

    	} catch (Exception e) {
    		// Failures are printed to stderr and swallowed, so callers still get a usable default
    		// type.
    		e.printStackTrace();
    	}
    	
    	return PropertyTypes.getDefaultPropertyType(getProperty(propertyName));
    }
}
