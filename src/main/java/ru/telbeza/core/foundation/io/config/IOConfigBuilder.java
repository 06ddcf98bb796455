package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.toolkit.tools.files.TempFileManager;

/** This class provides a way of keeping track of the user configuration.
 * It encapsulates the config directory.
 */
public final class IOConfigBuilder{

  public static final String DEFAULT_CONFIG_STORE = "Default";

  /**Logger for this class
   */
  private static final Logger LOGGER = Logger.getLogger(IOConfigBuilder.class);

  /**
   * Lazy singleton with no synchronization; threads calling instance for the first time at once
   * may each create their own instance.
   */
  private static IOConfigBuilder instance_;
  private String root_;

  /**Return the unique instance of this class.
   */
  public static IOConfigBuilder instance(){
    if(instance_ == null){
      instance_ = new IOConfigBuilder();
    }
    return instance_;
  }

  private IOConfigBuilder(){

  }

  /**Get the root directory where to store the config data.
   */
  public File getRoot(){
    // Resolved once and cached; setRoot before the first call skips all the directory checks.
    if(root_== null){
      root_ = System.getProperty("user.home")+File.separatorChar+".gaia";
      File dotGaia = new File(root_);
      if(!dotGaia.exists()){
        boolean ok = dotGaia.mkdir();
        if(!ok){
          LOGGER.error("Could not create the "+root_+" directory!");
        }
      }
      else if(!dotGaia.isDirectory()){
        LOGGER.error(root_+" is not a directory! Falling back to a temporary directory. Preferences will not be saved.");
        try {
          // Uses the parent directory of a new temp file as the root, which is the system temp
          // directory. If this fails, root_ keeps the unusable path.
          dotGaia = TempFileManager.createTempFile("dotGaia", "").getParentFile();
          root_ = dotGaia.getAbsolutePath();
        }
        catch (IOException e) {
          LOGGER.error("Failed to create temporary directory", e);
        }
        return new File(root_);
      }

      if(!dotGaia.canRead()){
        LOGGER.error("Cannot read the "+root_+" directory!");
      }
      if(!dotGaia.canWrite()){
        LOGGER.error("Cannot write in the "+root_+" directory!");
      }
    }

    return new File(root_);
  }

  /**Set the root for the config directory. This method is intended to override the root
   * of the config directory (mainly for testing purpose).
   * @param root
   */
  public void setRoot(String root){
    root_ = root;
  }

  /**Compute the path of the config for this config and the 
   * specified config store.
   */
  public String buildConfigPath(ConfigI config, String...configStore){
    // Configs without a persistent ID have no path; getStorer then passes null to XMLConfigStorer.
    if(config.buildPersistentID() == null){
      return null;
    }
    String dir = buildConfigStore(configStore);
    return new File(dir, config.buildPersistentID()+".xml").getAbsolutePath();
  }

  /**Get the absolute path of the config directory. If the config
   * directory does not exist yet, it is created.
   */
  public String buildConfigStore(String...configStore){
    
    StringBuffer buf = new StringBuffer();
    for (String s : configStore) {
      // Each store name becomes a nested subdirectory, e.g. ("Default","ui") gives
      // root/Default/ui.
      buf.append(s).append(File.separatorChar);
    }
    File dir = new File(getRoot(),buf.toString());
    if(!dir.exists()){
      boolean ok = dir.mkdirs();
      if(!ok){
        LOGGER.error("Cannot create directory "+dir); 
        // Callers get "" on failure, which buildConfigPath then treats as a relative directory.
        return "";
      }
    }
    
    return dir.getAbsolutePath();
  }



  /**Get a storer for a given config. This config must have a persistent id.
   * The storer will read/write the config from/to the given config store.
   */
  public XMLConfigStorer getStorer(ConfigI config, String...configStore){
    String path = buildConfigPath(config, configStore);
    return new XMLConfigStorer(path);
  }

}
