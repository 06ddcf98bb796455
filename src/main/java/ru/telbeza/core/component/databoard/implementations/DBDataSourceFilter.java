/*
 * Adapts a protocol-specific DBFilter to the DataSourceFilterI interface for one DBDataSource. The
 * constructor asks the source's protocol to create the filter. Property and lock operations go to
 * that filter, while filter keys and filtering content come from the source. When computing
 * filtering content, the source reads this filter's DBRequest. A Status travels alongside,
 * starting as a new Status until setStatus replaces it.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.util.Iterator;

import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOProtocol;

public class DBDataSourceFilter implements DataSourceFilterI {

    private DBFilter dbFilter_;
    private DBDataSource source_;
    private Status status_;

    /**
     * The source must already hold its DataBase, because getProtocol reads it.
     */
    public DBDataSourceFilter(DBDataSource db) {
        IOProtocol proto = db.getProtocol();
        dbFilter_ = proto.createDBFilter();
        source_ = db;
        status_ = new Status();
    }

    public DBRequest getDBRequest() {
        return dbFilter_.getDBRequest();
    }

    public void init(GBeanI source) {
    	dbFilter_.init(source);
    }

    public GBeanI getGBean() {
        return dbFilter_.getGBean();
    }

    public void setProperty(String key, Object value) {
        dbFilter_.setProperty(key, value);
    }

    public Object getProperty(String key) {
        return dbFilter_.getProperty(key);
    }

    public Iterator<String> getKeys() {
        return dbFilter_.getKeys();
    }

    public String buildPersistentID() {
        return dbFilter_.buildPersistentID();
    }

    public PropertyType getPropertyType(String propertyName) {
        return dbFilter_.getPropertyType(propertyName);
    }

    public boolean isPropertyModifiable(String propertyName) {
        return dbFilter_.isPropertyModifiable(propertyName);
    }

    public String[] getFilterKeys() {
        return source_.getFilterKeys();
    }

    /**
     * Returns true only when every filter key of the source has a non-null property value, and
     * true when there are no keys. Example: with keys {a, b} and b unset, the loop starts from the
     * last key and returns false at once.
     */
    public boolean isFull()  { 
        String[] keys = getFilterKeys();
        for(int i = keys.length -1; i >= 0; --i) {        
        	Object value = getProperty(keys[i]);
            if (value == null) return false;  
        }
        return true;
    }

    public void lockProperty(String propertyName) {
        dbFilter_.lockKey(propertyName);
    }

    public void unlockProperty(String propertyName) {
        dbFilter_.unlockKey(propertyName);
    }

    /**
     * A property counts as locked exactly when the underlying filter reports it as not modifiable.
     */
    public boolean isLock(String propertyname) {
        return !dbFilter_.isPropertyModifiable(propertyname);
    }

    /**
     * Every pair of filters compares as equal.
     */
    public int compareTo(Object o) {
        return 0;
    }
    
    public boolean withFiltering()
    {
      return source_.withFiltering();
    }
        
    public FilteringContent getFilteringContent(Status status)
    {
      // Passes itself back so the source can read this filter's DBRequest.
      return source_.getFilteringContent(this, status);
    }
    
    public void updateFilteringContext(ContextI context)
    {
      dbFilter_.setContext(context);
    }

	public void setStatus(Status status) {
		status_ = status;
	}
	
	public Status getStatus() {
		return status_;
	}
}
