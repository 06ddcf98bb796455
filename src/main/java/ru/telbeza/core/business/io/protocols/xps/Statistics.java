package ru.telbeza.core.business.io.protocols.xps;

import java.util.Iterator;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Statistics
 */
public class Statistics
    implements ConfigI
{
	/** Minimum Value for this statistics. */
    public static final String MINIMUM_VALUE_PROP = "Minimum Value";
    /** Maximum Value for this statistics. */
    public static final String MAXIMUM_VALUE_PROP = "Maximum Value";
    
    /**
     * Every property read and written through this config is held in this one bean, created when
     * the object is built.
     */
    private GBeanI gbean = new GBean();

    /**
     * Constructor
     *
     */
    public Statistics()
    {
    }
    
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#buildPersistentID()
     */
    public String buildPersistentID() {
        // Returns null, so this config has no persistent ID.
        return null;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#getGBean()
     */
    public GBeanI getGBean() {
        return gbean;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#getKeys()
     */
    public Iterator getKeys() {
        return gbean.keyIterator();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#getProperty(java.lang.String)
     */
    public Object getProperty(String key) {
        return gbean.getProperty(key);
    }

    /**
     * Returns type for specified property.
     * 
     * @param propertyName Property name.
     * @return Type for specified property.
     */
    public PropertyType getPropertyType(String propertyName) {
        // No property types are provided; callers get null for every name.
        return null;    // TODO implement as needed.
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#init(ru.telbeza.core.foundation.common.config.GBeanI)
     */
    public void init(GBeanI source) {
    }

    /**
     * Returns <code>true</code> if the specified property of this element
     * can be modified.
     * 
     * @param propertyName Property name.
     * @return <code>true</code> if the specified property of this element
     * can be modified.
     */
    public boolean isPropertyModifiable(String propertyName) {
        // Every property is reported read-only, although setProperty still writes to the bean.
        return false;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.config.ConfigI#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String key, Object value) {
        gbean.setProperty(key, value);
    }
    
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// All instances compare as equal, so sorting leaves their order unchanged.
		return 0; // TODO implement compareTo
	}
}
