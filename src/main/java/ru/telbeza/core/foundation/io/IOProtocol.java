package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.project.Project;

/******************************************************************************************
 * This class represents a set of file formats, likely implemented by the same I/O actions.
 * It might rely on some encoding classes (i.e. URIEncoderI) or not.
 *
 * Main requirements :
 * ===================
 * - initialization with a list of formats.
 * - default resource handling for these formats
 * - run-time registration of formats
 * - provide a Reader and a Writer for a specific URI.
 *
 * 'Business-level' functionalities are the following :
 * ====================================================
 * - retrieve the suitable formats for a given business-level data type.
 *
 **************************************************************************************/
public abstract class IOProtocol {
  //--------------------------------------------
  // Identifiers
  //--------------------------------------------
  private static final String TYPE_ALL = "TYPE_ALL";
  /**
   * Formats passed to registerFormat and unregisterFormat are logged through IOFormat.toString,
   * that is, by label.
   */
  private final static Logger LOGGER = Logger.getLogger(IOProtocol.class); // logger

  // name of the protocol (i.e. GIS)
  private String name_;

  // object that whose purpose is to encode and decode the URIs associated to this
  // protocol, in order for them to go safely through services.
  private URIEncoderI uriEncoder_;

  // registered formats, indexed by name
  private Map<String, IOFormat> formats_;

  // resource bundle used in order to handle resources
  private ResourceBundle resourceBundle_;

  // Properties to modify setup parameters
  private Properties properties_;

  /*************************************************
   * Creates a protocol with no format.
   * Formats are registered by subclasses through the 'registerFormats' method.
   ************************************************/
  public IOProtocol() {
    // Allocated before init so that registerFormats, called from init, can register straight away.
    formats_ = new HashMap<String, IOFormat>();
    properties_ = new Properties();
  }

  /**************************************************
   * Initialization : saves the name and the URI encoder.
   * 'registerFormats' allows one to load pre-defined formats.
   * @param name name of the protocol
   * @param uriEncoder URI encoder
   *************************************************/
  protected void init(String name, URIEncoderI uriEncoder) {
    name_ = name;

    uriEncoder_ = uriEncoder;
    // Runs subclass code: whatever registerFormats uses must already be set up by the subclass,
    // since this runs from init and not from the subclass's own later steps.
    registerFormats();
  }

  /*******************************************************
   * Returns the identifier of the protocol
   *******************************************************/
  public String getName() { return name_; }

  /*******************************************************
   * This method should register the default formats or load persisted
   * ones.
   *******************************************************/
  protected abstract void registerFormats();

  /*****************************************************
   * MUST be implemented in the subclass in order to create an appropriate datastore
   * to be fed with the data of the current I/O implementation
   *****************************************************/
  public abstract DBConfig createDataStore(Project project);

  /*****************************************************
   * MUST be implemented in the subclass in order to create an appropriate datastore
   * to be fed with the given URI data
   *****************************************************/
  public abstract DBConfig createDataStore(URI datastoreURI);

  /*****************************************************
    * Creates a specific DataBase Filter corresponding to
    * this I/O protocol.
    *****************************************************/
  public abstract DBFilter createDBFilter();

  /**************************************************
   * MUST be implemented in the subclass: for a given DataBaseConfig created by 'createDataStore',
   * this method opens the corresponding DataBase in order for it to be used and useable.
   * @param config
   * @return opened database
   *************************************************/
  protected abstract DataBase createDataBase(DBConfig config) throws IOException;

  /*****************************************************
   * Returns the class able to read the input URI, as given by the format
   * the URI encoder finds for it.
   * Returns null if there is no URI encoder or no format for this URI.
   * @return
   *******************************************************/
  public final Class getReader(URI uri) {
    if (uriEncoder_ == null) { return null; }
    Class reader = null;
    // The encoder decides the format of the URI; the protocol's own format map is not consulted
    // here.
    IOFormat format = uriEncoder_.getDataFormat(uri);
    if (format != null) { reader = format.getReaderClass(); }
    return reader;
  }

  /*****************************************************
   * To get a writer connected to a specified URI.
   * Should return null if there is no writer for this protocol
   * or if the URI is not of suitable format.
   * @return
   *******************************************************/
  public final Class getWriter(URI uri) {
    if (uriEncoder_ == null) { return null; }
    IOFormat format = uriEncoder_.getDataFormat(uri);
    return format == null ? null : format.getWriterClass();
  }

  /*****************************************************
   * To be implemented in order to define the default resource handler for this protocol.
   * @return
   *******************************************************/
  protected abstract Class getDefaultResourceHandler();

  /********************************************************
   * Returns the URIEncoderI implementation associated to this
   * protocol.
   *******************************************************/
  public final URIEncoderI getUriEncoder() {
    return uriEncoder_;
  }

  /********************************************************
   * Registers a format, unless one with the same name is already registered.
   * @param format format to add, usually the result of 'buildFormat'
   *******************************************************/
  public final void registerFormat(IOFormat format) {
    // The first registration of a name wins; a later format with the same name is ignored,
    // although it is still logged as registered.
    IOFormat fmt = formats_.get(format.getName());
    if (fmt == null) {
      formats_.put(format.getName(), format);
    }
    LOGGER.debug("IOFormat registered: " + format);
  }
  /******************************************************
   *  Deregister a format
   ******************************************************/
  public final void unregisterFormat(IOFormat format) {
    IOFormat fmt = formats_.get(format.getName());
    if (fmt != null) {
      // Removal is by name, so any format with the same name is removed, even a different
      // instance.
      formats_.remove(format.getName());
    }
    LOGGER.debug("IOFormat unregistered: " + format);
  }

  /*******************************************************
   * Factory method: builds and registers a format.
   *******************************************************/
  public final void addFormat(String name, String id, String label, String businessType) {
    // no custom reader/writer
    IOFormat ft = new IOFormat(name, id, label, businessType, null, null);
    registerFormat(ft);
  }

  /****************************************************
   * builds a format from a given name.
   * Returns the registered one if any, otherwise creates a new one (not registered).
   ***********************************************************/
  public IOFormat buildFormat(String name) {
    if (name == null || name.length()==0) { return null; }
    IOFormat format = getFormat(name);

    if (format == null) {
      // An unknown name gives a bare format with no family, label, type or classes, and it is not
      // registered.
      format = new IOFormat(name, null, null, null, null, null);
    }
    return format;
  }

  /***********************************************************
   * Returns the formats suitable for a given business type.
   ************************************************************/
  final public IOFormat[] getSuitableFormats(String businessType) {
    IOFormatGroup g = getFormatGroupFromBusinessType(businessType);
    // getFormatGroupFromBusinessType never returns null while formats_ exists, so the empty-array
    // branch is only reached when formats_ is null.
    return g == null ? new IOFormat[0] : g.getFormats();
  }

  /***********************************************************
   * Returns the formats suitable for any of the given business types.
   ************************************************************/
  final public IOFormatGroup getSuitableFormats(String[] businessTypes) {
    // Throws NullPointerException when businessTypes is null.
    IOFormatGroup group = new IOFormatGroup(null); // local tmp group to store something
    for (int i=0; i<businessTypes.length; i++) {
      IOFormatGroup g = getFormatGroupFromBusinessType(businessTypes[i]);
      if (g != null) { group.addAll(g); }
    }
    return group;
  }

  /***********************************************************
   * Should be used within the UI in order to collect formats associated to a given business type.
   ***********************************************************/
  public IOFormatGroup getFormatGroupFromBusinessType(String businessType) {
    if (formats_==null) { return null; }

    IOFormatGroup g = new IOFormatGroup(null);
    IOFormat[] fts = formats_.values().toArray(IOFormatGroup.IOFORMAT_RUNTIME_TYPE);
    String xpsType;
    for (int i=0; i<fts.length; i++) {
      xpsType = fts[i].getBusinessType();
      // TYPE_ALL matches every format, including those with a null business type; any other value
      // needs an exact match.
      if (TYPE_ALL.equals(businessType) || (xpsType!=null && xpsType.equals(businessType))) { g.addFormat(fts[i]); }
    }
    return g;
  }

  /***********************************************************
   * Should be used within the UI in order to collect formats associated to a given group/name/family.
   ***********************************************************/
  final public IOFormatGroup getFormatGroupFromFamily(String family) {
    if (formats_==null) { return null; }

    IOFormatGroup g = new IOFormatGroup(null);
    IOFormat[] fts = formats_.values().toArray(IOFormatGroup.IOFORMAT_RUNTIME_TYPE);
    for (int i=0; i<fts.length; i++) {
      // A null family throws NullPointerException when any format is registered.
      if (family.equals(fts[i].getGroupID())) { g.addFormat(fts[i]); }
    }
    return g;
  }

  /*****************************************************
   * Gives access to all the registered formats as a group.
   ******************************************************/
  final public IOFormatGroup getFormatGroup() {
    if (formats_==null) { return null; }
    IOFormat[] fts = formats_.values().toArray(IOFormatGroup.IOFORMAT_RUNTIME_TYPE);
    return new IOFormatGroup(fts);
  }

  /****************************************************
  * Extension of #getFormatGroup() method.
  * By default returns the same as #getFormatGroup().
  ***************************************************/
  public IOFormatGroup getValidFormatGroup() {
    return getFormatGroup();
  }

  /****************************************************
   * Extension of #getFormat(String name) method.
   * By default returns the same as #getFormat(String name).
   ***************************************************/
  public IOFormat getValidFormat(String name) {
    return getFormat(name);
  }

  /****************************************************
   * Get a IOFormat by given name
   ***************************************************/
  final public IOFormat getFormat(String name) {
    return formats_ == null ? null : formats_.get(name);
  }

  /****************************************************
    * Get a IOFormat by given label
    ***************************************************/
   final public IOFormat getFormatFromLabel(String label) {
       if (formats_==null) { return null; }
       IOFormat[] fts = formats_.values().toArray(IOFormatGroup.IOFORMAT_RUNTIME_TYPE);
       String gemlabel;
       for (int i=0; i<fts.length; i++) {
         gemlabel = fts[i].getLabel();
         if (gemlabel != null && gemlabel.equals(label)) { return fts[i]; }
       }
       return null;
     }


  final public String toString() {
    return name_;
  }

  /****************************************************
   * Used by the file handler
   ***************************************************/
  public abstract boolean canHaveCustomDatabase();

  /****************************************************
   * Edition mechanism
   ***************************************************/
  public abstract boolean canAddFormat();

  /**************************************************
   * @return a resource builder.
   * This method is abstract to make sure that each protocol gets its own resource builder.
   * @see IOResourceBuilder
   *************************************************/
  public abstract IOResourceBuilder getResourceBuilder();

  /**************************************************
   * @return resource bundle
   *************************************************/
  public ResourceBundle getResourceBundle() {
    if (resourceBundle_==null) {
      // The bundle is looked up next to the concrete subclass: for a class in a.b.c the base name
      // is "a/b/c/resources/resources". A missing bundle makes getBundle throw
      // MissingResourceException.
      setResourceBundle( ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/") + "/resources/resources"));
    }
    return resourceBundle_;
  }

  /*************************************************
   * allows for the definition of the resource bundle.
   * @param bundle
   ************************************************/
  protected void setResourceBundle(ResourceBundle bundle) { resourceBundle_ = bundle; }

  /**************************************************
   * @return properties of the protocol, allowing someone to know its setup parameters
   *************************************************/
  public Properties getProperties() { return properties_; }

  /****************************************************
   * Returns the public URI associated to a private one.
   * By default the private URI is returned as is.
   ****************************************************/
  public URI getPublicURI(URI privateURI) {
    return privateURI;
  }

  /**************************************************
   * Return the list of StaticProperty defined specifically for the protocol
   ***************************************************/
  public StaticProperty[] getExtendedKeysList() {
    return null;
  }

  /**************************************************
   * Return the StaticProperty defined as ID
   ***************************************************/
  public StaticProperty[] getIDKeys() {
    List<StaticProperty> idProps = new ArrayList<StaticProperty>();
    StaticProperty[] keys = getExtendedKeysList();
    if (keys == null) { return new StaticProperty[0]; }
    for (StaticProperty p : keys) {
      if (p.isID) { idProps.add(p); }
    }
    return idProps.toArray(new StaticProperty[idProps.size()]);
  }

  /*******************************************************
   * Should return an external URI for a private one.
   * By default the private URI is returned as is.
   *******************************************************/
  public URI convertToExternalURI(URI privateURI) { return privateURI; }

  public interface ResourceIDs {
    public static final String ICON_PATH        = "Icon_path";
    public static final String DATASTORE_HELP   = "Datastore_help";
  }
}
