/*
 * Describes a data source by two string properties, a location that holds a project name and a
 * site, and reports the SdsProtocol singleton as its protocol. getPropertyType turns these
 * properties into pick lists. The site key lists the names from GctSitesManager. Every other key
 * lists the projects fetched through SystemCommandClient, or falls back to a default type built
 * from the current value. getName and toString both render "protocol: location@site".
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

//transparently usable instead of DBConfig
public final class SdsDBConfig extends DBConfig {

	public static final String SDS_SITE = "Site";

	/**
	 * This static list is shared by all instances, and its order is the order getKeys yields:
	 * location first, then site.
	 */
	private static List<String> KEYS_ = new ArrayList<String>();
	static {
		KEYS_.add("Location");
		KEYS_.add(SDS_SITE);
	}

	@Override
	public Iterator<String> getKeys() {
		return KEYS_.iterator();
	}

	public SdsDBConfig() {
	}

	public SdsDBConfig(String projectName) {
		this();
		// The project name is stored as the location.
		setLocation(projectName);
	}

	@Override
	public IOProtocol getProtocol() {
		return SdsProtocol.instance();
	}

	@Override
	public String getLocation() {
		// The cast expects a String, and an unset property gives null.
		return (String) getProperty("Location");
	}

	@Override
	public void setLocation(String location) {
		setProperty("Location", location);
	}

	public String getGctSite() {
		return (String) getProperty(SDS_SITE);
	}

	public void setSite(String site) {
		setProperty(SDS_SITE, site);
	}

	@Override
	public void reconfigure(URI uri) {
		// nothing to do in here
	}

	@Override
	protected void setEmptyProperties() {
		// Only the location is reset, and the site keeps its value.
		setProperty("Location", "");
	}

	@Override
	public PropertyType getPropertyType(String propertyName) {
		// Every key other than the site, not only the location, gets its choices from the project
		// list.
		if (!propertyName.equals(SDS_SITE)) {
			try {
				SystemCommandClient sysCommandClient = SystemCommandClient
						.buildStandardInstance();

				// The project list is fetched again on every call.
				List<String> projectNames = sysCommandClient.getSdsPrjList();
				if (projectNames.size() > 0)
					return PropertyTypes.createMonoselectionPropertyType(
							projectNames);
				else
					return PropertyTypes.getDefaultPropertyType(
							getProperty(propertyName));
			} catch (Exception e) {
				// A failed fetch is printed and then handled like an empty project list.
				e.printStackTrace();
				return PropertyTypes.getDefaultPropertyType(
						getProperty(propertyName));
			}
		} else {
			if (propertyName.equals(SDS_SITE)) {
				return PropertyTypes
						.createMonoselectionPropertyType(GctSitesManager
								.getUserInstance().getGctSiteNameList());
			}

			return super.getPropertyType(propertyName);
		}
	}

	@Override
	public String getName() {
		return toString();
	}

	@Override
	public String toString() {
		// For a protocol named P, location "Proj" and site "S1" this gives "P: Proj@S1". An unset
		// site is appended as "null".
		StringBuffer result = new StringBuffer(getProtocol().getName())
				.append(": ").append(getLocation()).append("@")
				.append(getGctSite());
		return result.toString();
	}
}
