package ru.telbeza.core.component.patchmanagement.log;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class represents the loggers for the PatchManagement Componentapplication.
 * This application uses the Log4J logging framework for its user and developer
 * messages. By default the log4j.properties file, located in the component resources
 * is used.
 */
public final class Log {
   public static Logger dev = Logger.getLogger("ru.telbeza.core.component.patchmanagement.log.dev");
   public static Logger user = Logger.getLogger("ru.telbeza.core.component.patchmanagement.log.user");
   

/** The default log4j.properties file, bundeled in the ComponentJAR */
   static { 
   // Runs once when Log is first loaded, so the bundled settings apply before either logger is
   // used.
   URL configURL = Log.class.getResource("/ru/telbeza/core/component/patchmanagement/log/log4j.properties"); 
   if(configURL != null) {
     PropertyConfigurator.configure(configURL);
   } else {
     // Without a configuration the loggers stay unconfigured; nothing is thrown here, only a
     // notice on standard error.
     System.err.println("log4j.properties file not found. PatchManagement Componentloggers disabled.");
    }
	}

   private Log() {
   }

   /**
    * Turning both levels OFF silences dev and user messages until a level is set again.
    */
   public static void disable(){
       dev.setLevel(Level.OFF);
       user.setLevel(Level.OFF);
   }
   
   /**  
    * With this method you can override the default logging settings by referencing your own
    * Log4J properties file.
    * 
    * @param properties_file fully qualified filename, e.g.: /myPackage/log4j-properties
    */
   public static void configure(String properties_file){
    // The name is resolved as a classpath resource, so it must start with "/" to be absolute
    // rather than relative to this package.
    URL configURL = Log.class.getResource(properties_file); 
    if(configURL != null) {
      PropertyConfigurator.configure(configURL);
    } else{
      // On failure the configuration already in effect stays unchanged.
      System.err.println("Could not override default logging settings: resource not found: " + properties_file);
    }
   }

   /**
    * Enables logging for level-DEBUG.
    */
   public static void enableDebug(){
        dev.setLevel(Level.DEBUG);
        user.setLevel(Level.DEBUG);
   }

    /**
    * Enables logging for level-WARN.
    */
   public static void enableWarnings(){
        dev.setLevel(Level.WARN);
        user.setLevel(Level.WARN);
   }   
}
