/*
 * Checks SizeConverter in both directions: formatting values with binary (1024) or decimal (1000)
 * multipliers, with the full unit or only the multiplier letter, and parsing text back to a
 * number.
 */
package ru.telbeza.core.foundation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.common.SizeConverter.Compactness;
import ru.telbeza.core.foundation.common.SizeConverter.Standard;

class SizeConverterTest {

    @Test
    void sizesAreWrittenAndReadWithTheirUnits() {
        assertEquals("2 KiB", SizeConverter.convertBytesToHumanReadable(2048));
        assertEquals("3 MB", new SizeConverter(Standard.SI_1000, Compactness.IncludeUnit).convertValueToText(3e6));
        assertEquals("3G", new SizeConverter(Standard.IEC_1024, Compactness.OnlyMultiplierIfAny)
                .convertValueToText(3 * Math.pow(2, 30)));
        SizeConverter iec = new SizeConverter(Standard.IEC_1024, Compactness.IncludeUnit);
        // 2 MiB parses as 2 × 2^20 = 2097152.
        assertEquals(2 * Math.pow(2, 20), iec.convertTextToValue("2 MiB"));
        assertEquals(7, iec.convertTextToValue("7"));
        // Text with no number parses to 0 rather than throwing.
        assertEquals(0, iec.convertTextToValue("many"));
    }
}
