package ru.telbeza.core.foundation.gcomponent;

/**
 * Interface containing the different properties type used by a GComponent
 * 
 */
public interface GPropertiesType
{
  /**
   * Property key for the background colour.
   */
  final String BG_COLOR = "BG_COLOR";

  final String FG_COLOR = "FG_COLOR";
  
}
