/*
 * Runs CheckModifAssociationSharedConfigTask and ReloadAssociationSharedConfigTask against a
 * RefreshApplicationMenuI that records calls in a list, with no shared association file present.
 * The test expects exactly two REFRESH_FORMAT_MENU_ICON_SIGNAL entries, each without an icon, and
 * no "reload" entry, so reloadFormats is never called.
 */
package ru.telbeza.core.component.applicationmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.model.event.SignalListener;

class CheckModifAssociationSharedConfigTaskTest {

    /** Without a shared association file the periodic check reports no change instead of failing. */
    @Test
    void missingSharedFileMeansNoChange() {
        List<String> signals = new ArrayList<String>();
        RefreshApplicationMenuI menu = new RefreshApplicationMenuI() {
            public Connection connectRefreshApplicationMenuIcon(SignalListener listener) {
                return null;
            }

            public void removeRefreshConnection(Connection connection) {
            }

            public void reloadApplications() {
            }

            public void reloadFormats() {
                signals.add("reload");
            }

            public void sendRefreshMenuIconSignal(String signalName, ImageIcon icon) {
                // " new" is appended only when an icon is passed, so the list shows whether each
                // signal carried one.
                signals.add(signalName + (icon == null ? "" : " new"));
            }
        };
        // Order matters: run the check, reset its modification date, then run the reload task that
        // is given the same check.
        CheckModifAssociationSharedConfigTask check = new CheckModifAssociationSharedConfigTask(menu);
        check.run();
        check.resetModificationDate();
        new ReloadAssociationSharedConfigTask(menu, check).run();

        // With no file to compare, relaodFormatAssociation must report false.
        assertFalse(check.relaodFormatAssociation());
        assertEquals(List.of(RefreshApplicationMenuI.REFRESH_FORMAT_MENU_ICON_SIGNAL,
            RefreshApplicationMenuI.REFRESH_FORMAT_MENU_ICON_SIGNAL), signals);
    }
}
