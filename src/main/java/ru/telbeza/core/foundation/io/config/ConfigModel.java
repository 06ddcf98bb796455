package ru.telbeza.core.foundation.io.config;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.utils.Translator;

/**
 * The Model stored using XML, don't forget to override methods :
 * <ul>
 * <li><i>getModelID</i> method of ConfigI : if this method return null, we
 * cannot store it with the Store</li>
 * <li><i>setEmptyProperties</i></li>
 * </ul>
 * 
 * 
 */
public abstract class ConfigModel extends Model implements ConfigI {

   /**
    * Result of one load attempt; gbean and version are only meaningful when status is OK.
    */
   private static class LoadedData {
      GBeanI     gbean;

      int        version;

      Status status;
   }

   /**
    * When a property is set the model notify it to the listeners
    */
   public final static String  MODIFY_PROPERTY_SIGNAL = "MODIFY_PROPERTY_SIGNAL";

   /**
    * The sign of the mode decides who wins a conflict in loadAndMerge: negative takes the stored
    * value, positive keeps the current value, and zero aborts.
    */
   public final static int     MERGE_OVERWRITE_ON_CONFLICT = -1;

   public final static int     MERGE_SKIP_ON_CONFLICT = 1;

   public final static int     MERGE_ERROR_ON_CONFLICT = 0;

   /**
    * The loaded version differs from the expected one.
    */
   public final static Status.ErrorType VERSION_NUMBER_MISMATCH = new Status.ErrorType("Version number mismatch");

   /** key of the version number */
   private static final String VERSION_NUMBER = "Version";

   private static final String CONFIG = "Config";

   /** version number of the loaded/saved configuration */
   private int loadedVersionNumber_ = 0;

   /**
    * Hold all properties loaded from a Config File, used for store them after
    * since properties are not define explicitly
    */
   private GBeanI gbean_ = new GBean();

   /**
    * Used as the store path by every load, dump and destroy call.
    */
   private String[] configStore_ = new String[]{"Default"};

   public ConfigModel() {

   }

   public ConfigModel(URI iventoryURI) {
      super(iventoryURI);
   }

   public void init(GBeanI source) {
      gbean_ = source;
   }

   /**
    * Declare a store path for this config. The store path is designed for
    * storing configuration outside of the application design root.
    */
   public void setConfigStore(String... storePath) {
      configStore_ = storePath;
   }

   /**
    * Get the path of the store used by this config.
    */
   public String[] getConfigStore() {
      return configStore_;
   }

   public GBeanI getGBean() {
      return gbean_;
   }

   /**
    * Return the unique if of this Model, if this method return null we cannot
    * store this Model through the Store
    * 
    * @return the unique ID or null if store is not activated
    */
   public abstract String getModelID();

   /**
    * To set unset properties to default values NEED TO BE OVERRIDDEN
    */
   protected abstract void setEmptyProperties();

   /**
    * Every change notifies listeners, including each one made while merging.
    */
   public void setProperty(String key, Object value) {
      gbean_.setProperty(key, value);
      notify(MODIFY_PROPERTY_SIGNAL, key);
   }

   public Object getProperty(String key) {
      return gbean_.getProperty(key);
   }

   public Object getProperty(String key, Object defaultValue) {
      Object v = getProperty(key);
      return v == null ? defaultValue : v;
   }

   public Iterator getKeys() {
      return gbean_.keyIterator();
   }

   /**
    * Initialize this model with a storer.
    */
   public Status load() {
      LoadedData loaded = loadImpl();

      if (loaded.status.isOK()) {
         gbean_ = loaded.gbean;
         loadedVersionNumber_ = loaded.version;
      }

      return loaded.status;
   }

   private LoadedData loadImpl() {
      LoadedData result = new LoadedData();

      XMLConfigStorer storer = buildStorer();

      try {
         result.status = storer.load();
      }
      catch (Exception e) {
         result.status = Status.fromException(e);
      }

      if (result.status.hasFailed()) {
         return result;
      }

      GBeanI gbean = storer.getGBean();

      // A versioned file wraps the properties under "Config"; a file without "Version" is taken as
      // the bare property set and is accepted only when version 1 is expected.
      if (gbean.containsKey(VERSION_NUMBER)) {
         result.version = gbean.getInt(VERSION_NUMBER);
         gbean = gbean.getGBean(CONFIG);

         if (result.version != getExpectedVersionNumber()) {
            result.status = Status.fromErrorType("Loaded version = " + result.version + ", Expected version = "
                  + getExpectedVersionNumber(), VERSION_NUMBER_MISMATCH);
         }
      }
      else if (getExpectedVersionNumber() != 1) {
         // loadedVersionNumber_ here is the current value and not a value read from the file.
         result.status = Status.fromErrorType("Loaded version = " + loadedVersionNumber_ + ", Expected version = "
               + getExpectedVersionNumber(), VERSION_NUMBER_MISMATCH);
      }

      result.gbean = gbean;

      return result;
   }

   /**
    * To dump the config on the storer.
    */
   public Status dump() {
      XMLConfigStorer storer = buildStorer();

      // Zero means nothing has been loaded yet; a model loaded with a different version refuses to
      // be written back.
      if (loadedVersionNumber_ != 0 && loadedVersionNumber_ != getExpectedVersionNumber()) {
         return Status.fromError("The loaded version is different of the expected version.");
      }

      GBean gbean = new GBean();

      if (loadedVersionNumber_ == 0) {
         gbean.setProperty(VERSION_NUMBER, getExpectedVersionNumber());
      }
      else {
         gbean.setProperty(VERSION_NUMBER, loadedVersionNumber_);
      }

      // Written in the wrapped form that loadImpl reads, with the version at the top level and the
      // properties under "Config".
      gbean.setGBean(CONFIG, gbean_);

      storer.init(gbean);

      return storer.dump();
   }

   public Status loadAndMerge(int mergeMode) {
      LoadedData loaded = loadImpl();

      if (loaded.status.hasFailed()) {
         return loaded.status;
      }

      Status status = new Status();

      // Only keys present in the stored file are looked at; keys set only in memory are left as
      // they are.
      for (Iterator keys = loaded.gbean.keyIterator(); keys.hasNext();) {
         String key = (String) keys.next();
         Object otherValue = loaded.gbean.getProperty(key);
         Object myValue = getProperty(key);

         if (myValue == null) { // no conflict if no value
            setProperty(key, otherValue);
         }
         else if (!myValue.equals(otherValue)) {
            if (mergeMode == MERGE_ERROR_ON_CONFLICT) {
               status.setSuccess(false);
               status.setShortMsg(Translator.translate("CONFLICT_WITH_STORED_PROPERTIES"));
               // Stops at the first conflict; keys merged before it stay changed.
               return status;
            }
            else {
               setProperty(key, mergeMode < 0 ? otherValue : myValue);
            }
         }

      }

      status.setSuccess(true);
      return status;
   }

   private XMLConfigStorer buildStorer() {
      return IOConfigBuilder.instance().getStorer(this, configStore_);
   }

   public String buildPersistentID() {
      // The ID is prefixed with the class name so that equal IDs from different model classes do
      // not collide.
      return getModelID() == null ? null : getClass().getName() + "." + getModelID();
   }

   public PropertyType getPropertyType(String propertyName) {
      Object value = getProperty(propertyName);

      return PropertyTypes.getDefaultPropertyType(value);
   }

   public boolean isPropertyModifiable(String propertyName) {
      return true;
   }

   public void destroy() throws IOException {
      XMLConfigStorer storer = buildStorer();
      storer.destroy();
   }

   public int compareTo(Object o) {
      return 0;
   }

   public int getLoadedVersionNumber() {
      return loadedVersionNumber_;
   }

   public void setLoadedVersionNumber(int versionNumber) {
      loadedVersionNumber_ = versionNumber;
   }

   /**
    * Gets the expected version number of the Configuration.
    * 
    * @return The expected version number
    */
   public int getExpectedVersionNumber() {
      return 1;
   }
}
