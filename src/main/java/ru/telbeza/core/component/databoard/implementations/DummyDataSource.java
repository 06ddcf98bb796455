/*
 * A do-nothing DataSourceI: every getContents call returns the same empty list, the source reports
 * itself as not slow, and every configuration change is ignored. Its filter has no keys, reports
 * itself full, compares equal to anything and only keeps a replaceable Status.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

public class DummyDataSource extends Observable implements DataSourceI
{
	/**
	 * One list instance is returned to every caller of getContents and also backs the filter's
	 * getKeys iterator, so it must stay empty; callers must not add to it.
	 */
	private static final List<DataDescription> EMPTY_LIST = new ArrayList<DataDescription>(0);
	/**
	 * The same Config instance is returned by every getConfig call; setConfig does not replace it.
	 */
	private static final ConfigI EMPTY_CONFIG = new Config();

	public List<DataDescription> getContents (DataSourceFilterI filter, Status status)
	{
		return EMPTY_LIST;
	}

	public boolean isSlow ()
	{
		return false;
	}

	public DataSourceFilterI buildFilter ()
	{
		return new DummyDataSourceFilter();
	}

	public String getName ()
	{
		return "dummy";
	}

	public Image getIcon ()
	{
		return null;
	}

	public ConfigI getConfig ()
	{
		return EMPTY_CONFIG;
	}

	@Override
	public void setConfig (ConfigI config)
	{}

	public void commitConfig () throws IOException
	{}

	@Override
	public void reconfigure (URI uri) throws IOException
	{}

	/**
	 * Observers are registered on this source itself, and nothing in this class calls
	 * notifyObservers, so they are never notified from here.
	 */
	public Observable getObservable ()
	{
		return this;
	}

	public String getQualifier ()
	{
		return "Dummy qualifier";
	}

	private static class DummyDataSourceFilter implements DataSourceFilterI
	{
		private static final String[] EMPTY_STRING_ARRAY = new String[0];
		private Status status_ = new Status();

		public String[] getFilterKeys ()
		{
			return EMPTY_STRING_ARRAY;
		}

		public boolean isFull ()
		{
			return true;
		}

		public void init (GBeanI source)
		{}

		public GBeanI getGBean ()
		{
			// Returns null rather than a bean, so callers must handle a missing bean.
			return null;
		}

		public void setProperty (String key, Object value)
		{}

		public Object getProperty (String key)
		{
			return null;
		}

		public Iterator getKeys ()
		{
			return EMPTY_LIST.iterator();
		}

		public String buildPersistentID ()
		{
			return "dummy";
		}

		public PropertyType getPropertyType (String propertyName)
		{
			return PropertyTypes.NONE;
		}

		public boolean isPropertyModifiable (String propertyName)
		{
			return false;
		}

		public void lockProperty (String propertyName)
		{}

		public void unlockProperty (String propertyName)
		{}

		public boolean isLock (String propertyname)
		{
			return false;
		}

		public int compareTo (Object o)
		{
			// Returns 0 for any argument, so all filters rank as equal.
			return 0;
		}

		public boolean withFiltering ()
		{
			return false;
		}

		public FilteringContent getFilteringContent (Status status)
		{
			// A new, empty FilteringContent on each call; the status argument is not used.
			return new FilteringContent();
		}

		public void updateFilteringContext (ContextI context)
		{}

		public Status getStatus ()
		{
			return status_;
		}

		public void setStatus (Status status)
		{
			// Replaces this filter's status, which starts as a new Status per filter instance.
			status_ = status;
		}
	}
}
