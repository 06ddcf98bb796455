package ru.telbeza.core.foundation.common;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.utils.Translator;

/**
 * Converts bytes sizes to/from human readable format with/without units suffix.
 *
 */
public class SizeConverter {
    private static Logger LOGGER = Logger.getLogger(SizeConverter.class);
    
    /** The maximum scale; the order of magnitude is the power to which the base is raised to get a factor. */
    private static final int MAX_ORDER = 8;
    
    /**
     * All unit text and both patterns come from translations, so parsing and formatting depend on
     * the active locale resources.
     */
    private static final String PREFIXES_FLAT = Translator.translate("SIZE_UNITS_PREFIXES");
    
    /**
     * Quotes are stripped before splitting on commas. Index 0 is the unit for order 0, so each
     * array needs MAX_ORDER + 1 entries, or larger values throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] UNITS_COMPACT =
            Translator.translate("UNITS_COMPACT").replaceAll("\"","").split(",");

    private static final String[] UNITS_SI_1000 =
            Translator.translate("UNITS_SI_1000").replaceAll("\"","").split(",");
    private static final String[] UNITS_IEC_1024 =
            Translator.translate("UNITS_IEC_1024").replaceAll("\"","").split(",");
    
     /**
     * Conversion factors for the various scales.
     * A "factor" for an order of magnitude is base raised to the order of magnitude.
     */
    private static final double[] FACTORS_SI_1000   = new double[MAX_ORDER + 1];
    private static final double[] FACTORS_IEC_1024  = new double[MAX_ORDER + 1];

    /** The format of the numeric part of a size; at most two decimal places. */
    private static final NumberFormat   NUMBER_FORMAT;
    
    /** The pattern string that describes a size. */
    private static final String PATTERN_STRING = Translator.translate("UNITS_PATTERN_STRING");
    
    /** The pattern that matches a size text. */
    private static final Pattern PATTERN    = Pattern.compile(Translator.translate("UNITS_PATTERN"),
                                                              Pattern.CASE_INSENSITIVE);

    static {
        NUMBER_FORMAT = NumberFormat.getInstance();
        // The format is locale-dependent, so both the grouping and the decimal separator follow
        // the default locale.
        NUMBER_FORMAT.setMaximumFractionDigits(2);
        
        for (int i = 0; i <= MAX_ORDER; i++) {
            FACTORS_SI_1000[i]  = Math.pow(10, 3 * i);
            // For example, FACTORS_SI_1000[2] is 1e6 and FACTORS_IEC_1024[2] is 1048576.
            FACTORS_IEC_1024[i] = Math.pow(2, 10 * i);
        }
    }

    /** The conversion factors in ascending order of magnitude. */
    private double[] factors_;
    
    /** The unit suffixes in ascending order of magnitude. */
    private String[] units_;
    
    public enum Standard {
        IEC_1024,
        SI_1000
    };
    
    public enum Compactness {
        IncludeUnit,
        OnlyMultiplierIfAny
    };

    /**
     * Create an instance for the specified conversion standard and compactness of the unit suffix.
     * 
     * @param standard  the standard to use for conversion details
     * @param compactness {@link Compactness#IncludeUnit} if the units should be included, or
     *                    {@link Compactness#OnlyMultiplierIfAny} if only the multiplier should be shown.
     */
    public SizeConverter(Standard standard, Compactness compactness) {
        this.factors_ = standard == Standard.IEC_1024 ? FACTORS_IEC_1024 : FACTORS_SI_1000;
        
        if(compactness == Compactness.OnlyMultiplierIfAny) {
            this.units_ = UNITS_COMPACT;
        } else {
            this.units_ = standard == Standard.IEC_1024 ? UNITS_IEC_1024 : UNITS_SI_1000;
        }
    }

    /**
     * Creates a string describing the value.
     * 
     * @param value the value to use
     * @return the value scaled to its order of magnitude, followed by the matching unit
     */
    public String convertValueToText(double value) {
        // The order chosen is the largest one whose factor does not exceed the value, e.g. 1536
        // with IEC gives order 1 and the text "1.5" followed by units_[1]. Negative values and
        // values below one stay at order 0; values at or above the top factor stay at MAX_ORDER.
        int orderOfMagnitude = MAX_ORDER;
        
        for(int i = 1; i <= MAX_ORDER; i++) {
            if(value < this.factors_[i]) {
                orderOfMagnitude = i - 1;
                break;
            }
        }
        
        return NUMBER_FORMAT.format(value / this.factors_[orderOfMagnitude]) + this.units_[orderOfMagnitude];
    }
    
    
    /**
     * Builds a size from a text.
     * 
     * @param text  the text to be converted to a value
     * @return the corresponding size,
     * or 0 if the text cannot be parsed
     */
    public double convertTextToValue(String text) {
        Matcher matcher = PATTERN.matcher(text);
        if (!matcher.matches()) {
            return 0;
        }
        String numStr = matcher.group(1);
        try {
            double num = NUMBER_FORMAT.parse(numStr).doubleValue();
            String unit = matcher.group(2);
            int orderOfMagnitude = 0;
            
            // The first letter of the unit is looked up in the prefixes ("KMG..."). The order is
            // its character position plus one. An unknown letter is treated as plain units.
            if(unit.length() > 0) {
                char uc = Character.toUpperCase(unit.charAt(0));
                int index = PREFIXES_FLAT.indexOf(uc);
                
                if(index >= 0) {
                    orderOfMagnitude = index + 1;
                }
            }
            // Uses this instance's factors, so the same text means different sizes under SI and
            // IEC.
            return num * this.factors_[orderOfMagnitude];
        } catch (ParseException e) {
            LOGGER.warn("Failed to convert text to number: " + e.getMessage());
        }
                     
        return 0;
    }
    
    /**
     * Build a String with Compactness.IncludeUnit, using at most two decimal places.
     * 
     * @param sizeInBytes the size to convert, in bytes
     * 
     * @return the size in a human-readable format
     */
    public static String convertBytesToHumanReadable(long sizeInBytes) {
        return new SizeConverter(Standard.IEC_1024, Compactness.IncludeUnit).convertValueToText(sizeInBytes);
    }
    
    /**
     * Build a String with Compactness.IncludeUnit, using at most two decimal places.
     * 
     * @param sizeInKBytes the size to convert, in kilobytes (1024 bytes)
     * 
     * @return the size in a human-readable format
     */
    public static String convertKBytesToHumanReadable(long sizeInKBytes) {
        // Multiplication in long can overflow silently for very large inputs.
        return convertBytesToHumanReadable(sizeInKBytes * 1024);
    }
    
    /**
     * Build a String with Compactness.IncludeUnit, using at most two decimal places.
     * 
     * @param sizeInMBytes the size to convert, in megabytes (1024*1024 bytes)
     * 
     * @return the size in a human-readable format
     */
    public static String convertMBytesToHumanReadable(long sizeInMBytes) {
        return convertBytesToHumanReadable(sizeInMBytes * 1024 * 1024);
    }
}
