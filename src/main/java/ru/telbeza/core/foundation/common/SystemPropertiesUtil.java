package ru.telbeza.core.foundation.common;

import org.apache.commons.lang.math.NumberUtils;

/**
 * A utility class, containing methods for convenient extraction of various
 * numeric values of system properties, given as a string type value.
 */
public class SystemPropertiesUtil {

    /**
     * Returns a long property entry.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not of an numeric type, or the property entry itself is not defined.
     * @return long property entry value.
     */
    public static long getLong(String key, long defaultValue) {
        String p = System.getProperty(key);
        // NumberUtils returns the default when the property is absent, when it is blank, and when
        // it does not parse, so "12abc" gives defaultValue.
        return NumberUtils.toLong(p, defaultValue);
    }

    /**
     * Returns a float property entry.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not of an numeric type, or the property entry itself is not defined.
     * @return float property entry value.
     */
    public static float getFloat(String key, float defaultValue) {
        String p = System.getProperty(key);
        return NumberUtils.toFloat(p, defaultValue);
    }

    /**
     * Returns an int property entry.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not of an numeric type, or the property entry itself is not defined.
     * @return int property entry value.
     */
    public static int getInt(String key, int defaultValue) {
        String p = System.getProperty(key);
        // A value too large for an int, such as "3000000000", does not parse and gives
        // defaultValue.
        return NumberUtils.toInt(p, defaultValue);
    }

    /**
     * Returns a double property entry.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not of an numeric type, or the property entry itself is not defined.
     * @return double property entry value.
     */
    public static double getDouble(String key, double defaultValue) {
        String p = System.getProperty(key);
        return NumberUtils.toDouble(p, defaultValue);
    }

    /**
     * Returns a double property entry which represents a data size.
     * The default value is a double precision number of bytes.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not a valid size, or the property entry itself is not defined.
     * @return double property entry value.
     */
    public static double getSize(String key, double defaultValue) {
        String p = System.getProperty(key);
        if (p == null) {
            return defaultValue;
        }
        double s = GDataSize.parseSize(p);
        // A negative result from parseSize is taken as the failure signal, so a property that
        // parses to a negative size also falls back to the default.
        return s < 0 ? defaultValue : s;
    }

    /**
     * Returns a double property entry which represents a data size.
     * The default value is provided as a size string.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is used if the notation of an entry
     * is not a valid size, or the property entry itself is not defined.
     * @return double property entry value.
     */
    public static double getSize(String key, String defaultValue) {
        String p = System.getProperty(key);
        // An absent property is parsed from the default string, so the default string is parsed a
        // second time if the property value itself fails.
        p = p == null ? defaultValue : p;
        double s = GDataSize.parseSize(p);
        // If the default string is also invalid, the negative parse result is returned as it is.
        return s < 0 ? GDataSize.parseSize(defaultValue) : s;
    }

    /**
     * Returns a long property entry which represents a data size.
     * The default value is a long value of bytes.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is returned if the notation of an entry
     * is not a valid size, or the property entry itself is not defined.
     * @return long property entry value.
     */
    public static long getSizeAsLong(String key, long defaultValue) {
        // The cast drops the fraction, so 1.9 becomes 1; a NaN becomes 0, and values beyond the
        // range of a long are clamped to Long.MAX_VALUE or Long.MIN_VALUE.
        return (long) getSize(key, defaultValue);
    }

    /**
     * Returns a long property entry which represents a data size.
     * The default value is provided as a size string.
     *
     * @param key the entry key name
     * @param defaultValue the default value, which is used if the notation of an entry
     * is not a valid size, or the property entry itself is not defined.
     * @return long property entry value.
     */
    public static long getSizeAsLong(String key, String defaultValue) {
        return (long) getSize(key, defaultValue);
    }

}
