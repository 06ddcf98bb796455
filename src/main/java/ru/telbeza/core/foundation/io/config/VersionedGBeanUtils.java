package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Versions are named base.N.xml. New saves go to a fresh version after PERIOD hours, and at most
 * COUNT_THRESHOLD versions above 0 are kept.
 */
public class VersionedGBeanUtils {

  static final int PERIOD = 3;
  static final int COUNT_THRESHOLD = 5;
  private static final String INITIAL_VERSION_SUFFIX = ".0.xml";
  /**Logger for this class
   */
  private final static Logger LOGGER = Logger.getLogger(VersionedGBeanUtils.class);

  static String extractBasePath(String filePath){
    // For example, "a/win.3.xml" becomes "a/win.xml"; other paths are unchanged.
    return filePath.replaceFirst("\\.[0-9]+\\.xml$", ".xml");
  }

  /**Extract the version from a path, based on a naming convention: 
   * Suppose that basePath.xml is the base path of the gbean. 
   * Then each of its derivations is named:
   * basePath.0.xml (this one is the intial version)
   * basePath.1.xml
   * ... etc.
   * @return The version is one of the above suffixes, or -1 if 
   * the path is no variation of a base path.
   */
  static int extractVersion(String filePath){
    String version = filePath.replaceFirst(".*\\.([0-9]+)\\.xml$", "$1");
    // For example, "win.12.xml" gives 12 and "win.xml" gives -1.
    return version.equals(filePath)? -1 : Integer.valueOf(version);
  }

  /**Get the existing file with the highest version for the given base path.
   * @param filePath the base path of the file. Ex: /some/dir/window.xml
   * @return The file with the highest version, or null if the parent
   * directory does not exist or no file matches.
   */
  public static File getLastExistingVersion(String filePath){
    File dir = new File(filePath).getParentFile();
    // Throws NullPointerException for a path with no parent component.
    if (!dir.exists()) {
      return null;
    }

    int lastVersion = -1; 
    File lastFile = null;

    String pre = extractPrefix(filePath); 

    File[] files = dir.listFiles();
    for (File file : files) {
      String fileName = file.getPath();
      // Only versions of this base path match, so "win.xml" does not match "window.2.xml".
      if(fileName.matches(Pattern.quote(pre)+"\\.[0-9]+\\.xml")) {
        int version = extractVersion(fileName);
        if(version > lastVersion){
          lastVersion = version;
          lastFile = file;
        }
      }
    }

    return lastFile;
  }

  /**Take a base path and find its latest version. Ex /some/dir/colors.2.xml. 
   * If that version is recent enough (it was modified less than PERIOD hours ago)
   * and writable, then the same file is returned. If it is the initial version
   * (colors.0.xml), or old, or not writable, a new version is returned instead.
   * Ex: /some/dir/colors.3.xml.
   * If no version exists at all, the initial version is returned.
   * @param filePath
   * @return
   */
  public static File getNewVersion(String filePath){
    File f = getLastExistingVersion(filePath);
    if(f == null){
      String path = getInitialVersion(filePath);
      f = new File(path);
    }
    else if(f.getName().endsWith(INITIAL_VERSION_SUFFIX) ||!f.canWrite() || getFileAgeInHours(f) > PERIOD){
      // The version comes from the last file's name, but the prefix comes from filePath.
      int version = extractVersion(f.getName())+1;
      f = new File(extractPrefix(filePath)+'.'+version+".xml");
      if(!f.getParentFile().canWrite()){
        LOGGER.error("Cannot create file "+f);
      }
    }
    return f;
  }

  static String getInitialVersion(String filePath){
    return extractPrefix(filePath)+INITIAL_VERSION_SUFFIX;
  }



  // Return the file age, in hours
  private static int getFileAgeInHours(File f){
    long lm = f.lastModified();
    long now = System.currentTimeMillis();
    long ageMillis = now - lm;
    //Translate in hours:
    long age = ageMillis / (1000*3600);
    return (int)age;
  }

  private static String extractPrefix(String filePath) {
    // Strips ".xml" by length alone; it assumes the path ends with that 4-character suffix.
    return filePath.substring(0, filePath.length() - 4);
  }

  /** For a given gbean, count the number of ancestors versions. 
   * If this number exceeds COUNT_THRESHOLD, delete the oldest ancestors.
   * @param filePath is a path to a gbean's version. Ex: truc.5.xml.
   */
  static void cleanupVersions(String filePath) {


    File dir = new File(filePath).getParentFile();
    if(!dir.exists()){
      return;
    }

    // Normalizes a versioned path to its base first, so "truc.5.xml" gives the prefix "truc".
    String prefix = extractPrefix(extractBasePath(filePath));

    // When trying to cleanup, do not consider the initial version (truc.0.xml).
    String pattern = Pattern.quote(prefix)+"\\.[0-9]+\\.xml";
    Map<Integer,File> ancestorsMap = new HashMap<Integer, File>();
    List<Integer> ancestorsVersions = new ArrayList<Integer>();
    File f;

    File[] files = dir.listFiles();
    for (File file : files) {
      String fileName = file.getPath();
      if(fileName.matches(pattern)) {
        int version = extractVersion(fileName);
        // Version 0 is excluded, so the initial version is never deleted.
        if(version > 0){
          ancestorsMap.put(version, file);
          ancestorsVersions.add(version);
        }
      }
    }

    if(ancestorsVersions.size() > COUNT_THRESHOLD){
      Collections.sort(ancestorsVersions);
      int n = ancestorsVersions.size() - COUNT_THRESHOLD;
      // Ascending sort, so the oldest versions go first. With 8 versions, the 3 lowest are
      // deleted.
      for(int i = 0; i < n; i++){
        f = ancestorsMap.get(ancestorsVersions.get(i));
        boolean deleteOK = f.delete();
        String msg = deleteOK? "Deleted obsolete file ":
          "Failed to delete obsolete file ";
        LOGGER.info(msg+f);
      }
    }

  }

}
