/*
 * Checks that ControllerManager.build makes a new controller for a key whose registered controller
 * has been garbage collected, and that get then returns the new one. registerProbe keeps its only
 * strong reference to the Probe inside its own frame and returns a WeakReference. The condition
 * passed to await runs System.gc and reports whether that reference has been cleared.
 */
package ru.telbeza.core.foundation.controller;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;

import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

class ControllerManagerTest {

    public static class Probe extends Controller {
        @Override
        protected void initActions() {
        }
    }

    private static WeakReference<Probe> registerProbe(String key) {
        Probe probe = new Probe();
        ControllerManager.instance().register(key, probe);
        return new WeakReference<Probe>(probe);
    }

    @Test
    void buildMakesANewControllerOnceTheRegisteredOneIsCollected() throws Exception {
        WeakReference<Probe> registered = registerProbe("probe");
        await(() -> {
            System.gc();
            return registered.get() == null;
        });

        ControllerI built = ControllerManager.instance().build("probe");
        assertTrue(built instanceof Probe);
        assertSame(built, ControllerManager.instance().get("probe"));
    }
}
