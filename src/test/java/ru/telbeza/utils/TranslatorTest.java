/*
 * Checks Translator's fallback and its comparison helper. translate returns an unknown key
 * unchanged and maps the known key CANCEL to "Cancel". equalOriginalOrTranslation accepts either
 * that key or that text.
 */
package ru.telbeza.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TranslatorTest {

    @Test
    void keyOutsideTheBundleComesBackAsItIs() {
        assertEquals("My own column", Translator.translate("My own column"));
        // A key that has an entry returns its text instead of itself.
        assertEquals("Cancel", Translator.translate("CANCEL"));
    }

    @Test
    void originalOrTranslationMatches() {
        assertTrue(Translator.equalOriginalOrTranslation("CANCEL", "CANCEL"));
        assertTrue(Translator.equalOriginalOrTranslation("CANCEL", "Cancel"));
        // Any other text, "Ok" here, matches neither the key nor its translation, so the check
        // fails.
        assertFalse(Translator.equalOriginalOrTranslation("CANCEL", "Ok"));
    }
}
