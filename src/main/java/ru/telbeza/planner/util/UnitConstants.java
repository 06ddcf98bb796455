package ru.telbeza.planner.util;

/**
 * parameter internal types.
 * 
 */
public interface UnitConstants {

  /**
   * integer type.
   */
  String PUNIT_INT = "int";
  /**
   * double type.
   */
  String PUNIT_DOUBLE = "double";
  /**
   * id type
   */
  String PUNIT_ID = "id";
  /**
   * string type.
   */
  String PUNIT_STRING = "string";
  /**
   * file name type.
   */
  String PUNIT_FILE = "file";
  /**
   * color type.
   */
  String PUNIT_COLOR = "color";
  /**
   * category type.
   */
  String PUNIT_CATEGORY = "class";
  /**
   * date or date and time type.
   */
  String PUNIT_DATE = "date";
  /**
   * boolean type.
   */
  String PUNIT_BOOLEAN = "boolean";

}
