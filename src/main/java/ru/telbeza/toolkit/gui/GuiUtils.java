package ru.telbeza.toolkit.gui;

import java.awt.Component;
import java.awt.Container;

/**
 * Swing helpers.
 */
public final class GuiUtils {

    private GuiUtils() {
    }

    /**
     * Enables every component inside the container, at any depth; the container itself is left
     * as it is.
     */
    public static void enableAllChildComponents(Container container) {
        setChildrenEnabled(container, true);
    }

    /**
     * Disables every component inside the container, at any depth; the container itself is left
     * as it is.
     */
    public static void disableAllChildComponents(Container container) {
        setChildrenEnabled(container, false);
    }

    private static void setChildrenEnabled(Container container, boolean enabled) {
        // Each child is set before its own children. Swing components are all Containers, so the
        // recursion reaches every descendant.
        for (Component c : container.getComponents()) {
            c.setEnabled(enabled);
            if (c instanceof Container) {
                setChildrenEnabled((Container) c, enabled);
            }
        }
    }
}
