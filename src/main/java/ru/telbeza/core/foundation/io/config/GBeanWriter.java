/*
 * Turns a GBeanI property tree into an XML file. init records the target path and checks whether
 * it can be written; any problem comes back as a successful Status with a warning, not a failure.
 * dumpGBean then builds the element tree by mutual recursion between buildXMLGBean and
 * buildXMLProperty and writes it pretty-printed with "\n" line endings. Values whose class has a
 * registered factory are written as nested gbean elements with a factoryKey attribute. pipe links
 * a GBeanReader to this writer, so init must run first, since filePath_ is only set there.
 */
package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.Writer;
import ru.telbeza.utils.Translator;

public class GBeanWriter extends Writer{


  /**This warning is raised when the target file is not writable.
   */
  public static final Status.WarningType FILE_UNWRITABLE = 
    new Status.WarningType(Translator.translate("FILE_IS_NOT_WRITABLE"));

  /**This warning is raised when the target file does not exist and when
   * its parent directory doesn't exist.
   */
  public static final Status.WarningType PARENT_DIR_INEXISTENT = 
    new Status.WarningType(Translator.translate("PARENT_DIRECTORY_DOESNT_EXIST"));

  /**This warning is raised when the target file does not exist and when
   * its parent directory is not writable -- so the file creation would fail.
   */
  public static final Status.WarningType PARENT_DIR_UNWRITABLE = 
    new Status.WarningType(Translator.translate("PARENT_DIRECTORY_IS_NOT_WRITABLE"));

  private static final Logger LOGGER = Logger.getLogger(GBeanWriter.class);

  private String filePath_;
  /**
   * Every element is created in this namespace, which is the one GBeanReader maps to gbean.xsd
   * when it validates.
   */
  private static Namespace ns_ = Namespace.getNamespace("http://core.telbeza.ru/gbean/v1");

  /**GBeanWriter cannot be initialized from an URI
   * @return an error status of type ILLEGAL_PARAMETER.
   */
  public Status init(URI locationParams) {
    return Status.fromErrorType(Translator.translate("CANNOT_INIT_A_GBEANWRITER_WITH_AN_URI"), Status.ILLEGAL_PARAMETER);
  }

  /**
   * filePath_ is stored before any check, so a later dumpGBean still targets it after a warning; a
   * real write failure only shows up as an IOException from FileOutputStream.
   */
  public Status init(String filePath) {
    filePath_ = filePath;
    File file = new File(filePath);
    // getAbsoluteFile makes a bare name such as "a.xml" resolve to the working directory, where
    // getParentFile would otherwise return null.
    File dir = file.getAbsoluteFile().getParentFile();
    Status status;
    if(file.exists()){
      if(!file.canWrite()){
        status = new Status();
        status.setSuccess(true);
        status.setWarningType(FILE_UNWRITABLE);
      }
      else {
        status = Status.fromSuccess();
      }
    }
    else {
      //File is inexistent
      if(!dir.exists()){
        status = new Status();
        status.setSuccess(true);
        status.setWarningType(PARENT_DIR_INEXISTENT);
      }
      else if(!dir.canWrite()){
        status = new Status();
        status.setSuccess(true);
        status.setWarningType(PARENT_DIR_UNWRITABLE);
      }
      else {
        status = Status.fromSuccess();
      }
    }
    return status;
  }

  protected String getFilePath() {
    return filePath_;
  }

  public void dumpGBean(GBeanI bean) throws IOException {
    Element root = buildXMLGBean(bean);
    Document doc = new Document();
    doc.setRootElement(root);
    Format format = Format.getPrettyFormat();
    format.setLineSeparator("\n");
    XMLOutputter serializer = new XMLOutputter(format);
    FileOutputStream out = null;
    // Overwrites any existing file at filePath_.
    out = new FileOutputStream(filePath_);
    serializer.output(doc, out);
    out.flush();
    out.close();
  }

  private static Element  buildXMLGBean(GBeanI bean)  {
    Element result = new Element("gbean", ns_);
    // Keys are cast to String; a property whose value cannot be dumped yields null and is left out
    // of the output.
    for (Iterator it = bean.keyIterator(); it.hasNext();) {
      String key =  (String) it.next();
      Object value = bean.getProperty(key);
      Element property = buildXMLProperty(value, key);
      if(property != null){
        result.addContent(property);
      }
    }
    return result;
  }

  private static Element buildXMLProperty(Object value, String name) {
    Element result = null;
    // A null value produces no element, so that property vanishes from the file.
    if(value == null) return null;
    if(value instanceof String) {
      result = new Element("string", ns_);
      result.setText((String) value);
    }
    else if(value instanceof GBeanI){
      GBeanI bean = (GBeanI)value;
      result = buildXMLGBean(bean);
    }
    else if(value instanceof List){
      // The list's tag comes from its first item only. An empty list keeps GBean.class and is
      // written as an empty "gbean-list"; [1, 2] gives Integer, so "int-list" with <int>1</int>
      // and <int>2</int>.
      @SuppressWarnings("unchecked") Class type = GBean.class;
      List list = (List) value;
      if(list.size()>0){
        type = list.get(0).getClass();
      }
      String itemType = translateJavaTypeToGBean(type);
      if(itemType == null){
        itemType = "gbean";//GBean has no direct equivalent. It will be treated like a gbeanref.
      }

      result = new Element(itemType+"-list", ns_);
      for (Object item : list) {
        Element xmlItem;
        // This is an exact class comparison, so this branch runs only when the first item is
        // exactly a GBean.
        if(type == GBean.class){
          GBeanI b = (GBeanI) item;
          xmlItem = buildXMLGBean(b);
        }
        else {
          Class clazz = item.getClass();
          // Each item gets its own factory lookup; without a factory, its toString becomes text
          // under the list's item tag.
          GBeanFactoryI factory = GBeanFactoriesManager.getFactory(clazz); 
          if(factory != null){
            GBeanI b = factory.buildGBean(item);
            xmlItem = buildXMLGBean(b);
            if(b.getFactoryKey() == null){
              LOGGER.error("NULL factory key: "+b);
            }
            xmlItem.setAttribute("factoryKey", b.getFactoryKey());
          }
          else {
            xmlItem = new Element(itemType, ns_);
            xmlItem.setText(item.toString());
          }
        }
        result.addContent(xmlItem);
      }
    }
    else {
      // For a single value, a registered factory wins over the plain type mapping, and its gbean
      // is tagged with factoryKey.
      Class clazz = value.getClass();
      GBeanFactoryI factory = GBeanFactoriesManager.getFactory(clazz); 
      if(factory != null){
        GBeanI b = factory.buildGBean(value);
        result = buildXMLGBean(b);
        result.setAttribute("factoryKey", b.getFactoryKey());
      }
      else {
        String type = translateJavaTypeToGBean(clazz);
        if(type == null){
          // Returning null here makes the parent skip this property.
          LOGGER.error("Cannot dump objects of type: "+clazz);
          return null;
        }
        result = new Element(type, ns_);
        result.setText(value.toString());
      }
    }
    // List items are built without this step, so only top-level properties carry a name attribute.
    if(name!=null){
      result.setAttribute("name", name);
    }
    return result;
  }

  /**
   * Compares exact classes, so a subclass of any listed type maps to null; this is the reverse of
   * the tag names the reader's parseValue accepts.
   */
  private static String translateJavaTypeToGBean(Class type){
    if(type == Boolean.class) return "boolean";
    if(type == Byte.class) return "byte";
    if(type == Short.class) return "short";
    if(type == Integer.class) return "int";
    if(type == Float.class) return "float";
    if(type == Long.class) return "long";
    if(type == Double.class) return "double";
    if(type == String.class) return "string";
    if(type == GBean.class) return "gbean";
    return null;

  }

  @Override
  public Status canDump(Object data, URIConfig uriConfig) {
    return Status.fromSuccess();
  }

  @Override
  public WriterPipeI pipe(final ReaderI reader) throws IOException {
    // Only a GBeanReader can feed this writer; any other reader fails before a pipe is created.
    if(!(reader instanceof GBeanReader)){
      throw new IOException("Incompatible reader: "+ reader);
    }
    
    return new WriterPipeI(){

      @Override
      public void dumpData() throws IOException {
        // Loading is deferred until dumpData runs, so the reader's init result only matters at
        // that point.
        GBeanI bean = ((GBeanReader) reader).loadGBean();
        dumpGBean(bean);
        
      }};

  }

}
