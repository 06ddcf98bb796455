package ru.telbeza.core.foundation.io;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/*****************************************************************************************************************
 * Builds the images associated to the resources handled by an IOProtocol.
 *
 * <p> Each protocol has its own resource builder. Images are cached per format; when no image is found for a format,
 * a default image is used. A standard XML configuration file lists, for each protocol, the resource images
 * (see the 'Protocol' key).
 *
 * <p> An image can be located either relatively to the class loader resources (bundle path) or on the file system.
 *
 ********************************************************************************************************************/
public abstract class IOResourceBuilder {
  //---------------------------------------------
  // XML identifiers
  //---------------------------------------------
  public static final String PROTO_IMG_LIST = "ProtoImages"; // group of protocol resources
  public static final String PROTOCOL_KEY   = "Protocol";    // protocol name
  public static final String CONFIG_KEY     = "Config";
  public static final String FORMAT_KEY     = "Format";
  public static final String TYPE_KEY       = "Type";        // Type, see enum TypePath
  public static final String PATH_KEY       = "Path";        // path of the image
  public static final String IMAGE_PATH_KEY = "ImagePath";
  public static final String FORMAT_LIST_KEY = "FormatList";
  private final static Logger LOGGER = Logger.getLogger(IOResourceBuilder.class); // conventional logger
  private static GBeanI CONFIG_FILE_GBEAN_; // deserialized xml configuration
  private Map<IOFormat, Image> resourceImage_;

  static {
    // Loaded once per class loader. A missing file gives a null url, and url.getPath() then throws
    // inside this initializer, so the class cannot be loaded.
    URL url = IOResourceBuilder.class.getResource("/ru/telbeza/core/foundation/io/resources/StandardIOResourceBuilder.xml"); // Load the appropriate default XML file
    LOGGER.info("URL for StandardIOResourceBuilder.xml file '" + url.getPath() + "'"); // Log the URL path

    GBeanReader reader = new GBeanReader(); // init the reader

    reader.init(url); // Init the file
    try {
      // On IOException the config stays null, and getSpecifiedProtocolGBean then throws
      // NullPointerException.
      CONFIG_FILE_GBEAN_ = reader.loadGBean(); // try to load the IO resource builder at the xml setup URL
    } catch (IOException e) {
      LOGGER.error("Cannot load the standard resource images file", e);
    }
  }

  /**************************************************
   * Returns the resource images configuration defined for the given protocol
   * in the standard configuration file.
   *
   * @param protoName protocol name
   * @return the matching gbean, or null if none
   ***************************************************/

  protected GBeanI getSpecifiedProtocolGBean(String protoName) {
    List<GBeanI> resourceImages = CONFIG_FILE_GBEAN_.getList(PROTO_IMG_LIST);
    for (int i=0; i<resourceImages.size(); i++) {
      GBeanI gbean = resourceImages.get(i);
      // A gbean with no protocol entry makes equals throw NullPointerException when getString
      // returns null for it.
      if (gbean.getString(PROTOCOL_KEY).equals(protoName)) { return gbean; } // return the gbean specified for this very protocol
    }
    return null;
  }

  /**************************************************
   * Instanciates a ResourceBuilder object.
   * No format is specified.
   *************************************************/
  public IOResourceBuilder() {
    resourceImage_ = new HashMap<IOFormat, Image>();
  }
  
  /**************************************************
   * Returns the image cached for the format of the given configuration,
   * or the default image if there is none.
   * @return
   ************************************************/
  public Image getResourceImage(URIConfig uriConfig) {
    IOFormat format = uriConfig.getFormat();
    if (format != null) {
      // The cache is keyed by IOFormat, whose equality is by name, so any format with a matching
      // name hits the same image.
      Image image = resourceImage_.get(format);
      if (image != null) { return image; }
    }

    // Falls back to the configuration-based default image, whereas the IOFormat overload falls
    // back to the protocol image.
    return getDefaultImage(uriConfig); // Get the default image as any suitable image has not been found
  }

  /************************************************
   * Starts by getting the encoder attached to the URI and use it to decode,
   * and then internally calls the main method.
   * @param uri
   * @return
   ************************************************/
  public Image getResourceImage(URI uri) {
    URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri); // Get the encoder for the provided URI
    // Throws NullPointerException when no encoder is found for the URI.
    URIConfig config = encoder.decode(uri); // Get the configuration data of the store designated by this URI

    return getResourceImage(config); // Then call the main decision method, with a URIConfig instance
  }

  /*************************************************
   * Returns the image cached for a format, or the protocol image if there is none.
   * @param format
   * @return
   ************************************************/
  public Image getResourceImage(IOFormat format) {
    if (format != null) {
      Image image = resourceImage_.get(format);
      if (image!=null) { return image; }
    }
    return getProtocolImage();
  }

  /*************************************************
    * Default image for a given configuration
    ************************************************/
  public abstract Image getDefaultImage(URIConfig uriConfig);

  public abstract Image getDefaultImage(URI uri);

  /*************************************************
   * Image of the protocol
   ************************************************/
  public abstract Image getProtocolImage();

  /************************************************
   * Initializes the builder from a configuration of type GBeanI.
   * @param model gbean source
   *************************************************/
  public abstract void init(GBeanI model);

  /***********************************************
   * Obtains the resource builder configuration interface
   ************************************************/
  public abstract ConfigI getConfig();

  /***********************************************
   * Caches the image associated to a format
   * @param format format
   * @param image image of the format
   ************************************************/
  protected void addResourceImage(IOFormat format, Image image) {
    resourceImage_.put(format, image);
  }

  /*************************************************
   * Loads the image described by a resource image,
   * either from the class loader resources or from the file system.
   * Returns null if a bundle resource is not found.
   ************************************************/
  protected Image getImage(ResourceImage ri) {
    if (ri.getType().equals(TypePath.BUNDLE_PATH)) {
      Class<?> myClass = getClass();

      URL rsrc = myClass.getResource(ri.getPath());
      if (rsrc == null) { // we found nothing and return null, let the others handle it
        LOGGER.error("Failed to find resource '" + ri.getPath() + "'");
        return null;
      }
      // A null return from ImageIconService here would throw NullPointerException.
      return ImageIconService.get(rsrc).getImage();
    } else { // we have an absolute ressource path to an image
      return ImageIconService.get(ri.getPath()).getImage();
    }
  }

  /***********************************************
   * Description of a resource image: a path and a type of path
   *************************************************/
  public static class ResourceImage {
    private String path_;
    private TypePath type_;

    public ResourceImage(String path, TypePath type) {
      path_ = path;
      type_ = type;
    }

    /********************************************
   * from GBean
   *********************************************/
    public ResourceImage(GBeanI gbean) {
      // valueOf throws IllegalArgumentException unless the stored text exactly matches BUNDLE_PATH
      // or FILESYSTEM_PATH.
      type_ = TypePath.valueOf(gbean.getString(TYPE_KEY));
      path_ = gbean.getString(PATH_KEY);
    }

    public String getPath() { return path_; }

    public TypePath getType() { return type_; }

    /*********************************************
     * GBean representation
     *********************************************/
    public GBeanI getGBean() {
      GBeanI gbean = new GBean();
      // Stores the enum name so that the GBean constructor can read it back with valueOf.
      gbean.setProperty(TYPE_KEY, type_.name());
      gbean.setProperty(PATH_KEY, path_);

      return gbean;
    }
  }

  /**************************************************
   * Returns the image of a protocol, from its resource builder.
   * @param proto protocol
   * @return proto.getResourceBuilder().getProtocolImage();
   *************************************************/
  public static Image getProtoImageFromBundle(IOProtocol proto) {
    return proto.getResourceBuilder().getProtocolImage();
  }

  //------------------------------------------------------------------------------------
  /**********************************************************************
   * The two forms of loading an image:
   * * from classloader
   * * from the file system
   **********************************************************************
   */
  public enum TypePath {
    BUNDLE_PATH, // located in application bundle
    FILESYSTEM_PATH // located only on the file system
  }
  //------------------------------------------------------------------------------------

  /***********************************************
    * @return a color hint for the given data; null by default.
    ************************************************/
  public Color getResourceColorHint(DataDescription desc) {
      return null;
  }
}
