/*
 * Checks that StyleManager's load gives back what dump wrote. One style is registered for "File",
 * marked favorite and dumped under a temporary config root, and a second style is then registered
 * only in memory. After load, the protocol has the dumped style alone, and it is still the
 * favorite.
 */
package ru.telbeza.core.component.databoard.stylemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

class StyleManagerTest {

    @TempDir
    Path settings;

    /** A style saved from a data board, and the favorite of its protocol, are read back. */
    @Test
    void savedStylesAndFavoritesAreReadBack() {
        IOConfigBuilder.instance().setRoot(settings.toString());
        StyleManager styles = StyleManager.instance();
        GBeanI style = new GBean();
        style.setString("Sorted column", "Name");
        styles.registerStyle("File", "By name", style);
        styles.setFavoriteStyle("File", "By name");
        Status st = styles.dump();
        assertTrue(st.isOK(), st.getShortMsg());

        // This style is registered after the dump, so it is not in the file; the size of 1 checked
        // below shows that load replaced the in-memory styles.
        styles.registerStyle("File", "Unsaved", new GBean());
        assertTrue(styles.load().isOK());
        assertEquals(1, styles.getStyles("File").size());
        assertEquals("Name", styles.getFavoriteStyle("File").getString("Sorted column"));
        assertTrue(styles.isFavorite("File", "By name"));
    }
}
