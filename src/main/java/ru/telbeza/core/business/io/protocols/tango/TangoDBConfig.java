/*
 * Keeps the Tango store's connection settings as two properties, Host and Project. A "Location"
 * value is split into both, and reading the location joins them again with '_'. isHostValid
 * separately checks whether a store machine answers on the network.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.StringEditor;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * Tango-specified DB Config.
 */
public final class TangoDBConfig extends DBConfig
{
  public static String HOST_KEY = "Host";

  public static final String GEOSTORE = "GeoStore";

  public static final String PROJECT_LIST_KEY = "Project Store List";

  public static String PROJECT_NAME_KEY = "Project";

  public TangoDBConfig()
  {
    super();
  }

  public TangoDBConfig(String studyName)
  {
    super();
    setLocation(studyName);
  }

  public String getStudyName()
  {
    return getLocation();
  }

  @Override
  public PropertyType getPropertyType(String propertyName)
  {
    // Location, Host and Project all edit as plain strings with an empty default; every other name
    // falls through to DBConfig.
    if (propertyName.equals("Location") || propertyName.equals(HOST_KEY))
    {
      return PropertyTypes.createCustomPropertyType(StringEditor.class,
          StringOperators.STRING_OPERATORS, "");
    }
    else if (propertyName.equals(PROJECT_NAME_KEY))
    {
      return PropertyTypes.createCustomPropertyType(StringEditor.class,
          StringOperators.STRING_OPERATORS, "");
    }

    return super.getPropertyType(propertyName);
  }

  @Override
  public void setProperty(String key, Object value)
  {
    // a location is given as "host:project"
    if ("Location".equals(key))
    {
      String query = (String)value;

      int fromIndex = 0;
      int lastIndex = 0;

      // Example: "srv:proj" gives host "srv" and project "proj"; "srv" with no ':' gives host
      // "srv" and project "", because fromIndex is clamped to the string length.
      lastIndex = query.indexOf(':', fromIndex); // first :
      if (lastIndex < 0)
      {
        lastIndex = query.length();
      }
      String host_name = query.substring(fromIndex, lastIndex);

      fromIndex = Math.min(lastIndex + 1, query.length());

      String project_name = query.substring(fromIndex);

      setLocation(host_name);
      setProjectName(project_name);

    }

    // Runs for every key, so the raw "Location" value is also stored as given; setLocation writes
    // HOST_KEY, so the branch above is not re-entered.
    super.setProperty(key, value);
  }

  @Override
  public IOProtocol getProtocol()
  {
    return TangoProtocol.instance();
  }

  @Override
  public String getLocation()
  {
	    // Joins with '_' rather than ':', so "srv:proj" set as Location reads back as "srv_proj";
	    // getStudyName returns this same value.
	    return getHost() + "_" + getProjectName();
  }

  public String getHost()
  {
    return (String)getProperty(HOST_KEY);
  }

  public String getProjectName()
  {
    return (String)getProperty(PROJECT_NAME_KEY);
  }

  @Override
  public void setLocation(String location)
  {
    setProperty(HOST_KEY, location);
  }

  public void setProjectName(String project_name)
  {
    setProperty(PROJECT_NAME_KEY, project_name);
  }

  @Override
  protected void setEmptyProperties()
  {
    setProperty(HOST_KEY, "");
    setProperty(PROJECT_NAME_KEY, "");
  }

  @Override
  public void reconfigure(URI uri)
  {
  }

  // tries the store name in the local domain and the known application domains
  public static boolean isHostValid(String geoStore)
  {
    boolean hostFound = false;

    String localDomain = "corp.example";

    try
    {
      InetAddress localaddr = InetAddress.getLocalHost();
      String hostName = localaddr.getHostName();
      // The domain is what remains of the canonical name after removing the short host name, so
      // "name.domain" with short name "name" leaves ".domain".
      localDomain = localaddr.getCanonicalHostName().replace(hostName, "");
    }
    catch (UnknownHostException e)
    {
      // Without a local address nothing is probed and the store is reported invalid.
      return false;
    }

    String[] appDomains = new String[]
    { localDomain, ".corp.example", ".int.corp.example" };

    for (String domain : appDomains)
    {
      try
      {
        String machineAndDomain = geoStore + domain;

        // Each candidate gets 100 ms to answer; a failed lookup or probe error moves on to the
        // next domain, and the first reachable one ends the search.
        InetAddress address = InetAddress.getByName(machineAndDomain);

        if (address.isReachable(100))
        {
          hostFound = true;
          break;
        }
      }
      catch (UnknownHostException ex)
      {

      }
      catch (IOException ex)
      {

      }
    }

    return hostFound;
  }
}
