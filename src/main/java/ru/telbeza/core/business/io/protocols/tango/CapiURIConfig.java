/*
 * Holds where a dataset lives and which one it is, on top of the URIConfig properties. A store
 * location or a "key:value|key:value" data id is split into sub-protocol, host, project and data
 * name, and the store description strings are rebuilt from those parts. The data name lives in the
 * "Name" property, while project, host, sub-protocol and data id are fields that the copy
 * constructor copies.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

public final class CapiURIConfig extends URIConfig
{
  private String dataID_;
  private String project_;
  private String capi_type_ = "SEIS";
  private String host_;
  private String subProtocol_;

  private static final List<String> KEYS = new ArrayList<String>(2);
  static
  {
    KEYS.add("Version");
    KEYS.add("Ident");
    KEYS.add("Data Type");
  }

  public CapiURIConfig()
  {
    super();
  }

  public CapiURIConfig(CapiURIConfig uriConfig)
  {
      super(uriConfig);
      project_ = uriConfig.project_;
      capi_type_ = uriConfig.capi_type_;
      host_ = uriConfig.host_;
      subProtocol_ = uriConfig.subProtocol_;
      // Reparses the id, so when it is not null the copy's data name is taken from its last level.
      setDataID(uriConfig.getDataID());
  }

  @Override
  public Iterator<String> getKeys()
  {
    return KEYS.iterator();
  }

  public void init(String storeLocation, String dataName, String dataType, IOFormat format,
      String ident, String version)
  {
	setDataName(dataName);  
	setFormat(format);
    setType(dataType);
    setIdent(ident);
    setVersion(version);

    // A location with at least four ':' parts, such as "proto::host:proj", fills the sub-protocol,
    // host and project from parts 0, 2 and 3; part 1 is the empty part between the two colons. Any
    // shorter value is stored whole as the project, with an empty sub-protocol.
    String[] keyProject = storeLocation.split(":");

    if (keyProject.length < 4)
    {
      setSubProtocol("");
      setProject(storeLocation);
    }
    else
    {
      String protocol = keyProject[0];
      String geohost = keyProject[2];
      String project = keyProject[3];
      setSubProtocol(protocol);
      setGeoHost(geohost);
      setProject(project);
    }
  }

  public void setDataID(String dataID)
  {
    dataID_ = dataID;
    if (dataID_ == null)
      return;
    
  	// Each level must contain ':' or keyValue[1] throws; only the text between the first and
  	// second ':' is kept. Example: "Version:3|Ident:X|Name:seis" gives values 3, X and seis, and
  	// the data name "seis".
  	String[] level = dataID_.split("\\|");

    int levelCount = level.length;
    List<String> key = new ArrayList<String>(levelCount);
    List<String> value = new ArrayList<String>(levelCount);
    for (int i = 0; i < levelCount; i++)
    {
      String[] keyValue = level[i].split(":");
      key.add(keyValue[0]);
      value.add(keyValue[1]);     
    }

    StringBuffer version = new StringBuffer();    
    StringBuffer dataName = new StringBuffer();
    
    dataName.append(value.get(levelCount - 1));   
    
    int pos = -1; // position in array of value of data name
      
    // Joins the values of all levels before the last with ':', giving "3:X" for the example above;
    // pos is -1, so no level is skipped.
    for (int i = 0, dataCount = levelCount - 1; i < dataCount; i++)
    {
        if (i != pos)
        {
            version.append(value.get(i));
         
            if (i < dataCount - 1)
            {
            	version.append(":");
            }         
        }         
     }
     
    setDataName(dataName.toString());       
  }
  
  @Override
  public void updateConfigFromModel(ModelI model)
  {
    if (model != null)
    {      

      // The model must be a GeoData, or the cast throws ClassCastException.
      GeoData businessModel = (GeoData)model;

      setVersion(businessModel.getVersion());
      setIdent(businessModel.getIdent());
      setDataName(businessModel.getDataName());
      
      if (businessModel.getType() != null)
        setType(businessModel.getType());

      // The format becomes the first one TangoProtocol offers for the type; with a null type, both
      // the type and the format keep their previous values.
      if (businessModel.getType() != null)
          setFormat(TangoProtocol.instance().getSuitableFormats(businessModel.getType())[0]);    
    }
  }

  public String getDataID()
  {
    return dataID_;
  }

  @Override
  public IOProtocol getProtocol()
  {
    return TangoProtocol.instance();
  }

  public void setCapiType(String type)
  {
    capi_type_ = type;
  }

  public String getCapiType()
  {
    return capi_type_;
  }

  public void setGeoHost(String host)
  {
    host_ = host;
  }

  public String getGeoHost()
  {
    return host_;
  }

  private void setSubProtocol(String protocol)
  {
    subProtocol_ = protocol;
  }

  public String getSubProtocol()
  {
    return subProtocol_;
  }

  public void setProject(String project)
  {
    project_ = project;
  }

  public String getProject()
  {
    return project_;
  }

  @Override
  public void setDataName(String name)
  {
    setProperty("Name", name);
  }

  @Override
  public String getDataName()
  {
  	String debug = (String)getProperty("Name");
    return (String)getProperty("Name");
  }

  public String getCompleteStoreDescrition()
  {
    // For example "Tango::h:p:X.3" for sub-protocol Tango, host h, project p, ident X and version
    // 3.
    return getCapiProject() + ":" + getIdent() + "." + getVersion();
  }

  public String getStoreDescription()
  {
    String storeDescription = null;

    if (project_ == null)
      return null;

    storeDescription = getCapiProject() + ":";

    String sub_protocol = getSubProtocol();

    // With host h and project p: sub-protocol "Tango" and ident X give "Tango::h:p:X"; "geovation"
    // with type SEIS, version 3 and ident X gives "geovation::h:p:SEIS,3,X,any"; any other
    // sub-protocol leaves only the prefix ending in ':'.
    if (sub_protocol.compareTo("Tango") == 0)
    {
      storeDescription = storeDescription + getIdent();
    }
    else 
    	if ( (sub_protocol.compareTo("GeoCluster") == 0) || (sub_protocol.compareTo("altairm") == 0) || (sub_protocol.compareTo("geovation") == 0) )
    {
      storeDescription = storeDescription + getCapiType() + "," + getVersion()
          + "," + getIdent() + ",any";
    }

    return storeDescription;
  }

  public String getCapiProject()
  {
	  // Inverse of setCapiProject: "Tango::h:p" split on ':' gives four parts with an empty second
	  // one, which set sub-protocol Tango, host h and project p.
	  return getSubProtocol() + "::" + getGeoHost() + ":" + getProject();
  }

  public void setCapiProject(String project)
  {
    String[] subStrings = project.split(":");

    String geohost = "";
    String proj = "";
    String subProtocol = "";

    // Any other part count sets all three to "" instead of keeping earlier values.
    if (subStrings.length == 4)
    {
      geohost = subStrings[2];
      proj = subStrings[3];
      subProtocol = subStrings[0];
    }

    setGeoHost(geohost);
    setSubProtocol(subProtocol);
    setProject(proj);
  }

  String getStoreDescriptionWithVersion()
  {
    String storeDescription = getStoreDescription();

    return storeDescription == null ? null : storeDescription + "."
        + getVersion();
  }
}
