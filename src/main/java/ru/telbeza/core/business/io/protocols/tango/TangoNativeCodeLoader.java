package ru.telbeza.core.business.io.protocols.tango;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.GaiaNativeLoader;
import ru.telbeza.core.foundation.common.Status;

/**
 * This singleton class act as a link between native code optimized
 * for communication with Tango server. operation implemented by native
 * code is available only if the library is loaded. Status can be tested with
 * hasLoaded().
 * In order to load the library, the method <code>loadLibrary()</code>
 * should be called before.
 * 
 */

 class TangoNativeCodeLoader {

  private static final Logger LOGGER = Logger.getLogger(TangoNativeCodeLoader.class);

  public static class NativeStringList {
    private ArrayList<String> list_ = new ArrayList<String>();

    NativeStringList() {

    }

    public void append(String name) {
      list_.add(name);
    }
    
    public ArrayList<String> getList() {
      return list_;
    }
  }


  /**
   * Instance variable for a singleton implementation.
   */
  private static TangoNativeCodeLoader instance_;

  /**
   * Loading status.
   */
  private static boolean isLoaded_ = false;

  /**
   * Get the unique instance of this class.
   * 
   * @return instance of TangoNativeCodeLoader
   */
  public static TangoNativeCodeLoader instance() {
    // This lazy creation has no synchronization, so two threads entering at once can each create
    // an instance.
    if(instance_ == null) {
      instance_ = new TangoNativeCodeLoader();
    }
    return instance_;
  }

  /**
   * Load the JCapi native library.
   */
  protected static Status loadLibrary() {
    // A successful load happens only once. After a failure, the next call tries again.
    if(isLoaded_) {
      return Status.fromSuccess();
    }

    String libName = "JCapi";

    try {
      LOGGER.info("Loading library: " + libName);
      GaiaNativeLoader.loadLibrary(libName);
      // The flag is set only after a successful load. An UnsatisfiedLinkError leaves it false, so
      // every wrapper below returns false.
      isLoaded_ = true;
      return Status.fromSuccess();
    } catch(UnsatisfiedLinkError e) {
      LOGGER.error("Failed to load the " + libName + " library. Tango I/O will fail.", e);
      return Status.fromException(e);
    }
  }

  /**
   * Indicates whether the class native code has been correctly loaded.
   * This method is used by protocol factory.
   * 
   * @return <code>true</code> if no-errors loading occurs.
   */
  protected static boolean hasLoaded() {
    return isLoaded_;
  }


  /**
   * Native implementation of the connection opening.
   * 
   * @param hostName Name of the host to connect to.
   * @return <code>true</code> if the connection succeeded.
   */
  protected native boolean TangoOpenConnection(String hostName);

  private native boolean TangoOpenProject(String hostName, String project_name);

  private native boolean TangoGetContents(String hostName, String projectName, String type, NativeStringList name_list);

  private native boolean TangoGetDataInfo(TangoURIConfig uriConfig, TangoDatasetInfo datasetInfo);

  private native boolean TangoLoadAttributeI(TangoURIConfig uriConfig, String attribute_name, int[] bufInt);

  /**
   * index and nb select a range of values. The three-argument wrapper passes -1 for both.
   */
  protected native boolean TangoLoadAttributeF(TangoURIConfig uriConfig, String attribute_name, float[] bufFloat, int index, int nb);
  
  private native boolean TangoLoadAttributeFromTabindexF(TangoURIConfig uriConfig, String attribute_name, int[] in, int nbIndex, float[] out);

  /**
   * Every wrapper returns false without a native call while the library is not loaded, and all of
   * them lock on this instance.
   */
  public synchronized boolean openConnection(String host_name) {
    return (!hasLoaded()) ? false : TangoOpenConnection(host_name);
  }

  public synchronized boolean openProject(String host_name, String project_name) {
    return (!hasLoaded()) ? false : TangoOpenProject(host_name, project_name);
  }

  public synchronized boolean getContents(String host_name, String project_name, String type, NativeStringList name_list) {
    return (!hasLoaded()) ? false : TangoGetContents(host_name, project_name, type, name_list);
  }

  public synchronized boolean getDataInfo(TangoURIConfig uriConfig, TangoDatasetInfo datasetInfo) {
    return (!hasLoaded()) ? false : TangoGetDataInfo(uriConfig, datasetInfo);
  }

  public synchronized boolean loadAttributeI(TangoURIConfig uriConfig_, String attribute_name, int[] bufInt) {
    return (!hasLoaded()) ? false : TangoLoadAttributeI(uriConfig_, attribute_name, bufInt);
  }

  public synchronized boolean loadAttributeF(TangoURIConfig uriConfig_, String attribute_name, float[] bufInt, int index, int nb) {
    return (!hasLoaded()) ? false : TangoLoadAttributeF(uriConfig_, attribute_name, bufInt, index, nb);
  }
  
  public synchronized boolean loadAttributeF(TangoURIConfig uriConfig_, String attribute_name, float[] bufInt) {
    // This delegates to the synchronized overload on the same instance. Java monitors are
    // reentrant, so the second lock does not deadlock.
    return (!hasLoaded()) ? false : loadAttributeF(uriConfig_, attribute_name, bufInt, -1, -1);
  }
  
  public synchronized boolean loadAttributeFromTabIndexF(TangoURIConfig uriConfig_, String attribute_name, int[] bufInt, int nbIndex, float[] bufFloat) {
    return (!hasLoaded()) ? false : TangoLoadAttributeFromTabindexF(uriConfig_, attribute_name, bufInt, nbIndex, bufFloat);
  }

}
