package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.Reader;

/**
 * Reads a gbean XML document from a file or URL into a GBeanI tree. init must be called first;
 * loadGBean consumes the stream once.
 */
public class GBeanReader extends Reader {

  private static final Logger LOGGER = Logger.getLogger(GBeanReader.class);

  private InputStream input_;
  private IOException initError_;
  private Object  source_;
  /**
   * Stays -1 unless init(String) opened a file; URL sources never set it.
   */
  private long lastModificationDate_ = -1;

  /**Cannot be used with this reader.
   */
  public Status init(URI params) {
    // Stored so a later loadGBean rethrows this error instead of a generic one.
    initError_ = new IOException("Cannot initialize a gbean reader from an URI");
    return Status.fromException(initError_);
  }

  /**
   * Initialize the reader for this stream
   */
  public Status init(URL location) {
    source_ = location;
    try {
      input_ = location.openStream();
    } catch (IOException e) {
      initError_ = e;
      return Status.fromException(e);
    }
    return Status.fromSuccess();
  }

  public Status init(String location) {
    source_ = location;
    File f = new File(location);
    try {
      input_ = new FileInputStream(location);
      // Read after the stream opens, so it reflects the file as it was when opened.
      lastModificationDate_ = f.lastModified();
    } catch(FileNotFoundException e) {
      Status s = Status.fromException(e);
      // FileInputStream throws FileNotFoundException for missing files, directories and unreadable
      // files alike; the File checks separate these cases into distinct error types.
      if (!f.exists() || f.isDirectory()) {
        s.setErrorType(Status.RESOURCE_NOT_FOUND);
      }
      else if (!f.canRead()) {
        s.setErrorType(Status.UNAUTHORIZED_READ);
      }

      initError_ = e;
      return s;
    }
    return Status.fromSuccess();
  }

  /**
   * Lets subclasses record a failure that happened before a stream was opened, so loadGBean
   * reports it.
   */
  protected void setInitError(IOException e) {
    initError_ = e;
  }
  /**
   * This method makes sense only if this reader is a file reader, and 
   * if this method is called after the init method.
   * 
   * @return -1 if the reader is not a file reader, the last modification date
   * of the file otherwise.
   */
  public long getLastModificationDate() {
    return lastModificationDate_;
  }

  /**
   * Close the underlying input stream and release the resources
   */
  public void close() throws IOException{
    // Throws NullPointerException if init never opened a stream.
    input_.close();
  }

  /** same as {@link #close()}, but all exceptions are eaten.
   */
  private void quietClose() {
    try{
      close();
    }catch(IOException e) {
      LOGGER.error("Failed to close input stream", e);
    }
  }


  /**
   * Load a gbean from an input stream
   */
  public GBeanI loadGBean() throws IOException {
    URL xsdURL = GBeanReader.class.getResource("gbean.xsd");
    // Validating Xerces parser; with the schema feature the document is checked against gbean.xsd
    // bundled next to this class.
    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
    builder.setFeature("http://apache.org/xml/features/validation/schema", true);
    // Do not resolve external entities from the parsed stream
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Maps the gbean namespace to the bundled XSD, so validation never depends on a schemaLocation
    // inside the document.
    builder.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
    "http://core.telbeza.ru/gbean/v1 "+xsdURL);                             
    Document doc = null;
    // A failed init leaves input_ null; the original init error is rethrown so the caller sees the
    // real cause.
    if(input_ == null) {
      //If initError is null, throw a new exception, otherwise propagate the initError
      throw initError_ == null ? new IOException("Reader initialization had failed earlier") : initError_;
    }
    try {
      // On success the stream is left open; the caller must call close.
      doc = builder.build(input_);
    }
    catch(IOException e) {
      quietClose();
      throw e;
    }
    catch(JDOMException ex){
      quietClose();
      LOGGER.error("Error loading GBean stream '"+input_+"'", ex);
      throw new IOException("Error loading GBean stream '"+input_+"': "+ex.getMessage());
    }

    Element root = doc.getRootElement();
    return parseGBean(root);
  }

  @SuppressWarnings("unchecked") // because of list.add
  private GBeanI parseGBean(Element xmlGBean) throws IOException {
    String factoryKey = xmlGBean.getAttributeValue("factoryKey");

    GBeanI result = new GBean(factoryKey);

    // Child tag names give the value type: "gbean" nests a bean, "xxx-list" a list, anything else
    // a scalar parsed by parseValue.
    for (Element xmlProperty: (List<Element>)xmlGBean.getChildren()) {
      String type = xmlProperty.getName();
      String name = xmlProperty.getAttributeValue("name");
      if(type.equals("gbean")) {
        GBeanI subBean = parseGBean(xmlProperty);
        Object value = buildValue(subBean);
        result.setProperty(name, value);
      } else if(type.endsWith("-list")) {
        // Takes the text before the first '-', so "string-list" gives "string".
        String listType = type.substring(0, type.indexOf('-'));
        List list = parseList(xmlProperty, listType);
        result.setProperty(name, list);
      } else {
        // Untrimmed text is used here, while list items are trimmed; surrounding whitespace in a
        // scalar tag reaches valueOf.
        result.setProperty(name, parseValue(type, xmlProperty.getText()));
      }
    }
    return result;
  }

  /** If this gbean has a factoryKey, the associated factory builds the object from it.
   * Otherwise the gbean itself is returned.
   */
  private Object buildValue(GBeanI bean) throws IOException{
    String factoryKey = bean.getFactoryKey(); 
    if(factoryKey != null) {
      // Nested beans with a factoryKey are replaced by the object their factory builds.
      GBeanFactoryI factory = GBeanFactoriesManager.getFactory(factoryKey);
      return factory.buildObject(bean);
    }
    else {
      return bean;
    }
  }

  @SuppressWarnings("unchecked") // because of list.add
  /**
   * Extract a list from a xml node.
   * @param xmlList the xml node that describe a list.
   * @param listType the list type extracted from the tag. Ex if a tag looks like <string-list>
   * then listType would be "string".
   * @return the created list.
   * @throws IOException
   */
  private List parseList(Element xmlList, String listType) throws IOException {
    String name = xmlList.getAttributeValue("name");

    List children = xmlList.getChildren();
    ArrayList list = new ArrayList(children.size());
    int index = 0;
    for (Element xmlListItem: (List<Element>) children) {
      String itemType = xmlListItem.getName();
      // A mismatched item is still parsed using its own tag name, not the list type.
      if(!itemType.equals(listType)) {
        System.err.println("Item type error in list '"+ name+"'");
      }
      Object itemValue;
      if(itemType.equals("gbean")){
        GBeanI subBeanItem = parseGBean(xmlListItem);
        itemValue = buildValue(subBeanItem);
        //Throw alert if the list produces null values:
        if(itemValue == null){
          LOGGER.warn("Ignoring null value in gbean-list. Source: "+source_);
        }
      }
      else {
        itemValue = parseValue(itemType, xmlListItem.getTextTrim());
      }
      // Null values are dropped, so the list can be shorter than the number of XML children;
      // unknown item types end up as null too.
      if(itemValue != null){
        list.add(itemValue);
      }
      index ++;
    }
    return list;

  }

  /**
   * Returns null for unknown types. Numeric types throw NumberFormatException on malformed text,
   * e.g. "1.5" for "int".
   */
  private static Object parseValue(String type, String s) {
    if(type.equals("string")) return s;
    if(type.equals("boolean")) return Boolean.valueOf(s);
    if(type.equals("byte")) return Byte.valueOf(s);
    if(type.equals("short")) return Short.valueOf(s);
    if(type.equals("int")) return Integer.valueOf(s);
    if(type.equals("float")) return Float.valueOf(s);
    if(type.equals("long")) return Long.valueOf(s);
    if(type.equals("double")) return Double.valueOf(s);
    return null;
  }


}
