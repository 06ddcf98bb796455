/*
 * Builds, once at class initialization, a fixed lookup table that maps attribute names to
 * UdsAttribute descriptors, each pairing the name with an integer type code and a length. The
 * static block sends every entry either through registerOneLengthAttribute, which fixes the length
 * at 1, or straight to registerAttribute with VARIABLE_LENGTH. Both paths end in a single HashMap
 * put. Java finishes a class's static initializer before any of its static methods run, so the
 * table is complete before getAttribute or getAllAttributes can be called. The public name
 * constants give callers spelled-out keys for part of the table.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.util.HashMap;
import java.util.Map;

public final class HardCodedUdsAttributes {
    /**
     * Type codes passed unchanged to the UdsAttribute constructor; the table uses only these four,
     * so any descriptor taken from it carries 11, 12, 5 or 7 as its type.
     */
    public static final int FLOAT32 = 11;
    public static final int FLOAT64 = 12;
    public static final int INT32 = 5;
    public static final int INT64 = 7;
    /**
     * Stored in place of a count for entries whose number of values is not fixed; one-length
     * entries store 1 instead, so any length read from this table is either 1 or -1.
     */
    public static final int VARIABLE_LENGTH = -1;
    
    /**
     * Every one of these names is registered in the static block, so getAttribute with any of
     * these constants returns a descriptor rather than null; keys must match exactly, including
     * dots and underscores.
     */
    public static final String SUBLINE_ATTRIBUTE_NAME = "SUBLINE";
    public static final String INLINE_ATTRIBUTE_NAME = "INLINE";
    public static final String CROSSLINE_ATTRIBUTE_NAME = "CROSSLINE";
    /**
     * Paired names hold different value types: TIMES.RMSVELS resolves to a variable-length INT32
     * entry, while RMSVELS resolves to a variable-length FLOAT32 entry.
     */
    public static final String TIMES_RMSVELS_ATTRIBUTE_NAME = "TIMES.RMSVELS";
    public static final String RMSVELS_ATTRIBUTE_NAME = "RMSVELS";
    public static final String TIMES_INTVELS_ATTRIBUTE_NAME = "TIMES.INTVELS";
    public static final String INTVELS_ATTRIBUTE_NAME = "INTVELS";
    public static final String TIMES_FOCSVELS_ATTRIBUTE_NAME = "TIMES.FOCSVELS";
    public static final String CNSVALS_ATTRIBUTE_NAME = "CNSVALS";
    public static final String DEPTHS_INTVELS_ATTRIBUTE_NAME = "DEPTHS.INTVELS";
    public static final String XVAL_ATTRIBUTE_NAME = "XVAL";
    public static final String YVAL_ATTRIBUTE_NAME = "YVAL";
    public static final String LOCATOR_ATTRIBUTE_NAME = "LOCATOR";
    public static final String ATVAL_ATTRIBUTE_NAME = "ATVAL";
    public static final String TR_WDEPTH_ATTRIBUTE_NAME = "TR_WDEPTH";
    public static final String XCOORD_ATTRIBUTE_NAME = "XCOORD";
    public static final String YCOORD_ATTRIBUTE_NAME = "YCOORD";
    public static final String CMP_ATTRIBUTE_NAME = "CMP";
    public static final String HTIME2_ATTRIBUTE_NAME = "HTIME2";
    public static final String DATAINDEX_ATTRIBUTE_NAME = "DATAINDEX";
    /**
     * HTIME and HTIME2 differ in shape as well as name: HTIME is INT32 with length -1, while
     * HTIME2 is FLOAT32 with length 1.
     */
    public static final String HTIME_ATTRIBUTE_NAME = "HTIME";
    public static final String RECUMBENCY_ATTRIBUTE_NAME = "RECUMBENCY";
    public static final String HORIZONINDEX_ATTRIBUTE_NAME = "HORIZONINDEX";
    
    /**
     * Filled only by registerAttribute during class initialization; keys are case-sensitive exact
     * names, with one descriptor per name.
     */
    private static final Map<String, UdsAttribute> UDS_ATTRIBUTE_BY_ATTRIBUTE_NAME = new HashMap<>();
    
    static {
        // Registration order matters only for repeated names, since a later put for the same key
        // replaces the earlier descriptor.
        registerOneLengthAttribute("FIRST.BREAK", FLOAT32);
        registerOneLengthAttribute("RCVR.REFR.STATIC", FLOAT32);
        registerOneLengthAttribute("RCVR.RESID.STATIC", FLOAT32);
        registerOneLengthAttribute("SHOT.REFR.STATIC", FLOAT32);
        registerOneLengthAttribute("SHOT.RESID.STATIC", FLOAT32);
        registerOneLengthAttribute("AZIMUTH", FLOAT32);
        
        registerOneLengthAttribute("AZIMUTH.RW", FLOAT32);
        registerOneLengthAttribute("OFFSET", FLOAT64);
        registerOneLengthAttribute("RCVR.INDEX", INT32);
        registerOneLengthAttribute("RCVR.POINT", INT32);
        registerOneLengthAttribute("RCVR.STATIC", FLOAT32);
        registerOneLengthAttribute("SHOT.INDEX", INT32);
        registerOneLengthAttribute("SHOT.POINT", INT32);
        registerOneLengthAttribute("SHOT.STATIC", FLOAT32);
        registerOneLengthAttribute("SOFFSET", FLOAT64);
        // One of only two INT64 entries, the other being RCVR.UNIQUE.ID below; every other integer
        // entry uses INT32.
        registerOneLengthAttribute("SHOT.UNIQUE.ID", INT64);
        registerOneLengthAttribute("SHOT.DATUM", FLOAT32);
        registerOneLengthAttribute("SHOT.DEPTH", FLOAT32);
        registerOneLengthAttribute("SHOT.ELEV", FLOAT32);
        registerOneLengthAttribute("SHOT.LINE", INT32);
        registerOneLengthAttribute("SHOT.UPHOLE", FLOAT32);
        registerOneLengthAttribute("RCVR.UNIQUE.ID", INT64);
        registerOneLengthAttribute("RCVR.DATUM", FLOAT32);
        registerOneLengthAttribute("RCVR.ELEV", FLOAT32);
        registerOneLengthAttribute("RCVR.LINE", INT32);
        registerOneLengthAttribute("CABLE.DEPTH", FLOAT32);
        registerOneLengthAttribute("CMP.WDEPTH", FLOAT32);
        registerOneLengthAttribute("CMP.WTIME", FLOAT32);
        registerOneLengthAttribute("MID.X", FLOAT64);
        registerOneLengthAttribute("MID.Y", FLOAT64);
        registerOneLengthAttribute("RCVR.DAY.YEAR", INT32);
        registerOneLengthAttribute("RCVR.DEPTH", FLOAT32);
        registerOneLengthAttribute("RCVR.RW.X", FLOAT64);
        registerOneLengthAttribute("RCVR.RW.Y", FLOAT64);
        registerOneLengthAttribute("RCVR.TIME", INT32);
        registerOneLengthAttribute("RCVR.UPHOLE", FLOAT32);
        registerOneLengthAttribute("RCVR.WDEPTH", FLOAT32);
        registerOneLengthAttribute("RCVR.WTIME", FLOAT32);
        registerOneLengthAttribute("SHOT.DAY.YEAR", INT32);
        registerOneLengthAttribute("SHOT.LINE.SEQ", INT32);
        registerOneLengthAttribute("SHOT.RW.X", FLOAT64);
        registerOneLengthAttribute("SHOT.RW.Y", FLOAT64);
        registerOneLengthAttribute("SHOT.SOURCE.ID", INT32);
        registerOneLengthAttribute("SHOT.TIME", INT32);
        registerOneLengthAttribute("SHOT.TIME.HOUR", INT32);
        registerOneLengthAttribute("SHOT.TIME.MINUTE", INT32);
        registerOneLengthAttribute("SHOT.TIME.SECOND", INT32);
        registerOneLengthAttribute("SHOT.VESSEL", INT32);
        registerOneLengthAttribute("SHOT.WDEPTH", FLOAT32);
        registerOneLengthAttribute("SHOT.WTIME", FLOAT32);
        registerOneLengthAttribute("CMP", INT32);
        registerOneLengthAttribute("CMP.DATUM.ELEV", FLOAT32);
        registerOneLengthAttribute("CMP.ELEV", FLOAT32);
        registerOneLengthAttribute("CROSSLINE", INT32);
        registerOneLengthAttribute("INLINE", INT32);
        registerOneLengthAttribute("CMP.DATUM.STATIC", FLOAT32);
        registerOneLengthAttribute("CMP.DATUM.STATIC.RESID", FLOAT32);
        registerOneLengthAttribute("CMP.MEAN.X", FLOAT64);
        registerOneLengthAttribute("CMP.MEAN.Y", FLOAT64);
        registerOneLengthAttribute("CMP.X", FLOAT64);
        registerOneLengthAttribute("CMP.Y", FLOAT64);
        registerOneLengthAttribute("CMP.RW.X", FLOAT64);
        registerOneLengthAttribute("CMP.RW.Y", FLOAT64);
        registerOneLengthAttribute("DEV.AZI.CMP", FLOAT32);
        registerOneLengthAttribute("DEV.OFF.CMP", FLOAT32);
        registerOneLengthAttribute("RCVR.BIN", INT32);
        registerOneLengthAttribute("RCVR.BIN.X", FLOAT64);
        registerOneLengthAttribute("RCVR.BIN.Y", FLOAT64);
        registerOneLengthAttribute("RCVR.X", FLOAT64);
        registerOneLengthAttribute("RCVR.Y", FLOAT64);
        registerOneLengthAttribute("SHOT.BIN", INT32);
        registerOneLengthAttribute("SHOT.BIN.X", FLOAT64);
        registerOneLengthAttribute("SHOT.BIN.Y", FLOAT64);
        registerOneLengthAttribute("SHOT.X", FLOAT64);
        registerOneLengthAttribute("SHOT.Y", FLOAT64);
        registerOneLengthAttribute("FFID", INT32);
        registerOneLengthAttribute("CHANNEL", INT32);
        registerOneLengthAttribute("CABLEID", INT32);
        registerOneLengthAttribute("NAVTIME", INT32);
        registerOneLengthAttribute("SHOT.GUN", INT32);
        registerOneLengthAttribute("SHOT.NAVLAT", FLOAT64);
        registerOneLengthAttribute("SHOT.NAVLAT.DEG", INT32);
        registerOneLengthAttribute("SHOT.NAVLAT.MIN", INT32);
        registerOneLengthAttribute("SHOT.NAVLAT.SEC", FLOAT32);
        registerOneLengthAttribute("SHOT.NAVLON", FLOAT64);
        registerOneLengthAttribute("SHOT.NAVLON.DEG", INT32);
        registerOneLengthAttribute("SHOT.NAVLON.MIN", INT32);
        registerOneLengthAttribute("SHOT.NAVLON.SEC", FLOAT32);
        registerOneLengthAttribute("SHOT.PRESSURE", INT32);
        registerOneLengthAttribute("SHOT.VOLUME", INT32);
        registerOneLengthAttribute("SHOT", INT32);
        registerOneLengthAttribute("SHOT.RECORD", INT32);
        registerOneLengthAttribute("CMP.WEIGHT", FLOAT32);
        registerOneLengthAttribute("CMP.TRACE.COUNT", INT32);
        // First variable-length entry; registerAttribute is called directly here because
        // registerOneLengthAttribute would force a length of 1.
        registerAttribute("DEPTHS.INTVELS", INT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("SHOT.TRACE.COUNT", INT32);
        registerOneLengthAttribute("RCVR.TRACE.COUNT", INT32);
        registerAttribute("TIMES.RMSVELS", INT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.RMS", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.INTERVAL", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("VELOCITY", FLOAT32);
        registerOneLengthAttribute("ATTRIBUTESET.SEQUENCE", INT32);
        registerAttribute("MUTEOFFSETS", FLOAT64, VARIABLE_LENGTH);
        registerAttribute("MUTETIMES", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("OFFSET.BIN", FLOAT64);
        registerOneLengthAttribute("SEGY.REEL.COUNT", INT32);
        registerOneLengthAttribute("SELECTEDINSTANCES", INT32);
        registerOneLengthAttribute("SLICE.TIME", FLOAT32);
        registerOneLengthAttribute("TIME", INT32);
        registerAttribute("TIMES.FOCSVELS", INT32, VARIABLE_LENGTH);
        registerAttribute("TIMES.ETA", INT32, VARIABLE_LENGTH);
        registerAttribute("TIMES.GAPS", INT32, VARIABLE_LENGTH);
        registerAttribute("TIMES.INTVELS", INT32, VARIABLE_LENGTH);
        registerAttribute("TIMES.SEMBLANCES", INT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("TRACE.I16.SCALER", FLOAT32);
        registerAttribute("VELOCITIES.FOCONSTANTS", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.ETA", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.GAPS", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.SEMBLANCES", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("RCVR.POINT.CHANNEL", INT32);
        registerOneLengthAttribute("FIELD.ANCHOR.POINT", INT32);
        registerOneLengthAttribute("FIELD.CHANINCR", INT32);
        registerOneLengthAttribute("FIELD.FFIDINCR", INT32);
        registerOneLengthAttribute("FIELD.FILE.LINENUMBER", INT32);
        registerOneLengthAttribute("FIELD.PATTERN.INDEX", INT32);
        registerAttribute("FIELD.RLT.PATTERN", INT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("CMP.FOLD", INT32);
        registerOneLengthAttribute("SHOT.FOLD", INT32);
        registerOneLengthAttribute("RCVR.FOLD", INT32);
        // DATAINDEX is a variable-length INT32 entry, while HORIZONINDEX just below holds a single
        // INT32 per instance.
        registerAttribute("DATAINDEX", INT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("HORIZONINDEX", INT32);
        registerAttribute("HORIZONINTEGERVALUES", INT32, VARIABLE_LENGTH);
        registerAttribute("HORIZONDOUBLEVALUES", FLOAT64, VARIABLE_LENGTH);
        registerAttribute("HORIZONFLOATVALUES", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("INLINE.RW", INT32);
        registerOneLengthAttribute("RECUMBENCY", INT32);
        registerAttribute("HTIME", INT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("FOFFSET", FLOAT64);
        registerAttribute("VELOCITIES.AN", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("VELOCITIES.SH", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("SUBLINE", INT32);
        registerAttribute("RMSVELS", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("INTVELS", FLOAT32, VARIABLE_LENGTH);
        registerAttribute("CNSVALS", FLOAT32, VARIABLE_LENGTH);
        registerOneLengthAttribute("XVAL", FLOAT32);
        registerOneLengthAttribute("YVAL", FLOAT32);
        registerOneLengthAttribute("LOCATOR", INT32);
        registerOneLengthAttribute("ATVAL", FLOAT32);
        registerOneLengthAttribute("XCOORD", FLOAT64);
        registerOneLengthAttribute("YCOORD", FLOAT64);
        // CMP is registered a second time here with the same type and length as the earlier entry,
        // so the replacement descriptor matches the one it displaces and the table still holds one
        // CMP entry.
        registerOneLengthAttribute("CMP", INT32);
        registerOneLengthAttribute("HTIME2", FLOAT32);
        registerOneLengthAttribute("TR_WDEPTH", FLOAT32);
    }

    /**
     * Private and empty so the class cannot be instantiated; all access goes through the static
     * methods.
     */
    private HardCodedUdsAttributes() {

    }

    /**
     * Returns the backing map itself rather than a copy, so every caller shares the same instance
     * that getAttribute reads.
     */
    public static Map<String, UdsAttribute> getAllAttributes() {
        return UDS_ATTRIBUTE_BY_ATTRIBUTE_NAME;
    }

    /**
     * Exact HashMap lookup: an unregistered name, a name in different case, or null yields null.
     * For example, getAttribute("OFFSET") returns the FLOAT64 entry with length 1.
     */
    public static UdsAttribute getAttribute(String attributeName) {
        return UDS_ATTRIBUTE_BY_ATTRIBUTE_NAME.get(attributeName);
    }

    /**
     * Shorthand for the common case of a single value per instance; it passes length 1 to
     * registerAttribute.
     */
    private static void registerOneLengthAttribute(String attributeName, int attributeType) {
        registerAttribute(attributeName, attributeType, 1);
    }

    /**
     * Creates a new descriptor on every call and stores it unconditionally, replacing any earlier
     * entry under the same name.
     */
    private static void registerAttribute(String attributeName, int attributeType, int attributeLength) {
        UDS_ATTRIBUTE_BY_ATTRIBUTE_NAME.put(attributeName, new UdsAttribute(attributeName, attributeType, attributeLength));
    }
}
