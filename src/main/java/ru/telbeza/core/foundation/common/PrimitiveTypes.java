package ru.telbeza.core.foundation.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for Java and Gaia primitive types.
 *
 */
public final class PrimitiveTypes {
    /**
     * Gaia type names; BYTE and STRING have no TYPE_ counterpart in the Java-name set.
     */
    public static final String BYTE =       "Byte";
    public static final String INTEGER16 =  "Integer16";
    public static final String INTEGER32 =  "Integer32";
    public static final String INTEGER64 =  "Integer64";
    public static final String FLOAT32 =    "Float32";
    public static final String FLOAT64 =    "Float64";
    public static final String STRING =     "String";

    public static final String TYPE_SHORT = "Short";
    public static final String TYPE_INTEGER = "Integer";
    public static final String TYPE_LONG = "Long";
    public static final String TYPE_FLOAT = "Float";
    public static final String TYPE_DOUBLE = "Double";
    public static final String TYPE_STRING = "String";
    /**
     * This alias appears only in stringIgnoreCaseToType and maps to long.
     */
    public static final String TYPE_LLI = "Long Long Integer";
    
    private static List TYPE_NAME_LIST =  null;

    /**
     * Maps Gaia type names to Java classes; the wrapper-class .TYPE values are primitive classes,
     * not boxed ones. An unknown or null name returns null.
     */
    public static Class getJavaType(String type) {
        if ("Integer32".equals(type)) {
            return Integer.TYPE;
        } else if ("Float32".equals(type)) {
            return Float.TYPE;
        } else if ("Integer64".equals(type)) {
            return Long.TYPE;
        } else if ("Float64".equals(type)) {
            return Double.TYPE;
        } else if ("Integer16".equals(type)) {
            return Short.TYPE;
        } else if ("Byte".equals(type)) {
            return Byte.TYPE;
        } else if ("String".equals(type)) {
            return String.class;
        } else {
            return null;
        }
    }

    public static String getTypeAsString(Class type) {
        if (type == Integer.TYPE) {
            return "Integer32";
        } else if (type == Float.TYPE) {
            return "Float32";
        } else if (type == Long.TYPE) {
            return "Integer64";
        } else if (type == Double.TYPE) {
            return "Float64";
        } else if (type == Short.TYPE) {
            return "Integer16";
        } else if (type == Byte.TYPE) {
            return "Byte";
        } else if (type == String.class) {
            return "String";
        } else {
            return null;
        }
    }

    
    /**
     * Given a String that describes the name of a primitive Java type, the Class object for that type is
     * returned.
     *
     * @param type The name of the type (case must match exactly)
     *
     * @return The Class object for that type, or null if there's no match
     */
    public static Class stringToType(String type) {
        // Throws NullPointerException when type is null.
        if (type.equals(PrimitiveTypes.TYPE_SHORT)) {
            return Short.TYPE;
        } else if (type.equals(PrimitiveTypes.TYPE_INTEGER)) {
            return Integer.TYPE;
        } else if (type.equals(PrimitiveTypes.TYPE_LONG)) {
            return Long.TYPE;
        } else if (type.equals(PrimitiveTypes.TYPE_FLOAT)) {
            return Float.TYPE;
        } else if (type.equals(PrimitiveTypes.TYPE_DOUBLE)) {
            return Double.TYPE;
        } else if (type.equals(PrimitiveTypes.TYPE_STRING)) {
            return String.class;
        } else {
            return null;
        }
    }
    
    public static Class stringIgnoreCaseToType(String type) {
        if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_SHORT)) {
            return Short.TYPE;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_INTEGER)) {
            return Integer.TYPE;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_LONG)) {
            return Long.TYPE;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_FLOAT)) {
            return Float.TYPE;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_DOUBLE)) {
            return Double.TYPE;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_STRING)) {
            return String.class;
        } else if (type.equalsIgnoreCase(PrimitiveTypes.TYPE_LLI)) {
            return Long.TYPE;
        } else if (type.toLowerCase().indexOf("String".toLowerCase()) >= 0) {
            return String.class;
        } else {
            return null;
        }
    }

    /**
     * Given the Class object that describes a primitive Java type, the String that matches that type
     * is returned.
     *
     * @param primitiveType  The Class object that represents the primitive Java type
     *
     * @return The String describing that type or null if there's no match.
     */
    public static String typeToString(Class primitiveType) {
        if (primitiveType == Short.TYPE) {
            return PrimitiveTypes.TYPE_SHORT;
        } else if (primitiveType == Integer.TYPE) {
            return PrimitiveTypes.TYPE_INTEGER;
        } else if (primitiveType == Long.TYPE) {
            return PrimitiveTypes.TYPE_LONG;
        } else if (primitiveType == Float.TYPE) {
            return PrimitiveTypes.TYPE_FLOAT;
        } else if (primitiveType == Double.TYPE) {
            return PrimitiveTypes.TYPE_DOUBLE;
        } else if (primitiveType == String.class) {
            return PrimitiveTypes.TYPE_STRING;
        } else {
            return null;
        }
    }
    
    
    /**
     * This method returns a java.util.List that contains Strings with the names of the
     * supported Java Types.
     * 
     * @return List which contains Strings with supported java types
     */
    public static synchronized List getStringListOfJavaType() {
        if(PrimitiveTypes.TYPE_NAME_LIST == null ) {
            // Init and "load" the static List with supported Java Types
            // Note:  use descriptive Strings that match names of Java Types
            PrimitiveTypes.TYPE_NAME_LIST = new ArrayList(6);
            PrimitiveTypes.TYPE_NAME_LIST.add("Integer");
            PrimitiveTypes.TYPE_NAME_LIST.add("Long");
            PrimitiveTypes.TYPE_NAME_LIST.add("Short");
            PrimitiveTypes.TYPE_NAME_LIST.add("Float");
            PrimitiveTypes.TYPE_NAME_LIST.add("Double");
            PrimitiveTypes.TYPE_NAME_LIST.add("String");
        }
        
        return PrimitiveTypes.TYPE_NAME_LIST;
    }
}
