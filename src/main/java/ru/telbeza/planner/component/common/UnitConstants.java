/*
 * String constants naming the unit kinds, one each for int, double, id, string, file, color, date
 * and boolean values.
 */
package ru.telbeza.planner.component.common;

public interface UnitConstants {
    public static final String PUNIT_INT = "int";
    public static final String PUNIT_DOUBLE = "double";
    public static final String PUNIT_ID = "id";
    public static final String PUNIT_STRING = "string";
    public static final String PUNIT_FILE = "file";
    public static final String PUNIT_COLOR = "color";
    public static final String PUNIT_DATE = "date";
    public static final String PUNIT_BOOLEAN = "boolean";
}
