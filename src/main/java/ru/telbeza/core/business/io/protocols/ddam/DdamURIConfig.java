package ru.telbeza.core.business.io.protocols.ddam;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * This class represents practical implementation of the URIConfig class for DDAM_ protocol.
 * 
 * It holds the fields of a DDAM_ URI: site, project, data name, ident, version, type and domain.
 * 
 */
public final class DdamURIConfig extends URIConfig {

  /**
   * Field for storing "Site" value (Host).
   */
  public static final String SITE_KEY = "Site";

  /**
   * Field for storing "Type" value.
   */
  public static final String TYPE = "type";
  
  /**
   * Field for storing "Domain" value.
   */
  public static final String DOMAIN_KEY = "domain";
  
  /**
   * Attributes kind.
   */
  private static String ATTR_KIND = "Attribute kind";

  // Key arrays, and several useful methods for users.
  private static List<String> KEY_LIST = new ArrayList<String>();

  /**
   * Host of the DDAM_ server.
   */
  private String host_;

  /**
   * Site of the DDAM_ server.
   */
  private String site_;

  /**
   * This field is the zero argument of the query of a DDAM_ URI. It is stored directly rather than
   * in the properties set.
   */
  private String project_;
  
  static {
    // Fill list of available DDAM field.
    KEY_LIST.add(SITE_KEY);
    // Order follows the fields of a DDAM URI; the site is first because it becomes the URI host.
    KEY_LIST.add("Version");
    KEY_LIST.add("Ident");
    KEY_LIST.add("Name");
    KEY_LIST.add("Data Type"); 
    KEY_LIST.add(DOMAIN_KEY);
    KEY_LIST.add(ATTR_KIND);
  }
  
  /**
   * This constructor creates the un-filled DDAM uri configuration.
   */
  public DdamURIConfig() {
  }

  /**
   * This constructor creates a copy of the given DDAM uri configuration.
   */
  public DdamURIConfig(DdamURIConfig uriConfig) {
    super(uriConfig);
    project_ = uriConfig.project_;
  }

  /**
   * Stores the given values, the data name included; the format and type are stored
   * separately.
   */
  public void init(String site, String project, String dataName,
      String dataType, IOFormat format, String version, String ident,
      String domain) {
    setSite(site);
    setDataName(dataName);
    setFormat(format);
    setType(dataType);
    setVersion(version);
    setIdent(ident);
    // The project is kept in a field rather than the property set, so property-based
    // serialization may not carry it.
    setProject(project);
    setDomain(domain);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IOProtocol getProtocol() {
    return DdamProtocol.instance();
  }

  /**
   * Set value of the field "Data Type"
   * 
   * @param type The DataType name
   */
  public void setDDAMType(String type) {
    // "Data Type" is a separate property from the type set by setType in init.
    setProperty("Data Type", type);
  }

  /**
   * Returns value of the field "Data Type"
   * 
   * @return The DataType name
   */
  public String getDDAMType() {
    return (String) getProperty("Data Type");
  }

  /**
   * Set value of the field "Project"
   * 
   * @param project The Project name
   */
  public void setProject(String project) {
    project_ = project;
  }

  /**
   * Returns project name.
   * 
   * @return Project name.
   */
  public String getProject() {
    return project_;
  }

  /**
   * Set value of the field "Site"
   * 
   * @param site The Site name
   */
  public void setSite(String site) {
    // The site is stored as a property and becomes the host when the URI is encoded.
    setProperty(SITE_KEY, site);
  }

  /**
   * Returns site.
   * 
   * @return site.
   */
  public String getSite() {
    return (String) getProperty(SITE_KEY);
  }

  
  /**
   * Set value of the field "Domain"
   * 
   * @param domain The Domain name
   */
  public void setDomain(String domain) {
    setProperty(DOMAIN_KEY, domain);
  }

  /**
   * Returns domain.
   * 
   * @return domain.
   */
  public String getDomain() {
    return (String) getProperty(DOMAIN_KEY);
  }
  
  /**
   * Set value of the field "Attribute kind"
   * 
   * @param attrkind The Attribute kind
   */
  public void setAttrKind(String attrkind) {
    // The attribute kind is not part of the encoded URI; only getDataInfo reads it.
    setProperty(ATTR_KIND, attrkind);
  }

  /**
   * Returns attribute kind.
   * 
   * @return Attribute kind.
   */
  public String getAttrKind() {
    return (String) getProperty(ATTR_KIND);
  }
}
