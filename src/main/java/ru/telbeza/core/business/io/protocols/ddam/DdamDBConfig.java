/*
 * Describes a DDAM database connection as two properties: "Location", which holds the project
 * name, and "Site", which holds a site name. getKeys lists them in that order. The protocol is
 * always the DdamProtocol singleton. Site is edited as a single choice among the site names that
 * GctSitesManager's user instance knows. getName and toString render the config as the protocol
 * name, the location and the site.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public final class DdamDBConfig extends DBConfig {
	public static final String DDAM_SITE = "Site";
	
	/**
	 * Shared by every instance and filled once when the class loads, so getKeys always yields
	 * Location first, then Site.
	 */
	private static List<String> KEYS_;
	static {
		KEYS_ = new ArrayList<>();
		KEYS_.add("Location");
		KEYS_.add(DDAM_SITE);
	}

	@Override public Iterator<String> getKeys() {
		return KEYS_.iterator();
	}
	
	
	public DdamDBConfig() {
		// nothing
	}
	
	public DdamDBConfig(String projectName) {
		this();
		setLocation(projectName);
	}
	
	@Override
	public IOProtocol getProtocol() {
		return DdamProtocol.instance();
	}

	public @Override String getLocation() {
		return (String)getProperty("Location");
	}

	public @Override void setLocation(String location) {
		setProperty("Location", location);
	}
	
	
	public String getGctSite() {
		return (String)getProperty(DDAM_SITE);
	}
	
	public void setSite(String site) {
		setProperty(DDAM_SITE, site);
	}
	
	protected @Override void setEmptyProperties() {
		setProperty("Location", "");
		// Site is left to null
	}
	
	@Override
	public PropertyType getPropertyType(String propertyName) {
		// The site list is fetched on every call, so the choice reflects the sites known at that
		// moment.
		if (propertyName.equals(DDAM_SITE))
			return PropertyTypes.createMonoselectionPropertyType(
					GctSitesManager.getUserInstance().getGctSiteNameList());
		else
			return super.getPropertyType(propertyName);
	}
  
  
  @Override public String getName() {
    return toString();
  }
	
	@Override
	public String toString() {
		// For location P1 and site S1 this yields the protocol name followed by ": P1@S1"; a site
		// left null prints as "@null".
		StringBuffer result = new StringBuffer(getProtocol().getName());
		result.append(": ").append(getLocation());
		result.append("@" + getGctSite());
		return result.toString();
	}

  @Override public void reconfigure(URI uri) {}
}
