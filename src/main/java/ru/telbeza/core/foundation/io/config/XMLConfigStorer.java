package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Concrete implementation of {@link ConfigI}. Keeps the configuration in a
 * {@link GBeanI} and reads it from / writes it to a file. Does not interpret
 * its content.
 */
public class XMLConfigStorer implements ReaderI, WriterI, ConfigI
{
  private GBeanI gbean_;

  private String path_;

  private GBeanReader  reader_;
  private GBeanWriter  writer_;

  /**
   * Creates a storer for the given file path.
   */
  public XMLConfigStorer(String filepath)
  {
    // createConfig is called from the constructor, so an override runs before any subclass fields
    // are initialised.
    path_   = filepath;
    gbean_  = createConfig();
  }

  public void setFilePath(String filepath) { path_ = filepath; }
  public   String getFilePath()              { return path_; }

  public Status init(URI uri) { return Status.fromError("Not yet implemented"); }

  public void init(ConfigI source)
  {
    init(source.getGBean());
  }

  /**
   * Copies every key of the source over the current configuration; keys absent from the source are
   * kept, and equal keys take the source's value.
   */
  public void init(GBeanI source)
  {
    Iterator it = source.keyIterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      Object value = source.getProperty(key);
      setProperty(key, value);
    }
  }

  // ---------------------------------------------- //
  //                    CONFIG                      //
  // ---------------------------------------------- //
  //                    PROPERTIES                    
  // --------------------------                       
  /** Creates the instance used to store the configuration. Is called
   * in the constructor.
   */
  protected GBeanI createConfig()
  {
    return new GBean();
  }

  //                      RELODING                    
  // --------------------------                       
  /** Loads the configuration into the memory. Actually, it uses a
   * GBeanReader to read the file.
   */
  public Status load()
  {
    prepareForReading();

    // The reader is created lazily, so prepareForReading must run before this line or reader_ is
    // still null on the first load.
    Status st = reader_.init(path_);

    if (st.hasFailed()) {
      return st;
    }

    try {
      gbean_ = reader_.loadGBean();
    } catch (IOException e) {
      return Status.fromException(e);
    }

    // A reader that returns null without throwing is reported as an error, but gbean_ has already
    // been set to null, so later property calls on this storer fail until a successful load.
    return 
      gbean_ == null 
      ? Status.fromError("Found null GBean after reading " + path_)
      : Status.DEFAULT_SUCCESS;
  }

  // --------------------------                       
  public void      setProperty  (String key, Object value)
  {
    gbean_.setProperty(key, value);
  }

  // --------------------------                       
  public Object    getProperty  (String key)
  {
    return gbean_.getProperty(key);
  }

  // --------------------------                       
  public Iterator  getKeys()
  {
    return gbean_.keyIterator();
  }


  // --------------------------                       
  public PropertyType getPropertyType(String propertyName)
  {
    // The type is derived from the stored value, so an absent key gives whatever the default type
    // is for a null value.
    return PropertyTypes.getDefaultPropertyType(getProperty(propertyName));
  }

  // --------------------------                       
  public boolean isPropertyModifiable(String propertyName)
  {
    return true;
  }

  //                      DUMPING                    
  // --------------------------                       
  /** Writes the configuration to the file. Actually, it uses a
   * GBeanWriter to write the file.
   */
  public Status dump()
  {
    prepareForWriting();
    // The status returned by init is ignored here, unlike in load; a failure only shows up if
    // dumpGBean throws.
    writer_.init(path_);
    try {
      writer_.dumpGBean(gbean_);
    } catch (IOException e) {
      return Status.fromException(e);
    }

    return Status.DEFAULT_SUCCESS;
  }

  // --------------------------
  public String buildPersistentID()
  {
    return null;
  }

  // --------------------------                       
  /** Tells if the preparation for reading succeded.
   *  By our design, it cannot fail.
   */
  public boolean prepareForReading()
  {
    if (reader_ == null) {
      reader_ = new GBeanReader();
    }

    return true;
  }

  // --------------------------                       
  /** Tells if the preparation for writing succeded.
   *  By our design, it cannot fail.
   */
  public boolean prepareForWriting()
  {
    if (writer_ == null) {
      writer_ = new GBeanWriter();
    }

    return true;
  }

  //                      DESTRUCTION                 
  // --------------------------                       
  /** Removes the configuration file from the hard disk.
   */
  public void destroy() throws IOException
  {
    // File.delete returns false instead of throwing, so a missing file or a refused deletion is
    // turned into an IOException here.
    if ( !new File(path_).delete() ) {
      throw new IOException("Failed to delete " + path_);
    }
  }

  // --------------------------                       
  public GBeanI getGBean() 
  { 
    return gbean_;
  }

  // --------------------------                       
  public Status canDump(Object data, URIConfig uriConfig)
  {
    return Status.DEFAULT_SUCCESS;
  }

  // --------------------------
  public int compareTo(Object o)
  {
    return 0;
  }

  // --------------------------                       
  public WriterPipeI pipe(ReaderI reader) throws IOException
  {
    // This object reads and writes the same file itself, so connecting it to another reader is
    // refused.
    throw new IOException ("Invalid piping: XMLConfigStorer is both a reader and a writer");
  }

}
