/*
 * Each test points the IO config root at its own temporary directory and then works a
 * TapesParamMgr. The tests cover a dump read back by a new manager, a missing file and an
 * unreadable file, and the versioned file written in shared mode under APPLISITE. They also check
 * that a TapesManagementTableModel refuses row deletes and inserts when its manager was built with
 * false.
 */
package ru.telbeza.core.component.tapesmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;

class TapesParamMgrTest {

    @TempDir
    Path dir;

    /**
     * Runs before every test, so each test's files stay in its own directory and no test loads a
     * file another wrote.
     */
    @BeforeEach
    void configRootInTempDir() {
        IOConfigBuilder.instance().setRoot(dir.toString());
    }

    private static TapesParam tapes(String label, String param) {
        TapesParam p = new TapesParam();
        p.setLabel(label);
        p.setParam(param);
        return p;
    }

    @Test
    void dumpedListAndDefaultAreLoadedBack() {
        TapesParamMgr mgr = new TapesParamMgr(false, "Tapes");
        List<TapesParam> list = Arrays.asList(tapes("B", "9-track mag-tape"), tapes("N", "DLT4000 nativ 20Gb"));
        mgr.setTapesList(list);
        // The default is the second item, so the loaded table model must report row 1 as its
        // default row.
        mgr.setTapesDefault(list.get(1));
        assertTrue(mgr.dump().isOK());

        TapesParamMgr loaded = new TapesParamMgr(false, "Tapes");
        assertTrue(loaded.load().isOK());
        assertEquals(2, loaded.getTapesList().size());
        assertEquals("B", loaded.getTapesList().get(0).getLabel());
        assertEquals("DLT4000 nativ 20Gb", loaded.getTapesList().get(1).getParam());
        // the table finds the default row by identity in the loaded list
        assertSame(loaded.getTapesList().get(1), loaded.getTapesDefault());
        assertEquals(1, new TapesManagementTableModel(loaded).getRowDefaultTapes());
    }

    @Test
    void missingFileGivesAnEmptyListAndUnreadableFileBlocksTheDump() throws Exception {
        TapesParamMgr mgr = new TapesParamMgr(false, "Tapes");
        // No file exists yet, but load still succeeds, with an empty list, no default, and writing
        // left enabled.
        assertTrue(mgr.load().isOK());
        assertTrue(mgr.getTapesList().isEmpty());
        assertNull(mgr.getTapesDefault());
        assertTrue(mgr.isWriteEnabled());

        // The file is overwritten with text that is not XML. The failed load below disables
        // writing, so the dump fails and the file keeps its bytes.
        File file = new File(IOConfigBuilder.instance().buildConfigPath(mgr, "Tapes"));
        Files.write(file.toPath(), "not xml <".getBytes(StandardCharsets.UTF_8));
        TapesParamMgr broken = new TapesParamMgr(false, "Tapes");
        assertFalse(broken.load().isOK());
        assertFalse(broken.isWriteEnabled());
        broken.setTapesList(Arrays.asList(tapes("S", "stage only")));
        assertTrue(broken.dump().hasFailed());
        assertEquals("not xml <", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void sharedModeWritesTheVersionedFileThatTheSiteMigrationLooksFor() {
        System.setProperty("APPLISITE", dir.toString());
        // SHARED_FILE_PATH is static. If TapesParamMgr was loaded before the property was set, the
        // path is not under the temporary directory, and the test is skipped rather than failed.
        Assumptions.assumeTrue(TapesParamMgr.SHARED_FILE_PATH.startsWith(dir.toString()),
                "TapesParamMgr was loaded before APPLISITE could be set");
        // The cast passes a null String array as the variable-arity argument, instead of an array
        // holding one null.
        TapesParamMgr admin = new TapesParamMgr(true, (String[]) null);
        admin.setTapesList(Arrays.asList(tapes("S", "stage only 05Gb")));
        Status st = admin.dump();
        assertTrue(st.isOK(), st.getShortMsg());
        assertTrue(new File(dir.toFile(), "tapesParams_1.0.xml").exists());

        TapesParamMgr reader = new TapesParamMgr(true, (String[]) null);
        assertTrue(reader.load().isOK());
        assertEquals("stage only 05Gb", reader.getTapesList().get(0).getParam());
    }

    @Test
    void onlyTheSharedModeMayDeleteRows() {
        // Collects the name of each SignalEvent the model sends to its observers.
        List<String> signals = new ArrayList<String>();
        TapesParamMgr user = new TapesParamMgr(false, "Tapes");
        user.setTapesList(Arrays.asList(tapes("B", "b"), tapes("C", "c")));
        TapesManagementTableModel model = new TapesManagementTableModel(user);
        model.addObserver((o, arg) -> signals.add(((SignalEvent) arg).getName()));
        // With the false manager the delete is refused: both rows remain and exactly one
        // NO_ALLOWED_MODIF_SIGNAL is sent.
        model.deleteRowsAt(new int[] { 0 });
        assertEquals(2, model.getRowCount());
        assertEquals(Arrays.asList(TapesManagementComponent.NO_ALLOWED_MODIF_SIGNAL), signals);

        TapesParamMgr admin = new TapesParamMgr(true, (String[]) null);
        admin.setTapesList(Arrays.asList(tapes("B", "b"), tapes("C", "c"), tapes("D", "d")));
        TapesManagementTableModel adminModel = new TapesManagementTableModel(admin);
        // Deleting rows 0 and 1 of B, C, D leaves D alone at row 0.
        adminModel.deleteRowsAt(new int[] { 0, 1 });
        assertEquals(1, adminModel.getRowCount());
        assertEquals("D", adminModel.getValueAt(0, 0));
    }

    @Test
    void onlyTheSharedModeMayInsertRows() {
        List<String> signals = new ArrayList<String>();
        TapesParamMgr user = new TapesParamMgr(false, "Tapes");
        user.setTapesList(Arrays.asList(tapes("B", "b")));
        TapesManagementTableModel model = new TapesManagementTableModel(user);
        model.addObserver((o, arg) -> signals.add(((SignalEvent) arg).getName()));
        // Inserting two rows at index 1 is refused the same way: the count stays at 1 and one
        // signal is sent.
        model.insertRowsAt(1, 2);
        assertEquals(1, model.getRowCount());
        assertEquals(Arrays.asList(TapesManagementComponent.NO_ALLOWED_MODIF_SIGNAL), signals);
    }
}
