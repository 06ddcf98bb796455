package ru.telbeza.core.foundation.component.plugin;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * Interface for application plugin<br>
 * 
 * 
 */
public interface AppPluginI {

  /**
   * Method initializes general fields of the AppPluginI
   * 
   * @param context
   *          the context of the AppPlugin initialize
   */
  void init(ContextI context);

  /**
   * Method stops the plugin
   */
  void stop();

  /**
   * Method returns the name of the AppPlugin
   * 
   * @return the name of the AppPlugin
   */
  String getName();
  
  /**
   * Method returns the config of the AppPlugin
   * 
   * @return the config of the AppPlugin
   */
  ConfigI getConfig();
}
